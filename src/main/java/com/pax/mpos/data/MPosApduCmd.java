/*
 * Builds APDU command objects for the mPOS device from a fixed table of CLA/INS templates held in
 * cmdList. Each builder fetches its template through getCmdByIns, which returns a clone of the
 * matching entry, and then sets P1, P2 and request data on that copy; nothing in the class writes
 * to cmdList itself. Request payloads are either raw byte arrays passed through unchanged or TLV
 * items assembled with Tlv.TlvItem and flattened by Tlv.serialize. The template fixes whether a
 * command goes out with the plain or the cipher CLA, so callers pick only the operation. A failed
 * lookup surfaces as an MPosException carrying ERROR_SYSTEM_EXCEPTION, except in the two
 * common-transaction builders, which return null instead.
 */
package com.pax.mpos.data;

import android.util.Log;

import com.pax.mpos.config.MPosConfig;
import com.pax.mpos.exception.MPosException;
import com.pax.mpos.util.Tlv;
import com.pax.mpos.util.Tlv.TlvItem;
import com.pax.mpos.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import lombok.SneakyThrows;

/**
 * APDU命令功能类
 */
public final class MPosApduCmd {
	// transaction attributes
	private static final String TAG = "MPosCmd";
	/**
	 * Three-byte TLV tags for the request payloads built below; where a builder casts one of them
	 * to short, only its low 16 bits reach the TLV item.
	 */
	private static final int TAG_TRANS_TYPE = 0xFF9000;
	private static final int TAG_EX_TRANS_TYPE = 0xFFA200;
	private static final int TAG_AMOUNT = 0xFF9002;
	private static final int TAG_TRANSNAME = 0xFFA15F;
	private static final int TAG_JBGDATA = 0xFF9223;
	private static final int TAG_POS_ORG_SERIAL_NUMBER = 0xFF9029;
	private static final int TAG_SYS_CHECK_CODE = 0xFFA276;
	private static final int TAG_PLUGIN_SEQ_ID = 0xFFA215;
	private static final int TAG_APP_SER =0xFFA24F;

	/**
	 * The mandatory-field value and name tags are bases: getSetMainadtoryCmd adds the key's
	 * position in the map to each of them.
	 */
	private static final int TAG_MANDATORY_FIELD_VALUE = 0xFFA20A;
	private static final int TAG_MANDATORY_FIELD_NAME = 0xFFA24A;
	private static final int TAG_PRIVATE_FIELD_VALUE = 0xFFA27F;
	private static final int TAG_BUZZER_FLAG = 0xFFA234;
	private static final int TAG_LED_FLAG = 0xFFA235;
	private static final int TAG_STARTPOS = 0xFFA167;
	private static final int TAG_RECNO = 0xFFA258;
	private static final int TAG_DIRECT = 0xFFA26A;

	public static final byte TAG_TRANS_SERIAL_NUMBER = 0x03;
	public static final byte TAG_TRANS_TIME = 0x04;
	public static final byte TAG_TRANS_DATA = 0x05;
	public static final byte TAG_RESP_CODE = 0x10;
	public static final byte TAG_TRANS_BACTH_NUMBER = 0x22;
	public static final byte TAG_FIRM = 0x4F;
	public static final byte TAG_DEVICE_TYPE = 0x51;
	public static final byte TAG_SERIAL_NUMBER = 0x55;
	public static final byte TAG_RESP_DESC = 0x64;

	/**
	 * The CLA stored in each cmdList template decides plain or cipher framing; in the table most
	 * *RSP entries and the online, notice-IC and signature commands use CLA_CIPHER.
	 */
	public static final byte CLA_CIPHER = 0x7F; // cipher cmd
	public static final byte CLA_PLAIN = 0x7E; // plain cmd
	// device
	public static final byte INS_READTERMINFO = 0x11;
	public static final byte INS_BEEP = 0x12;
	public static final byte INS_LED = 0x13;
	public static final byte INS_DEVICEACTIVE = 0x21;
	public static final byte INS_ACQPUKUPDATE = 0x22;
	public static final byte INS_MAINKEYUPDATE = 0x23;
	public static final byte INS_DEVICEAUTH = 0x24;
	public static final byte INS_ACQAUTH = 0x25;
	public static final byte INS_DEVICEKEYUPDATE = 0x26;

