/*
 * Collects the insured person's details for an accident insurance order and then either places the
 * order or hands the details to a follow-up screen. onCreate builds the views and popups, attaches
 * the listeners, then calls loadOrderData; that method fetches the product order over JSON-RPC,
 * parses relationships, cities, ID types and flags, and posts message 6636, which
 * handleOtherMessage uses to fill and reveal the form. Each input listener calls updateNextButton,
 * which enables the next button only when every visible required field passes its check, while
 * updateRelationViews decides which blocks are visible for the chosen relation and ID type.
 * onNextClicked derives birthday and sex, checks them against the earlier step, validates the body
 * and income fields, builds a SecurityPolicyModel and routes it. The listeners and these methods
 * share relationIndex, idCardTypeIndex, sex, the selected date parts and orderModel.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PayProductOrderModel;
import com.elravo.ifa.app.standard.model.PolicyCityModel;
import com.elravo.ifa.app.standard.model.PolicyProvinceModel;
import com.elravo.ifa.app.standard.model.PolicyRelationShip;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.SecurityPolicyModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.wheelview.ProvincePickerPopup;
import com.elravo.ifa.app.standard.ui.wheelview.RelationPickerPopup;
import com.elravo.ifa.app.standard.ui.wheelviewtwo.TimePickerPopup;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.IdCardUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意外险投保信息
 */
public class SecurityPolicyInfoActivity extends BaseHeadActivity {
	/**
	 * Filled from the insure_info "idcardTypes" array in loadOrderData; while it is empty,
	 * getIdCardTypeCode falls back to "1".
	 */
	List<PolicyRelationShip> idCardTypes = new ArrayList<PolicyRelationShip>();// 认证类型
	/**
	 * Set by the credentials popup listener and used as an index into idCardTypes; it starts at 0,
	 * the first loaded type.
	 */
	private int idCardTypeIndex = 0;// 认证类型下标
	/**
	 * Recomputed from idCardTypes in onNextClicked before it is sent. Throughout the screen, the
	 * code "1" selects the 18-digit ID number rules.
	 */
	private String idCardType = "1";// 认证类型code
	/**
	 * 证件号提示
	 */
	private TextView idTip;
	/**
	 * Shows the "name" of the first entry in insure_info "items", set in the 6636 handler.
	 */
	private TextView nameView;
	/**
	 * Shows the "value" of that same first insure_info entry.
	 */
	private TextView idCardView;
	/**
	 * 能否自动续保 1能 0不能
	 */
	String renewInsurance = "";
	/**
	 * Together with renewInsurance this picks the route in onNextClicked: only when both are "0"
	 * is the order placed directly from this screen.
	 */
	String healthNoticeInfo = "";// 健康告知标题 前端判断是否出健康告知页面
	/**
	 * When it is "1" and the relation code is "00", updateRelationViews shows the birthday block
	 * and onNextClicked sends the picked date.
	 */
	String birthdayComplete = "0";// 前端判断是否出生日输入框 1 的时候出现出生日选择框
	private LinearLayout autoRenewLayout;// 自动续保
	private ScrollView mainScroll;
	private TextView policyNameView;
	private Button nextButton;
	RelationPickerPopup relationPopup;
	RelationPickerPopup credentialsPopup;
	ProvincePickerPopup cityPopup;
	List<PolicyProvinceModel> provinces = new ArrayList<PolicyProvinceModel>();
	List<PolicyRelationShip> relationships = new ArrayList<PolicyRelationShip>();
	private TimePickerPopup timePicker;
	private TextView shipView;
	private LinearLayout otherContentLayout;
	/**
	 * 是否同意协议
	 */
	private boolean agreed = true;
	private ImageView agreeCheckBox;
	/**
	 * 邮箱
	 */
	private EditText emailEdit;
	/**
	 * 收货地址
	 */
	private EditText addressEdit;
	/**
	 * 服务网点
	 */
	private TextView areaView;
	/**
	 * 判断用
	 */
	private boolean addressValid = false;
	/*
	 * 邮箱提示
	 */
	private TextView emailTip;
	/**
	 * 收货地址提示
	 */
	private TextView addressTip;
	/**
	 * Copied from cityPopup in cityPickHandler; it stays -1 until a choice arrives, and the
	 * handler rejects out-of-range values.
	 */
	private int provinceIndex = -1;

	/**
	 * Copied from cityPopup together with provinceIndex; it is only read inside the handler's try
	 * block.
	 */
	private int cityIndex = -1;

	/**
	 * Sent as provinceCode unless insurance_city_default or a picker choice replaces it.
	 */
	private String provinceCode = "002.003";

	/**
	 * Sent as cityCode unless insurance_city_default or a picker choice replaces it.
	 */
	private String cityCode = "003.362";
	/**
	 * 受保人姓名
	 */
	private EditText insuredNameEdit;
	private EditText insuredCardEdit;
	/**
	 * Set from orderModel.getGender in the 6636 handler and compared in onNextClicked against the
	 * sex derived for the insured person.
	 */
	private String orderGender = "0";
	/**
	 * Holds "0" or "1". Tapping femaleView stores "0" and maleView stores "1", and an ID number
	 * with an even 17th digit also yields "0".
	 */
	private String sex = "0";
	/**
	 * After the 6636 handler it holds the order birthday as bare digits, the form that
	 * onNextClicked compares against.
	 */
	private String birthday;
	private LinearLayout contentLayout;
	/**
	 * Index into relationships, set by the relation popup. It stays 0 until the user picks another
	 * relation.
	 */
	private int relationIndex = 0;
	private TextView femaleView;
	private TextView maleView;
	
