/*
 * Lets the user apply for a financial advisor by choosing a province and city on two linked
 * wheels. On creation it parses province_data.xml from the assets with a SAX parser into three
 * lookup maps. The province names fill the province wheel, the cities of the current province fill
 * the city wheel, and the zipcode of the city's first district becomes the city code. Changing the
 * province wheel rebuilds the city wheel, and changing the city wheel recomputes the selection.
 * Confirming the choice writes it to the label and enables the step button, which sends
 * user.apply_fa with the city code. On success, message 1002 opens the completion screen and
 * closes this one.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.area.AreaXmlParser;
import com.elravo.ifa.app.standard.area.CityModel;
import com.elravo.ifa.app.standard.area.DistrictModel;
import com.elravo.ifa.app.standard.area.ProvinceModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.ifa.app.standard.ui.wheelview.OnWheelChangedListener;
import com.elravo.ifa.app.standard.ui.wheelview.WheelView;
import com.elravo.king.framework.widget.wheel.adapter.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SettingFinancialApplyActivity extends BaseHeadActivity implements
		OnClickListener, OnWheelChangedListener {

	private View chooseCityButton;
	private Button stepButton;
	private TextView cityText;
	private ImageView goImage;
	private View chooseLayout;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	/**
	 * Maps each province name to its city names, in file order; updateCities and updateCity read
	 * from it.
	 */
	protected Map<String, String[]> cityMap = new HashMap<String, String[]>();
	/**
	 * Maps city name to district names; it is keyed by the city name alone, so when two provinces
	 * share a city name, the list parsed last replaces the earlier one.
	 */
	protected Map<String, String[]> districtMap = new HashMap<String, String[]>();
	/**
	 * Maps district name to zipcode, with the same rule that a repeated name keeps the value
	 * parsed last.
	 */
	protected Map<String, String> districtNameMap = new HashMap<String, String>();
	protected String[] provinceNames;
	protected String selectedProvince;
	protected String selectedCity;
	protected String selectedDistrict = "";
	/**
	 * Stays "" when the chosen city has no district or its first district has no zipcode entry;
	 * this empty value is then sent as the cityCode.
	 */
	protected String selectedCityCode = "";
	
	/**
	 * onCreate replaces this default with -1 when no "entrance" extra is given, and the value is
	 * passed on unchanged to the completion screen.
	 */
	private int entrance = 0;

	/**
	 * Only looks up the two wheels; addWheelListeners and setupWheels use them, so this must run first.
	 */
	private void findWheels() {
		provinceWheel = (WheelView) findViewById(R.id.id_province);
		cityWheel = (WheelView) findViewById(R.id.id_city);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("申请理财师");
		setPageName("申请理财师服务");
		
		// Both extras are read before the views are set up, so handleOtherMessage can forward them
		// later.
		entrance = getIntent().getIntExtra("entrance", -1);
		fromRegister = getIntent().getBooleanExtra("new_regisier_agoactivity", false);
		
		chooseCityButton = findViewById(R.id.setting_choose_city_btn);
		chooseCityButton.setOnClickListener(this);
		
		stepButton = (Button) findViewById(R.id.financial_step_btn);
		stepButton.setOnClickListener(this);
		cityText = (TextView) findViewById(R.id.city_tev);
		goImage = (ImageView) findViewById(R.id.go_imv);
		chooseLayout = findViewById(R.id.provinceCityLayout);
		// The picker panel starts hidden and is shown only from the choose-city button or the
		// province row.
		chooseLayout.setVisibility(View.GONE);
		
		findWheels();
		addWheelListeners();
		setupWheels();
	}

	private boolean fromRegister = false;

	// 注册省、市滚轮的变化监听
	private void addWheelListeners() {
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
	}

	/**
	 * parseProvinceData must fill provinceNames and cityMap first, because the adapters and updateCities
	 * index into them.
	 */
	private void setupWheels() {
		parseProvinceData();
		provinceWheel.setAdapter(new ArrayWheelAdapter<String>(this, provinceNames));
		// 设置可见条目数量
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		// Fills the city wheel for the province now at the top of the province wheel and sets the
		// initial selection and code.
		updateCities();
		updateCity();
	}

	private void showChooseLayout() {
		chooseLayout.setVisibility(View.VISIBLE);
	}
	
	private void submitApply()
	{
		AnalyticsFacade.onEvent(this, "RegApplyFaConfirm");
		Map<String, String> params = new HashMap<String, String>(1);
		// Sends whatever code the current wheel position produced, which can be "".
		params.put("cityCode", selectedCityCode);
		String request = JsonRpc.buildRequest("1", "user.apply_fa", params);
		runInBackground(new MapRequestTask(request){
			@Override
			protected void onSuccess(Map<?, ?> responseObj) {
				// Stores status "1" for the phone before the handler moves on to the completion
				// screen.
				AppPrefs.setStatusForPhone(SettingFinancialApplyActivity.this, "1");
				AnalyticsFacade.onEvent(SettingFinancialApplyActivity.this, "RegApplyFaConfirm_suc");
				sendEmptyMessage(1002);
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		if(msg.what == 1002)
		{
			AppPrefs.setNeedUserInfoAndStatus(this, true);
			Intent intent = new Intent(SettingFinancialApplyActivity.this, SettingFinancialCompleteActivity.class);
			// Province and city are joined with no separator; for example, province P and city C
			// give "PC".
			intent.putExtra("city_name", selectedProvince + selectedCity);
			intent.putExtra("entrance", entrance);
			intent.putExtra("new_regisier_agoactivity", fromRegister);
			startActivity(intent);
			finish();
		}
	}

	private void updateCities() {
		int pCurrent = provinceWheel.getCurrentItem();
		// Looks up the province by the wheel's index, which stays within range because the wheel's
		// adapter was built from this same provinceNames array.
		selectedProvince = provinceNames[pCurrent];
		
		String[] cityNames = null;
		cityNames = cityMap.get(selectedProvince);
		
		if (cityNames == null || cityNames.length == 0) {
			// A province with no cities gets a single empty entry, so the city wheel always has an
			// item 0 and updateCity can index it.
			cityNames = new String[]{""};
		}
		cityWheel.setAdapter(new ArrayWheelAdapter<String>(this, cityNames));
		// Resets the city wheel to index 0, because the previous index may not exist in the new
		// province's shorter list.
		cityWheel.setCurrentItem(0);
		updateCity();
	}
	
	private void updateCity() {
		int index = cityWheel.getCurrentItem();
		String[] cityNames = cityMap.get(selectedProvince);
		if (cityNames == null || cityNames.length == 0) {
			cityNames = new String[]{""};
		}
		// For example, index 2 with cities [A, B, C] selects C; then if C's districts are [D1,
		// D2], D1's zipcode becomes the city code.
		selectedCity = cityNames[index];

		// 取第一个区/县的邮编作为城市代码
		String[] districts = districtMap.get(selectedCity);
		if (districts == null || districts.length == 0) {
			districts = new String[] {""};
		}
		// Only the first district is used; it gives the zipcode, and the other districts are
		// ignored.
		selectedDistrict = districts[0];
		String code = districtNameMap.get(selectedDistrict);
		selectedCityCode = code == null ? "" : code;
	}

	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Tells the two wheels apart by reference; a province change leads to updateCity through
		// updateCities.
		if (wheel == provinceWheel) {
			updateCities();
		} else if (wheel == cityWheel) {
			updateCity();
		}
	}

	/**
	 * It is public and takes a View, the signature that a layout's android:onClick attribute
	 * needs.
	 */
	public void chooseButtonOnclick(View v) {
		switch (v.getId()) {
		case R.id.provinceChooseRelative:
			chooseLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.ChooseCancel:
			chooseLayout.setVisibility(View.GONE);
			break;
		case R.id.ChooseCityOk:
			cityText.setText(selectedProvince + selectedCity);
			chooseLayout.setVisibility(View.GONE);
			// The step button is enabled here, when the user confirms a city; cancelling does not
			// enable it.
			stepButton.setEnabled(true);
			break;
		}
	}

	protected void parseProvinceData() {
		List<ProvinceModel> provinceList = null;
		AssetManager asset = getAssets();
		InputStream input;
		try {
			input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			AreaXmlParser xmlParser = new AreaXmlParser();
			parser.parse(input, xmlParser);
			input.close();
			// 获取解析出来的数据
			provinceList = xmlParser.getProvinceList();
			
			// 默认设置为第一个省的第一个市的第一个区
			if (provinceList!= null && !provinceList.isEmpty()) {
				// Sets the default selection to the first city of the first province and that
				// city's first district and zipcode, before the wheels exist.
				selectedProvince = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList!= null && !cityList.isEmpty()) {
					selectedCity = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0).getDistrictList();
					selectedDistrict = districtList.get(0).getName();
					selectedCityCode = districtList.get(0).getZipcode();
				}
			}
			
			// One name per province, in file order, so that a wheel index is equal to an index
			// into provinceList.
			provinceNames = new String[provinceList.size()];
			// 遍历所有省的数据
			for (int i = 0; i < provinceList.size(); i++) {
				provinceNames[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				// 遍历省下面的所有市的数据
				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j).getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList
							.size()];
					// 遍历市下面所有区/县的数据
					for (int k = 0; k < districtList.size(); k++) {
						// 区/县对应的邮编，保存到districtNameMap
						DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(),
										districtList.get(k).getZipcode());
						districtNameMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// 市-区/县的数据，保存到districtMap
					districtMap.put(cityNames[j], distrinctNameArray);
				}
				// 省-市的数据，保存到cityMap
				cityMap.put(provinceList.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_choose_city_btn:
			showChooseLayout();
			break;
		case R.id.financial_step_btn:
			submitApply();
			break;
		}
	}
}