	// task
	public static final byte INS_LOGONREQ = 0x31;
	public static final byte INS_LOGONRSP = 0x32;
	public static final byte INS_EMVDOWNREQ = 0x33;
	public static final byte INS_EMVDOWNRSP = 0x34;
	public static final byte INS_PARADOWNREQ = 0x35;
	public static final byte INS_PARADOWNRSP = 0x36;

	// transaction
	public static final byte INS_STARTTRANS = 0x41;
	public static final byte INS_SETMANDATORY = 0x42;
	public static final byte INS_READCARD = 0x43;
	public static final byte INS_INPUTPIN = 0x44;
	public static final byte INS_ONLINEPROC = 0x45;
	public static final byte INS_EMVPROC = 0x46;
	public static final byte INS_ENDTRANS = 0x47;
	public static final byte INS_NOTICEICREQ = 0x48;
	public static final byte INS_NOTICEICRSP = 0x49;
	public static final byte INS_LASTTXREQ = 0x4A;
	public static final byte INS_LASTTXRSP = 0x4B;
	
	// plug-in transaction
	public static final byte INS_CALLBACKSELEAPP = 0x51;
	public static final byte INS_CALLBACKINPUTPIN = 0x52;
	public static final byte INS_CALLBACKONLINE = 0x53;
	public static final byte INS_CALLBACKINPUTID = 0x54;
	public static final byte INS_APPUPDATE = 0x61;
	public static final byte INS_SIGUPLOAD =0x4C;
	public static final byte INS_CALLBACKSIGUPLOAD = 0x4D;

	public static final byte INS_ECSALE = 0x74;
	//common transaction
	public static final byte INS_COMMON_TRANSACTION = (byte) 0x91;
	/**
	 * Both common-transaction INS values are above 0x7F, so they are negative as Java bytes;
	 * lookups still match because getIns() is also compared as a byte.
	 */
	public static final byte INS_COMMON_TRANSACTION_RSP = (byte) 0x92;

	// off-line
	public static final byte INS_OFFLINETXREQ = 0x75;
	public static final byte INS_OFFLINETXRSP = 0x76;
	public static final byte INS_SETTLEMENTREQ = 0x77;
	public static final byte INS_SETTLEMENTRSP = 0x78;
	public static final byte INS_DUPTXREQ = 0x79;
	public static final byte INS_DUPTXRSP = 0x7A;

	public static final byte INS_LOGOFFREQ = 0x7b;

	public static final byte INS_TRNASDETAILS = 0x71;
	public static final byte INS_TOTALINFO = 0x72;
	public static final byte INS_TRANSINFO = 0x73;

