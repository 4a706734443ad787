/*
 * Collects the rest of a bank-card binding: the bank, picked on a separate screen, and a province
 * and city, picked on two linked wheels, with the card number and any preset bank taken from the
 * launching intent. Province, city and district names are parsed once from an XML asset into
 * name-keyed maps. Wheel changes cascade from province to city to district, keeping
 * currentProvince, currentCity, currentArea and bankDeposit in step. Next is enabled once a bank
 * is known and a city is confirmed; tapping it sends user.bind_bank_card_no, and the reply
 * refreshes the bank fields before a handler message opens one of two follow-up screens.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.area.AreaXmlParser;
import com.elravo.ifa.app.standard.area.CityModel;
import com.elravo.ifa.app.standard.area.DistrictModel;
import com.elravo.ifa.app.standard.area.ProvinceModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.ifa.app.standard.ui.wheelview.OnWheelChangedListener;
import com.elravo.ifa.app.standard.ui.wheelview.WheelView;
import com.elravo.king.framework.widget.wheel.adapter.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 设置银行卡号
 */
public class SettingCardSellActivity extends BaseHeadActivity implements OnWheelChangedListener {

    /** 银行选择页面 */
    private Button  nextButton;
    /**
     * Card number from the launching intent's bank_num extra; it is sent unchanged to the bind
     * call and forwarded to the next screen.
     */
    private String  cardNo;
    /**
     * The bank fields start from the intent or the picker result and are overwritten by the bind
     * reply before being forwarded; bankWithHolding decides which follow-up screen opens.
     */
    String          bankId;
    String          bankName;
    String          bankWithHolding;
    String          bankTel;
    String          icon;

    /** 区域选择页面 */
    /**
     * 所有省
     */
    protected String[]            provinces;
    /**
     * 省-城市 映射关系
     */
    protected Map<String, String[]> provinceCities     = new HashMap<String, String[]>();
    /**
     * 市-地区
     */
    protected Map<String, String[]> cityAreas          = new HashMap<String, String[]>();
    /**
     * 地区-地区码
     */
    protected Map<String, String> bankNames   = new HashMap<String, String>();
    /**
     * 当前省的名称
     */
    protected String currentProvince;
    /**
     * 当前市的名称
     */
    protected String currentCity;
    /**
     * 当前区域的名称
     */
    protected String currentArea     = "";
    /**
     * 当前分支
     */
    protected String bankDeposit  = "";

    /**
     * Its index selects an entry of provinces, and each change rebuilds the city wheel.
     */
    private WheelView provinceWheel;

    /**
     * Its adapter is replaced on each province change, so its index is read against the current
     * province's city list.
     */
    private WheelView cityWheel;

    /**
     * Overlay holding both wheels: hidden at start, shown by the province row, hidden again by
     * confirm or cancel.
     */
    private View provinceCityLayout;

    private TextView provinceChoose;

    private TextView bankNameView;

    /**
     * Together with cityConfirmed this gates next. showSelectedBank enables it only if a city is
     * already confirmed, and the confirm handler only if a bank is already selected, so whichever
     * comes second turns it on.
     */
    private boolean bankSelected = false;

    /**
     * Set on the first confirm and never reset, so choosing another city later does not disable
     * next.
     */
    private boolean cityConfirmed = false;

    /**
     * Finds the bank row, the area label and the next button, and keeps the wheel overlay hidden.
     * Next starts disabled before showSelectedBank reflects any bank passed in.
     */
    private void findWheels() {
        provinceCityLayout = findViewById(R.id.provinceCityLayout);
        provinceCityLayout.setVisibility(View.GONE);

        provinceChoose = (TextView) findViewById(R.id.provinceChoose);
        bankNameView = (TextView) findViewById(R.id.bankName);

        nextButton = (Button) findViewById(R.id.account_next);
        nextButton.setEnabled(false);
        showSelectedBank();
    }

    /**
     * An empty or null bankName clears bankSelected, disables next and hides the label. Otherwise
     * the label shows the name with the bank_<bankId> drawable at half its minimum size, so a
     * 96×64 icon is drawn 48×32.
     */
    private void showSelectedBank() {
        if (TextUtils.isEmpty(bankName)) {
            nextButton.setEnabled(false);
            bankSelected = false;
            bankNameView.setVisibility(View.INVISIBLE);
        } else {
            if (cityConfirmed == true) {
                nextButton.setEnabled(true);
            }
            bankSelected = true;
            bankNameView.setText(bankName);

            bankNameView.setVisibility(View.VISIBLE);
            Drawable img = getResources().getDrawable(
                    ResourceUtils.getDrawableId(this, ("bank_" + bankId)));

            if (img != null) {
                img.setBounds(0, 0, img.getMinimumWidth() / 2,
                        img.getMinimumHeight() / 2);
                bankNameView.setCompoundDrawables(img, null, null, null);
            }
        }
    }

