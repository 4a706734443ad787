/*
 * Shows and edits the signed-in user's profile: read-only identity fields, area, address, position
 * and ID-card validity, all read from UserSession.userInfo and UserSession.userStatus. Network
 * calls go through runInBackground and report back by sending message codes, which
 * handleOtherMessage dispatches. Saving is a chain: a changed validity date is submitted first,
 * its success (1006) submits address, area and position, and that success (1020) reloads user info
 * and status, whose arrival (1001) refills the form. The area tree and position list are read from
 * local caches in onCreate and fetched on demand when a cache is empty. The fields address,
 * areaCode, job, idCardValidity and dateChanged carry the edited values from the UI callbacks to
 * the submit calls.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.AreaInfoModel;
import com.elravo.ifa.app.standard.model.AreaListModel;
import com.elravo.ifa.app.standard.model.PositionListModel;
import com.elravo.ifa.app.standard.model.SingleStringWheelModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.ui.common.activity.AreaSelectorNewActivity;
import com.elravo.ifa.app.standard.ui.wheelviewtwo.TimePickerPopup;
import com.elravo.ifa.app.standard.ui.wheelview.DatePickerPopup;
import com.elravo.ifa.app.standard.ui.wheelview.SingleStringPickerPopup;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.gesture.ListUpdateTimes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks only for the ID-card validity row through onClick; every other view gets its own
 * anonymous listener in onCreate or fillForm.
 */
public class SettingAccountActivity extends BaseHeadActivity implements View.OnClickListener {
    private TextView areaView;
    private EditText addressInput;
    private TextView jobView;
    private TextView userNameView;
    private TextView userCardView;
    private TextView phoneView;
    private TextView userPointsView;
    private TextView userLevelNameView;
    private ImageView userLevelIconView;
    private View userLevelView;
    private RelativeLayout userLevelLayout;
    private View userLevelValuesView;
    private RelativeLayout userLevelValuesLayout;
    /**
     * Filled by CommonUtil.parseResult in refreshUserInfo: index 0 is passed to handleErrorCode,
     * index 1 is an error message, and index 2 is the first argument to showResultDialog.
     */
    String[] resultParts;
    /**
     * A null value means either no date is known yet or "long-term valid" was picked; the save
     * handler sends foreverValid "1" whenever this is null and dateChanged is set.
     */
    private Date idCardValidity = null;

    /**
     * Picker rows built from positionList (code plus title). They are rebuilt from the cached list
     * in onCreate and again after loadPositionList succeeds.
     */
    ArrayList<SingleStringWheelModel> positionChoices = new ArrayList<SingleStringWheelModel>();
    private LinearLayout idCardValidityLayout;
    private ImageView idCardValiditySign;
    private TextView idCardValidityName;
    private DatePickerPopup dateDialog;
    private SingleStringPickerPopup positionDialog;

    /**
     * Province, city and county codes from the stored area info or from the area selector;
     * areaCode is set to the most specific of these that is present.
     */
    protected String provinceCode = "";
    protected String cityCode = "";
    protected String countyCode = "";

    /**
     * Edited form values; address, areaCode and job are the three values that submitUserInfo
     * sends.
     */
    private String areaName, address, job, jobCode, areaCode;
    /**
     * Set to true by the date picker listener; the save button then routes through
     * submitIdCardValidity before submitUserInfo.
     */
    private boolean dateChanged = false;
    List<PositionListModel.PositionModel> positionList;
    /**
     * Set when fillForm has a stored position but no position list to show it against; it makes
     * the 1019 handler refill the form instead of opening the picker.
     */
    private boolean positionPending = false;
    /**
     * Loaded from the arealist.txt cache on a background thread in onCreate, or from the server by
     * loadAreaTree, and passed to AreaSelectorNewActivity as the "areas" extra.
     */
    AreaListModel areaList;