	// command table
	private static final MPosApdu[] cmdList = { new MPosApdu(CLA_PLAIN, INS_READTERMINFO),// device cmd
			new MPosApdu(CLA_PLAIN, INS_BEEP), new MPosApdu(CLA_PLAIN, INS_LED), new MPosApdu(CLA_PLAIN, INS_DEVICEACTIVE),
			new MPosApdu(CLA_PLAIN, INS_ACQPUKUPDATE), new MPosApdu(CLA_PLAIN, INS_MAINKEYUPDATE),
			new MPosApdu(CLA_PLAIN, INS_DEVICEAUTH), new MPosApdu(CLA_PLAIN, INS_ACQAUTH),
			new MPosApdu(CLA_PLAIN, INS_DEVICEKEYUPDATE),

			new MPosApdu(CLA_PLAIN, INS_LOGONREQ),// task cmd
			new MPosApdu(CLA_CIPHER, INS_LOGONRSP), new MPosApdu(CLA_PLAIN, INS_EMVDOWNREQ),
			new MPosApdu(CLA_CIPHER, INS_EMVDOWNRSP), new MPosApdu(CLA_PLAIN, INS_PARADOWNREQ),
			new MPosApdu(CLA_CIPHER, INS_PARADOWNRSP),

			new MPosApdu(CLA_PLAIN, INS_STARTTRANS),// Transaction cmd
			new MPosApdu(CLA_PLAIN, INS_SETMANDATORY), new MPosApdu(CLA_PLAIN, INS_READCARD),
			new MPosApdu(CLA_PLAIN, INS_INPUTPIN), new MPosApdu(CLA_CIPHER, INS_ONLINEPROC),
			new MPosApdu(CLA_PLAIN, INS_EMVPROC), new MPosApdu(CLA_PLAIN, INS_ENDTRANS),
			new MPosApdu(CLA_CIPHER, INS_NOTICEICREQ), new MPosApdu(CLA_CIPHER, INS_NOTICEICRSP),
			new MPosApdu(CLA_PLAIN, INS_LASTTXREQ), new MPosApdu(CLA_CIPHER, INS_LASTTXRSP),

			new MPosApdu(CLA_PLAIN, INS_CALLBACKSELEAPP), // plugin callback				
			new MPosApdu(CLA_PLAIN, INS_CALLBACKINPUTPIN), new MPosApdu(CLA_CIPHER, INS_CALLBACKONLINE),
			new MPosApdu(CLA_PLAIN, INS_CALLBACKINPUTID), new MPosApdu(CLA_PLAIN, INS_APPUPDATE),
			new MPosApdu(CLA_CIPHER, INS_SIGUPLOAD), new MPosApdu(CLA_CIPHER, INS_CALLBACKSIGUPLOAD),
			new MPosApdu(CLA_PLAIN, INS_ECSALE),

			new MPosApdu(CLA_PLAIN, INS_OFFLINETXREQ), new MPosApdu(CLA_CIPHER, INS_OFFLINETXRSP),
			new MPosApdu(CLA_PLAIN, INS_SETTLEMENTREQ), new MPosApdu(CLA_CIPHER, INS_SETTLEMENTRSP),
			new MPosApdu(CLA_PLAIN, INS_DUPTXREQ), new MPosApdu(CLA_CIPHER, INS_DUPTXRSP),

			new MPosApdu(CLA_PLAIN, INS_LOGOFFREQ),

			new MPosApdu(CLA_PLAIN, INS_TRNASDETAILS), new MPosApdu(CLA_PLAIN, INS_TOTALINFO),
			new MPosApdu(CLA_PLAIN, INS_TRANSINFO),
			new MPosApdu(CLA_PLAIN, INS_COMMON_TRANSACTION),
			new MPosApdu(CLA_CIPHER, INS_COMMON_TRANSACTION_RSP)
	};

	/**
	 * 获取收单行认证指令
	 */
	public static MPosApdu getAcqAuthCmd(byte[] authData) {
		// The authentication bytes are attached unchanged as request data; P1 and P2 stay as the
		// template has them.
		MPosApdu d = getCmdByIns(INS_ACQAUTH);
		d.setReqData(authData);
		return d;
	}

	/**
	 * 获取收单行公钥更新指令
	 */
	public static MPosApdu getAcqPukUpdateCmd() {
		return getCmdByIns(INS_ACQPUKUPDATE);
	}

	/**
	 * 更新应用指令
	 */
	public static MPosApdu getAppUpdateCmd(long fileLengthOnMPOS, boolean isAppStart, byte[] appData) {
		// P1 picks the mode: 0 when appData is null, 1 when continuing, 2 when restarting.
		MPosApdu d = getCmdByIns(INS_APPUPDATE);
		if (appData == null) { // query
			d.setP1((byte) 0);
			byte[] data = new byte[4];
			// Only the low 32 bits of the length survive the int cast, and they are written into a
			// fresh 4-byte buffer starting at offset 0.
			Utils.int2ByteArray((int) fileLengthOnMPOS, data, 0);
			d.setReqData(data);
		} else {
			if (!isAppStart) { // previous packet downloaded successful, continue to
								// download next packet
				d.setP1((byte) 0x01);
				// In both non-query branches appData is sent as-is; the two branches differ only
				// in P1.
				d.setReqData(appData);
			} else { // restart
				d.setP1((byte) 0x02);
				d.setReqData(appData);
			}
		}

		return d;
	}


	/**
	 * 获取蜂鸣指令
	 * 
	 * @param duration 蜂鸣参数
	 */
	public static MPosApdu getBeepCmd(byte duration) {
		// The duration byte becomes the value of a single TLV item under TAG_BUZZER_FLAG, and the
		// serialized item is the whole request body.
		MPosApdu d = getCmdByIns(INS_BEEP);
		TlvItem t = new TlvItem();
		t.setTag(TAG_BUZZER_FLAG);
		t.setValue(duration);
		d.setReqData(Tlv.serialize(t));
		return d;
	}