    /**
     * Does nothing while bankDeposit is empty or null, which is the case when the selected
     * district has no entry in bankNames; otherwise it posts card number, bank id and bankDeposit
     * in the background.
     */
    private void bindBankCard() {
        if (! TextUtils.isEmpty(bankDeposit)) {
            Map<String, String> params = new HashMap<String, String>(3);
            params.put("cardNo", cardNo);
            params.put("bankId", bankId);
            params.put("bankDeposit", bankDeposit);
            String request = JsonRpc.buildRequest("1", "user.bind_bank_card_no",
                    params);
            runInBackground(new MapRequestTask(request) {
                protected void onSuccess(Map<?, ?> result) {
                    // The reply replaces all five bank fields, so the next screen gets the
                    // server's values rather than the picker's; message 10021 then does the
                    // navigation on the handler.
                    bankId = JsonRpc.getResultField(result, "bankId");
                    bankName = JsonRpc.getResultField(result, "bankName");
                    bankWithHolding = JsonRpc.getResultField(result, "bankWithHolding");
                    bankTel = JsonRpc.getResultField(result, "bankTel");
                    icon = JsonRpc.getResultField(result, "icon");

                    hideLoading();
                    sendEmptyMessage(10021);
                };
            });
        }
    }

    private void findProvinceCityWheels() {
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
    }