	private LinearLayout areaLayout;// 取件地址
	private LinearLayout emailLayout;// 邮箱
	/**
	 * 证件类型view
	 */
	private TextView credentialsTypeView;
	/**
	 * 投保人出生日期
	 */
	private TextView birthdayView;
	/**
	 * 投保人年龄判断数组
	 */
	private String[] birthdayStart;
	/**
	 * 当前时间
	 */
	private String[] birthdayToday;
	/**
	 * 选择的出生日期
	 */
	private String selectedYear, selectedMonth, selectedDay;
	/**
	 * Read from the "productId" intent extra; it becomes an empty string when missing so that the
	 * request parameter is never null.
	 */
	private String productId;
	/**
	 * 所有订单信息
	 */
	PayProductOrderModel orderModel;
	/**
	 * 身高体重
	 */
	private LinearLayout appearanceLayout;
	private EditText tallEdit;
	private EditText weightEdit;
	private LinearLayout occupationLayout;
	private LinearLayout salaryLayout;
	private EditText salaryEdit;
	private String occupation;// 职业
	/**
	 * Taken from tallEdit in onNextClicked, with spaces removed, and copied into the model as
	 * text.
	 */
	private String tallValue;
	/**
	 * Taken from weightEdit in onNextClicked, with spaces removed, and copied into the model as
	 * text.
	 */
	private String weightValue;
	private String showIncome;// 年收入字段 是否展示 1 展示 非1不展示
	private String showHeight;// 身高、体重 是否展示 1 展示 非1不展示
	/**
	 * Overwritten on every updateNextButton call, so by the time onNextClicked runs it already
	 * reflects the current salary text.
	 */
	private String salaryValue;
	private TextView occupationView;
	/** toast信息 */
	private String toastMessage;

	private LayoutInflater layoutInflater2;
	/**
	 * Receives one inflated row for each item in orderConfirmDetail during the 6636 handling.
	 */
	private LinearLayout infoContainer;
	// 性别选择
	private void selectSex(int value) {
		// Stores the numeric choice as a string so it can be sent and compared with orderGender.
		sex = "" + value;
		// The selected option gets the common_normal text colour and the 3573ec circle, and the
		// other option gets the greyed style.
		femaleView.setTextColor(value == 0 ? getResources().getColor(R.color.common_normal) : getResources().getColor(R.color.color_8c8fa4));
		femaleView.setBackgroundResource(value == 0 ? R.drawable.shape_circle_3573ec : R.drawable.shape_circle_dddddd);
		maleView.setTextColor(value == 0 ? getResources().getColor(R.color.color_8c8fa4) : getResources().getColor(R.color.common_normal));
		maleView.setBackgroundResource(value == 0 ? R.drawable.shape_circle_dddddd : R.drawable.shape_circle_3573ec);
	}

	/**
	 * In locked mode the click listeners are replaced with empty ones, so taps no longer change
	 * sex while the current highlight stays.
	 */
	private void setSexClickable(boolean editMode) {
        if (editMode) {
            femaleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSex(0);
                }
            });
            maleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSex(1);
                }
            });
        } else {
            // These empty listeners keep the views clickable but ignore the tap.
            // updateRelationViews uses this after it forces sex from a fixed relation gender.
            femaleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            maleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

	/**
	 * Creates every view reference and popup. initListeners depends on all of them being set
	 * before it runs.
	 */
	private void initViews() {
        emailTip = (TextView) findViewById(R.id.txt_emailTip);
        addressTip = (TextView) findViewById(R.id.txt_addressTip);
		infoContainer = (LinearLayout)findViewById(R.id.ll_infoContainer);
        idTip = (TextView) findViewById(R.id.txt_idTip);
        mainScroll = (ScrollView) findViewById(R.id.scroll_main);// 滚动view

        policyNameView = (TextView) findViewById(R.id.txt_policyName);
        shipView = (TextView) findViewById(R.id.txt_ship);
        nextButton = (Button) findViewById(R.id.btn_next);// 下一步 安全投保生成订单接口
        contentLayout = (LinearLayout) findViewById(R.id.content);
        agreeCheckBox = (ImageView) findViewById(R.id.checkBox);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        areaView = (TextView) findViewById(R.id.edit_area);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        insuredNameEdit = (EditText) findViewById(R.id.edit_insuredName);
        insuredCardEdit = (EditText) findViewById(R.id.edit_insuredCard);
        // When the user chooses a province and city, the popup notifies cityPickHandler, which
        // reads the indexes back from the popup.
        cityPopup = new ProvincePickerPopup(this, cityPickHandler);// 服务网点
        cityPopup.setDescription("请选择距离您最近的服务网点");
        relationPopup = new RelationPickerPopup(this);// 本人、配偶、子女等

        nameView = (TextView) findViewById(R.id.txt_name);
        idCardView = (TextView) findViewById(R.id.txt_idcard);
        areaLayout = (LinearLayout) findViewById(R.id.ll_area);
        credentialsTypeView = (TextView) findViewById(R.id.txt_credentials_type);
        femaleView = (TextView) findViewById(R.id.sex_female);
        maleView = (TextView) findViewById(R.id.sex_male);
        birthdayView = (TextView) findViewById(R.id.txt_birthday);// 投保人出生日期

        credentialsPopup = new RelationPickerPopup(this);// 证件类型选择

        otherContentLayout = (LinearLayout) findViewById(R.id.content_other);// 投保人信息

        autoRenewLayout = (LinearLayout) findViewById(R.id.ll_auto);// 自动续保
        // 身体状况
        appearanceLayout = (LinearLayout) findViewById(R.id.ll_appearance);// 身高体重
        tallEdit = (EditText) findViewById(R.id.edit_tall);
        // Each numeric field gets its own watcher, which strips leading zeros and rechecks the
        // next button after every edit.
        tallEdit.addTextChangedListener(new LeadingZeroWatcher(tallEdit));
        weightEdit = (EditText) findViewById(R.id.edit_weight);
        weightEdit.addTextChangedListener(new LeadingZeroWatcher(weightEdit));
        occupationLayout = (LinearLayout) findViewById(R.id.ll_occupation);// 职业
        occupationView = (TextView) findViewById(R.id.txt_occupation);

        salaryLayout = (LinearLayout) findViewById(R.id.ll_salary);// 年收入
        salaryEdit = (EditText) findViewById(R.id.edit_salary);
        salaryEdit.addTextChangedListener(new LeadingZeroWatcher(salaryEdit));
        // 投保人出生日期
        Calendar date = Calendar.getInstance();
        // The earliest selectable birthday is 1 January of the year that is 100 years before the
        // current year.
        birthdayStart = new String[3];
        birthdayStart[0] = "" + (date.get(Calendar.YEAR) - 100);
        birthdayStart[1] = "1";
        birthdayStart[2] = "1";
        // 今天的时间
        birthdayToday = new String[3];
        birthdayToday[0] = "" + date.get(Calendar.YEAR);
        birthdayToday[1] = "" + (date.get(Calendar.MONTH) + 1); // The month
        // begins
        // with zero
        birthdayToday[2] = "" + date.get(Calendar.DAY_OF_MONTH);
        // The picker only offers dates between birthdayStart and today, so a future birthday
        // cannot be chosen.
        timePicker = new TimePickerPopup(this, TimePickerPopup.TimeType.YEAR_MONTH_DAY, birthdayStart, birthdayToday);
	}

    /**
     * Attaches all input handlers. Most of them end by calling updateNextButton so the button
     * state always follows the form.
     */
    private void initListeners() {
        shipView.setOnClickListener(new View.OnClickListener() {// 您是受益人？

            @Override
            public void onClick(View v) {
                // Nothing happens until loadOrderData has supplied the relationships.
                if (relationships == null || relationships.size() == 0)
                    return;
                // Hides the soft keyboard first so it does not cover the bottom popup.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                relationPopup.setLabel("");
                relationPopup.setSelection(relationIndex);
                relationPopup.showAtLocation(shipView, Gravity.BOTTOM, 0, 0);
            }
        });
        // The arrow icon forwards its tap to shipView so both open the same popup.
        ImageView arrowView = (ImageView) findViewById(R.id.arrow_ship);
        arrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shipView.performClick();
            }
        });

        // A relation with a fixed gender overrides sex. The raw gender, which may be empty, is
        // passed on so that updateRelationViews can lock or unlock the sex choice.
        relationPopup.setOnRelationSelectedListener(new RelationPickerPopup.OnRelationSelectedListener() {

            @Override
            public void onRelationSelected(PolicyRelationShip selectedItem, int index) {
                relationIndex = index;
                shipView.setText(selectedItem.name);
                String gender = selectedItem.getGender();
                if (!TextUtils.isEmpty(gender)) {
                    sex = gender;
                }
                updateRelationViews(selectedItem.code, gender, getIdCardTypeCode());
                updateNextButton();
            }
        });
