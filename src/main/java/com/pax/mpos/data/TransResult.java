/*
 * Decodes a transaction reply TLV into a response code, description, private field, reference
 * code, features code and original-transaction data, using a charset given by the caller for text.
 * The two constructors differ only in how the original-data tag is read. toJson then exposes the
 * fields and adds orgDataInfo only when it is non-empty.
 */
package com.pax.mpos.data;

import android.util.Log;

import com.pax.mpos.util.Tlv;
import com.pax.mpos.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransResult {
	private static final String TAG = "TransResult";

	private static final int TAG_RESPONSE_CODE = 0xFF9010;
	private static final int TAG_RESPONSE_DESC = 0xFF9064;
	private static final int TAG_PRIVATE_FIELD = 0xFFA250;
	private static final int TAG_REFERENCE_CODE = 0xFF900F;
	private static final int TAG_FEATURES_CODE = 0xFFA105;
	private static final int TAG_ORG_DATA_INFO = 0xFFA27F;
	private static final int TAG_ORG_DATA_INFO_END = 0xFFA217;

	private String respCode = "";
	private String privateField = "";
	private String respDesc = "";
	private String referenceCode = "";
	private String featuresCode = "";
	private String orgDataInfo = "";

	/**
	 * A null tlv leaves every field "". An unsupported charset or a parse error is logged, and
	 * fields decoded before it keep their values.
	 */
	public TransResult(byte[] tlv, String charset) {
		if (tlv != null) {
			try {
				HashMap<Integer, Tlv.TlvItem> tlvItems = Tlv.parse(tlv);
				Tlv.TlvItem t = null;
				t = tlvItems.get(TAG_RESPONSE_CODE);
				if (t != null) {
					respCode = new String(t.value, charset);
					// Trimmed, so a code read with surrounding spaces matches its bare form in
					// getRespCode callers.
					respCode = respCode.trim();
				}
				t = tlvItems.get(TAG_RESPONSE_DESC);
				if (t != null) {
					respDesc = new String(t.value, charset);
				}

				t = tlvItems.get(TAG_PRIVATE_FIELD);
				if (t != null) {
					privateField = Utils.bcd2Str(t.value);
				}
				t = tlvItems.get(TAG_REFERENCE_CODE);
				if (t != null) {
					referenceCode = new String(t.value, charset);
				}
				t = tlvItems.get(TAG_FEATURES_CODE);
				if (t != null) {
					featuresCode = new String(t.value, charset);
				}
				t = tlvItems.get(TAG_ORG_DATA_INFO);
				if (t != null) {
					orgDataInfo = new String(t.value, charset);
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	
	
	// parses the nested original transaction data out of TAG_ORG_DATA_INFO
	public TransResult(byte[] tlv, String charset, int number) {
		// The number argument is not read; the outer fields are decoded exactly as in the
		// two-argument constructor.
		if (tlv != null) {
			try {
				HashMap<Integer, Tlv.TlvItem> tlvItems = Tlv.parse(tlv);
				Tlv.TlvItem t = null;
				t = tlvItems.get(TAG_RESPONSE_CODE);
				if (t != null) {
					respCode = new String(t.value, charset);
					respCode = respCode.trim();
				}
				t = tlvItems.get(TAG_RESPONSE_DESC);
				if (t != null) {
					respDesc = new String(t.value, charset);
				}

				t = tlvItems.get(TAG_PRIVATE_FIELD);
				if (t != null) {
					privateField = Utils.bcd2Str(t.value);
				}
				t = tlvItems.get(TAG_REFERENCE_CODE);
				if (t != null) {
					referenceCode = new String(t.value, charset);
				}
				t = tlvItems.get(TAG_FEATURES_CODE);
				if (t != null) {
					featuresCode = new String(t.value, charset);
				}
				t = tlvItems.get(TAG_ORG_DATA_INFO);
				if (t != null) {
					// The outer value is digit text. Utils.str2Bcd packs it back into bytes, which
					// are parsed as a nested TLV block.
					HashMap<Integer, Tlv.TlvItem> tlvItems2 = Tlv.parse(Utils.str2Bcd(new String(t.value, charset)));
					
					Log.i("TAG", "TAG_ORG_DATA_INFO (原交易数据 --x): " + new String(t.value, charset));
					Tlv.TlvItem t2 = null;
					// Only the inner TAG_ORG_DATA_INFO_END item is kept. If it is absent, t2 is
					// null, the resulting exception is logged and orgDataInfo stays "".
					t2 = tlvItems2.get(TAG_ORG_DATA_INFO_END);
					orgDataInfo = new String(t2.value, charset);
					Log.i("TAG", "TAG_ORG_DATA_INFO (原交易数据--end ): " + orgDataInfo);
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}
	
	public String getPrivateField() {
		return privateField;
	}

	public String getRespCode() {
		return respCode;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("resCode", respCode);
			json.put("resDesc", respDesc);
			json.put("privateField", privateField);
			json.put("refCode", referenceCode);
			json.put("feaCode", featuresCode);
			
			// The key is left out rather than sent as an empty string.
			if(!orgDataInfo.equals(""))
				json.put("orgDataInfo", orgDataInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
}
