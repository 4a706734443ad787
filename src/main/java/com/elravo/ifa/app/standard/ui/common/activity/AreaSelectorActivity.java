/*
 * Shows a three-level province, city and district picker backed by an XML asset and returns the
 * chosen area to the caller as a result. onCreate loads the asset into name lists and lookup maps
 * before building the list view, because the adapter starts on the province list. Item clicks move
 * one level down by swapping currentItems for the matching map entry, and the back button or back
 * key moves one level up. A pick at the district level, or at a level with no children, writes the
 * names and a zip code into the launching Intent and finishes.
 */
package com.elravo.ifa.app.standard.ui.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.area.AreaXmlParser;
import com.elravo.ifa.app.standard.area.CityModel;
import com.elravo.ifa.app.standard.area.DistrictModel;
import com.elravo.ifa.app.standard.area.ProvinceModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class AreaSelectorActivity extends Activity implements View.OnClickListener {

    /**
     * Province names in the order the XML lists them; this is the list the level-0 screen shows
     * and the list back navigation restores.
     */
    protected ArrayList<String> provinceNames;

    /**
     * Starts as the first parsed province and is overwritten by each click; the lookup keys for
     * cityMap, districtMap and zipCodeMap are built from it.
     */
    protected String selectedProvince;
    protected String selectedCity;

    /**
     * The list the adapter currently shows, so click positions index into it; it is reassigned to
     * provinceNames or to a value from cityMap or districtMap whenever the level changes.
     */
    private ArrayList<String> currentItems;
    /**
     * 省为0 . 市为 1 . 区县为 2
     */
    private int level = 0;

    /**
     * Keyed by province name alone, for example "A" maps to the city names under province "A".
     */
    protected Map<String, ArrayList<String>> cityMap = new HashMap<String, ArrayList<String>>();
    /**
     * Keyed by province and city name joined with no separator, for example province "A" and city
     * "B" give the key "AB".
     */
    protected Map<String, ArrayList<String>> districtMap = new HashMap<String, ArrayList<String>>();
    /**
     * Keyed by province name, city name and district name joined directly, like districtMap.
     */
    protected Map<String, String> zipCodeMap = new HashMap<String, String>();

    protected String selectedDistrict = "";//县/区
    protected String selectedZipCode = "";
    private Button backButton;
    private ListView listView;

    private SimpleListAdapter<String> adapter;

    /**
     * Back navigation is ignored while this is false. It becomes false at the start of every item
     * click and every back click, and only refreshList sets it true again, so after a click that
     * returns a result it stays false.
     */
    private boolean canNavigate = true;

    /**
     * Parses the asset with AreaXmlParser and flattens the province, city and district tree into
     * the maps. Anything thrown is only printed, so the maps keep whatever was added before the
     * failure.
     */
    private void loadAreaData() {
        AssetManager am = getAssets();
        try {
            InputStream is = am.open("province_data_new.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            AreaXmlParser areaXmlParser = new AreaXmlParser();
            sp.parse(is, areaXmlParser);
            is.close();
            List<ProvinceModel> provinces = areaXmlParser.getProvinceList();

            // Defaults the selection to the first district of the first city of the first
            // province, so the fields hold a value before any click.
            if(provinces!=null && !provinces.isEmpty()) {
                selectedProvince = provinces.get(0).getName();
                List<CityModel> denfaultCityListT = provinces.get(0)
                        .getCityList();
                if(denfaultCityListT!=null && !denfaultCityListT.isEmpty()){
                    selectedCity = denfaultCityListT.get(0).getName();
                    List<DistrictModel> districtList = denfaultCityListT.get(0).getDistrictList();
                    selectedDistrict = districtList.get(0).getName();
                    selectedZipCode = districtList.get(0).getZipcode();
                }
            }
            provinceNames = new ArrayList<String>();

            // currentItems is the same list object as provinceNames, so the names added below also
            // appear in currentItems.
            currentItems = provinceNames;
            for (int i = 0; i < provinces.size(); i++) {
                provinceNames.add(provinces.get(i).getName());
                List<CityModel> cities = provinces.get(i).getCityList();
                ArrayList<String> cityNames = new ArrayList<String>();

                for (int j = 0; j < cities.size(); j++) {
                    cityNames.add(cities.get(j).getName());

                    List<DistrictModel> districts = cities.get(j)
                            .getDistrictList();

                    ArrayList<String> districtNames = new ArrayList<String>();
                    DistrictModel[] districtArr = new DistrictModel[districts
                            .size()];

                    for (int k = 0; k < districts.size(); k++) {
                        DistrictModel districtModel = new DistrictModel(
                                districts.get(k).getName(), districts.get(k)
                                .getZipcode());
                        // Worked example: province "A", city "B" and district "C" are stored under
                        // the key "ABC", the key the district click rebuilds.
                        zipCodeMap.put(provinces.get(i).getName() + cityNames.get(j)
                                + districts.get(k).getName(), districts.get(k).getZipcode());
                        districtArr[k] = districtModel;
                        districtNames.add(districtModel.getName());
                    }
                    districtMap.put(provinces.get(i).getName()
                            + cityNames.get(j), districtNames);
                }
                cityMap.put(provinces.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the extras on the Intent that started this activity, returns it with RESULT_OK and
     * finishes, so callers read the keys exactly as spelled here.
     */
    private void returnSelection(String province,String city,String distinct,String zipCode,String completeAreaName) {
        Intent data = getIntent();
        data.putExtra("provice", province);
        data.putExtra("city", city);
        data.putExtra("district", distinct);
        data.putExtra("zipCode", zipCode);
        data.putExtra("completeAreaName", completeAreaName);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.common_head_back);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.area_list);

        // Rows with an empty name show "--" instead.
        adapter = new SimpleListAdapter<String>(this, R.layout.area_selector_list_item, currentItems) {
            @Override
            protected void convert(ViewHolder holder, String item) {
                holder.setText2(R.id.area_name, TextUtils.isEmpty(item)?"--":item);
                // Hides the divider on the last row by comparing against the size of the list
                // currently held in currentItems.
                holder.setVisible(R.id.line, holder.getPosition() != currentItems.size() - 1);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                boolean shouldJustReturn = false;

                // Blocks back navigation until refreshList runs for the new level.
                canNavigate = false;
                if (level == 0) {
                    selectedProvince = currentItems.get(position);
                    level = 1;

                    try {
                        // A province with no cities, or a lookup that gives null, ends the
                        // selection at province level.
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
                        // Only the province is known, so city, district and zip code are empty and
                        // the full name equals the province name.
                        returnSelection(selectedProvince, "", "", "", selectedProvince);
                    }

                } else if (level == 1) {
                    selectedCity = currentItems.get(position);
                    level = 2;

                    try {
                        // Uses the same no-separator key that loadAreaData stored, for example
                        // "AB".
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
                        // A city with no districts returns the joined province and city as the
                        // full name, with no zip code.
                        returnSelection(selectedProvince, selectedCity, "", "", selectedProvince + selectedCity);
                    }

                } else {
                    selectedDistrict = currentItems.get(position);
                    // Looked up by province, city and district name, as zipCodeMap is keyed.
                    selectedZipCode = zipCodeMap.get(selectedProvince + selectedCity + selectedDistrict);
                    returnSelection(selectedProvince, selectedCity, selectedDistrict, selectedZipCode, selectedProvince + selectedCity + selectedDistrict);
                }

            }
        });
    }

    /**
     * Gives the adapter the list just assigned to currentItems and re-enables back navigation.
     */
    private void refreshList() {
        adapter.replaceAll(currentItems);
        canNavigate = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_head_back:
                if (canNavigate) {
                    canNavigate = false;
                    if (level == 0) {
                        // No setResult call is made on this path, so the caller gets Android's
                        // default RESULT_CANCELED.
                        finish();
                    } else if (level == 1) {
                        currentItems = provinceNames;
                        refreshList();
                        level = 0;
                    } else {
                        // Rebuilds the city list from the province picked earlier, because
                        // currentItems no longer holds it.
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
        // Must run before initViews, because the adapter is created with currentItems, which
        // loadAreaData assigns.
        loadAreaData();
        initViews();


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the hardware back key through the same level-by-level logic, so it closes the
            // screen only from the province level.
            backButton.performClick();
            keyHandled = true;
        }else {
            keyHandled =  super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }
}
