/*
 * Offers the same three-level province, city and district picker, but builds it from an
 * AreaListModel passed in the starting Intent under "areas" and returns an area code for each
 * level. The tree is flattened into name lists and code maps. Clicks and the back button then swap
 * currentItems between those lists, and the chosen level's names and codes go back to the caller
 * through the Intent. When the extra is absent, nothing is loaded and no views are bound.
 */
package com.elravo.ifa.app.standard.ui.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AreaListModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaSelectorNewActivity extends Activity implements View.OnClickListener {

    protected ArrayList<String> provinceNames;

    protected String selectedProvince;
    protected String selectedCity;

    private ArrayList<String> currentItems;
    /**
     * Read from the starting Intent in onCreate; loadAreaData uses only the children of its first
     * top-level entry.
     */
    private AreaListModel areaModel;
    /**
     * 省一级为0 .市级为 1 区县级为2
     */
    private int level = 0;

    protected Map<String, ArrayList<String>> cityMap = new HashMap<String, ArrayList<String>>();
    protected Map<String, ArrayList<String>> districtMap = new HashMap<String, ArrayList<String>>();
    /**
     * Province area code keyed by province name.
     */
    protected Map<String, String> provinceCodeMap = new HashMap<String, String>();
    /**
     * City area code keyed by province and city name joined with no separator, for example "AB".
     */
    protected Map<String, String> cityCodeMap = new HashMap<String, String>();
    /**
     * District area code keyed by city and district name with no province, for example city "B"
     * and district "C" give "BC".
     */
    protected Map<String, String> districtCodeMap = new HashMap<String, String>();

    protected String selectedDistrict = "";//县/区
    protected String provinceCode = "";//省邮编
    protected String cityCode = "";//市邮编
    protected String districtCode = "";//县邮编
    private Button backButton;
    private ListView listView;

    private SimpleListAdapter<String> adapter;

    private boolean canNavigate = true;

    /**
     * Flattens the model into provinceNames, cityMap, districtMap and the three code maps.
     * Anything thrown is only printed, leaving the maps as far as they were filled.
     */
    private void loadAreaData() {
        try {
            // The provinces are the grandchildren of the model: the child list of its first
            // top-level entry.
            List<AreaListModel.ChildAreaListBean1.ChildAreaListBean2> provinces = areaModel.getChildAreaList().get(0).getChildAreaList();

            // Defaults names and codes to the first province, its first city and that city's first
            // district, checking each list for null or empty first.
            if(provinces!=null && !provinces.isEmpty()) {
                selectedProvince = provinces.get(0).getAreaName();
                provinceCode = provinces.get(0).getAreaCode();
                List<AreaListModel.ChildAreaListBean1.ChildAreaListBean2.ChildAreaListBean3> denfaultCityListT = provinces
                        .get(0).getChildAreaList();
                if(denfaultCityListT!=null && !denfaultCityListT.isEmpty()){
                    selectedCity = denfaultCityListT.get(0).getAreaName();
                    cityCode = denfaultCityListT.get(0).getAreaCode();
                    List<AreaListModel.ChildAreaListBean1.ChildAreaListBean2.ChildAreaListBean3.ChildAreaListBean4> districtList = denfaultCityListT.get(0).getChildAreaList();
                    if(districtList!=null && !districtList.isEmpty()){
                        selectedDistrict = districtList.get(0).getAreaName();
                        districtCode = districtList.get(0).getAreaCode();
                    }
                }
            }
            provinceNames = new ArrayList<String>();
            currentItems = provinceNames;
            for (int i = 0; i < provinces.size(); i++) {
                provinceNames.add(provinces.get(i).getAreaName());
                provinceCodeMap.put(provinces.get(i).getAreaName(), provinces.get(i).getAreaCode());
                List<AreaListModel.ChildAreaListBean1.ChildAreaListBean2.ChildAreaListBean3> cities = provinces.get(i).getChildAreaList();
                ArrayList<String> cityNames = new ArrayList<String>();
                // A province whose city list is null gets an empty city list, so clicking it
                // returns at province level.
                for (int j = 0; cities != null && j < cities.size(); j++) {
                    cityNames.add(cities.get(j).getAreaName());
                    cityCodeMap.put(provinces.get(i).getAreaName()+cities.get(j).getAreaName(),cities.get(j).getAreaCode());
                    List<AreaListModel.ChildAreaListBean1.ChildAreaListBean2.ChildAreaListBean3.ChildAreaListBean4> districts = cities.get(j).getChildAreaList();

                    ArrayList<String> districtNames = new ArrayList<String>();
                    // A city with a null district list gets an empty list in districtMap, so
                    // clicking it returns at city level.
                    for (int k = 0; districts != null && k < districts.size(); k++) {
                        districtCodeMap.put(cities.get(j).getAreaName()+districts.get(k).getAreaName(), districts.get(k).getAreaCode());
                        districtNames.add(districts.get(k).getAreaName());
                    }
                    districtMap.put(provinces.get(i).getAreaName()
                            + cityNames.get(j), districtNames);
                }
                cityMap.put(provinces.get(i).getAreaName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the three names, three codes and the joined full name to the starting Intent, returns
     * it with RESULT_OK and finishes.
     */
    private void returnSelection(String province,String city,String distinct,String provinceZipCode,String cityZipCode,String districtZipCode, String completeAreaName) {
        Intent data = getIntent();
        data.putExtra("provice", province);
        data.putExtra("city", city);
        data.putExtra("district", distinct);
        data.putExtra("proviceZipCode", provinceZipCode);
        data.putExtra("cityZipCode", cityZipCode);
        data.putExtra("districtZipCode", districtZipCode);
        data.putExtra("completeAreaName", completeAreaName);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.common_head_back);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.area_list);

        adapter = new SimpleListAdapter<String>(this, R.layout.area_selector_list_item, currentItems) {
            @Override
            protected void convert(ViewHolder holder, String item) {
                holder.setText2(R.id.area_name, TextUtils.isEmpty(item)?"--":item);
                // Hides the divider on the last row of the list currently held in currentItems.
                holder.setVisible(R.id.line, holder.getPosition() != currentItems.size() - 1);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                boolean shouldJustReturn = false;

                canNavigate = false;
                if (level == 0) {
                    selectedProvince = currentItems.get(position);
                    // Taken from the map by name; it is null if the name was never stored.
                    provinceCode = provinceCodeMap.get(selectedProvince);
                    level = 1;

                    try {
                        currentItems = cityMap.get(selectedProvince);
                        if (currentItems != null && currentItems.size() > 0) {
                            refreshList();
                            shouldJustReturn = false;
                        } else {
                            shouldJustReturn = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        shouldJustReturn = true;
                    }

                    if (shouldJustReturn) {
                        // Only the province is chosen, so the city and district names and codes
                        // are empty.
                        returnSelection(selectedProvince, "", "", provinceCode, "", "",selectedProvince);
                    }

                } else if (level == 1) {
                    selectedCity = currentItems.get(position);
                    // Rebuilds the province-plus-city key that loadAreaData used for cityCodeMap.
                    cityCode = cityCodeMap.get(selectedProvince+selectedCity);
                    level = 2;

                    try {
                        currentItems = districtMap.get(selectedProvince
                                + selectedCity);

                        if (currentItems != null && currentItems.size() > 0) {
                            refreshList();
                            shouldJustReturn = false;
                        } else {
                            shouldJustReturn = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        shouldJustReturn = true;
                    }

                    if (shouldJustReturn) {
                        // A city without districts returns the province and city codes, with an
                        // empty district code.
                        returnSelection(selectedProvince, selectedCity, "", provinceCode, cityCode, "", selectedProvince + selectedCity);
                    }

                } else {
                    selectedDistrict = currentItems.get(position);
                    // Uses the city-plus-district key, matching how loadAreaData filled
                    // districtCodeMap.
                    districtCode = districtCodeMap.get(selectedCity+selectedDistrict);
                    returnSelection(selectedProvince, selectedCity, selectedDistrict, provinceCode, cityCode, districtCode, selectedProvince + selectedCity + selectedDistrict);
                }

            }
        });
    }

    /**
     * Shows the list just assigned to currentItems and allows back navigation again.
     */
    private void refreshList() {
        adapter.replaceAll(currentItems);
        canNavigate = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_head_back:
                // Acts only after the previous click has finished refreshing; from the province
                // level it closes without setting a result.
                if (canNavigate) {
                    canNavigate = false;
                    if (level == 0) {
                        finish();
                    } else if (level == 1) {
                        currentItems = provinceNames;
                        refreshList();
                        level = 0;
                    } else {
                        currentItems = cityMap.get(selectedProvince);
                        refreshList();
                        level = 1;
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.areaselectoractivity);
        // The model arrives as a Serializable extra; when it is missing, the lists, adapter and
        // back button are never set up.
        areaModel = (AreaListModel) getIntent().getSerializableExtra("areas");
        if(areaModel!=null){
            loadAreaData();
            initViews();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = false;
        // The null check covers the case where initViews never ran, and the key then falls through
        // to the default Activity handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && backButton != null) {
            backButton.performClick();
            keyHandled = true;
        }else {
            keyHandled =  super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }
}
