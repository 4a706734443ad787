/*
 * Parses a TLV response into a trace number, card number and input type, and renders them as JSON.
 * The constructor does all the parsing. A tag that is absent leaves its field null. A parse
 * exception is only logged, so any field not yet filled stays null.
 */
package com.pax.mpos.data;

import android.util.Log;

import com.pax.mpos.config.MPosConfig;
import com.pax.mpos.util.Tlv;
import com.pax.mpos.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class CardData {

	private static final int TAG_TRACE_NO = 0xFF9003;
	private static final int TAG_CARD_NO = 0xFF9001;
	private static final int TAG_INPUT_TYPE = 0xFF9008;

	private String traceNo = null;
	private byte[] inputType = null;

	private String cardNo = null;

	private static final String TAG = "TerminalInfo";

	public CardData(byte[] rspData) {
		try {
			HashMap<Integer, Tlv.TlvItem> items = Tlv.parse(rspData);
			Tlv.TlvItem item = items.get(TAG_TRACE_NO);
			if (item != null) {
				// The trace number arrives BCD-encoded and is turned into a digit string.
				traceNo = Utils.bcd2Str(item.value);
			}

			item = items.get(TAG_CARD_NO);
			if (item != null) {
				// The card number bytes are decoded with the platform default charset.
				cardNo = new String(item.value);
			}
			item = items.get(TAG_INPUT_TYPE);
			if (item != null) {
				inputType = item.value;
			}

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public String getCardNo() {
		return cardNo;
	}

	public byte[] getInputType() {
		return inputType;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("traceNo", traceNo);
			obj.put("cardNo", cardNo);
			// Unlike the card number, the input type is decoded with the configured charset. Any
			// exception makes toJson return null.
			obj.put("inputType", inputType == null ? null : new String(inputType, MPosConfig.getInstance(null).getCharset()));

		} catch (Exception e) {
			Log.d(TAG, e.toString());
			obj = null;
		}
		return obj;
	}
}