// 证件类型
        credentialsTypeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (idCardTypes == null || idCardTypes.size() == 0)
                    return;
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (idCardTypes != null && idCardTypes.size() > 0) {
                    credentialsPopup.setLabel("");
                    credentialsPopup.setSelection(idCardTypeIndex);
                    credentialsPopup.showAtLocation(credentialsTypeView, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        ImageView arrowView1 = (ImageView) findViewById(R.id.txt_credentials);
        arrowView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                credentialsTypeView.performClick();
            }
        });
        credentialsPopup.setOnRelationSelectedListener(new RelationPickerPopup.OnRelationSelectedListener() {

            @Override
            public void onRelationSelected(PolicyRelationShip selectedItem, int index) {
                // Changing the ID type rebuilds the visible blocks and revalidates any number
                // already typed, because the rules for type "1" differ from those of other types.
                idCardTypeIndex = index;
                credentialsTypeView.setText(selectedItem.name);
                String relationCode = "00";
                if (relationships != null && relationships.size() > 0) {
                    relationCode = relationships.get(relationIndex).getCode();
                }
                String gender = "";
                if (relationships != null && relationships.size() > 0 && relationships.size() > relationIndex) {
                    gender = relationships.get(relationIndex).getGender();
                } else {
                    gender = sex;
                }
                updateRelationViews(relationCode, relationships.get(relationIndex).getGender(), selectedItem.code);
				// For type "1" an existing number is checked again with spaces removed; an empty
				// field leaves the tip as it was.
				if (selectedItem.code.equals("1")) {
					String idcardss = insuredCardEdit.getText().toString().trim();
					idcardss = idcardss.replaceAll(" ", "");
					if (!TextUtils.isEmpty(idcardss)) {
						if (isValidIdCard(idcardss)) {// 受益人身份证验证
							idTip.setVisibility(View.GONE);
						} else {
							idTip.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Other document types are not format-checked, so any earlier ID tip is
					// cleared.
					idTip.setVisibility(View.GONE);
				}
                updateNextButton();
            }
        });
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The picker opens on the current date, bounded by birthdayStart.
                timePicker.showPicker(birthdayView, Gravity.BOTTOM, 0, 0, new Date(), false, birthdayStart);
            }
        });
        ImageView arrowView2 = (ImageView) findViewById(R.id.arrow_birthday);
        arrowView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                birthdayView.performClick();
            }
        });
        // formatBirthday stores the year, month and day parts that onNextClicked later sends; a
        // null date leaves the picker open.
        timePicker.setTimeSelectListener(new TimePickerPopup.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, String formatBy) {
                if (date != null) {
                    String v = formatBirthday(date);
                    birthdayView.setText(v);
                    updateNextButton();
                    timePicker.dismiss();
                }
            }
        });

        timePicker.setCancelListener(new TimePickerPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                timePicker.dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        // The checkbox only affects routing when renewInsurance is "1". Each toggle is also
        // reported through PiwikTracking with the product id.
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                //埋点
                PiwikTracking.trackPurchase("insurpay", "agreeagain", null, "",
                        orderModel.getProduct_id(), null, null);
                if (agreed) {
                    agreeCheckBox.setImageResource(R.drawable.account_checkbox_selected);
                } else {
                    agreeCheckBox.setImageResource(R.drawable.account_checkbox_normal);
                }
            }
        });
        // 受保人姓名首次输入为空判断
        insuredNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateNextButton();

            }
        });
        insuredNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 邮箱验证
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (emailEdit.getText() == null) {
                        updateNextButton();
                        return;
                    }
                    String email = emailEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {// 为空不验证
                    } else {
                        // 输入不为空，验证邮箱
                        if (isValidEmail(email)) {// 邮箱格式验证正确
                            emailTip.setVisibility(View.GONE);
                        } else {
                            emailTip.setVisibility(View.VISIBLE);
                        }
                    }
                }
                updateNextButton();
            }
        });
        // While typing, the tip is only ever hidden, never shown, so an error appears only after
        // the field loses focus.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(s.toString())) {
                    emailTip.setVisibility(View.GONE);
                } else {
                    if (isValidEmail(s.toString())) {
                        emailTip.setVisibility(View.GONE);
                    }
                }
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 服务网点选择
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                cityPopup.showAtLocation(areaView, Gravity.BOTTOM, 0, 0);
            }
        });
		// On blur, with ID type "1", a non-empty number that is not 18 characters long or fails
		// isValidIdCard shows the tip. Spaces are removed first.
		insuredCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if ("1".equals(getIdCardTypeCode())){// 身份证验证 去除空格
						String idcards = insuredCardEdit.getText().toString().replaceAll(" ", "");
						if (!TextUtils.isEmpty(idcards)) {
							if (idcards.length() == 18) {
								if (isValidIdCard(idcards)) {
									idTip.setVisibility(View.GONE);
								} else {
									idTip.setVisibility(View.VISIBLE);
								}
							} else {
								idTip.setVisibility(View.VISIBLE);
							}
						}
					} else {
						idTip.setVisibility(View.GONE);// 其他证件类型
					}
				}
				updateNextButton();
			}
		});
		// While typing, the tip only appears at exactly 18 characters, so a number still being
		// typed is not flagged. Here spaces are not removed.
		insuredCardEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String code = insuredCardEdit.getText().toString();
				String idcard = getIdCardTypeCode();

				if ("1".equals(idcard)) {
					if (TextUtils.isEmpty(code)) {
						idTip.setVisibility(View.GONE);
					} else {
						if (code.length() == 18) {
							if (isValidIdCard(code)) {
								idTip.setVisibility(View.GONE);
							} else {
								idTip.setVisibility(View.VISIBLE);
							}
						} else {
							idTip.setVisibility(View.GONE);// 不是18位就不验证

						}
					}
				} else {
					idTip.setVisibility(View.GONE);// 其他证件类型
				}
				updateNextButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 收货地址
		addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (addressEdit.getText() == null) {
                        addressValid = false;
                    } else {
                        String address = addressEdit.getText().toString().trim();
                        address = address.replaceAll(" ", "");
                        if (!TextUtils.isEmpty(address)) {
                            addressValid = true;
                            if (isValidAddress(address)) {// 地址验证正确
                                addressTip.setVisibility(View.GONE);
                            } else {
                                addressTip.setVisibility(View.VISIBLE);
                            }
                        } else {
                            addressValid = false;
                        }
                    }
                }
                updateNextButton();
            }
        });
        // An invalid address only shows the tip while typing if addressValid was already set by a
        // blur or by the prefilled address.
        addressEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(s.toString())) {
                    addressTip.setVisibility(View.GONE);
                } else {
                    String address = addressEdit.getText().toString().trim();
                    address = address.replaceAll(" ", "");
                    if (!TextUtils.isEmpty(address)) {
                        if (isValidAddress(address)) {
                            addressTip.setVisibility(View.GONE);
                        } else if (addressValid) {// 先验证地址不为空
                            addressTip.setVisibility(View.VISIBLE);
                        }
                    }
                }
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Touching the scroll area moves focus to it, which fires the blur checks on any focused
        // field. Returning false lets scrolling go on as usual.
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mainScroll.requestFocus();
                return false;
            }
        });
    }

	/**
	 * Returns the code of the chosen ID type, or "1" before any types have loaded, so a missing
	 * list is treated as the ID number.
	 */
	private String getIdCardTypeCode() {
		String idcard = "1";
		if (idCardTypes != null && idCardTypes.size() > 0) {// 关系
			idcard = idCardTypes.get(idCardTypeIndex).getCode();
		}
		return idcard;
	}

	/**
	 * 下一步
	 */
	private void onNextClicked() {
		// Any exception in this method, such as a short ID number in the substring calls, is only
		// printed and the screen stays as it is.
		String email, address, relationName, relationID, notice;
		try {
			int tallNumber = 0;
			int weightNumber = 0;
			int salaryNumber = 0;
			email = emailEdit.getText().toString().trim();
			address = addressEdit.getText().toString().trim();// 收货地址
			notice = "";
			relationName = "";
			relationID = "";
			// The locals start from the fields and are overridden below depending on the relation
			// and the ID type.
			String birthday = this.birthday;
			String sex = this.sex;
			// 证件类型code
			if (idCardTypes != null && idCardTypes.size() > 0) {
				idCardType = idCardTypes.get(idCardTypeIndex).getCode();
			}
			PolicyRelationShip relation = relationships.get(relationIndex);
			if (relation != null) {
				String code = relation.code;
				// Any relation other than "00" sends the insured person's name and ID together
				// with the derived birthday and sex.
				if (!"00".equals(code)) {
					// 受益人信息
					relationName = insuredNameEdit.getText().toString().trim();
					relationID = insuredCardEdit.getText().toString().trim();
					// 证件类型
					String birthdayTemp = "";
					// Positions 6 to 13 of the number give YYYYMMDD and the 17th character gives
					// sex by parity; for example a 17th digit of 3 is odd and gives "1".
					if ("1".equals(idCardType)) {//证件号
						birthdayTemp = relationID.substring(6, 14);
						birthday = relationID.substring(6, 10) + "-" + relationID.substring(10, 12) + "-" + relationID.substring(12, 14);
						int gender = Integer.parseInt(relationID.substring(16, 17));
						if (gender % 2 == 0) {
							sex = "0";
						} else {
							sex = "1";
						}
					} else {//其他类型证件 投保人出生日期 非身份证
						sex = this.sex;
						// Without an ID number, the birthday comes from the picker's zero-padded
						// parts, which gives the same YYYYMMDD shape as the ID branch.
						birthdayTemp = selectedYear + selectedMonth + selectedDay;
						birthday = selectedYear + "-" + selectedMonth + "-" + selectedDay;
					}
					// The check runs only when the earlier step supplied a birthday and gender. It
					// then needs both to match and, for a relation with a fixed gender, needs that
					// gender to match too.
					if (!TextUtils.isEmpty(this.birthday) && !TextUtils.isEmpty(orderGender)) {
						if (!this.birthday.equals(birthdayTemp) || !orderGender.equals(sex)) {
							showMessageDialog("温馨提示", "与上一步填写的信息不一致，请仔细核对，您也可以返回修改");
							return;
						}
						if (!TextUtils.isEmpty(relation.getGender()) && !orderGender.equals(relation.getGender())) {
							showMessageDialog("温馨提示", "请检查您的投保信息是否填写正确");
							return;
						}
					}
				} else if ("00".equals(code) && "1".equals(birthdayComplete)) {// 本人投保,birthdayComplete ="1"时使用选择的出生日期
					sex = this.sex;
					birthday = selectedYear + "-" + selectedMonth + "-" + selectedDay;
					relationID = "";
					relationName = "";
				}
			}
			// 身高体重
			if (appearanceLayout.getVisibility() == View.VISIBLE) {
				tallValue = tallEdit.getText().toString().trim().replace(" ", "");// 身高
				weightValue = weightEdit.getText().toString().trim().replace(" ", "");// 体重
				try {
					tallNumber = Integer.valueOf(tallValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					weightNumber = Integer.valueOf(weightValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (tallValue.length() >= 2 && StringUtils.isNumeric(tallValue)) {// 不填为空
					if ((tallNumber == 0)) {
						showMessageDialog("温馨提示", "请检查您的身高信息是否填写正确");
						tallEdit.requestFocus();
						return;
					}
				} else {
					showMessageDialog("温馨提示", "请检查您的身高信息是否填写正确");
					tallEdit.requestFocus();
					return;
				}
				if (StringUtils.isNumeric(weightValue)) {
					if (weightNumber == 0) {
						showMessageDialog("温馨提示", "请检查您的体重信息是否填写正确");
						weightEdit.requestFocus();
						return;
					}
				} else {
					showMessageDialog("温馨提示", "请检查您的体重信息是否填写正确");
					weightEdit.requestFocus();
					return;
				}
			}

			// Salary must be numeric and parse to a non-zero int, otherwise a dialog appears and
			// the field takes focus.
			if (salaryLayout.getVisibility() == View.VISIBLE) {
				salaryValue = salaryEdit.getText().toString().trim().replace(" ", "");
				try {
					salaryNumber = Integer.valueOf(salaryValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!StringUtils.isNumeric(salaryValue) || (salaryNumber == 0)) {
					showMessageDialog("温馨提示", "请检查您的年收入信息是否填写正确");
					salaryEdit.requestFocus();
					return;
				}
			}
			// 实例化安全投保订单model
			SecurityPolicyModel securityModel = new SecurityPolicyModel();
			securityModel.email = email;
			securityModel.address = address;
			securityModel.relationCode = relation.code;
			securityModel.relationName = relationName;
			securityModel.relationID = relationID;
			securityModel.idcardType = idCardType;
			securityModel.sex = sex;
			securityModel.birthday = birthday;// 受保人出生日期

			securityModel.notice = notice;
			securityModel.productId = productId;
			securityModel.provinceCode = provinceCode;
			securityModel.cityCode = cityCode;
			securityModel.amount = orderModel.getAmount();
			securityModel.tall = tallValue;
			securityModel.weight = weightValue;
			// The bank and campaign fields are always sent empty from this screen.
			securityModel.bankName = "";
			securityModel.bankNum = "";
			securityModel.bankId = "";
			securityModel.compaign = "";
			securityModel.salary = salaryValue;// 年收入
			// 填写投保信息 点击下一步"安全投保"
			// 埋点
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("email", securityModel.email);
			properties.put("city", securityModel.cityCode);
			properties.put("locality", securityModel.provinceCode);
			properties.put("relationship", securityModel.relationCode);
			PiwikTracking.trackPurchase("insurpay", "sureinsurinform", null, "",
					orderModel.getProduct_id(), null, properties);

			// renewInsurance "2", or "1" with the box checked, goes to AutomaticRenewActivity;
			// every other non-direct case goes to HealthNotificationActivity. For example, "1"
			// with the box unchecked goes to health notification.
			if (("0".equals(healthNoticeInfo) && "0".equals(renewInsurance))) { // 直接生成订单
				submitPolicy(securityModel);
			}else { // 健康告知页面+自动续保
				Intent intent = new Intent();
				intent.putExtra("finance_product_id", orderModel.getFinance_product_id());
				if ((agreed && "1".equals(renewInsurance)) || "2".equals(renewInsurance)) {
					intent.putExtra("healthNotice", healthNoticeInfo);
					intent.putExtra("isRenewInsurance", renewInsurance);
					intent.setClass(SecurityPolicyInfoActivity.this, AutomaticRenewActivity.class);
				} else {
					intent.setClass(SecurityPolicyInfoActivity.this, HealthNotificationActivity.class);
				}
				Bundle bundle = new Bundle();
				// The next screen receives the whole model as a Serializable extra under
				// "securityModel" and the product id under "finance_product_id".
				bundle.putSerializable("securityModel", securityModel);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 安全投保生成订单
	private void submitPolicy(SecurityPolicyModel securityModel) {
		// The order helper reports back through uiHandler, so its results come in as handler
		// messages on this activity.
		SecurityPolicyOrder securityOrder = new SecurityPolicyOrder(SecurityPolicyInfoActivity.this, uiHandler);
		securityOrder.placeOrder(securityModel);
	}

	/**
	 * Runs the checks in order; the first one that fails disables the button and returns, and only
	 * when all pass is the button enabled.
	 */
	private void updateNextButton() {
		String email = emailEdit.getText().toString().trim();
		// 邮箱是否为空阻断判断
		if (emailLayout.getVisibility() == View.VISIBLE
				&& (StringUtils.isEmpty(email) || !isValidEmail(email))) {
			nextButton.setEnabled(false);
			return;
		}
		if (!TextUtils.isEmpty(orderModel.getIsShowAddress())
				&& "1".equals(orderModel.getIsShowAddress())) {
			String address = addressEdit.getText().toString().trim();
			address = address.replaceAll(" ", "");
			if (StringUtils.isEmpty(address) || !isValidAddress(address)) {
				nextButton.setEnabled(false);
				return;
			}
			String area = areaView.getText().toString().trim();
			if (StringUtils.isEmpty(area)) {
				nextButton.setEnabled(false);
				return;
			}
		}
		// The field is refreshed here even when the salary block is hidden.
		salaryValue = salaryEdit.getText().toString().trim().replace(" ", "");
		// 年收入是否为空阻断判断
		if (salaryLayout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(salaryValue)) {
			nextButton.setEnabled(false);
			return;
		}
		// 受保人信息否为空阻断判断
		if (this.contentLayout.getVisibility() == View.VISIBLE) {
			String filterName = insuredNameEdit.getText().toString().trim().replace(" ", "");
			// The name must have at least two characters once spaces are removed, so "A B" counts
			// as "AB" and passes.
			if (StringUtils.isEmpty(filterName) || filterName.length() < 2) {
				nextButton.setEnabled(false);
				return;
			}
			String cardId = insuredCardEdit.getText().toString().trim();// 受益人身份证验证
			if (StringUtils.isEmpty(cardId)) {
				nextButton.setEnabled(false);
				return;
			}
			// Only type "1" numbers are format-checked; other document types just need to be
			// non-empty.
			if ("1".equals(getIdCardTypeCode()) && !isValidIdCard(cardId)) {
				nextButton.setEnabled(false);
				return;
			}
		}
		// 投保人出生日期否为空阻断判断
		String birthday_input = birthdayView.getText().toString();
		// The birthday is required only while the other-person block is visible, which
		// updateRelationViews controls.
		if (otherContentLayout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(birthday_input)) {
			nextButton.setEnabled(false);
			return;
		}
		// 受保人身高体重是否为空阻断判断
		if (appearanceLayout.getVisibility() == View.VISIBLE
				&& (TextUtils.isEmpty(tallEdit.getText().toString().trim().replace(" ", ""))
				|| TextUtils.isEmpty(weightEdit.getText().toString().trim().replace(" ", ""))
				|| tallEdit.getText().toString().trim().replace(" ", "").length() < 2)) {
			nextButton.setEnabled(false);
			return;
		}
		nextButton.setEnabled(true);
	}

	/**
	 * Shows the loading state and requests product.product_order for productId with the session
	 * attached; the result is handled in onSuccess.
	 */
	private void loadOrderData() {
		showLoading();
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("product_id", productId);

		String jsonParams = JsonRpc.buildRequestWithSession(
				"1", "product.product_order",// 安全安保投保信息产品API
				params);
		runInBackground(new BaseActivity.MapRequestTask(jsonParams) {

			@Override
			protected void onSuccess(Map<?, ?> result) {
				try {
					Gson gson = new Gson();
					// The same result string is parsed twice, once into orderModel and once as a
					// JSONObject for the lists that the model does not carry.
					String infoResult = (String) result.get("result");
					orderModel = JsonUtils.fromJson(infoResult, PayProductOrderModel.class);
					JSONObject joIns = new JSONObject(infoResult);
					// "insurance_relation" : 安全投保 投保人关系
					relationships = gson.fromJson(joIns.optString("insurance_relation"),
							new TypeToken<List<PolicyRelationShip>>() {}.getType());
					// 选择省市json
					provinces = gson.fromJson(joIns.getString("insurance_cities"),
									new TypeToken<List<PolicyProvinceModel>>() {}.getType());

					relationPopup.setData(relationships);
					cityPopup.setData(provinces);
					// insure_info --- 受保人相关信息
					if (orderModel != null && !TextUtils.isEmpty(orderModel.getInsure_info())) {
						try {
							JSONObject insObj = new JSONObject(orderModel.getInsure_info());
							// 认证类型
							String idcardTypeJson = insObj.getString("idcardTypes");
							idCardTypes = gson.fromJson(idcardTypeJson,
									new TypeToken<List<PolicyRelationShip>>() {}.getType());
							credentialsPopup.setData(idCardTypes);
							renewInsurance = insObj.getString("isRenewInsurance");// 是否开启自动续保 // 1开启，0关闭
							healthNoticeInfo = insObj.getString("healthNotice");// 健康告知标题 前端判断是否出健康告知页面
							birthdayComplete = insObj.getString("completeBirthday");// 前端判断是否出生日输入框 1 的时候出现出生日选择框
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Moves the form filling to handleOtherMessage, where the views are updated.
					sendEmptyMessage(6636);
				} catch (Exception e) {
					e.printStackTrace();
					sendEmptyMessage(6637);
				}
			}
		});
	}
	/**
	 * 投保人选择出生日期
	 */
	public String formatBirthday(Date date) {
		// The pattern pads month and day to two digits, so 2 Jan 1990 returns "1990年01月02日" and
		// stores "1990", "01", "02" for onNextClicked.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String dateStr = sdf.format(date);
		String[] dataStrs = dateStr.split("/");
		selectedYear = dataStrs[0];
		selectedMonth = dataStrs[1];
		selectedDay = dataStrs[2];
		dateStr = selectedYear + "年" + selectedMonth + "月" + selectedDay + "日";
		return dateStr;
	}

	/**
	 * 受保人关系控制
	 */
	private void updateRelationViews(String relationCode, String personGender, String idcardType) {
		// For "00" the insured block is hidden, the birthday block depends on birthdayComplete,
		// and the sex choice is always unlocked.
		if ("00".equals(relationCode)) {// 本人
			this.contentLayout.setVisibility(View.GONE);
			if ("1".equals(birthdayComplete)) {
				this.otherContentLayout.setVisibility(View.VISIBLE);
			}else {
				this.otherContentLayout.setVisibility(View.GONE);
			}
			setSexClickable(true);
		} else {
			this.contentLayout.setVisibility(View.VISIBLE);
			// For a non-ID document the birthday and sex must be entered by hand. If the relation
			// has a fixed gender, sex is set from it and locked. For ID type "1" the block is
			// hidden because onNextClicked reads both values from the number.
			if (TextUtils.isEmpty(idcardType) || !"1".equals(idcardType)) {
				this.otherContentLayout.setVisibility(View.VISIBLE);
				try {
					if (!TextUtils.isEmpty(personGender)) {
						selectSex(Integer.parseInt(personGender));
						setSexClickable(false);
					} else {
						setSexClickable(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setSexClickable(true);
				}
			} else {
				this.otherContentLayout.setVisibility(View.GONE);
			}

		}
	}

	// 服务网点选择回调
	private Handler cityPickHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (cityPopup != null) {
				provinceIndex = cityPopup.getProvinceIndex();
				cityIndex = cityPopup.getCityIndex();
				// Returns without changes when the province list is empty or the index is outside
				// it.
				if (CommonUtil.isEmpty(provinces) || provinceIndex < 0 || provinceIndex >= provinces.size())
					return;
				try {
					// A city index that does not fit throws inside the try, which leaves the
					// previous text and codes unchanged.
					String areaViewName = provinces.get(provinceIndex).getName() + " "
							+ ((PolicyCityModel) provinces.get(provinceIndex).getCities().get(cityIndex)).getName();
					areaView.setText(areaViewName);// 服务网点选择
					provinceCode = provinces.get(provinceIndex).getCode();
					cityCode = ((PolicyCityModel) provinces.get(provinceIndex).getCities().get(cityIndex)).getCode();
				} catch (Exception e) {
				}
				updateNextButton();
			}
		}
	};

	/*
	 * 验证身份证
	 */
	private boolean isValidIdCard(String idcard) {
		// A lowercase x anywhere in an 18-character number makes the last character an uppercase X
		// before validation; for example, "...123x" becomes "...123X".
		if (idcard.length() == 18 && idcard.lastIndexOf("x") != -1) {
			idcard = idcard.substring(0, 17) + "X";
		}
		return (IdCardUtils.isValid(idcard) && idcard.length() == 18);
	}

	/**
	 * 验证收获地址
	 */
	private boolean isValidAddress(String address) {
		// The address needs at least 12 characters as well as passing CommonUtil.isValidAddress,
		// the same limit the prefill check uses.
		return (address.length() > 11 && CommonUtil.isValidAddress(address));
	}

	// email地址验证
	private boolean isValidEmail(String email) {
		return CommonUtil.isEmail(email);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run first, because initListeners attaches listeners to the views
		// and popups it creates. The order load comes last.
		super.onCreate(savedInstanceState);
		// Sets the header title and the page name to the same label.
		setTitleText("投保信息");
		setPageName("投保信息");  
		productId = getIntent().getStringExtra("productId");
		if (StringUtils.isEmpty(productId)) {
			productId = "";
		}
		 layoutInflater2 = LayoutInflater.from(this);
		initViews();
		initListeners();
		loadOrderData();
	}
	/**
	 * 去除输入开头的0
	 */
	class LeadingZeroWatcher implements TextWatcher {
		EditText editText;

		public LeadingZeroWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// For example, "0175" becomes "175". When the text starts with "00", every "00" pair
			// is removed, so "0017" becomes "17". setText calls this watcher again until no zero
			// leads.
			if (text.startsWith("00")) {
				text = text.replace("00","");
				editText.setText(text);
			} else if (text.startsWith("0")) {
				text = text.substring(1);
				editText.setText(text);
			}
			// The button is rechecked after every edit, including the ones this watcher makes
			// itself.
			updateNextButton();
		}
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Handles the messages posted by this screen; any other code falls through to the default
		// branch.
		switch (msg.what) {
			// Shows toastMessage only when it is not blank.
			case 3001: {
				if (!StringUtils.isBlank(toastMessage))
					showShortToast(toastMessage);
				break;
			}
			case 6636:{
				try {
					if (orderModel != null) {
						policyNameView.setText(orderModel.getProduct_name());// 产品名称
						//信息view
						if (!TextUtils.isEmpty(orderModel.getOrderConfirmDetail())) {
							try {
								JSONObject json = new JSONObject(orderModel.getOrderConfirmDetail());
								List<ProjectAttribute> infos = JsonUtils.fromJsonList(json.getString("items"), ProjectAttribute.class);
								if (infos != null && infos.size() > 0) {
									for (int i = 0; i < infos.size(); i++) {
										// Each confirmation item gets its own row, and a missing
										// name or value is shown as "--".
										View itemView = getLayoutInflater().inflate(R.layout.pay_product_detail_item, null);
										TextView nameText = (TextView) itemView.findViewById(R.id.name);
										TextView valueText = (TextView) itemView.findViewById(R.id.value);
										nameText.setText(!TextUtils.isEmpty(infos.get(i).getName()) ? infos.get(i).getName() : "--");
										CommonUtil.dip2px(SecurityPolicyInfoActivity.this, 14.0F);
										valueText.setText(!TextUtils.isEmpty(infos.get(i).getValue()) ? infos.get(i).getRichValueAndText(true) : "--");
										infoContainer.addView(itemView);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(orderModel.getInsure_info())) {
							JSONObject joIns = new JSONObject(orderModel.getInsure_info());
							// 是否展示自动续保框
							try {
								JSONArray items = joIns.optJSONArray("items");
								JSONObject itemsJsonObject = items.optJSONObject(0);
								nameView.setText(itemsJsonObject.getString("name"));
								idCardView.setText(itemsJsonObject.getString("value"));
								// "2" forces the box to be checked and "0" clears it, while "1"
								// keeps the current value; the renewal box itself is only visible
								// for "1".
								renewInsurance = joIns.getString("isRenewInsurance");// 是否开启自动续保 1开启，2默认打勾，0关闭
								healthNoticeInfo = joIns.getString("healthNotice");// 健康告知标题 前端判断是否出健康告知页面
								autoRenewLayout.setVisibility("1".equals(renewInsurance) ? View.VISIBLE : View.GONE);
								if ("2".equals(renewInsurance)) {// 打开自动续保 自动续保默认打钩
									agreed = true;
								} else if ("0".equals(renewInsurance)) {// 关闭自动续保 自动续保默认不打钩
									agreed = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 身高是否出现
							try {
								// A missing or non-"1" showHeight hides the height and weight
								// block, which also removes it from the button and submit checks.
								showHeight = joIns.getString("showHeight");
								appearanceLayout.setVisibility("1".equals(showHeight) ? View.VISIBLE : View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
								appearanceLayout.setVisibility(View.GONE);
							}
							// 年收入是否出现
							try {
								// The same rule applies to income: anything but "1", or a missing
								// key, hides the block.
								showIncome = joIns.getString("showIncome");
								salaryLayout.setVisibility("1".equals(showIncome) ? View.VISIBLE : View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
								salaryLayout.setVisibility(View.GONE);
							}
							// 职业显示
							try {
								// The occupation block is shown only when the "perfession" value
								// is non-empty.
								occupation = joIns.getString("perfession");
								if (!TextUtils.isEmpty(occupation)) {
									occupationLayout.setVisibility(View.VISIBLE);
									occupationView.setText(occupation);
								} else {
									occupationLayout.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								occupationLayout.setVisibility(View.GONE);
							}

						}

						// 邮箱显示
						emailEdit.setText(orderModel.getInsurance_email());
						String email = emailEdit.getText().toString().trim();
						if (!TextUtils.isEmpty(email)) {
							// 邮箱格式验证
							if (!CommonUtil.isEmail(email)) {
								emailTip.setVisibility(View.VISIBLE);
							}
						}
						// 服务网点选择区域
						areaLayout.setVisibility(!TextUtils.isEmpty(orderModel.getIsShowAddress()) && "1".equals(orderModel.getIsShowAddress())? View.VISIBLE : View.GONE);
						// 是否出现邮箱
						emailLayout.setVisibility(!TextUtils.isEmpty(orderModel.getIsShowAddress()) && !"0".equals(orderModel.getIsShowAddress()) ? View.VISIBLE : View.GONE);
						// 收货地址
						addressEdit.setText(orderModel.getInsurance_address());
						String address = addressEdit.getText().toString().trim();
						address = address.replaceAll(" ", "");
						// A prefilled address sets addressValid so that later typing can show the
						// address tip.
						if (!TextUtils.isEmpty(address)) {
							addressValid = true;
						} else {
							addressValid = false;
						}
						if (!TextUtils.isEmpty(address)) {
							// This uses the same rule as isValidAddress: at least 12 characters
							// and a valid format.
							if (!CommonUtil.isValidAddress(address) || address.length() < 12) {
								addressTip.setVisibility(View.VISIBLE);
							}
						}
						// A default province and city replace the codes that the order is sent
						// with, but only when both names are present.
						if (!TextUtils.isEmpty(orderModel.getInsurance_city_default())) {
							JSONObject obj = new JSONObject(orderModel.getInsurance_city_default());
							JSONObject proObj = new JSONObject(obj.getString("province"));
							JSONObject cityObj = new JSONObject(obj.getString("city"));
							// 省市code
							String provinceTemp = proObj.getString("name");
							String provinceCodeTemp = proObj.getString("code");
							String cityTemp = cityObj.getString("name");
							String cityCodeTemp = cityObj.getString("code");
							if (!TextUtils.isEmpty(provinceTemp) && !TextUtils.isEmpty(cityTemp)) {
								areaView.setText(provinceTemp + " " + cityTemp);
								//省市区编码
								cityCode = cityCodeTemp;
							   	provinceCode = provinceCodeTemp;
							}
						}
						birthday = orderModel.getBirthday();
						// Removes the separators so "1990-01-15" or "1990/01/15" becomes
						// "19900115", the form onNextClicked compares against.
						birthday = birthday.replaceAll("\\-", "");
						birthday = birthday.replaceAll("-", "");
						birthday = birthday.replaceAll("/", "");
						// These two values are the reference for the consistency check in
						// onNextClicked.
						orderGender = orderModel.getGender();
						// The first relation is shown initially, since relationIndex is still 0 at
						// this point.
						PolicyRelationShip relation = relationships.get(relationIndex);
						if (relation != null) {
							shipView.setText(relation.name);
							if (idCardTypes != null && idCardTypes.size() > 0) {
								PolicyRelationShip idCard  = idCardTypes.get(relationIndex);
								if (idCard != null) {
									credentialsTypeView.setText(idCard.name);
								}else {
									credentialsTypeView.setText("身份证");
								}
							}else {
								credentialsTypeView.setText("身份证");
							}
							// The order gender is passed as the person's gender, so for a non-ID,
							// non-self relation the sex is set from the order and locked.
							updateRelationViews(relation.getCode(), orderGender, getIdCardTypeCode());

							// 判断按钮
							updateNextButton();
						}
						autoRenewLayout.setVisibility("1".equals(renewInsurance) ? View.VISIBLE : View.GONE);
						//自动续保 开启 默认勾选
						if ("2".equals(renewInsurance)) {
							agreed = true;
						}
						// The form only becomes visible after the loaded data has been applied.
						mainScroll.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default: {
				break;
			}

		}

	}
	/*
     * 返回键关闭弹窗
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes at most one open popup per press, checking the time picker, then the
		// relation popup, then the credentials popup; true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回停止出现年月日选择框
			if (timePicker != null && timePicker.isShowing()) {
				timePicker.dismiss();
				return true;
			}
			// 本人、配偶、子女等
			if (relationPopup != null && relationPopup.isShowing()) {
				relationPopup.dismiss();
				return true;
			}
			// 证件类型选择
			if (credentialsPopup != null && credentialsPopup.isShowing()) {
				credentialsPopup.dismiss();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}
}
