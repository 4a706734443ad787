/*
 * Plain holder for one position fix and the phone's identifiers; every field is a string and stays
 * null until its setter is called.
 */
package com.pax.mpos.data;

/**
 * 定位信息：经纬度、地址、城市代码，以及手机的 IMSI / IMEI
 */
public class LocationData {
	/**
	 * Latitude and longitude are kept as text. LBSUtils fills them with String.valueOf of the
	 * double and leaves them null when no position is known.
	 */
	private String lat;
	private String lon;
	private String address;
	private String cityCode;
	private String imsi;
	private String imei;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