	/** 获取插件输入ID回调命令 */
	public static MPosApdu getCallbackInputIdCmd() {
		return getCmdByIns(INS_CALLBACKINPUTID);
	}

	/** 获取插件输入密码回调命令 */
	public static MPosApdu getCallbackInputPinCmd() {
		return getCmdByIns(INS_CALLBACKINPUTPIN);
	}

	/** 获取插件输入在线指令回调命令 */
	public static MPosApdu getCallbackOnlineCmd(byte[] authData) {
		MPosApdu d = getCmdByIns(INS_CALLBACKONLINE);
		// getCmdByIns throws rather than returning null, so d is set whenever this line is
		// reached.
		if (d != null) {
			d.setReqData(authData);
		}
		return d;
	}

	/** 获取插件选择应用指令列表回调命令 */
	public static MPosApdu getCallbackSelectAppCmd() {
		return getCmdByIns(INS_CALLBACKSELEAPP);
	}

	/** 获取插件上传电子签名回调命令 */
	public static MPosApdu getCallbackUploadSigCmd(byte[] uploadData) {
		MPosApdu d = getCmdByIns(INS_CALLBACKSIGUPLOAD);
		if (d != null) {
			d.setReqData(uploadData);
		}
		return d;
	}

	/** 通过cla和ins获取APDU命令 */
	public static MPosApdu getCmdByClaAndIns(byte cla, byte ins) throws MPosException {

		// Unlike getCmdByIns, an entry matches only when both the CLA and the INS agree, so a
		// matching INS with the other CLA is rejected.
		for (int i = 0; i < cmdList.length; ++i) {
			if (cmdList[i].getIns() == ins && cmdList[i].getCla() == cla) {
				try {
					// A clone is returned so that setters called on the result change the copy,
					// not the shared cmdList template.
					return (MPosApdu) cmdList[i].clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					// The error message appends the INS as rendered by Utils.bcd2Str, in brackets,
					// so the failing command can be identified from the log.
					String insStr = Utils.bcd2Str(new byte[] { ins });
					throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION) + " [" + insStr
									+ "]");
				}
			}
		}

		// Reached when no entry has this CLA/INS pair; the exception raised is the same one the
		// clone failure raises.
		String insStr = Utils.bcd2Str(new byte[] { ins });
		throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null,
				MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION) + " [" + insStr + "]");

	}

	/** 通过ins获取APDU命令，未找到时抛出未声明的MPosException */
	@SneakyThrows
	public static MPosApdu getCmdByIns(byte ins) {
		// Matches on INS alone and returns the first hit; every INS value in cmdList is distinct,
		// so at most one entry can match.
		for (int i = 0; i < cmdList.length; ++i) {
			if (cmdList[i].getIns() == ins) {
				try {
					return (MPosApdu) cmdList[i].clone();
				} catch (CloneNotSupportedException e) {
					throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
				}
			}
		}
		// @SneakyThrows lets this checked exception escape even from builders that do not declare
		// MPosException.
		throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null,
				MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
	}


	/**
	 * Common Transaction
	 */
	public static MPosApdu getCommonTransactionCmd(byte[] transData){
		MPosApdu d = null;
		try {
			// If the lookup fails, d stays null and the catch below lets null be returned to the
			// caller.
			d = getCmdByIns(INS_COMMON_TRANSACTION);
			// Null or empty transData leaves the template's request data untouched; otherwise the
			// bytes are wrapped in one TLV item.
			if(transData != null && transData.length > 0){
				TlvItem tlvItem1 = new TlvItem();
				tlvItem1.setTag((short) TAG_PRIVATE_FIELD_VALUE);
				tlvItem1.setValue(transData);
				d.setReqData(Tlv.serialize(tlvItem1));
			}
		} catch (Exception e) {
			// only the MPosException thrown by getCmdByIns is swallowed
			if (!(e instanceof MPosException)) {
				// Anything that is not an MPosException, such as a serialization failure, is
				// rethrown; only a lookup failure is absorbed.
				throw e;
			}
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Common Transaction Response
	 */
	public static MPosApdu getCommonTransactionRspCmd(byte[] transData){
		MPosApdu d = null;
		try {
			d = getCmdByIns(INS_COMMON_TRANSACTION_RSP);
			// transData goes out raw here, with no TLV wrapping, in contrast to
			// getCommonTransactionCmd.
			d.setReqData(transData);
		} catch (Exception e) {
			// only the MPosException thrown by getCmdByIns is swallowed
			if (!(e instanceof MPosException)) {
				throw e;
			}
			e.printStackTrace();
		}
		return d;
	}


	/**
	 * 获取系统激活指令
	 */
	public static MPosApdu getDeviceActiveCmd() {
		return getCmdByIns(INS_DEVICEACTIVE);
	}




	/**
	 * 获取设备认证指令
	 */
	public static MPosApdu getDeviceAuthCmd(byte[] authData) {
		// The authentication data is attached unchanged; any failure comes only from the lookup.
		MPosApdu d = getCmdByIns(INS_DEVICEAUTH);
		d.setReqData(authData);
		return d;
	}

	/**
	 * 获取更新设备密钥指令
	 */
	public static MPosApdu getDeviceKeyUpdateCmd() {
		return getCmdByIns(INS_DEVICEKEYUPDATE);
	}

	/**
	 * 电子现金EC直接借销
	 */
	public static MPosApdu getEcSaleCmd(){
		return getCmdByIns(INS_ECSALE);
	}


	/**
	 * 获取下载emv参数指令
	 */
	public static MPosApdu getEmvDownReqCmd(boolean isCo) {
		// P1 becomes 1 only when isCo is false; otherwise it stays as the template has it.
		MPosApdu d = getCmdByIns(INS_EMVDOWNREQ);
		if (!isCo) {
			d.setP1((byte) 1);
		}

		return d;
	}

	/**
	 * 获取下载emv参数指令
	 */
	public static MPosApdu getEmvDownRspCmd(boolean isCo, byte[] data) {
		// Uses the same isCo rule for P1 as getEmvDownReqCmd and then attaches the data raw.
		MPosApdu d = getCmdByIns(INS_EMVDOWNRSP);
		if (!isCo) {
			d.setP1((byte) 1);
		}

		d.setReqData(data);
		return d;
	}

	/**
	 * 获取emv处理指令
	 */
	public static MPosApdu getEmvProcCmd(byte[] data) throws MPosException {
		// A lookup failure here still propagates as ERROR_SYSTEM_EXCEPTION; only a failure while
		// wrapping the data becomes ERROR_PRIVATE_FIELD.
		MPosApdu d = getCmdByIns(INS_EMVPROC);
		// Null or empty data sends the command with no TLV body.
		if (data != null && data.length > 0) {
			try {
				TlvItem tlvItem = new TlvItem();
				tlvItem.setTag((short) TAG_PRIVATE_FIELD_VALUE);
				tlvItem.setValue(data);
				d.setReqData(Tlv.serialize(tlvItem));
			} catch (Exception e) {
				throw new MPosException(MPosErrorCodeMapper.ERROR_PRIVATE_FIELD, null,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_PRIVATE_FIELD));
			}
		}
		return d;
	}

	/**
	 * 获取交易结束指令
	 */
	public static MPosApdu getEndTransCmd() {
		return getCmdByIns(INS_ENDTRANS);
	}

	/**
	 * 获取输入密码指令
	 */
	public static MPosApdu getInputPinCmd(boolean cancel) {
		// cancel=true sets P1 to 0x01; otherwise P1 stays as the template has it.
		MPosApdu d = getCmdByIns(INS_INPUTPIN);
		if (cancel) {
			d.setP1((byte) 0x01);
		}

		return d;
	}

	public static MPosApdu getLastTxReqCmd(byte type) {
		MPosApdu d = getCmdByIns(INS_LASTTXREQ);
		// The caller's type byte is placed directly in P1, unvalidated.
		d.setP1(type);
		return d;
	}

	public static MPosApdu getLastTxRspCmd(byte[] lastTxData) {
		MPosApdu d = getCmdByIns(INS_LASTTXRSP);
		d.setReqData(lastTxData);
		return d;
	}

	/**
	 * 获取LED指令
	 */
	public static MPosApdu getLedCmd(byte ledState) {
		// The LED state byte is the value of a single TLV item under TAG_LED_FLAG.
		MPosApdu d = getCmdByIns(INS_LED);
		TlvItem t = new TlvItem();
		t.setTag(TAG_LED_FLAG);
		t.setValue(ledState);
		d.setReqData(Tlv.serialize(t));
		return d;
	}


	/**
	 * 获取签到请求指令
	 */
	public static MPosApdu getLogonReqCmd() {
		return getCmdByIns(INS_LOGONREQ);
	}


	/**
	 * 获取签到响应指令
	 */
	public static MPosApdu getLogonRspCmd(byte[] ksnData) {
		// The KSN bytes are attached as raw request data; per cmdList this command uses the cipher
		// CLA.
		MPosApdu d = getCmdByIns(INS_LOGONRSP);
		d.setReqData(ksnData);
		return d;
	}


	/**
	 * 更新主密钥指令
	 */
	public static MPosApdu getMainKeyUpdateCmd() {
		return getCmdByIns(INS_MAINKEYUPDATE);
	}

	public static MPosApdu getNoticeIcReqCmd() {
		return getCmdByIns(INS_NOTICEICREQ);
	}

	public static MPosApdu getNoticeIcRspCmd(byte[] resp) {
		// The response bytes are passed through as request data without TLV wrapping.
		MPosApdu d = getCmdByIns(INS_NOTICEICRSP);
		d.setReqData(resp);
		return d;
	}


	/**
	 * 获取交易联机处理指令
	 */
	public static MPosApdu getOnlineProcCmd(boolean isSucc, byte[] transData) throws MPosException {
		MPosApdu d = getCmdByIns(INS_ONLINEPROC);
		// Logged before P1 and the payload are set, so the log line shows the template's state
		// rather than the final command.
		Log.d(TAG, d.formateRequestString());
		// isSucc=true sets P1 to 0x01; otherwise P1 stays as the template has it.
		if (isSucc) {
			d.setP1((byte) 0x01);
		}

		// Null or empty transData sends no body; otherwise the data becomes one TLV item, and a
		// serialization failure becomes ERROR_PRIVATE_FIELD.
		if (transData != null && transData.length > 0) {
			try {
				TlvItem tlvItem = new TlvItem();
				tlvItem.setTag((short) TAG_PRIVATE_FIELD_VALUE);
				tlvItem.setValue(transData);
				d.setReqData(Tlv.serialize(tlvItem));
			} catch (Exception e) {
				throw new MPosException(MPosErrorCodeMapper.ERROR_PRIVATE_FIELD, null,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_PRIVATE_FIELD));
			}
		}

		return d;
	}

	/**
	 * 获取下载参数指令
	 */
	public static MPosApdu getParaDownReqCmd() {
		return getCmdByIns(INS_PARADOWNREQ);
	}

	/**
	 * 获取下载参数指令
	 */
	public static MPosApdu getParaDownRspCmd(byte[] data) {
		MPosApdu d = getCmdByIns(INS_PARADOWNRSP);
		d.setReqData(data);
		return d;
	}


	/**
	 * 获取读卡指令
	 */
	public static MPosApdu getReadCardCmd(byte cardType, boolean isFallbackEnable, boolean isQPboc) {
		MPosApdu d = getCmdByIns(INS_READCARD);
		// The card type byte goes into P1 as given.
		d.setP1(cardType);

		// P2 is a bit mask: fallback sets bit 0 and qPBOC sets bit 1, so fallback with qPBOC gives
		// 0x03 and neither gives 0x00.
		byte p2 = 0x00;
		if (isFallbackEnable) {
			p2 |= 0x01;
		}
		if (isQPboc) {
			p2 |= 0x02;
		}
		d.setP2(p2);
		return d;
	}

	/**
	 * 获取读取终端信息指令
	 */
	public static MPosApdu getReadTerminalCmd() {
		return getCmdByIns(INS_READTERMINFO);
	}

	/**
	 * 获取设置必输/可选域指令
	 * 
	 * @throws MPosException
	 */
	public static MPosApdu getSetMainadtoryCmd(LinkedHashMap<String, String> mandatoryFieldMap) throws MPosException {

		// A null map is rejected before the template is fetched; an empty map gets through and
		// yields an empty TLV list.
		if (mandatoryFieldMap == null) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_MANDA_FIELD, null,
					MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_MANDA_FIELD));
		}

		MPosApdu d = getCmdByIns(INS_SETMANDATORY);
		ArrayList<TlvItem> itemList = new ArrayList<TlvItem>();
		try {
			TlvItem tlvItem = null;
			int tagInc = 0;
			// LinkedHashMap keeps insertion order, so the n-th key (from 0) gets tags base+n for
			// both its value item and its name item, and the value item comes first.
			Iterator<String> iterator = mandatoryFieldMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				tlvItem = new TlvItem();
				tlvItem.setTag((short) (TAG_MANDATORY_FIELD_VALUE + tagInc));
				// Both value and key are encoded with the charset from MPosConfig; a null value
				// throws here.
				tlvItem.setValue(mandatoryFieldMap.get(key).getBytes(MPosConfig.getInstance(null).getCharset()));
				itemList.add(tlvItem);

				tlvItem = new TlvItem();
				tlvItem.setTag((short) (TAG_MANDATORY_FIELD_NAME + tagInc));
				tlvItem.setValue(key.getBytes(MPosConfig.getInstance(null).getCharset()));
				itemList.add(tlvItem);
				++tagInc;
			}
		} catch (Exception e) {
			// Any failure inside the loop, such as a null value or an encoding problem, is
			// reported as ERROR_MANDA_FIELD.
			throw new MPosException(MPosErrorCodeMapper.ERROR_MANDA_FIELD, null,
					MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_MANDA_FIELD));
		}

		// Serializes the pairs in the order they were added: value 0, name 0, value 1, name 1, and
		// so on.
		d.setReqData(Tlv.serialize(itemList));

		return d;
	}

	/**
	 * 获取结算请求指令
	 */
	public static MPosApdu getSettlementReqCmd() {
		return getCmdByIns(INS_SETTLEMENTREQ);
	}

	/**
	 * 获取结算响应指令
	 */
	public static MPosApdu getSettlementRspCmd(byte[] uploadData) {
		// Upload data is attached raw as request data.
		MPosApdu d = getCmdByIns(INS_SETTLEMENTRSP);
		d.setReqData(uploadData);
		return d;
	}

	//电子签名上传指令
	public static MPosApdu getSigUploadCmd(byte[] reqData) throws MPosException {
		// A null payload is refused with ERROR_SYSTEM_EXCEPTION before any lookup is done.
		if(reqData == null)throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null,
				MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
		MPosApdu d = getCmdByIns(INS_SIGUPLOAD);
		ArrayList<TlvItem> itemList = new ArrayList<Tlv.TlvItem>();
		TlvItem t = new TlvItem();
		// The payload becomes a single TLV item under TAG_JBGDATA, so the body is exactly one
		// tag-length-value block.
		t.setTag(TAG_JBGDATA);
		t.setValue(reqData);
		itemList.add(t);
		if(d != null) {
			d.setReqData(Tlv.serialize(itemList));
		}
		return d;
	}

	/**
	 * 获取交易开始指令
	 */
	
	public static MPosApdu getStartTransCmd(byte[] transType, byte[] exTransType, byte[] amount, byte[] traceName,
			byte[] platformSeqNumber, byte[] safeCode, byte[] timeStamp, byte[] transDate, boolean isSpecial,
			boolean checkServiceCode) throws MPosException {
		// The template is fetched before the null checks, so a lookup failure is reported ahead of
		// any missing-argument error.
		MPosApdu d = getCmdByIns(INS_STARTTRANS);
		ArrayList<TlvItem> itemList = new ArrayList<TlvItem>();
		// 拼包
		if (transType != null && exTransType != null) {
			TlvItem t = new TlvItem();
			t.setTag(TAG_TRANS_TYPE);
			t.setValue(transType);
			itemList.add(t);

			t = new TlvItem();
			t.setValue(exTransType);
			t.setTag(TAG_EX_TRANS_TYPE);
			itemList.add(t);

			if (amount != null) {
				t = new TlvItem();
				t.setTag(TAG_AMOUNT);
				t.setValue(amount);
				itemList.add(t);
			}

			// traceName is always added, even when null, unlike the optional amount, serial
			// number, safe code and timestamp.
			t = new TlvItem();
			t.setTag(TAG_TRANSNAME);
			t.setValue(traceName);
			itemList.add(t);

			if (platformSeqNumber != null) {
				t = new TlvItem();
				t.setTag(TAG_POS_ORG_SERIAL_NUMBER);
				t.setValue(platformSeqNumber);
				itemList.add(t);
			}

			if (safeCode != null) {
				t = new TlvItem();
				t.setTag(TAG_SYS_CHECK_CODE);
				t.setValue(safeCode);
				itemList.add(t);
			}

			// The timeStamp argument goes under TAG_APP_SER and transDate under TAG_PLUGIN_SEQ_ID,
			// in that order at the end of the list.
			if (timeStamp != null) {
				t = new TlvItem();
				t.setTag(TAG_APP_SER);
				t.setValue(timeStamp);
				itemList.add(t);
			}

			t = new TlvItem();
			t.setTag(TAG_PLUGIN_SEQ_ID);
			t.setValue(transDate);
			itemList.add(t);
		} else {
			throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null,
					MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
		}

		// P1 is built in two steps: checkServiceCode sets 0x01, and isSpecial then sets the 0x80
		// bit, giving 0x81 when both are set or 0x80 when only isSpecial is.
		if (checkServiceCode) {
			d.setP1((byte) 0x01);
		}
		if (isSpecial) {
			// When P1 is neither 0 nor 1, isSpecial leaves it unchanged.
			if (d.getP1() == 1) {
				d.setP1((byte) 0x81);
			} else if (d.getP1() == 0) {
				d.setP1((byte) 0x80);
			}
		}
		// The TLV items keep the order in which they were added above.
		d.setReqData(Tlv.serialize(itemList));
		return d;
	}

	/**
	 * 获取汇总信息指令
	 */
	public static MPosApdu getTotalInfoCmd() {
		return getCmdByIns(INS_TOTALINFO);
	}

	/**
	 * 获取交易明细指令
	 * @param direction 方向
	 * @param startPos 起始位置
	 * @param recordNo 记录条数
	 */
	public static MPosApdu getTransDetailsCmd(byte[] direction, byte[] startPos, byte[] recordNo) {
		// Always sends three TLV items in this order: direction, start position, then record
		// count.
		MPosApdu d = getCmdByIns(INS_TRNASDETAILS);
		ArrayList<TlvItem> itemList = new ArrayList<Tlv.TlvItem>();
		// 方向
		TlvItem t = new TlvItem();
		t.setTag(TAG_DIRECT);
		t.setValue(direction);
		itemList.add(t);

		t = new TlvItem();
		t.setTag(TAG_STARTPOS);
		t.setValue(startPos);
		itemList.add(t);

		t = new TlvItem();
		t.setTag(TAG_RECNO);
		t.setValue(recordNo);
		itemList.add(t);

		// getCmdByIns never returns null, so the body is always set when this line is reached.
		if(d != null) {
			d.setReqData(Tlv.serialize(itemList));
		}
		return d;
	}

	/**
	 * 获取交易信息指令
	 */
	public static MPosApdu getTransInfoCmd() {
		return getCmdByIns(INS_TRANSINFO);
	}

	/**
	 * 获取上送重复交易响应指令
	 */
	public static MPosApdu getUploadDupTxRspCmd(byte[] uploadData) {
		// Upload data is attached raw; the request counterpart below sends no body.
		MPosApdu d = getCmdByIns(INS_DUPTXRSP);
		d.setReqData(uploadData);
		return d;
	}

	/**
	 * 获取上送重复交易请求指令
	 */
	public static MPosApdu getUploadDupTxReqCmd() {
		return getCmdByIns(INS_DUPTXREQ);
	}

	/**
	 * 获取上送离线交易响应指令
	 */
	public static MPosApdu getUploadOfflineTxRspCmd(byte[] uploadData) {
		// Upload data is attached raw; the request counterpart below sends no body.
		MPosApdu d = getCmdByIns(INS_OFFLINETXRSP);
		d.setReqData(uploadData);
		return d;
	}

	/**
	 * 获取上送离线交易请求指令
	 */
	public static MPosApdu getUploadOfflineTxReqCmd() {
		return getCmdByIns(INS_OFFLINETXREQ);
	}

	/**
	 * Logs every template in table order, showing each one's state as stored in cmdList.
	 */
	public static void dumpCmdList() {
		for (int i = 0; i < cmdList.length; ++i)
			Log.d(TAG, cmdList[i].formateRequestString());
	}
}
