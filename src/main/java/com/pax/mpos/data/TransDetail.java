/*
 * Decodes a transaction-list reply: a BCD count tag plus one detail tag per record. Each detail
 * value is itself a TLV block, which the inner TransInfo decodes into display strings. The count
 * decides whether the list is built at all, and toJson uses the same count to decide whether to
 * read the list, so the two must stay consistent when set by hand.
 */
package com.pax.mpos.data;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pax.mpos.util.Tlv;
import com.pax.mpos.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransDetail {
	private static final String TAG = "TransDetail";

	private static final int TAG_TRANS_DETAIL = 0xFFA259;
	private static final int TAG_TRANS_TOTALNO = 0xFFA168;

	/**
	 * Count as reported by the terminal, not the list size. The two can differ when detail items
	 * are missing or fail to parse, and the constructor logs both.
	 */
	private int totalNo = 0;

	/**
	 * Stays null when the count tag is absent, its value is 0, or the constructor fails before the
	 * list is created.
	 */
	private List<TransInfo> transInfoList;

	public TransDetail() {
	}

	public TransDetail(byte tlv[]) {
		try {
			// parseIncludeRepTag maps a tag seen once to its TlvItem and a tag seen several times
			// to a List of items, hence the Object values and casts below.
			HashMap<Integer, Object> tlvItems = Tlv.parseIncludeRepTag(tlv);
			Tlv.TlvItem t = null;
			t = (Tlv.TlvItem) tlvItems.get(TAG_TRANS_TOTALNO);
			if (t != null) {
				// The BCD digits are read as decimal, e.g. "0003" gives 3. A non-digit string
				// throws NumberFormatException, which the catch logs, leaving totalNo at 0 and the
				// list null.
				totalNo = Integer.parseInt(Utils.bcd2Str(t.value));
				Log.d(TAG, "TOTAL:" + totalNo);
			}

			if (totalNo > 0) {
				// If the count is positive but no detail tag exists, obj is null, reading its
				// value throws a NullPointerException, and the catch logs it, leaving an empty
				// list.
				Object obj = tlvItems.get(TAG_TRANS_DETAIL);
				transInfoList = new ArrayList<TransInfo>();

				// a repeated tag yields a list, a single one yields the item itself
				if (obj instanceof List<?>) {
					List<Tlv.TlvItem> list = (List<Tlv.TlvItem>) obj;
					for (Tlv.TlvItem item : list) {
						TransInfo info = new TransInfo(item.value);
						transInfoList.add(info);
					}
				} else {
					TransInfo info = new TransInfo(((Tlv.TlvItem) obj).value);
					transInfoList.add(info);
				}
				Log.d(TAG, "Tx Info Size:" + transInfoList.size());
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public int getTotalNo() {
		return totalNo;
	}

	public List<TransInfo> getTransInfoList() {
		return transInfoList;
	}

	/**
	 * Setting totalNo above zero while the list is null makes toJson fail and return null.
	 */
	public void setTotalNo(int totalNo) {
		this.totalNo = totalNo;
	}

	public void setTransInfoList(List<TransInfo> transInfoList) {
		this.transInfoList = transInfoList;
	}

	/**
	 * detailList is added only when totalNo > 0. Each record's toJson can itself be null when its
	 * date or time is too short, and that null is put into the array as it is.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("totalNo", totalNo);
			if (totalNo > 0) {
				JSONArray array = new JSONArray();
				for (TransInfo info : transInfoList)
					array.put(info.toJson());

				json.put("detailList", array);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			// Any failure, including a null list with a positive count, returns null instead of a
			// partial object.
			json = null;
		}
		return json;
	}

	/**
	 * Holds one record. Every field starts as "", so a missing tag is serialized as an empty
	 * string.
	 */
	private class TransInfo {
		private static final String TAG = "TransInfo";
		private static final int TAG_TRANS_TYPE = 0xFF9000;
		private static final int TAG_TRANS_EXTYPE = 0xFFA200;
		private static final int TAG_TRANS_AMOUNT = 0xFF9002;
		private static final int TAG_TRANS_CARDNO = 0xFF9001;
		private static final int TAG_TRANS_TRACENO = 0xFF9003;
		private static final int TAG_TRANS_BATCHNO = 0xFF9022;
		private static final int TAG_TRANS_SYSREF = 0xFF900F;
		private static final int TAG_TRANS_AUTHNO = 0xFF9046;
		private static final int TAG_TRANS_DATE = 0xFF9005;
		private static final int TAG_TRANS_TIME = 0xFF9004;
		private static final int TAG_TRANS_VOIDFLAG = 0xFFA15B;
		private static final int TAG_TRANS_UPLOADFLAG = 0xFFA15C;

		private String transType = "";
		private String transExType = "";
		private String amount = "";
		private String cardNo = "";
		private String traceNo = "";
		private String batchNo = "";
		private String sysRefNo = "";
		private String authNo = "";
		private String transDate = "";
		private String transTime = "";
		private String voidFlag = "";
		private String uploadFlag = "";

		public TransInfo() {

		}

		@SuppressLint("NewApi")
		public TransInfo(byte tlv[]) {
			try {
				HashMap<Integer, Tlv.TlvItem> tlvItems = Tlv.parse(tlv);
				Tlv.TlvItem t = null;
				t = tlvItems.get(TAG_TRANS_TYPE);
				if (t != null) {
					transType = Utils.bcd2Str(t.value);
				}

				t = tlvItems.get(TAG_TRANS_EXTYPE);
				if (t != null) {
					transExType = Utils.bcd2Str(t.value);
				}

				t = tlvItems.get(TAG_TRANS_AMOUNT);
				if (t != null) {
					amount = Utils.str2amt(Utils.bcd2Str(t.value));
				}

				t = tlvItems.get(TAG_TRANS_CARDNO);
				if (t != null) {
					cardNo = Utils.bcd2Str(t.value);
					// Removes every 'F' padding digit, e.g. "1234567890123F" becomes
					// "1234567890123".
					cardNo = cardNo.replace("F", "");
				}

				t = tlvItems.get(TAG_TRANS_TRACENO);
				if (t != null) {
					traceNo = Utils.bcd2Str(t.value);
				}

				t = tlvItems.get(TAG_TRANS_BATCHNO);
				if (t != null) {
					batchNo = Utils.bcd2Str(t.value);
				}

				t = tlvItems.get(TAG_TRANS_SYSREF);
				if (t != null) {
					sysRefNo = new String(t.value);
				}

				t = tlvItems.get(TAG_TRANS_AUTHNO);
				if (t != null) {
					authNo = new String(t.value);
				}

				t = tlvItems.get(TAG_TRANS_DATE);
				if (t != null) {
					transDate = Utils.bcd2Str(t.value);
				}

				t = tlvItems.get(TAG_TRANS_TIME);
				if (t != null) {
					transTime = Utils.bcd2Str(t.value);
				}

				t = tlvItems.get(TAG_TRANS_VOIDFLAG);
				if (t != null) {
					// A first byte of 0xFF means "n", and any other value means "y". An empty
					// value throws, which ends decoding, so uploadFlag is then left "".
					voidFlag = Byte.compare(t.value[0], (byte) 0xFF) == 0 ? "n" : "y";
				}
				t = tlvItems.get(TAG_TRANS_UPLOADFLAG);
				if (t != null) {
					uploadFlag = Byte.compare(t.value[0], (byte) 0xFF) == 0 ? "n" : "y";
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}

		public String getAmount() {
			return amount;
		}

		public String getAuthNo() {
			return authNo;
		}

		public String getBatchNo() {
			return batchNo;
		}

		public String getCardNo() {
			return cardNo;
		}

		public String getSysRefNo() {
			return sysRefNo;
		}

		public String getTraceNo() {
			return traceNo;
		}

		public String getTransDate() {
			return transDate;
		}

		public String getTransExType() {
			return transExType;
		}

		public String getTransTime() {
			return transTime;
		}

		public String getTransType() {
			return transType;
		}

		public String getUploadFlag() {
			return uploadFlag;
		}

		public String getVoidFlag() {
			return voidFlag;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setAuthNo(String authNo) {
			this.authNo = authNo;
		}

		public void setBatchNo(String batchNo) {
			this.batchNo = batchNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public void setSysRefNo(String sysRefNo) {
			this.sysRefNo = sysRefNo;
		}

		public void setTraceNo(String traceNo) {
			this.traceNo = traceNo;
		}

		public void setTransDate(String transDate) {
			this.transDate = transDate;
		}

		public void setTransExType(String transExType) {
			this.transExType = transExType;
		}

		public void setTransTime(String transTime) {
			this.transTime = transTime;
		}

		public void setTransType(String transType) {
			this.transType = transType;
		}

		public void setUploadFlag(String uploadFlag) {
			this.uploadFlag = uploadFlag;
		}

		public void setVoidFlag(String voidFlag) {
			this.voidFlag = voidFlag;
		}

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("transType", transType);
				json.put("transExType", transExType);
				json.put("amount", amount);
				json.put("cardNo", cardNo);
				json.put("traceNo", traceNo);
				json.put("batchNo", batchNo);
				// The JSON key refNo carries sysRefNo.
				json.put("refNo", sysRefNo);
				json.put("authNo", authNo);
				// Formats copies of the stored fields: "0315" becomes "03-15" and "142530"
				// becomes "14:25:30". If a value is shorter than 4 or 6 digits, the method throws
				// and returns null.
				String date = transDate.substring(0, 2) + "-" + transDate.substring(2, 4);
				json.put("transDate", date);
				String time = transTime.substring(0, 2) + ":" + transTime.substring(2, 4) + ":"
						+ transTime.substring(4, 6);
				json.put("transTime", time);
				json.put("voidFlag", voidFlag);
				json.put("uploadFlag", uploadFlag);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				json = null;
			}
			return json;
		}
	}
}