    private void bindWheelListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
    }

    /**
     * Must run after findProvinceCityWheels. It fills provinces from the asset, sets them on the
     * province wheel, then derives city and district from the wheels' current positions.
     */
    private void setupWheels() {
        loadProvinceData();
        ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(
                this, provinces);
        provinceWheel.setAdapter(provinceAdapter);
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);

        updateCity();
        updateArea();
    }

    private void updateArea() {
        // Reads the city at the city wheel's index within the current province, then takes that
        // city's first district, since there is no district wheel. A city with no districts gives
        // the empty name, and bankDeposit becomes that name's bankNames value, or null if it has
        // none.
        int pCurrent = this.cityWheel.getCurrentItem();
        currentCity = provinceCities.get(currentProvince)[pCurrent];
        String[] areas = cityAreas.get(currentCity);

        if (areas == null) {
            areas = new String[] { "" };
        }
        currentArea = areas[0];
        bankDeposit = bankNames.get(currentArea);
    }

    /**
     * Updates the city wheel
     */
    private void updateCity() {
        // A province change loads that province's cities into a fresh adapter and resets the city
        // wheel to 0 before updateArea reads it, so an index from the previous, possibly longer,
        // list is not used.
        int pCurrent = this.provinceWheel.getCurrentItem();
        this.currentProvince = this.provinces[pCurrent];
        String[] areas = this.provinceCities.get(currentProvince);
        // A single blank entry keeps the city wheel from getting a null array.
        if (areas == null) {
            areas = new String[] { "" };
        }
        ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(
                this, areas);
        this.cityWheel.setAdapter(cityAdapter);
        this.cityWheel.setCurrentItem(0);
        updateArea();

    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
        // Withholding flag "1" opens SettingCardB1Activity; any other value, null included, opens
        // SettingCardB2Activity. The bank fields and card number go along as extras.
        case 10021:
            hideLoading();
            Intent intent = new Intent();
            if ("1".equals(bankWithHolding)) {
                intent.setClass(this, SettingCardB1Activity.class);
            } else {
                intent.setClass(this, SettingCardB2Activity.class);
            }

            intent.putExtra("bank_id", bankId);
            intent.putExtra("bank_name", bankName);
            intent.putExtra("bank_num", cardNo);
            intent.putExtra("bank_deposit", bankDeposit);
            intent.putExtra("bankTel", bankTel);
            intent.putExtra("bankWithHolding", bankWithHolding);

            startActivity(intent);
            break;
        default:
            break;
        }
    };

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // One listener serves both wheels, told apart by identity: a province change cascades
        // through updateCity into updateArea, while a city change only re-derives the district.
        if (wheel == this.provinceWheel) {
            this.updateCity();
        } else if (wheel == this.cityWheel) {
            this.updateArea();
        }
    }

    public void chooseButtonOnclick(View view) {
        Intent intent = null;
        switch (view.getId()) {
        case R.id.provinceChooseRelative:
            provinceCityLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.bankNameRelative:
            // Opens the bank picker with request code 1; its reply arrives in onActivityResult.
            intent = new Intent(this, SettingCardOptActivity.class);
            startActivityForResult(intent, 1);
            break;
        // Confirming marks the city as chosen. Next is enabled only if a bank was already picked,
        // matching the check in showSelectedBank.
        case R.id.ChooseCityOk:
            // Province and city are joined with no separator, so 广东省 and 广州市 show as 广东省广州市.
            provinceChoose.setText(currentProvince + currentCity);
            provinceCityLayout.setVisibility(View.GONE);
            if (bankSelected) {
                nextButton.setEnabled(true);
            }
            cityConfirmed = true;
            break;
        case R.id.ChooseCancel:
            provinceCityLayout.setVisibility(View.GONE);
            break;
        case R.id.account_next:
            // Binding starts only if bankDeposit is set; see bindBankCard.
            bindBankCard();
            break;
        default:
            break;
        }
    }

    /**
     * 解析省市区的XML数据
     */
    protected void loadProvinceData() {
        // Parses province_data.xml with SAX through AreaXmlParser and flattens the tree into
        // provinces and three name-keyed maps. Because the maps are keyed by name, a city or
        // district name that repeats is overwritten by the later one in file order. Any exception
        // is only printed, leaving the maps filled as far as parsing got.
        List<ProvinceModel> provinceList = null;
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            AreaXmlParser handler = new AreaXmlParser();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            provinceList = handler.getProvinceList();

            // 初始化默认选中的省、市、区
            if (provinceList != null && !provinceList.isEmpty()) {
                // Defaults come from the first province, its first city and that city's first
                // district. bankDeposit is set to that district's zipcode, which bindBankCard sends.
                currentProvince = provinceList.get(0).getName();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    currentCity = cityList.get(0).getName();

                    List<DistrictModel> districtList = cityList.get(0)
                            .getDistrictList();
                    currentArea = districtList.get(0).getName();
                    bankDeposit = districtList.get(0).getZipcode();

                }
            }

            // Walks every province, city and district in file order; each name array keeps that
            // order, so wheel indexes line up with the arrays.
            provinces = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                provinces[i] = provinceList.get(i).getName();
                List<CityModel> cityList = provinceList.get(i).getCityList();
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cityNames[j] = cityList.get(j).getName();
                    List<DistrictModel> districtList = cityList.get(j)
                            .getDistrictList();
                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList
                            .size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        // 遍历市下面所有区/县的数据
                        DistrictModel districtModel = new DistrictModel(
                                districtList.get(k).getName(), districtList
                                        .get(k).getZipcode());
                        // 区/县对应的邮编，保存到bankNames
                        bankNames.put(districtList.get(k).getName(),
                                districtList.get(k).getZipcode());
                        distrinctArray[k] = districtModel;
                        distrinctNameArray[k] = districtModel.getName();
                    }
                    // 市-区/县的数据，保存到cityAreas
                    cityAreas.put(cityList.get(j).getName(),
                            distrinctNameArray);
                }
                // 省-市的数据，保存到provinceCities
                provinceCities.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code is checked, so any RESULT_OK reply is read as a bank choice from
        // bank_id and bank_name; a cancelled pick leaves the current bank as it was.
        switch (resultCode) {
        case RESULT_OK:
            bankId = intent.getExtras().getString("bank_id");
            bankName = intent.getExtras().getString("bank_name");
            showSelectedBank();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("填写银行卡信息");
        setPageName("填写银行卡信息");
        // Extras are read before findWheels because it calls showSelectedBank, so a bank passed
        // in is shown at once.
        Intent intent = getIntent();
        bankId = intent.getStringExtra("bank_id");
        bankName = intent.getStringExtra("bank_name");
        cardNo = intent.getStringExtra("bank_num");
        // findProvinceCityWheels must run before bindWheelListeners and setupWheels, which both
        // use the two wheel fields.
        findWheels();
        findProvinceCityWheels();
        bindWheelListeners();
        setupWheels();
    }
}
