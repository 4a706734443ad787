/*
 * Builds a province, city and district tree from SAX events, reading every value from attributes
 * and ignoring text. startElement opens a fresh model for each level and endElement attaches it to
 * the parent that is currently open. Read the results through getProvinceList after parsing.
 */
package com.elravo.ifa.app.standard.area;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AreaXmlParser extends DefaultHandler {
    private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    /**
     * These starting models have no lists, so the XML must nest district inside city inside
     * province, or an add reaches a null list.
     */
    ProvinceModel currentProvince = new ProvinceModel();
    CityModel currentCity = new CityModel();
    DistrictModel currentDistrict = new DistrictModel();

    public List<ProvinceModel> getProvinceList() {
        return provinces;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    @Override
    public void endElement(String uri, String localName, String qName){
        if (qName.equals("district")) {
            currentCity.getDistrictList().add(currentDistrict);
        } else if (qName.equals("city")) {
            currentProvince.getCityList().add(currentCity);
        } else if (qName.equals("province")) {
            provinces.add(currentProvince);
        }
    }

    /**
     * Does not clear provinces, so reusing the handler appends to earlier results.
     */
    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("province")) {
            currentProvince = new ProvinceModel();
            // Attributes are read by position: index 0 is the name and, for districts, index 1 is
            // the zip code.
            currentProvince.setName(attributes.getValue(0));
            currentProvince.setCityList(new ArrayList<CityModel>());
        } else if (qName.equals("city")) {
            currentCity = new CityModel();
            currentCity.setName(attributes.getValue(0));
            currentCity.setDistrictList(new ArrayList<DistrictModel>());
        } else if (qName.equals("district")) {
            currentDistrict = new DistrictModel();
            currentDistrict.setName(attributes.getValue(0));
            currentDistrict.setZipcode(attributes.getValue(1));
        }
    }
}