    /**
     * Produces the year-month-day text with Chinese unit characters that the validity row shows
     * after a date is picked.
     */
    public static String formatChineseDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return dateFormat.format(date);
    }

    // Shrinks the text size until the text fits into the given width.
    private void fitTextToWidth(TextView areaView, int width, final String areaName) {
        // Removes the horizontal padding plus a 10 px margin, e.g. width 300 with 16 px padding on
        // each side leaves 258 px for the text; when nothing is left, neither the size nor the
        // text is changed.
        width -= areaView.getPaddingLeft() + areaView.getPaddingRight() + 10;
        if (width > 0) {
            // A copy of the view's paint is measured, so the view itself keeps its size until the
            // final size is known.
            TextPaint fontPaint = new TextPaint(areaView.getPaint());
            float fontSize = fontPaint.getTextSize();
            // Steps down 1 px at a time until the whole string fits in one line of the remaining
            // width.
            while (fontPaint.measureText(areaName) > width) {
                fontSize -= 1f;
                fontPaint.setTextSize(fontSize);
            }
            // The size is in pixels because it came from getTextSize, which reports pixels; any
            // other unit would scale it again.
            areaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            areaView.setText(areaName);
        }
    }

    /**
     * The anchor is cast to TextView, so callers must pass one (jobView here); the picked name
     * becomes both the shown text and the job sent on save.
     */
    private void onPositionSelected(SingleStringWheelModel model, int which, final View anchor) {
        ((TextView) anchor).setText(model.getName());
        job = model.getName();
        jobCode = model.getCode();
    }

    /**
     * Gives the yyyy-MM-dd form that is sent as the idCardValidity request parameter.
     */
    public static String formatIsoDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    // Fills the form from the cached user info and binds the save button.
    private void fillForm() {
        if (StringUtils.isNotEmpty(UserSession.userInfo
                .getAreaInfo())) {
            try {
                // A missing province, city or county object throws inside this try, so the catch
                // is reached with only the fields set before the failure, and the area text is not
                // updated.
                AreaInfoModel areaInfo = GsonUtil.fromJson2(
                        UserSession.userInfo.getAreaInfo(), AreaInfoModel.class);
                provinceCode = areaInfo.getProvince().getCode();
                cityCode = areaInfo.getCity().getCode();
                countyCode = areaInfo.getCounty().getCode();
                // The name is the concatenation of the non-empty levels, and areaCode ends at the
                // deepest level with a name; e.g. province and city named with an empty county
                // name gives areaCode = cityCode.
                areaName = areaInfo.getProvince().getName();
                areaCode = provinceCode;
                if (StringUtils.isNotEmpty(areaInfo.getCity().getName())) {
                    areaName += areaInfo.getCity().getName();
                    areaCode = cityCode;
                }
                if (StringUtils.isNotEmpty(areaInfo.getCounty().getName())) {
                    areaName += areaInfo.getCounty().getName();
                    areaCode = countyCode;
                }
                // Posted so it runs after layout; during onCreate getWidth is still 0, and
                // fitTextToWidth would then skip setting the text.
                areaView.post(new Runnable() {

                    @Override
                    public void run() {
                        fitTextToWidth(
                                areaView,
                                areaView.getWidth(), areaName);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The address is only overwritten when the stored value is non-empty, so an address the
        // user has typed survives a refill with an empty stored value.
        if (StringUtils.isNotEmpty(UserSession.userInfo
                .getAccountAddress())) {
            addressInput.setText(UserSession.userInfo
                    .getAccountAddress());
            address = UserSession.userInfo
                    .getAccountAddress();
        }
        // A stored position is only shown once the position list is loaded; otherwise the list is
        // fetched, and its 1019 message calls fillForm again, which then takes this branch. If the
        // fetched list is empty, no 1019 is sent and job stays unset.
        if (StringUtils.isNotEmpty((UserSession.userInfo
                .getPosition()))) {
            if (positionList != null && positionList.size() > 0) {
                job = UserSession.userInfo
                        .getPosition();
                jobView.setText(job);
            } else {
                positionPending = true;
                loadPositionList();
            }
        }
        // rightView is the header's save text set by showRightText in onCreate; each call to
        // fillForm replaces this listener with a new one.
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: an account type of "2" is told to contact their financial
                // planner for an offline change, then empty address or area, then empty job, and
                // only then is anything submitted.
                if (UserSession.userInfo.noahAccountType.equals("2")) {
                    showMessageDialog("", "请联系您的理财师走线下变更流程");
                } else if (StringUtils.isEmpty(address) || StringUtils.isEmpty(areaCode)) {
                    showMessageDialog("", "地址不能为空");
                } else if (StringUtils.isEmpty(job)) {
                    showMessageDialog("", "职业不能为空");
                } else if (dateChanged) {
                    if (idCardValidity != null) {
                        submitIdCardValidity("0", formatIsoDate(idCardValidity));
                    } else {
                        LogUtil.debug("SettingAccountActivity", "getdate"
                                + idCardValidity);
                        submitIdCardValidity("1", "0");
                    }
                } else {
                    submitUserInfo();
                }
            }
        });
        // An isSetIdCardValidity of "0" or "2" shows the marker icon and leaves the text as it is;
        // any other value hides the marker and shows either the long-term-valid text or the stored
        // date. Missing status always shows the marker.
        if (UserSession.userStatus != null) {
            if ("0".equals(UserSession.userStatus.getIsSetIdCardValidity())) {
                idCardValiditySign.setVisibility(View.VISIBLE);
            } else {
                if ("2".equals(UserSession.userStatus.getIsSetIdCardValidity())) {
                    idCardValiditySign.setVisibility(View.VISIBLE);
                } else {
                    idCardValiditySign.setVisibility(View.GONE);
                    if ("1".equals(UserSession.userInfo.getForeverValid())) {
                        idCardValidityName.setText("长期有效");
                    } else {
                        // The stored date is parsed from yyyy-MM-dd and kept in idCardValidity so
                        // the picker can later open on it; if parsing fails, dateString stays null
                        // and the row text is cleared.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        SimpleDateFormat displayFormat = new SimpleDateFormat(
                                "yyyy年MM月dd日");
                        String dateString = null;

                        try {
                            idCardValidity = sdf.parse(UserSession.userInfo
                                    .getIdCardValidity());
                            dateString = displayFormat.format(idCardValidity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        idCardValidityName.setText(dateString);
                    }
                }
            }
        } else {
            idCardValiditySign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends foreverValid with a yyyy-MM-dd date, or "1" with "0" when long-term valid; on success
     * message 1006 continues the save chain.
     */
    private void submitIdCardValidity(String foreverValid, String idCardValidity) {
        HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("foreverValid", foreverValid);
        params.put("idCardValidity", idCardValidity);
        String request = JsonRpc.buildRequest("1", "user.set_id_card_validity", params);
        runInBackground(new MapRequestTask(request, false) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                sendEmptyMessage(1006);
            }
        });
    }

    /**
     * A new popup is created on each call after closing any open one; the soft keyboard is hidden
     * first because the address field may hold focus. The select value is the initial row, and
     * both callers pass 0.
     */
    private void showPositionPicker(ArrayList<SingleStringWheelModel> items, final View anchor, int select) {
        if (positionDialog != null && positionDialog.isShowing()) {
            positionDialog.dismiss();
        }
        positionDialog = new SingleStringPickerPopup(this);

        View peekView = getWindow().peekDecorView();
        if (peekView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(peekView.getWindowToken(),
                    0);
        }
        positionDialog.setOnItemSelectedListener(new SingleStringPickerPopup.OnSingleStringSelectedListener() {
            @Override
            public void onItemSelected(SingleStringWheelModel item, int selection) {
                onPositionSelected(item, selection, anchor);
            }
        });
        positionDialog.setData(items);
        positionDialog.setLabel("");
        positionDialog.setSelection(select);
        positionDialog.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends address, areaCode as "area" and job as "position"; on success message 1020 shows a
     * toast and reloads user info.
     */
    private void submitUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("address", address);
        params.put("area", areaCode);
        params.put("position", job);

        String jsonRequestString = JsonRpc.buildRequest("1", "user.modify_user_info", params);
        runInBackground(new MapRequestTask(jsonRequestString) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                sendEmptyMessage(1020);
            }

            @Override
            protected void onFailure(Map<?, ?> errorResult) {
                super.onFailure(errorResult);
            }
        });
    }

    /**
     * Sends the two-call batch from buildUserInfoRequest and matches each response to its call by
     * the "id" field.
     */
    private void refreshUserInfo() {
        String batchRequestString = buildUserInfoRequest();
        runInBackground(new ListRequestTask(batchRequestString, false) {
            @Override
            protected void onEmptyResult() {
                super.onEmptyResult();

            }

            @Override
            protected void onDataLoaded(List<JSONObject> data) {
                hideLoading();
                try {
                    resultParts = CommonUtil.parseResult(data);
                    // Only when handleErrorCode returns false is the rest examined; a non-empty
                    // error message then shows a dialog and nothing is stored.
                    if (!handleErrorCode(resultParts[0])) {
                        String errorMsg = resultParts[1];
                        if (!StringUtils.isEmpty(errorMsg)) {
                            showResultDialog(resultParts[2], errorMsg);
                            return;
                        }
                        // The 1003 response replaces UserSession.userInfo, stores its raw JSON
                        // with AppPrefs and sends 1001 to refill the form; the 1004 response
                        // replaces UserSession.userStatus. A result that parses to null leaves the
                        // previous model in place.
                        for (JSONObject model : data) {
                            int id = model.getInt("id");

                            String dataString;
                            switch (id) {
                                case 1003:
                                    dataString = model.optString("result");
                                    hideLoading();
                                    UserInfoModel userInfo = JsonUtils.fromJson(dataString, UserInfoModel.class);
                                    if (userInfo != null) {
                                        UserSession.userInfo = userInfo;
                                        AppPrefs.setUserInfo(SettingAccountActivity.this, dataString);
                                        sendEmptyMessage(1001);
                                    }
                                    break;
                                case 1004:
                                    dataString = model.optString("result");
                                    UserStatusModel status = JsonUtils.fromJson(dataString, UserStatusModel.class);
                                    if (status != null) {
                                        UserSession.userStatus = status;
                                    }
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without an integer "id", or another JSON error, ends the loop and
                    // sends message 5.
                    sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * Builds a batch with status under id "1004" and user info under id "1003", each with an empty
     * parameter map; these ids must match the switch in refreshUserInfo.
     */
    private String buildUserInfoRequest() {
        ArrayList<String> idList = new ArrayList<String>(2);
        ArrayList<String> methodList = new ArrayList<String>(2);
        ArrayList paramList = new ArrayList(2);
        idList.add("1004");
        methodList.add("user.get_user_status");
        paramList.add(new HashMap<Object, Object>(1));
        idList.add("1003");
        methodList.add("user.get_user_info");
        paramList.add(new HashMap<Object, Object>(1));
        return JsonRpc.buildBatchRequest(idList, methodList, paramList);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        int id = msg.what;
        // 1001 arrives after fresh user info is stored and redraws the form from it.
        if (id == 1001) {
            fillForm();
        } else if (id == 1006) {
            // Marks user info and status as needing a reload, then continues the save chain with
            // the profile fields.
            AppPrefs.setNeedUserInfoAndStatus(this, true);
            submitUserInfo();
        } else if (id == 1018) {
            Intent intent = new Intent(this, AreaSelectorNewActivity.class);
            intent.putExtra("areas", areaList);
            startActivityForResult(intent, 1000);
        } else if (id == 1019) {
            // A pending position means fillForm started the load, so the form is refilled;
            // otherwise the load came from tapping the position view, so the picker opens. The
            // flag is cleared in both cases.
            if (positionPending) {
                fillForm();
            } else {
                if (positionChoices != null && positionChoices.size() > 0) {
                    showPositionPicker(positionChoices, jobView, 0);
                }
            }
            positionPending = false;
        } else if (id == 1020) {
            ToastUtils.showToastText(SettingAccountActivity.this, "保存成功");
            refreshUserInfo();
        }

    }

    /**
     * On success, writes the raw JSON to arealist.txt (read by onCreate next time), stores
     * ListUpdateTimes.areaListTime when non-empty, and sends 1018. A missing "result" or a parse
     * error is caught and nothing opens.
     */
    public void loadAreaTree() {
        String request = JsonRpc.buildRequest("1", "common.area_tree", new HashMap());
        runInBackground(new MapRequestTask(request) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                try {
                    String resultJson = data.get("result").toString();
                    if (StringUtils.isNotEmpty(resultJson)) {
                        areaList = GsonUtil.fromJson2(resultJson, AreaListModel.class);
                        if (areaList != null) {
                            FileUtil.writeFile(SettingAccountActivity.this, "arealist.txt",
                                    resultJson);
                            if (StringUtils.isNotEmpty(ListUpdateTimes.areaListTime)) {
                                AppPrefs.setString(SettingAccountActivity.this, "latestAreaListTime", ListUpdateTimes.areaListTime);
                            }
                            sendEmptyMessage(1018);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
            }
        });
    }

    /**
     * Uses the person positions when noahAccountType is "1" and the company positions otherwise.
     * Only a non-empty list is cached under "positionlist", turned into picker rows and announced
     * with 1019.
     */
    public void loadPositionList() {
        String request = JsonRpc.buildRequest("1", "common.position_list", new HashMap());
        runInBackground(new MapRequestTask(request) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                try {
                    String resultJson = data.get("result").toString();
                    if (StringUtils.isNotEmpty(resultJson)) {
                        PositionListModel positionListModel = GsonUtil
                                .fromJson2(resultJson, PositionListModel.class);
                        if (UserSession.userInfo.noahAccountType.equals("1")) {
                            positionList = positionListModel.getPersonPosition();
                        } else {
                            positionList = positionListModel.getCompanyPosition();
                        }
                        if (positionList != null && positionList.size() > 0) {
                            AppPrefs.setString(SettingAccountActivity.this, "positionlist", resultJson);
                            if (StringUtils.isNotEmpty(ListUpdateTimes.positionListTime)) {
                                AppPrefs.setString(SettingAccountActivity.this, "latestPositionListTime", ListUpdateTimes.positionListTime);
                            }
                            if (positionList != null) {
                                positionChoices.clear();
                                for (int i = 0; i < positionList.size(); i++) {
                                    SingleStringWheelModel pickerChoice = new SingleStringWheelModel();
                                    pickerChoice.setCode(positionList.get(i)
                                            .getCode());
                                    pickerChoice.setName(positionList.get(i)
                                            .getTitle());

                                    positionChoices.add(pickerChoice);
                                }
                            }
                            sendEmptyMessage(1019);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
            }
        });
    }

    /**
     * The request code is not checked; any OK result with a non-empty completeAreaName is taken.
     * The extra names must match the keys the selector puts in its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && StringUtils.isNotEmpty(data.getStringExtra("completeAreaName"))) {
            provinceCode = data.getStringExtra("proviceZipCode");
            cityCode = data.getStringExtra("cityZipCode");
            countyCode = data.getStringExtra("districtZipCode");
            areaName = data.getStringExtra("completeAreaName");
            // Picks the deepest non-empty code, e.g. an empty district code with a city code
            // present gives areaCode = cityCode; if all three are empty, areaCode keeps its
            // previous value.
            if (StringUtils.isNotEmpty(countyCode)) {
                areaCode = countyCode;
            } else if (StringUtils.isNotEmpty(cityCode)) {
                areaCode = cityCode;
            } else if (StringUtils.isNotEmpty(provinceCode)) {
                areaCode = provinceCode;
            }
            // Called directly rather than posted, since the view has been laid out by the time a
            // result returns.
            fitTextToWidth(areaView, areaView.getWidth(), areaName);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.Set_IdCardValidity:
                if (UserSession.userStatus != null) {
                    // For status "1" without long-term validity, the stored date is parsed again
                    // so the picker opens on the saved date; this replaces any date picked earlier
                    // in this visit.
                    if ("1".equals(UserSession.userStatus.getIsSetIdCardValidity()) && !"1".equals(UserSession.userInfo.getForeverValid())) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            idCardValidity = sdf.parse(UserSession.userInfo.getIdCardValidity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Status "0" or "2" opens on today's date. Otherwise a long-term-valid user
                    // opens on today with the last flag true, and anyone else opens on the stored
                    // date.
                    if ("0".equals(UserSession.userStatus.getIsSetIdCardValidity())) {
                        dateDialog.showAtLocation(idCardValidityLayout, Gravity.BOTTOM, 0, 0, new Date(), false);
                    } else {
                        if ("2".equals(UserSession.userStatus.getIsSetIdCardValidity())) {
                            dateDialog.showAtLocation(idCardValidityLayout, Gravity.BOTTOM, 0, 0, new Date(), false);
                        } else {
                            if ("1".equals(UserSession.userInfo.getForeverValid())) {
                                dateDialog.showAtLocation(idCardValidityLayout, Gravity.BOTTOM, 0, 0, new Date(), true);
                            } else {
                                dateDialog.showAtLocation(idCardValidityLayout, Gravity.BOTTOM, 0, 0, idCardValidity, false);
                            }
                        }
                    }
                } else {
                    // Without loaded status, the picker opens on today's date.
                    dateDialog.showAtLocation(idCardValidityLayout, Gravity.BOTTOM, 0, 0, new Date(), false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The read-only identity views are filled straight from UserSession.userInfo, so it must
        // be set before this activity starts.
        super.onCreate(savedInstanceState);
        setTitleText("个人资料");
        setPageName("个人资料");
        showRightText("保存");
        userNameView = (TextView) findViewById(R.id.user_name_tev);
        userNameView.setText(UserSession.userInfo.realName);
        userCardView = (TextView) findViewById(R.id.user_card_tev);
        userCardView.setText(UserSession.userInfo.idCard);
        phoneView = (TextView) findViewById(R.id.txt_user_phone);
        phoneView.setText(UserSession.userInfo.mobilePhone);
        userPointsView = (TextView) findViewById(R.id.user_points);
        userPointsView.setText(UserSession.userInfo.getNoahCustomerCredit());
        userLevelNameView = (TextView) findViewById(R.id.user_level_name);
        userLevelIconView = (ImageView) findViewById(R.id.user_level_icon);
        userLevelView = findViewById(R.id.user_level_view);
        userLevelLayout = (RelativeLayout) findViewById(R.id.user_level_layout);
        userLevelValuesView = findViewById(R.id.user_level_values_view);
        userLevelValuesLayout = (RelativeLayout) findViewById(R.id.user_level_values);
        // A faType of "5" hides all four member-level views; any other value shows them.
        if (UserSession.userInfo.getFaType().equals("5")) {
            userLevelView.setVisibility(View.GONE);
            userLevelLayout.setVisibility(View.GONE);
            userLevelValuesView.setVisibility(View.GONE);
            userLevelValuesLayout.setVisibility(View.GONE);
        } else {
            userLevelView.setVisibility(View.VISIBLE);
            userLevelLayout.setVisibility(View.VISIBLE);
            userLevelValuesView.setVisibility(View.VISIBLE);
            userLevelValuesLayout.setVisibility(View.VISIBLE);
        }
        // Only member card types 1 to 9 index AppConfig.memberLevelNames and memberLevelIcons;
        // other values leave the level name and icon as laid out.
        if (Integer.parseInt(UserSession.userInfo.getMemberCardType()) > 0 && Integer.parseInt(UserSession.userInfo.getMemberCardType()) <= 9) {
            userLevelNameView.setText(AppConfig.memberLevelNames[Integer.parseInt(UserSession.userInfo.getMemberCardType())]);
            userLevelIconView.setImageResource(AppConfig.memberLevelIcons[Integer.parseInt(UserSession.userInfo.getMemberCardType())]);
        }

        idCardValidityLayout = (LinearLayout) findViewById(R.id.Set_IdCardValidity);
        idCardValiditySign = (ImageView) findViewById(R.id.Set_IdCardValidity_sign);
        idCardValidityName = (TextView) findViewById(R.id.IdCardValidity_name);
        idCardValidityLayout.setOnClickListener(this);

        dateDialog = new DatePickerPopup(this, TimePickerPopup.TimeType.YEAR_MONTH_DAY);
        // A null date from the picker stands for long-term validity and shows that text; either
        // way dateChanged is set so the next save submits the validity.
        dateDialog.setOnDateSelectedListener(new DatePickerPopup.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date inputDate, String info) {
                LogUtil.debug("date", "info=" + info);
                if (inputDate != null) {
                    idCardValidity = inputDate;
                } else {
                    LogUtil.debug("SettingAccountActivity", "getdate" + idCardValidity);
                    idCardValidity = null;
                }
                if (idCardValidity != null) {
                    idCardValidityName.setText(formatChineseDate(idCardValidity));
                } else {
                    idCardValidityName.setText("长期有效");
                }
                dateChanged = true;
            }
        });
        areaView = (TextView) findViewById(R.id.txt_area);

        addressInput = (EditText) findViewById(R.id.txt_address);
        jobView = (TextView) findViewById(R.id.txt_job);
        areaView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (UserSession.userInfo.noahAccountType.equals("2")) {
                            showMessageDialog("", "请联系您的理财师走线下变更流程");
                        } else {
                            // Uses the cached tree when present; otherwise loadAreaTree fetches it
                            // and its 1018 message opens the selector.
                            if (areaList != null) {
                                Intent intent = new Intent(
                                        SettingAccountActivity.this,
                                        AreaSelectorNewActivity.class);
                                intent.putExtra("areas", areaList);
                                startActivityForResult(intent, 1000);
                            } else {
                                loadAreaTree();
                            }
                        }
                    }
                });
        // For account type "2" the address is made read-only by removing its key listener, and a
        // tap shows the contact-your-planner message.
        if (UserSession.userInfo.noahAccountType.equals("2")) {
            addressInput.setKeyListener(null);
            addressInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMessageDialog("", "请联系您的理财师走线下变更流程");

                }
            });
        }

        // Keeps address in step with every edit; clearing the field sets it to the empty string,
        // which the save check rejects.
        addressInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String key = editable.toString();

                if (StringUtils.isNotEmpty(key)) {
                    address = key;
                } else {
                    address = "";

                }
            }
        });
        // With loaded choices the picker opens at once; otherwise loadPositionList runs, and since
        // positionPending is false, its 1019 message opens the picker.
        jobView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserSession.userInfo.noahAccountType.equals("2")) {
                    showMessageDialog("", "请联系您的理财师走线下变更流程");
                } else {
                    if (positionChoices != null && positionChoices.size() > 0) {
                        showPositionPicker(positionChoices, jobView, 0);
                    } else {
                        loadPositionList();
                    }
                }
            }
        });
        // The area cache file is read off the main thread; if areaList is still null when the area
        // view is tapped, loadAreaTree fetches it instead.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String data = FileUtil.readFile(SettingAccountActivity.this, "arealist.txt");
                areaList = GsonUtil.fromJson2(data, AreaListModel.class);
            }
        }).start();
        // The position list cached by loadPositionList is read back here; an empty or invalid
        // value is caught, leaving positionChoices empty until a fetch.
        String positionListJson = AppPrefs.getString2(this, "positionlist", "");
        try {
            PositionListModel positionListModel = GsonUtil.fromJson2(positionListJson, PositionListModel.class);
            if (UserSession.userInfo.noahAccountType.equals("1")) {
                positionList = positionListModel.getPersonPosition();
            } else {
                positionList = positionListModel.getCompanyPosition();
            }
            if (positionList != null) {
                positionChoices.clear();
                for (int i = 0; i < positionList.size(); i++) {
                    SingleStringWheelModel pickerChoice = new SingleStringWheelModel();
                    pickerChoice.setCode(positionList.get(i).getCode());
                    pickerChoice.setName(positionList.get(i).getTitle());

                    positionChoices.add(pickerChoice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // User info and status are only reloaded when no status is held; fillForm runs at once
        // with the cached data and runs again when 1001 arrives.
        if (UserSession.userStatus == null) {
            refreshUserInfo();
        }
        fillForm();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
