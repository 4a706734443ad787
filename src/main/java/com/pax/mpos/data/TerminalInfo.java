/*
 * Decodes the terminal's TLV status reply into text fields, BCD version strings and a raw status
 * byte array, then exposes it as flag queries, flag-clearing setters, JSON and a hex TLV-style
 * string. The constructor fills the fields once. The isNeed* queries and set* methods then read
 * and clear single bits of status in place, so a caller clears a task's bit after finishing it and
 * isReadyForTrans reflects that. toJson and toString expect the fields they format to have been
 * filled.
 */
package com.pax.mpos.data;

import android.util.Log;

import com.pax.mpos.config.MPosConfig;
import com.pax.mpos.util.Tlv;
import com.pax.mpos.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalInfo {
	private static final String TAG = "TerminalInfo";

	/**
	 * Three-byte tags matched against the keys returned by Tlv.parse; each one fills one field in
	 * the constructor.
	 */
	private static final int TAG_VENDOR = 0xFF804F;
	private static final int TAG_MODEL = 0xFF8051;
	private static final int TAG_SN = 0xFF9055;
	private static final int TAG_TERM_STATUS = 0xFFA230;
	private static final int TAG_TERM_SW_VER = 0xFFA231;
	private static final int TAG_TERM_CFG_VER = 0xFFA232;
	private static final int TAG_TRANS_CFG_VER = 0xFFA233;
	private static final int TAG_FIRMWARE_DOWNLOAD_NAME = 0xFFA25E;
	private static final int TAG_FIRMWARE_DOWNLOAD_URL = 0xFFA25D;
	private static final int TAG_FIRMWARE_NAME = 0xFFA25B;
	private static final int TAG_FIRMWARE_DOWNLOAD_VERSION = 0xFFA25A;
	private static final int TAG_FIRMWARE_CHECK_MAC = 0xFFA25C;

	private String vendor = null;
	private String model = null;
	private String sn = null;
	/**
	 * Raw status bytes: byte 0 and byte 1 hold the flag bits read by the isNeed* methods and
	 * cleared by the set* methods, so the array must be non-null and at least two bytes long
	 * before any of them is called.
	 */
	private byte status[] = null;
	private String appVersion = null;
	private String appName = null;
	private String termCfgVer = null;
	private String transCfgVer = null;
	private String idgUrl = null; // URL to download the new firmware from
	private String newAppName = null; // Name of the firmware to download
	private String newAppVersion = null; // Version of the firmware to download
	private String newAppMd5 = null; // MD5 of the downloaded firmware, to check file integrity
	private String downloadMac = null; // MAC to check the firmware download

	/**
	 * Each tag is looked up on its own, so a missing tag leaves its field null. Text tags are
	 * decoded with the platform default charset, version tags go through Utils.bcd2Str, and status
	 * is stored as raw bytes. Any exception is only logged, and fields filled before it keep their
	 * values.
	 */
	public TerminalInfo(byte tlv[]) {
		try {
			HashMap<Integer, Tlv.TlvItem> tlvItems = Tlv.parse(tlv);
			Tlv.TlvItem t = null;
			t = tlvItems.get(TAG_VENDOR);
			if (t != null)
				vendor = new String(t.value);
			t = tlvItems.get(TAG_MODEL);
			if (t != null)
				model = new String(t.value);
			t = tlvItems.get(TAG_SN);
			if (t != null)
				sn = new String(t.value);
			t = tlvItems.get(TAG_TERM_STATUS);
			// No copy is made here, so the set* methods modify this same array.
			if (t != null)
				status = t.value;
			t = tlvItems.get(TAG_TERM_SW_VER);
			if (t != null)
				appVersion = Utils.bcd2Str(t.value);
			// appName comes from the firmware-name tag, while newAppName comes from the separate
			// download-name tag; newAppMd5 is never filled here and is only set through
			// setNewAppMd5.
			t = tlvItems.get(TAG_FIRMWARE_NAME);
			if (t != null)
				appName = new String(t.value);
			t = tlvItems.get(TAG_TERM_CFG_VER);
			if (t != null)
				termCfgVer = Utils.bcd2Str(t.value);
			t = tlvItems.get(TAG_TRANS_CFG_VER);
			if (t != null)
				transCfgVer = Utils.bcd2Str(t.value);
			t = tlvItems.get(TAG_FIRMWARE_DOWNLOAD_URL);
			if (t != null)
				idgUrl = new String(t.value);
			t = tlvItems.get(TAG_FIRMWARE_DOWNLOAD_NAME);
			if (t != null)
				newAppName = new String(t.value);
			t = tlvItems.get(TAG_FIRMWARE_DOWNLOAD_VERSION);
			if (t != null)
				newAppVersion = Utils.bcd2Str(t.value);
			t = tlvItems.get(TAG_FIRMWARE_CHECK_MAC);
			if (t != null)
				downloadMac = new String(t.value);

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Turns each byte into eight '0'/'1' characters with bit 0 first, so character k of a byte's
	 * group matches the bit that the isNeed* methods test with 1 << k. For example, status {0x21,
	 * 0x08} gives "10000100" + "00010000".
	 */
	public String bytesToBinaryString(byte[] bytes) {
		final String[] binaryArray = { "0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001",
				"1010", "1011", "1100", "1101", "1110", "1111" };
		String binStr = "";
		int v;
		for (int i = 0; i < bytes.length; i++) {
			v = bytes[i] & 0xFF;
			Log.d("TAG", v + "");
			// Looks up the high and low nibbles separately, e.g. 0x21 gives "0010" + "0001" before
			// the reversal.
			String binS = binaryArray[(v) >> 4] + binaryArray[v & 0x0F];
			StringBuffer appSB = new StringBuffer(binS);
			// each byte is emitted with its bits in reverse order (LSB first)
			binStr = binStr + appSB.reverse();
		}
		return binStr;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}
	
	public String getDownloadMac() {
		return downloadMac;
	}

	public String getIdgUrl() {
		return idgUrl;
	}

	public String getModel() {
		return model;
	}

	public String getNewAppMd5() {
		return newAppMd5;
	}

	public String getNewAppName() {
		return newAppName;
	}

	public String getNewAppVersion() {
		return newAppVersion;
	}

	public String getSn() {
		return sn;
	}

	public byte[] getStatus() {
		return status;
	}

	public String getTermCfgVer() {
		return termCfgVer;
	}

	public String getTransCfgVer() {
		return transCfgVer;
	}

	public String getVendor() {
		return vendor;
	}
	
	/**
	 * Each flag test masks one bit of status[0] or status[1] and compares the result with the
	 * mask, so it is true exactly when that bit is 1. For example, status[0] = 0x21 makes
	 * isNeedActive (bit 0) and isNeedLogon (bit 5) true.
	 */
	public boolean isNeedActive() {
		return (status[0] & (1 << 0)) == (1 << 0);
	}

	public boolean isNeedLogon() {
		return (status[0] & (1 << 5)) == (1 << 5);
	}

	public boolean isNeedNoticeIcTx() {
		return (status[0] & (1 << 6)) == (1 << 6);
	}

	public boolean isNeedUpdateAcqPuk() {
		return (status[0] & (1 << 1)) == (1 << 1);
	}

	public boolean isNeedUpdateDeviceApp() {
		return (status[1] & (1 << 3)) == (1 << 3);
	}

	public boolean isNeedUpdateDeviceKey() {
		return (status[0] & (1 << 7)) == (1 << 7);
	}

	public boolean isNeedUpdateDevicePara() {
		return (status[1] & (1 << 2)) == (1 << 2);
	}

	public boolean isNeedUpdateEmvPara() {
		return (status[0] & (1 << 4)) == (1 << 4);
	}

	public boolean isNeedUpdateEmvPuk() {
		return (status[0] & (1 << 3)) == (1 << 3);
	}

	public boolean isNeedUpdateMainKey() {
		return (status[0] & (1 << 2)) == (1 << 2);
	}

	public boolean isNeedUploadDupTx() {
		return (status[1] & (1 << 5)) == (1 << 5);
	}

	public boolean isNeedUploadOfflineTx() {
		return (status[1] & (1 << 4)) == (1 << 4);
	}

	public boolean isNeedUploadScript() {
		return (status[1] & (1 << 7)) == (1 << 7);
	}

	public boolean isNeedUploadTc() {
		return (status[1] & (1 << 6)) == (1 << 6);
	}

	/**
	 * True only when bits 0, 1, 2, 5 and 7 of status[0] are all clear. Byte 1 flags and the EMV
	 * and notice bits do not block it: status[0] = 0x20 gives false, and after setLogon it gives
	 * true.
	 */
	public boolean isReadyForTrans() {
		return !isNeedActive() && !isNeedUpdateAcqPuk() && !isNeedUpdateMainKey() && !isNeedUpdateDeviceKey()
				&& !isNeedLogon();
	}

	/**
	 * The set* methods clear the bit, marking the task done, e.g. setActive turns status[0] 0x21
	 * into 0x20. Only byte 0's flags and bit 2 of byte 1 have such a method.
	 */
	public void setActive() {
		status[0] &= ~(1 << 0);
	}

	public void setLogon() {
		status[0] &= ~(1 << 5);
	}

	public void setNewAppMd5(String newAppMd5) {
		this.newAppMd5 = newAppMd5;
	}

	public void setNoticeIcTx() {
		status[0] &= ~(1 << 6);
	}

	public void setUpdateAcqPuk() {
		status[0] &= ~(1 << 1);
	}

	public void setUpdateDeviceKey() {
		status[0] &= ~(1 << 7);
	}

	public void setUpdateDevicePara() {
		status[1] &= ~(1 << 2);
	}

	public void setUpdateEmvPara() {
		status[0] &= ~(1 << 4);
	}

	public void setUpdateEmvPuk() {
		status[0] &= ~(1 << 3);
	}

	public void setUpdateMainKey() {
		status[0] &= ~(1 << 2);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("vendor", vendor);
			json.put("model", model);
			json.put("sn", sn);
			// Status is written bit by bit through bytesToBinaryString. appName, downloadMac and
			// the new-firmware fields are not included.
			json.put("status", bytesToBinaryString(status));
			json.put("termSwVer", appVersion);
			json.put("termCfgVer", termCfgVer);
			json.put("transCfgVer", transCfgVer);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the caller gets null rather than a partial object.
			json = null;
		}

		return json;
	}

	@Override
	public String toString() {
		String s = "";
		try {
			// Each entry is the tag in hex, a two-digit decimal length and the value digits from
			// Utils.bcd2Str. For text fields, the length is the character count, and the value is
			// taken from the bytes in the configured charset. Lengths above 99 take three digits.
			s += String.format("FF804F%02d%s", vendor.length(),
					Utils.bcd2Str(vendor.getBytes(MPosConfig.getInstance(null).getCharset())));
			s += String.format("FF8051%02d%s", model.length(),
					Utils.bcd2Str(model.getBytes(MPosConfig.getInstance(null).getCharset())));
			s += String.format("FF9055%02d%s", sn.length(),
					Utils.bcd2Str(sn.getBytes(MPosConfig.getInstance(null).getCharset())));
			s += String.format("FFA230%02d%s", status.length, Utils.bcd2Str(status));
			// Version fields already hold two characters per byte, so half their length is the
			// byte count, e.g. "010203" is written with length 03.
			s += String.format("FFA231%02d%s", appVersion.length() / 2, appVersion);
			s += String.format("FFA232%02d%s", termCfgVer.length() / 2, termCfgVer);
			s += String.format("FFA233%02d%s", transCfgVer.length() / 2, transCfgVer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
}
