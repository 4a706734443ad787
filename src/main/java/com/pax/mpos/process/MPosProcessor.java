/*
 * Routes JSON commands from a host application to a Bluetooth card terminal and reports each
 * outcome back through an MPosHandler. processMessage reads the "FN" field, calls one private
 * handler, and sends either that handler's JSON or the JSON of a thrown MPosException as a success
 * or failure event. Handlers reach the terminal through commWithPos, which sends one APDU and
 * blocks for the reply. Many handlers pass a cipher block from the terminal to a remote server
 * through commWithIPG and feed the server's answer back in a follow-up APDU. commWithIPG takes
 * vendor, model and serial from the shared terminal field, so an earlier handler must already have
 * read the terminal. When the terminal needs user interaction, a handler blocks in refreshUpperUI
 * until another thread calls setCallbackResult or ten seconds pass; firmwareUpdate also fetches,
 * unzips and streams a firmware image in chunks that the terminal requests.
 */
package com.pax.mpos.process;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pax.comm.manager.api.PaxBluetoothCommManager;
import com.pax.comm.manager.api.PaxBluetoothCommManagerException;
import com.pax.comm.manager.proto.ConfigManager;
import com.pax.mpos.config.MPosConfig;
import com.pax.mpos.data.CardData;
import com.pax.mpos.data.LocationData;
import com.pax.mpos.data.MPosApdu;
import com.pax.mpos.data.MPosApduCmd;
import com.pax.mpos.data.MPosErrorCodeMapper;
import com.pax.mpos.data.MPosJson;
import com.pax.mpos.data.TerminalInfo;
import com.pax.mpos.data.TransDetail;
import com.pax.mpos.data.TransResult;
import com.pax.mpos.exception.MPosException;
import com.pax.mpos.process.posp.client.MPosHttpException;
import com.pax.mpos.process.posp.client.MPosIDGClient;
import com.pax.mpos.process.posp.client.MPosIPGClient;
import com.pax.mpos.process.posp.client.PackProcessor;
import com.pax.mpos.process.posp.model.PackageModel;
import com.pax.mpos.service.MPosHandler;
import com.pax.mpos.service.MPosMessage;
import com.pax.mpos.util.FileUtils;
import com.pax.mpos.util.LBSUtils;
import com.pax.mpos.util.Utils;
import com.pax.mpos.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's default-locale warning, which the String.format calls below would otherwise
 * raise because none of them passes a Locale.
 */
@SuppressLint("DefaultLocale")
public class MPosProcessor {
	private static final String TAG = "MPosProcessor";
	/**
	 * Receives every success, failure and UI-callback event from this processor; init can replace
	 * it without reconnecting.
	 */
	private MPosHandler appHandler = null;
	/**
	 * False only while a UI callback is outstanding: callbackAndWait clears it, setCallbackResult
	 * sets it, uiCallback sets it again after any wait, and isInCallback reports the inverse.
	 */
	private boolean isCallbackReturn = true;
	/**
	 * Holds the answer delivered by setCallbackResult; callbackAndWait resets it to null before
	 * each callback, so uiCallback can treat a value that is still null as "no answer".
	 */
	private MPosMessage callbackMessage = null;
	/**
	 * Used for the comm manager singleton, the files directory, asset copies, system services and
	 * the HTTP client factories.
	 */
	private Context context;
	/**
	 * Config singleton fetched once in the constructor; it supplies timeouts, charsets, TPDU,
	 * head, app flag and both server configurations, and init does not refresh it.
	 */
	private MPosConfig mposConfig = null;
	/**
	 * Stored by setAppendField and read by commonTransaction; it stays in effect for every later
	 * common transaction until another setAppendField replaces it.
	 */
	private String appendField;
	//for extra request
	private String extraTag;
	/**
	 * Set together with extraTag by setExtraReq; commWithIPG adds both to each outgoing package
	 * only while extraReq is non-null, so once set they go with every later server exchange.
	 */
	private String extraReq;
	//when set, the required device states are checked before an operation
	private boolean checkStatus = true;
	/**
	 * Last parsed terminal info. Every handler that reads the terminal overwrites it, and
	 * commWithIPG and the firmware helpers read vendor, model, serial and update fields from it.
	 */
	private TerminalInfo terminal;
	private int iTestCount = 0;
	private byte lastIns = 0;

	/**
	 * Resolves the config before connecting, and connects at once to the Bluetooth address held by
	 * ConfigManager; the boolean that connectWithPos returns is not kept.
	 */
	public MPosProcessor(MPosHandler handler, Context context) {
		appHandler = handler;
		this.context = context;
		mposConfig = MPosConfig.getInstance(context);
		connectWithPos(ConfigManager.getInstance(context).bluetoothAddress);
	}

	/**
	 * Rebinds only the handler and context; the Bluetooth link and the mposConfig resolved in the
	 * constructor stay as they are.
	 */
	public void init(MPosHandler handler, Context context) {
		appHandler = handler;
		this.context = context;
	}

	/**
	 * Returns true only when a handler returns normally. A missing FN or any MPosException
	 * produces exactly one MSG_FUNCTION_RESULT_FAIL event and a false result.
	 */
	public boolean processMessage(MPosMessage message) {
		JSONObject resultJson = null;
		String fn = null;
		JSONObject json = null;

		try {
			// FN is trimmed, so " readCard " still matches below; a message with no FN string is
			// answered as SystemError with ERROR_JSON_FUNC before any terminal traffic.
			fn = message.getJson().getString("FN");
			fn = fn.trim();
		} catch (JSONException e) {
			e.printStackTrace();
			json = new MPosJson("SystemError", MPosErrorCodeMapper.ERROR_JSON_FUNC,
					MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_JSON_FUNC))
					.getJson();
			Log.d(TAG, "process error:" + json.toString());
			appHandler.depatchEvent(MPosMessage.MSG_FUNCTION_RESULT_FAIL, new MPosMessage(json));
			
			return false;
		}

		try {
			Log.d(TAG, "process " + fn);
			Log.d(TAG, "--->> process " + Thread.currentThread().getName());
			// Matching is exact and case-sensitive; "checkDeviceStaus" is the spelling callers
			// must send, and readCard and readPlainCard share one handler that differs only by its
			// boolean flag.
			if (fn.equals("readTerminalInfo")) {
				resultJson = readTermnialInfo(message.getJson());
			} else if (fn.equals("manageBuzzer")) {
				resultJson = beep(message.getJson());
			} else if (fn.equals("manageLED")) {
				resultJson = led(message.getJson());
			} else if (fn.equals("transactionStart")) {
				resultJson = startTrans(message.getJson());
			} else if (fn.equals("setMandatoryField")) {
				resultJson = setMandatory(message.getJson());
			} else if (fn.equals("setAppendField")) {
				resultJson = setAppend(message.getJson());
			} else if (fn.equals("readCard")) {
				resultJson = readCard(message.getJson(), false);
			} else if (fn.equals("readPlainCard")) {
				resultJson = readCard(message.getJson(), true);
			} else if (fn.equals("inputPIN")) {
				resultJson = inputPin(message.getJson());
			} else if (fn.equals("onlineRequest")) {
				resultJson = onlineRequest(message.getJson());
			} else if (fn.equals("onlineResponse")) {
				resultJson = onlineResponse((message.getJson()));
			} else if (fn.equals("transactionEnd")) {
				resultJson = endTrans(message.getJson());
			} else if (fn.equals("deviceActive")) {
				resultJson = deviceActive(message.getJson());
			} else if (fn.equals("acquirerPUKUpdate")) {
				resultJson = acqPukUpdate(message.getJson());
			} else if (fn.equals("deviceKeyUpdate")) {
				resultJson = deviceKeyUpdate(message.getJson());
			} else if (fn.equals("mainkeyUpdate")) {
				resultJson = mainKeyUpdate(message.getJson());
			} else if (fn.equals("deviceLogon")) {
				resultJson = deviceLogon(message.getJson());
			} else if (fn.equals("noticeICTx")) {
				resultJson = noticeIcTx(message.getJson());
			} else if (fn.equals("checkLastTx")) {
				resultJson = checkLastTx(message.getJson());
			} else if (fn.equals("downloadICConfig")) {
				resultJson = downloadIcConfig(message.getJson());
			} else if (fn.equals("checkDeviceStaus")) {
				resultJson = checkDeviceStatus(message.getJson());
			} else if (fn.equals("downloadPara")) {
				resultJson = downloadPara(message.getJson());
			} else if (fn.equals("onlineProcess")) {
				resultJson = onlineProcess(message.getJson());
			} else if (fn.equals("emvProcess")) {
				resultJson = emvProcess(message.getJson());
			} else if (fn.equals("firmwareUpdate")) {
				resultJson = firmwareUpdate(message.getJson());
			} else if (fn.equals("signatureUpload")) {
				resultJson = signatureUpload(message.getJson());
			} else if (fn.equals("getLocationInfo")) {
				resultJson = getLocationInfo(message.getJson());
			} else if (fn.equals("EcSale")) {
				resultJson = procEcSale(message.getJson());
			} else if (fn.equals("offlineTransSend")) {
				resultJson = uploadOfflineTx(message.getJson());
			} else if (fn.equals("dupTransSend")) {
				resultJson = uploadDupTx(message.getJson());
			} else if (fn.equals("procSettlement")) {
				resultJson = procSettlement(message.getJson());
			} else if (fn.equals("deviceLogoff")) {
				resultJson = deviceLogoff(message.getJson());
			} else if (fn.equals("getTransDetails")) {
				resultJson = getTransDetails(message.getJson());
			} else if (fn.equals("getTotalInfo")) {
				resultJson = getTotalInfo(message.getJson());
			} else if (fn.equals("getTransInfo")) {
				resultJson = getTransInfo(message.getJson());
			} else if (fn.equals("appUpdate")) {
				resultJson = appUpdate(message.getJson());
			}else if (fn.equals("commonTransaction")) {
				resultJson = commonTransaction(message.getJson());
			} else if (fn.equals("setExtraReq")) {
				resultJson = setExtraReq(message.getJson());
			} else {
				//throw invalid FN
				throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_FUNC, 
						fn, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_JSON_FUNC));
			}

			// A normal return counts as success even when the terminal put a non-success status
			// word into the JSON, so callers must still check retCode in the result.
			Log.d(TAG, "process " + fn + " success:" + resultJson.toString());
			appHandler.depatchEvent(MPosMessage.MSG_FUNCTION_RESULT_SUCCESS, new MPosMessage(resultJson));
			return true;
		} catch (MPosException mposErr) {
			// The exception's own JSON, with code, FN and description, becomes the failure event
			// payload.
			Log.d(TAG, "process " + fn + " failed:" + mposErr.getMyEexception().toString());
			appHandler.depatchEvent(MPosMessage.MSG_FUNCTION_RESULT_FAIL, new MPosMessage(mposErr.getMyEexception()));
			return false;
		}
	}

	/**
	 * Opens the link on the comm manager singleton for this context; commWithPos and closeWithPos
	 * work through that same singleton.
	 */
	public boolean connectWithPos(String bluetoothAddress) {
		return PaxBluetoothCommManager.getInstance(context).connect(bluetoothAddress);
	}

	public void closeWithPos() {
		PaxBluetoothCommManager.getInstance(context).close();
	}

	/**
	 * Sends a command to the device and waits for its answer.
	 * 
	 * @param data
	 *            : command to send
	 * @return MPosApdu: response data + status word
	 */
	private MPosApdu commWithPos(MPosApdu data) {
		// A null request is reported as a terminal communication error with no FN and no
		// description.
		if (data == null) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_TERMINAL_COMM, null, null);
		}

		byte[] response = null;
		// Defaults are 30 s for the reply, 2 s for the send acknowledgement and 60 s for the
		// instructions listed below; each one is replaced by the terminal config when it parses.
		int timeout = 30000, ack_timeout = 2000, manual_timeout = 60000;

		// Parsing runs in order and stops at the first failure. If timeout parses but the ack
		// value is not a number, timeout keeps the configured value while ack_timeout and
		// manual_timeout keep their defaults.
		try {
			timeout = Integer.parseInt(mposConfig.getTerminalConfig().getTimeout());
			ack_timeout = Integer.parseInt(mposConfig.getTerminalConfig()
					.getAckTimeout());
			manual_timeout = Integer.parseInt(mposConfig.getTerminalConfig()
					.getManualTimeout());
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		
		// these instructions use the longer manual timeout
		if (data.getIns() == 68
				|| data.getIns() == 70
				|| data.getIns() == 66
				|| data.getIns() == 81
				|| data.getIns() == 82
				|| data.getIns() == 84) {
			timeout = manual_timeout;
		}
		try {
			Log.i("TAG", "buletooth send("+ack_timeout+"): "+ data.formateRequestString());
			PaxBluetoothCommManager bcc = PaxBluetoothCommManager.getInstance(context);
			// The bytes from formateRequestBytes are sent with ack_timeout as the limit, and recv
			// then blocks up to the reply timeout chosen above.
			bcc.send(data.formateRequestBytes(), ack_timeout);

			// receive
			response = bcc.recv(timeout);
			Log.d("TAG", "buletooth recv("+timeout+"): "+Utils.bcd2Str(response));
			// An empty reply is treated like a transport failure, so callers never see an APDU
			// without a reply.
			if(response == null){
				throw new MPosException(MPosErrorCodeMapper.ERROR_TERMINAL_COMM, null, null);
			}
		} catch (PaxBluetoothCommManagerException e) {
			e.printStackTrace();
			// The comm manager's exception code -1 becomes ERROR_TERMINAL_CONN; any other code, or
			// any other exception, becomes ERROR_TERMINAL_COMM with the underlying message.
			if(e.exceptionCode == -1){
				throw new MPosException(MPosErrorCodeMapper.ERROR_TERMINAL_CONN, null, e.getMessage());
			}
			throw new MPosException(MPosErrorCodeMapper.ERROR_TERMINAL_COMM, null, e.getMessage());
		} catch (Exception e) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_TERMINAL_COMM, null, e.getMessage());
		}
		// The reply is stored on the request object itself, so callers read the status word and
		// data from the APDU they passed in.
		data.setRspData(response);
		return data;
	}

	// exchanges the device's cipher data with the payment gateway
	private byte[] commWithIPG(byte[] data) {
		// Builds one TLV package from the config's TPDU, head and app flag plus the terminal
		// identity and the cipher block, posts it, and decodes the reply.
		PackageModel model = new PackageModel();
		model.setTpdu(mposConfig.getTpdu());
		model.setHead(mposConfig.getHead());
		model.setAppFlag(mposConfig.getAppFlag());
		// The terminal flag is "01_MPOS_" + vendor + "_" + model + "_" + serial; vendor V, model M
		// and serial 123 give 01_MPOS_V_M_123. It reads the shared terminal field, which must
		// already hold a terminal read.
		String sn = "01_MPOS_";
		sn += terminal.getVendor() + "_";
		sn += terminal.getModel() + "_";
		sn += terminal.getSn();
		model.setTermFlag(sn);
		// The terminal's bytes travel as the string form from Utils.bcd2Str, and the server's
		// cipher answer is turned back into bytes with str2Bcd.
		model.setCipherReq(Utils.bcd2Str(data));
		if (null != extraReq) {
			model.setExtraTag(extraTag);
			model.setExtraReq(extraReq);
		}
		PackageModel resp = null;
		try {
			// Both encoding and decoding use the charset from the server config, not the terminal
			// charset used elsewhere in this class.
			byte[] tlv = PackProcessor.makeTlvPackage(model, 
					mposConfig.getIpgCofnig().getCharset());
			MPosIPGClient mic = MPosIPGClient.getInstance(context, mposConfig.getIpgCofnig());
			byte[] ret;
			// The client is closed in finally, so a failed post still releases it before the error
			// is mapped below.
			try {
				ret = mic.post(mposConfig.getIpgCofnig().getUrl(), tlv);
			} finally {
				mic.close();
			}
			resp = PackProcessor.decodePackage(ret, 
					mposConfig.getIpgCofnig().getCharset());

			Log.d(TAG, "ResCode = " + resp.getResCode());
			Log.d(TAG, "Description = " + resp.getResDescription());
			// Only result code "00000" yields bytes. Any other code leaves the try and reaches the
			// throw at the end of the method with the server's code and description attached.
			if (resp.getResCode().equals("00000")) {
				return Utils.str2Bcd(resp.getCipherRes());
			}

		}
		catch (MPosHttpException mke) {
			mke.printStackTrace();
			throw new MPosException(mke.getErrorCode(), null, mke.getMessage());
		} 
		catch(Exception e) {
			e.printStackTrace();
			throw new MPosException(MPosErrorCodeMapper.ERROR_POSP_DATA, null, 
					MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_DATA));
		}
		//throw exception, resp code !=00000
		throw new MPosException(MPosErrorCodeMapper.ERROR_POSP_RESPONSE, null, 
				MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_RESPONSE)
				+ "[" + resp.getResCode() + ":" +resp.getResDescription() + "]");
	}

	//////////////////////////////////////////////////////////////////////////
	//                                                                      //
	//                                    MPos Processor                    //
	//                                                                      //
	//////////////////////////////////////////////////////////////////////////
	private JSONObject startTrans(JSONObject args) throws MPosException{
		// Every field listed below must be present, because getString throws when a key is
		// missing. Any failure while reading or encoding the arguments surfaces as ERROR_JSON_ARGS
		// for transactionStart, with the exception text as the description.
		try {
			JSONObject json = args.getJSONObject("Args");
			String transType = json.getString("transType");
			String exTransType = json.getString("exTransType");
			String amount = json.getString("amount");
			String transName = json.getString("transName");
			String posSerial = json.getString("posSer");
			// Serials of one to five characters are left-padded to six, so "12" becomes "000012".
			// An empty serial becomes a null field, and seven or more characters pass through
			// unchanged.
			if(posSerial.length() > 0 && posSerial.length() < 6){
				//padding left with '0'
				posSerial = Utils.paddingLeft('0', 6L, posSerial);
			}
			String checkCode = json.getString("checkCode");
			String appTxSer = json.getString("appTxSer");
			// Only the exact string "y" enables either flag; "Y", "yes" or an empty value leave
			// them false.
			boolean combinationTrans = json.getString("combinationTrans").equals("y");
			boolean isCalculateTransCode = json.getString("isCalculateTransCode").equals("y");
			
			String appFlag = mposConfig.getAppFlag();
			
			// Numeric fields are sent as BCD through str2Bcd. transName and checkCode use the
			// configured charset, an empty checkCode becomes null, and appTxSer and appFlag use
			// the platform default charset.
			MPosApdu request = MPosApduCmd.getStartTransCmd(
					Utils.str2Bcd(transType), 
					Utils.str2Bcd(exTransType),
					Utils.str2Bcd(amount), 
					transName.getBytes(mposConfig.getCharset()),
					posSerial.equals("") ? null: Utils.str2Bcd(posSerial),
					!checkCode.equals("") ? checkCode.getBytes(mposConfig.getCharset()) : null, 
					appTxSer.getBytes(),
					appFlag.getBytes(),
					combinationTrans,
					isCalculateTransCode);

			// The reply is reduced to its status word and description; no response data is
			// returned to the caller.
			MPosApdu response = commWithPos(request);
			//SW_SUCCESS or error status word
			json = new MPosJson("transactionStart", 
					response.getStatus(), response.getStatusDesc()).getJson();
			return json;
		} catch (Exception e) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, 
					"transactionStart", e.toString());
		}
	}

	/**
	 * Ignores its argument and sends the end-transaction command. Many handlers below send the
	 * same command after a server failure so that the terminal leaves its pending flow.
	 */
	private JSONObject endTrans(JSONObject args) {
		JSONObject json = null;
		MPosApdu andt = MPosApduCmd.getEndTransCmd();
		MPosApdu resp = commWithPos(andt);
		//SW_SUCCESS or error status word
		json = new MPosJson("transactionEnd", resp.getStatus(), resp.getStatusDesc()).getJson();

		return json;
	}

	private JSONObject onlineRequest(JSONObject args) {
		JSONObject json = null;
		
		//refresh the UI
		try {
			// The UI must acknowledge this tip within ten seconds, or refreshUpperUI ends the
			// transaction and throws before any request goes to the terminal.
			refreshUpperUI("5", "正在与平台通讯,请稍候...", "onlineRequest");
		}
		catch (MPosException mpe) {
			throw mpe;
		}

		MPosApdu request = null;
		// privateField is required; an empty value sends no private data, otherwise its bytes in
		// the config charset go with the request.
		try {
			JSONObject js = args.getJSONObject("Args");
			String inputField = js.getString("privateField");
			Log.d(TAG, "get Args Object:" + js);
			if (null != inputField && inputField.length() != 0) {
				request = MPosApduCmd.getOnlineProcCmd(false, 
						inputField.getBytes(MPosConfig.getInstance(null).getCharset()));
			}
			else {
				request = MPosApduCmd.getOnlineProcCmd(false, null);
			}
		} catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, 
					"onlineRequest", je.toString());
		} catch (UnsupportedEncodingException ue) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, 
					"onlineRequest", ue.toString());
		}
			
		// The first argument to getOnlineProcCmd is false for this request step and true in
		// onlineResponse and in the second half of onlineProcess.
		MPosApdu resp = commWithPos(request);
		switch (resp.getStatus()) {
		// Only the success status carries data back: the terminal's bytes are returned as the
		// "pack" argument in bcd2Str form, while other statuses return the word and description
		// alone.
		case MPosErrorCodeMapper.SW_SUCC_PROC:	//Pack Message Success
			MPosJson pjs = new MPosJson("onlineRequest",
					resp.getStatus(),
					resp.getStatusDesc());
			pjs.addArgToArgs("pack", Utils.bcd2Str(resp.getRspData()));
			json = pjs.getJson();
			break;
		default:
			json = new MPosJson("onlineRequest",
					resp.getStatus(),
					resp.getStatusDesc()).getJson();
		break;
		}
		return json;
	}
	
	private JSONObject onlineResponse(JSONObject json) throws MPosException {
		JSONObject jout = null;
		String pack = null;
		try {
			JSONObject args = json.getJSONObject("Args");
			// "pack" is required and is turned into bytes with str2Bcd, which reverses the form
			// that onlineRequest returns.
			pack = args.getString("pack");
		}
		catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS,
					"onlineResponse", je.toString());
		}
		MPosApdu request = MPosApduCmd.getOnlineProcCmd(true, Utils.str2Bcd(pack));
		MPosApdu resp = commWithPos(request);
		// The TransResult is built before the status is checked, so whatever data the reply holds
		// is attached to the JSON on every status.
		TransResult result = new TransResult(resp.getRspData(), mposConfig.getCharset());
		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:	//Online Success
			MPosJson pjs = null;
			if (null == resp.getRspData()) {
				pjs = new MPosJson("onlineResponse",
						resp.getStatus(),
						resp.getStatusDesc(), result.toJson());
			}
			else {
				pjs = new MPosJson("onlineResponse",
						resp.getStatus(),
						resp.getStatusDesc(), result.toJson());
			}
			jout = pjs.getJson();
			break;
		default:
			jout = new MPosJson("onlineResponse",
					resp.getStatus(),
					resp.getStatusDesc(),result.toJson()).getJson();
		break;
		}
		return jout;
	}

	private JSONObject commonTransaction(JSONObject p) throws MPosException{
		JSONObject json = null;
		MPosApdu req = null;
		try {
			// A null or empty appendField sends the command with no extra field; otherwise the
			// stored text goes in the configured charset.
			if (TextUtils.isEmpty(appendField)) {
				req = MPosApduCmd.getCommonTransactionCmd(null);
			} else {
				req = MPosApduCmd.getCommonTransactionCmd(appendField.getBytes(mposConfig.getCharset()));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MPosApdu resp = commWithPos(req);

		// Only SW_CB_COMMON_TRANS_REQ leads to a server round trip. Any other first status ends
		// the terminal transaction and returns that status without data.
		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_CB_COMMON_TRANS_REQ:
			byte[] extra = null;
			try {
				extra = commWithIPG(resp.getRspData());
			} 
			catch (MPosException me) {
				Log.d(TAG, "支付网关通讯异常");
				commWithPos(MPosApduCmd.getEndTransCmd());
				throw me;
			}
			MPosApdu request = MPosApduCmd.getCommonTransactionRspCmd(extra);
			MPosApdu response = commWithPos(request);

			//SW_SUCCESS or error status word
			Log.i("TAG", "TransResult (最后收到的apdu.getRspData() ): "+Utils.bcd2Str(response.getRspData()));
			// Unlike other handlers, this result uses the three-argument TransResult constructor
			// on the final reply's data.
			TransResult transResult = new TransResult(response.getRspData(),mposConfig.getCharset(),1);
			Log.i("TAG", "TransResult (最后收到的result ): "+transResult.toJson().toString());
			json = new MPosJson("commonTransaction", response.getStatus(), 
					response.getStatusDesc(),transResult.toJson()).getJson();
			break;
		default:
			commWithPos(MPosApduCmd.getEndTransCmd());
			json = new MPosJson("commonTransaction", resp.getStatus(), 
					resp.getStatusDesc()).getJson();
			break;
		}
		return json;
	}
	
	/**
	 * 处理电子现金消费流程
	 * 
	 * @return JSONObject
	 */
	private JSONObject procEcSale(JSONObject p) {
		JSONObject json = null;
		MPosApdu req = MPosApduCmd.getEcSaleCmd();
		MPosApdu resp = commWithPos(req);
		// Each pass reads the latest status: success or any unlisted status returns, and each
		// callback status sends one callback command whose reply becomes the next status to check.
		while (true) {
			switch (resp.getStatus()) {
			case MPosErrorCodeMapper.SW_SUCC_PROC:
				json = new MPosJson("EcSale", resp.getStatus(), 
						resp.getStatusDesc()).getJson();
				return json;
			// PIN request: the UI is told to show refresh id 2, and once it answers the terminal
			// gets the callback PIN command.
			case MPosErrorCodeMapper.SW_CB_INPUTPIN:
				try {
					refreshUpperUI("2", "EcSale");
				} catch (MPosException mpe) {
					throw mpe;
				}
				resp = commWithPos(MPosApduCmd.getCallbackInputPinCmd());
				continue;
			// An online step shows refresh id 5. If the server exchange fails, extra stays null
			// and the finally block still sends the online callback, so the terminal's next status
			// decides the outcome instead of an exception.
			case MPosErrorCodeMapper.SW_CB_ONLINEPROC: {
				try {
					refreshUpperUI("5", "EcSale");
				} catch (MPosException mpe) {
					Log.d(TAG,"支付网关通讯异常+procEcSale");
					throw mpe;
				}
				byte[] extra = null;
				try {
					extra = commWithIPG(resp.getRspData());
				} 
				catch (MPosException me) {
				} 
				finally {	//过程中是否有异常信息都需要继续通讯
					resp = commWithPos(MPosApduCmd.getCallbackOnlineCmd(extra));
				}
				continue;
			}
			// Any other status, error or not, returns with the parsed result of that reply.
			default: {
				TransResult result = new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("EcSale", resp.getStatus(), 
						resp.getStatusDesc(), result.toJson()).getJson();
				return json;
			}
			}
		}
	}

	/**
	 * Checks the device state and runs the pending maintenance steps
	 * (key updates, logon, uploads, parameter downloads).
	 */
	private JSONObject checkDeviceStatus(JSONObject p) {
		JSONObject json = null;
		// Every step below runs through a handler that first reads the terminal and overwrites the
		// shared terminal field, so later flag checks see the state read by the most recent step.
		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);
		// Only a successful terminal read leads into the maintenance path; any other status is
		// returned with the reply's data as result.
		switch(resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			// When none of these conditions holds, the else branch at the end returns success with
			// the read data and no maintenance runs.
			if (!terminal.isReadyForTrans() ||
					terminal.isNeedNoticeIcTx() ||
					terminal.isNeedUpdateDeviceApp() ||
					terminal.isNeedUpdateEmvPuk() ||
					terminal.isNeedUpdateEmvPara() ||
					terminal.isNeedUpdateDevicePara() ||
					terminal.isNeedUploadOfflineTx() ||
					terminal.isNeedUploadDupTx()) {
				
				Log.d(TAG,"check device active status :"+Utils.bcd2Str(terminal.getStatus()));
				// A terminal that still needs activation gets ERROR_NEED_ACITVE with the read
				// data, and no maintenance step is attempted.
				if(terminal.isNeedActive()) {
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("checkDeviceStaus", 
							MPosErrorCodeMapper.ERROR_NEED_ACITVE,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_NEED_ACITVE),
							result.toJson()).getJson();
				}
				else {
					JSONObject control = null;
					// Each step's retCode is compared as a string against four lowercase hex
					// digits of the status short. A negative short formats as 16-bit two's
					// complement, so -1 would give "ffff".
					String successCode = String.format("%04x", Short.valueOf(MPosErrorCodeMapper.SW_SUCC_PROC));
					//step 1: check acq puk status
					Log.d(TAG,"check acq puk status :"+Utils.bcd2Str(terminal.getStatus()));
					// Each step follows the same pattern: show a tip (throwing if the UI does not
					// answer), call the handler with a freshly built request JSON, and on any
					// non-success retCode relabel the result as checkDeviceStaus and return it at
					// once, skipping later steps.
					if (terminal.isNeedUpdateAcqPuk()) {
						try {
							refreshUpperUI("5", "收单公钥更新中,请稍候", "checkDeviceStaus");
						}
						catch (MPosException mpe) {
							throw mpe;
						}
						control = acqPukUpdate(new MPosJson("acquirerPUKUpdate").getJson());
						try {
							// A result without retCode raises a JSONException, which is reported
							// as ERROR_SYSTEM_EXCEPTION.
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					Log.d(TAG,"check device key status:"+Utils.bcd2Str(terminal.getStatus()));
					//step 2: check device key status
					if (terminal.isNeedUpdateDeviceKey()) {
						try {
							refreshUpperUI("5", "设备公私钥更新中,请稍候", "checkDeviceStaus");
						}
						catch (MPosException mpe) {
							throw mpe;
						}
						control = deviceKeyUpdate(new MPosJson("deviceKeyUpdate").getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					Log.d(TAG,"check main key status:"+Utils.bcd2Str(terminal.getStatus()));
					//step 3: check mainkey status
					if (terminal.isNeedUpdateMainKey()) {
						try {
							refreshUpperUI("5", "终端主密钥更新中,请稍候", "checkDeviceStaus");
						}
						catch (MPosException mpe) {
							throw mpe;
						}
						control = mainKeyUpdate(new MPosJson("mainkeyUpdate").getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					Log.d(TAG,"check logon status:"+Utils.bcd2Str(terminal.getStatus()));
					//step 4: check logon status
					if (terminal.isNeedLogon()) {
						try {
							refreshUpperUI("5", "终端签到中,请稍候", "checkDeviceStaus");
						}
						catch (MPosException mpe) {
							Log.i("TAG", "终端签到中,请稍候");
							throw mpe;
						}
						control = deviceLogon(new MPosJson("deviceLogon").getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
						//重新读取终端信息
						control = readTermnialInfo(new MPosJson("readTerminalInfo").getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					Log.d(TAG,"check notice ic status+"+Utils.bcd2Str(terminal.getStatus()));
					//step 5: check notice ic trans
					if (terminal.isNeedNoticeIcTx()) {
						try {
							refreshUpperUI("5", "正在上送上笔芯片卡交易结果,请稍候", "checkDeviceStaus");
						}
						catch (MPosException mpe) {
							throw mpe;
						}
						control = noticeIcTx(new MPosJson("noticeICTx").getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					Log.d(TAG,"check app update status+"+Utils.bcd2Str(terminal.getStatus()));
					//step 6: check app update
					if (terminal.isNeedUpdateDeviceApp()) {
                        // This step does not update anything: it returns ERROR_NEED_UPDATEAPP and
                        // skips steps 7 to 11. firmwareUpdate accepts that code as permission to
                        // carry on.
                        json = new JSONObject();
						try {
							json.put("FN", "checkDeviceStaus");
							byte[] b = new byte[2];
							Utils.short2ByteArray(MPosErrorCodeMapper.ERROR_NEED_UPDATEAPP, b, 0);
							json.put("retCode", Utils.bcd2Str(b));
							json.put("desc", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_NEED_UPDATEAPP));
							return json;
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					Log.d(TAG,"check device para status:"+Utils.bcd2Str(terminal.getStatus()));
					//step 7: check device para status
					if (terminal.isNeedUpdateDevicePara()) {
						try {
							refreshUpperUI("5", "正在更新终端参数中,请稍候", "checkDeviceStaus");
						}
						catch (MPosException mpe) {
							throw mpe;
						}
						control = downloadPara(new MPosJson("downloadPara").getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					Log.d(TAG,"check emv puk status:"+Utils.bcd2Str(terminal.getStatus()));
					//step 8: check emv puk
					if (terminal.isNeedUpdateEmvPuk()) {
						try {
							refreshUpperUI("5", "PBOC公钥更新中,请稍候", "checkDeviceStaus");
						}
						catch (MPosException mpe) {
							throw mpe;
						}
						// IC public keys and IC parameters are fetched through downloadIcConfig
						// with type "puk" and "para"; that handler checks the same prerequisites
						// as downloadPara.
						MPosJson mj = new MPosJson("downloadICConfig");
						mj.addArgToArgs("type", "puk");
						control = downloadIcConfig(mj.getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					Log.d(TAG,"check emv para status+"+Utils.bcd2Str(terminal.getStatus()));
					//step 9: check emv para status
					if (terminal.isNeedUpdateEmvPara()) {
						try {
							refreshUpperUI("5", "PBOC参数更新中,请稍候", "checkDeviceStaus");
						}
						catch (MPosException mpe) {
							throw mpe;
						}
						MPosJson mj = new MPosJson("downloadICConfig");
						mj.addArgToArgs("type", "para");
						control = downloadIcConfig(mj.getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					//step 10: upload offline trans
					if (terminal.isNeedUploadOfflineTx()) {
						// Steps 10 and 11 show no UI tip; each uploads through its own handler and
						// stops the sequence on failure like the steps before.
						control = uploadOfflineTx(new MPosJson("offlineTransSend").getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					//step 11: upload duplicate trans
					if (terminal.isNeedUploadDupTx()) {
						control = uploadDupTx(new MPosJson("dupTransSend").getJson());
						try {
							if (!control.get("retCode").equals(successCode)) {
								control.put("FN", "checkDeviceStaus");
								return control;
							}
						}
						catch (JSONException je) {
							throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
									"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
						}
					}
					//检查完成,返回最后一步的结果
					if (control != null) {
						try {
							control.put("FN", "checkDeviceStaus");
							return control;
						}
						catch (JSONException e) {
							Log.d(TAG,"check status result is exception");
						}
					}
					throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
							"checkDeviceStaus", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
				}
			}
			else {
				// Nothing is pending, so success is returned with the read data.
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("checkDeviceStaus", MPosErrorCodeMapper.SW_SUCC_PROC, 
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.SW_SUCC_PROC),
						result.toJson()).getJson();
			}
			break;
			default:
				// A failed terminal read is returned with its own status and the reply's data.
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("checkDeviceStaus", 
						resp.getStatus(),
						resp.getStatusDesc(),
						result.toJson()).getJson();
		}
		return json;
	}

	private JSONObject deviceActive(JSONObject p) throws MPosException{
		JSONObject json = null;

		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			// With checkStatus on, a terminal that does not need activation is refused, and its
			// raw status is appended in brackets, as in "desc[status]".
			if (checkStatus && !terminal.isNeedActive()) {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("deviceActive", 
						MPosErrorCodeMapper.ERROR_NOTNEED_ACTIVE,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_NOTNEED_ACTIVE)+
						"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
						result.toJson()).getJson();
			}
			else {
				// Activation takes up to three terminal steps: the activation command, then device
				// authentication with the server's answer to the first block, then acquirer
				// authentication with the answer to the second block.
				req = MPosApduCmd.getDeviceActiveCmd();
				resp = commWithPos(req);
				//check the result status
				if(resp.getStatus() != -28672 && 
						resp.getStatus() != -24796) {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("deviceActive", 
							resp.getStatus(),
							resp.getStatusDesc(), result.toJson()).getJson();
				}
				else if (resp.getStatus() == -24796 &&
						resp.getRspData() != null) {
					byte[] extra = null;
					try {
						extra = commWithIPG(resp.getRspData());
					}
					catch (MPosException me) {
						// The terminal transaction is ended before the server error is rethrown,
						// here and at each later server exchange.
						commWithPos(MPosApduCmd.getEndTransCmd());
						throw me;
					}

					req = MPosApduCmd.getDeviceAuthCmd(extra);
					resp = commWithPos(req);
					if(resp.getStatus() != -28672 &&
							resp.getStatus() != -24795) {
						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("deviceActive", 
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else if (resp.getStatus() == -24795 && resp.getRspData() != null) {
						extra = null;
						try {
							extra = commWithIPG(resp.getRspData());
						}
						catch (MPosException me) {
							commWithPos(MPosApduCmd.getEndTransCmd());
							throw me;
						}
						req = MPosApduCmd.getAcqAuthCmd(extra);
						resp = commWithPos(req);
						// The end command follows acquirer authentication whatever its status, and
						// the returned result comes from the authentication reply, not from the
						// end command.
						commWithPos(MPosApduCmd.getEndTransCmd());

						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("deviceActive", 
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else {
						TransResult result= new TransResult(null, mposConfig.getCharset());
						json = new MPosJson("deviceActive", 
								MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
								MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
								result.toJson()).getJson();
					}
				}
				else {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("deviceActive", 
							MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
							result.toJson()).getJson();
				}
			}
			break;
		default:
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("deviceActive", 
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}

		return json;
	}

	/**
	 * Same three-step exchange as deviceActive, but it refuses when activation is still pending,
	 * so it can only run on an activated terminal.
	 */
	private JSONObject acqPukUpdate(JSONObject p) throws MPosException{
		JSONObject json = null;

		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			if (checkStatus && terminal.isNeedActive()) {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("acquirerPUKUpdate", 
						MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
						"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
						result.toJson()).getJson();
			}
			else {
				// The update command opens the exchange; a -24796 reply with data starts the
				// device and acquirer authentication rounds below.
				req = MPosApduCmd.getAcqPukUpdateCmd();
				resp = commWithPos(req);
				if (resp.getStatus() != -28672 &&
						resp.getStatus() != -24796) {
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("acquirerPUKUpdate",
							resp.getStatus(),
							resp.getStatusDesc(), result.toJson()).getJson();
				}
				else if (resp.getStatus() == -24796 &&
						resp.getRspData() != null) {
					byte[] extra = null;
					try {
						extra = commWithIPG(resp.getRspData());
					}
					catch (MPosException me) {
						commWithPos(MPosApduCmd.getEndTransCmd());
						throw me;
					}
					req = MPosApduCmd.getDeviceAuthCmd(extra);
					resp = commWithPos(req);
					if (resp.getStatus() != -28672 && 
							resp.getStatus() != -24795) {
						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("acquirerPUKUpdate",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else if (resp.getStatus() == -24795 &&
							resp.getRspData() != null) {
						extra = null;
						try {
							extra = commWithIPG(resp.getRspData());
						}
						catch (MPosException me) {
							commWithPos(MPosApduCmd.getEndTransCmd());
							throw me;
						}
						req = MPosApduCmd.getAcqAuthCmd(extra);
						resp = commWithPos(req);
						// As in deviceActive, the end command comes after the last authentication,
						// and the status returned is the authentication reply's.
						commWithPos(MPosApduCmd.getEndTransCmd());

						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("acquirerPUKUpdate",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else {
						TransResult result= new TransResult(null, mposConfig.getCharset());
						json = new MPosJson("acquirerPUKUpdate",
								MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
								MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
								result.toJson()).getJson();
					}
				}
				else {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("acquirerPUKUpdate",
							MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
							result.toJson()).getJson();
				}
			}
			break;
		default:
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("acquirerPUKUpdate",
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}

		return json;
	}

	/**
	 * Same three-step exchange again. With checkStatus on, it also refuses while the acquirer key
	 * update is pending, which enforces the order activation, acquirer key, device key.
	 */
	private JSONObject deviceKeyUpdate(JSONObject p) throws MPosException{
		JSONObject json = null;
		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			if (checkStatus && (terminal.isNeedActive() || terminal.isNeedUpdateAcqPuk())) {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("deviceKeyUpdate",
						MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
						"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
						result.toJson()).getJson();
			}
			else {
				// Any status other than -28672 and -24796 is returned directly with the reply's
				// data.
				req = MPosApduCmd.getDeviceKeyUpdateCmd();
				resp = commWithPos(req);

				if (resp.getStatus() != -28672 &&
						resp.getStatus() != -24796) {
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("deviceKeyUpdate",
							resp.getStatus(),
							resp.getStatusDesc(), result.toJson()).getJson();
				}
				else if (resp.getStatus() == -24796 &&
						resp.getRspData() != null) {
					byte[] extra = null;
					try {
						extra = commWithIPG(resp.getRspData());
					}
					catch (MPosException me) {
						commWithPos(MPosApduCmd.getEndTransCmd());
						throw me;
					}
					req = MPosApduCmd.getDeviceAuthCmd(extra);
					resp = commWithPos(req);
					if (resp.getStatus() != -28672 && 
							resp.getStatus() != -24795) {
						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("deviceKeyUpdate",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else if (resp.getStatus() == -24795 &&
							resp.getRspData() != null) {
						extra = null;
						try {
							extra = commWithIPG(resp.getRspData());
						}
						catch (MPosException me) {
							commWithPos(MPosApduCmd.getEndTransCmd());
							throw me;
						}
						req = MPosApduCmd.getAcqAuthCmd(extra);
						resp = commWithPos(req);
						commWithPos(MPosApduCmd.getEndTransCmd());

						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("deviceKeyUpdate",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else {
						TransResult result= new TransResult(null, mposConfig.getCharset());
						json = new MPosJson("deviceKeyUpdate",
								MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
								MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
								result.toJson()).getJson();
					}
				}
				else {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("deviceKeyUpdate",
							MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
							result.toJson()).getJson();
				}
			}
			break;
		default:
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("deviceKeyUpdate",
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}
		return json;
	}

	/**
	 * Same exchange as the key handlers above; its prerequisites add a pending device key update,
	 * so the main key comes after the device key.
	 */
	private JSONObject mainKeyUpdate(JSONObject p) throws MPosException{
		JSONObject json = null;
		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			if (checkStatus && (terminal.isNeedActive() || terminal.isNeedUpdateAcqPuk() ||
					terminal.isNeedUpdateDeviceKey())) {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("mainkeyUpdate",
						MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
						"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
						result.toJson()).getJson();
			}
			else {
				req = MPosApduCmd.getMainKeyUpdateCmd();
				resp = commWithPos(req);
				if (resp.getStatus() != -28672 &&
						resp.getStatus() != -24796) {
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("mainkeyUpdate",
							resp.getStatus(),
							resp.getStatusDesc(), result.toJson()).getJson();
				}
				else if (resp.getStatus() == -24796 &&
						resp.getRspData() != null) {
					byte[] extra = null;
					try {
						extra = commWithIPG(resp.getRspData());
					}
					catch (MPosException me) {
						commWithPos(MPosApduCmd.getEndTransCmd());
						throw me;
					}
					req = MPosApduCmd.getDeviceAuthCmd(extra);
					resp = commWithPos(req);
					if (resp.getStatus() != -28672 && 
							resp.getStatus() != -24795) {
						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("mainkeyUpdate",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else if (resp.getStatus() == -24795 &&
							resp.getRspData() != null) {
						extra = null;
						try {
							extra = commWithIPG(resp.getRspData());
						}
						catch (MPosException me) {
							commWithPos(MPosApduCmd.getEndTransCmd());
							throw me;
						}
						req = MPosApduCmd.getAcqAuthCmd(extra);
						resp = commWithPos(req);
						commWithPos(MPosApduCmd.getEndTransCmd());

						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("mainkeyUpdate",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else {
						TransResult result= new TransResult(null, mposConfig.getCharset());
						json = new MPosJson("mainkeyUpdate",
								MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
								MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
								result.toJson()).getJson();
					}
				}
				else {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("mainkeyUpdate",
							MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
							result.toJson()).getJson();
				}
			}
			break;
		default:
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("mainkeyUpdate",
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}
		return json;
	}

	/**
	 * Logon is a single server round trip keyed on status -24782. With checkStatus on, it refuses
	 * while activation or any key update is pending.
	 */
	private JSONObject deviceLogon(JSONObject p) throws MPosException{
		JSONObject json = null;
		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			if (checkStatus && (terminal.isNeedActive() || terminal.isNeedUpdateAcqPuk() ||
					terminal.isNeedUpdateDeviceKey() || terminal.isNeedUpdateMainKey())) {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("deviceLogon",
						MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
						"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
						result.toJson()).getJson();
			}
			else {
				req = MPosApduCmd.getLogonReqCmd();
				resp = commWithPos(req);
				// A -24782 reply with data is sent to the server, and the server's answer goes
				// back through the logon response command.
				if(resp.getStatus() != -28672 &&
						resp.getStatus() != -24782) {
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("deviceLogon",
							resp.getStatus(),
							resp.getStatusDesc(), result.toJson()).getJson();
				}
				else if (resp.getStatus() == -24782 &&
						resp.getRspData() != null) {
					byte[] extra = null;
					try {
						extra = commWithIPG(resp.getRspData());
					}
					catch (MPosException me) {
						commWithPos(MPosApduCmd.getEndTransCmd());
						throw me;
					}
					req = MPosApduCmd.getLogonRspCmd(extra);
					resp = commWithPos(req);
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					// The end command is sent only when the logon response returns -28672; any
					// other status is returned without one.
					if (resp.getStatus() != -28672) {
						json = new MPosJson("deviceLogon",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else {
						commWithPos(MPosApduCmd.getEndTransCmd());
						json = new MPosJson("deviceLogon",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
				}
				else {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("deviceLogon",
							MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
							result.toJson()).getJson();
				}
			}
			break;
		default:
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("deviceLogon",
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}

		return json;
	}

	/**
	 * Reports the last chip-card transaction through one server round trip keyed on status -24759.
	 */
	private JSONObject noticeIcTx(JSONObject p) throws MPosException{
		JSONObject json = null;
		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		if (resp != null && resp.getStatus() == -28672) {
			// With checkStatus on, a not-ready terminal is refused; when nothing needs reporting,
			// the read's own status is returned with an empty result and no request is made.
			if (checkStatus) {
				terminal = new TerminalInfo(resp.getRspData());
				if (!terminal.isReadyForTrans()) {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("noticeICTx", MPosErrorCodeMapper.ERROR_TERMINAL_STATUS, 
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
							"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
							result.toJson()).getJson();
				}
				else {
					if (!terminal.isNeedNoticeIcTx()) {
						TransResult result= new TransResult(null, mposConfig.getCharset());
						json = new MPosJson("noticeICTx", resp.getStatus(), resp.getStatusDesc(),
								result.toJson()).getJson();	
					}
					else {
						req = MPosApduCmd.getNoticeIcReqCmd();
						resp = commWithPos(req);
						// Any status other than -28672 and -24759 is returned with the reply's
						// data; -24759 with data goes to the server.
						if (resp != null && resp.getStatus() != -28672 &&
								resp.getStatus() != -24759) {
							TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
							json = new MPosJson("noticeICTx", resp.getStatus(), resp.getStatusDesc(),
									result.toJson()).getJson();
						}
						else if (resp != null && resp.getStatus() == -24759 &&
								resp.getRspData() != null) {
							byte[] extra = null;
							try {
								extra = commWithIPG(resp.getRspData());
							}
							catch (MPosException me) {
								commWithPos(MPosApduCmd.getEndTransCmd());
								throw me;
							}
							req = MPosApduCmd.getNoticeIcRspCmd(extra);
							// The notice response's status and data form the result; no end
							// command follows in this handler.
							resp = commWithPos(req);

							//SW_SUCCESS or error status word
							TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
							json = new MPosJson("noticeICTx", resp.getStatus(), resp.getStatusDesc(),
									result.toJson()).getJson();
						}
						else {
							TransResult result= new TransResult(null, mposConfig.getCharset());
							json = new MPosJson("noticeICTx", MPosErrorCodeMapper.ERROR_TERMINAL_DATA, 
									MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
									result.toJson()).getJson();
						}
					}
				}
			}
			else {
				// With checkStatus off, the request is sent without looking at any terminal flag.
				req = MPosApduCmd.getNoticeIcReqCmd();
				resp = commWithPos(req);
				if (resp != null && resp.getStatus() != -28672 &&
						resp.getStatus() != -24759) {
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("noticeICTx", resp.getStatus(), resp.getStatusDesc(),
							result.toJson()).getJson();
				}
				else if (resp != null && resp.getStatus() == -24759 &&
						resp.getRspData() != null) {
					byte[] extra = null;
					try {
						extra = commWithIPG(resp.getRspData());
					}
					catch (MPosException me) {
						commWithPos(MPosApduCmd.getEndTransCmd());
						throw me;
					}
					req = MPosApduCmd.getNoticeIcRspCmd(extra);
					resp = commWithPos(req);

					//SW_SUCCESS or error status word
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("noticeICTx", resp.getStatus(), resp.getStatusDesc(),
							result.toJson()).getJson();
				}
				else {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("noticeICTx", MPosErrorCodeMapper.ERROR_TERMINAL_DATA, 
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
							result.toJson()).getJson();
				}
			}	
		}
		else {
			// A failed terminal read is returned with its status and an empty result.
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("noticeICTx", resp.getStatus(), resp.getStatusDesc(),
					result.toJson()).getJson();
		}
		return json;
	}

	/**
	 * Readiness is checked here whether or not checkStatus is set; a terminal that is not ready is
	 * refused before the arguments are read.
	 */
	private JSONObject checkLastTx(JSONObject p) throws MPosException{
		JSONObject json = null;
		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		switch (resp.getStatus()){
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			if (!terminal.isReadyForTrans()) {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("checkLastTx", 
						MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
						"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
						result.toJson()).getJson();
			}
			else {
				String  type = null;
				byte    lastTxType = 0;
				try {
					JSONObject js = p.getJSONObject("Args");
					type = js.getString("type");
					// Only the three literal eight-digit strings are accepted, mapping to 0, 1 and
					// 2. Anything else throws ERROR_JSON_VALUE, which the JSONException catch
					// below does not intercept.
					if (type.equals("00000000")) {
						lastTxType = 0;
					}
					else if (type.equals("00000001")) {
						lastTxType = 1;
					}
					else if (type.equals("00000002")) {
						lastTxType = 2;
					}
					else {
						throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_VALUE, 
								"checkLastTx", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_JSON_VALUE));
					}
				} catch (JSONException jse) {
					throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, 
							"checkLastTx", jse.getMessage());
				}

				req = MPosApduCmd.getLastTxReqCmd(lastTxType);
				resp = commWithPos(req);
				// Any status other than -28672 and -24757 is returned with the reply's data.
				if(resp.getStatus() != -28672 &&
						resp.getStatus() != -24757){
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("checkLastTx", 
							resp.getStatus(),
							resp.getStatusDesc(), result.toJson()).getJson();
				}
				else if (resp != null && resp.getStatus() == -24757 &&
						resp.getRspData() != null) {
					byte[] extra = null;
					try {
						extra = commWithIPG(resp.getRspData());
					} catch (MPosException me) {
						commWithPos(MPosApduCmd.getEndTransCmd());
						throw me;
					}

					req = MPosApduCmd.getLastTxRspCmd(extra);
					resp = commWithPos(req);
					// The end command follows the response step whatever its status.
					commWithPos(MPosApduCmd.getEndTransCmd());

					//SW_SUCCESS or error status word
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					json = new MPosJson("checkLastTx", resp.getStatus(), resp.getStatusDesc(),
							result.toJson()).getJson();
				}
				else {
					// The description carries the status from the earlier terminal read, not from
					// this reply.
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("checkLastTx", 
							MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA)+
							"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
							result.toJson()).getJson();
				}
			}
			break;
		default:
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("checkLastTx", 
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}
		return json;
	}

	private JSONObject downloadIcConfig(JSONObject p) throws MPosException{
		JSONObject json = null;
		String type = null;
		MPosApdu req = null;
		MPosApdu resp = null;

		try {
			// The type is checked before any terminal traffic; only "puk" and "para" are accepted.
			type = p.getJSONObject("Args").getString("type");
			if (!type.equals("puk") && !type.equals("para")) {
				throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_VALUE, 
						"downloadICConfig", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_JSON_VALUE));
			}
		} catch (JSONException e) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, 
					"downloadICConfig", e.toString());
		}
		req = MPosApduCmd.getReadTerminalCmd();
		resp = commWithPos(req);

		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			// With checkStatus on, IC downloads wait until activation, all key updates and logon
			// are done.
			if (checkStatus && (terminal.isNeedActive() || terminal.isNeedUpdateAcqPuk() ||
					terminal.isNeedUpdateDeviceKey() || terminal.isNeedUpdateMainKey() ||
					terminal.isNeedLogon())) {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("downloadICConfig",
						MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
						"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
						result.toJson()).getJson();
			}
			else {
				if (type.equals("puk")) {
					req = MPosApduCmd.getEmvDownReqCmd(true);
					resp = commWithPos(req);

					if(resp.getStatus() != -28672 &&
							resp.getStatus() != -24780) {
						TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						json = new MPosJson("downloadICConfig",
								resp.getStatus(),
								resp.getStatusDesc(), result.toJson()).getJson();
					}
					else if (resp.getStatus() == -24780 &&
							resp.getRspData() != null) {
						// The download runs in rounds: each -24780 block goes to the server, and
						// the answer is sent back with getEmvDownRspCmd, whose reply may ask for
						// the next block.
						while (true) {
							byte[] extra = null;
							try {
								extra = commWithIPG(resp.getRspData());
							}
							catch (MPosException me) {
								commWithPos(MPosApduCmd.getEndTransCmd());
								throw me;
							}
							req = MPosApduCmd.getEmvDownRspCmd(true, extra);
							resp = commWithPos(req);

							// Statuses other than the two raw values return at once. The switch
							// then stops on SW_SUCC_PROC after an end command, repeats for
							// SW_CB_EMVDL_REQ while data is present, and returns any other status.
							if (resp.getStatus() != -28672 && 
									resp.getStatus() != -24780) {
								TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
								return new MPosJson("downloadICConfig",
										resp.getStatus(),
										resp.getStatusDesc(), result.toJson()).getJson();
							}
							switch (resp.getStatus()) {
							case MPosErrorCodeMapper.SW_SUCC_PROC: {
								commWithPos(MPosApduCmd.getEndTransCmd());
								TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
								return new MPosJson("downloadICConfig",
										resp.getStatus(),
										resp.getStatusDesc(), result.toJson()).getJson();
							}
							case MPosErrorCodeMapper.SW_CB_EMVDL_REQ:
								if (resp.getRspData() == null) {
									TransResult tr= new TransResult(null, mposConfig.getCharset());
									return new MPosJson("downloadICConfig",
											MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
											MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
											tr.toJson()).getJson();
								}
								// continue restarts the while loop, not the switch, so the newest
								// block from this reply is the one forwarded next.
								continue;
							default: {
								TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
								return new MPosJson("downloadICConfig",
										resp.getStatus(),
										resp.getStatusDesc(), result.toJson()).getJson();
							}
							}
						}
					}
					else {
						TransResult result= new TransResult(null, mposConfig.getCharset());
						json = new MPosJson("downloadICConfig",
								MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
								MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
								result.toJson()).getJson();
					}
				}
				else if (type.equals("para")) {
					req = MPosApduCmd.getEmvDownReqCmd(false);
					resp = commWithPos(req);

					// This result is built from the first reply and is rebuilt from each later
					// reply inside the loop.
					TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
					if(resp.getStatus() != -28672 &&
							resp.getStatus() != -24780) {
						json = new MPosJson("downloadICConfig",
								resp.getStatus(),
								MPosErrorCodeMapper.getErrDescByErrCode(resp.getStatus()), result.toJson()).getJson();
					}
					else if (resp.getStatus() == -24780 &&
							resp.getRspData() != null) {
						while (true) {
							byte[] extra = null;
							try {
								extra = commWithIPG(resp.getRspData());
							}
							catch (MPosException me) {
								commWithPos(MPosApduCmd.getEndTransCmd());
								throw me;
							}
							req = MPosApduCmd.getEmvDownRspCmd(false, extra);
							resp = commWithPos(req);
							result= new TransResult(resp.getRspData(), mposConfig.getCharset());
							if (resp.getStatus() != -28672 &&
									resp.getStatus() != -24780) {
								return new MPosJson("downloadICConfig",
										resp.getStatus(),
										resp.getStatusDesc(), result.toJson()).getJson();
							}

							// In this branch, success and the missing-data case store json and
							// leave the loop through the break after the switch; the method then
							// returns json at its end.
							switch (resp.getStatus()) {
							case MPosErrorCodeMapper.SW_SUCC_PROC:
								commWithPos(MPosApduCmd.getEndTransCmd());
								json = new MPosJson("downloadICConfig",
										resp.getStatus(),
										resp.getStatusDesc(), result.toJson()).getJson();
								break;
							case MPosErrorCodeMapper.SW_CB_EMVDL_REQ:
								if (resp.getRspData() == null) {
									json = new MPosJson("downloadICConfig",
											MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
											MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
											result.toJson()).getJson();
									break;
								}
								else {
									continue;
								}
							default:
								return new MPosJson("downloadICConfig",
										resp.getStatus(),
										resp.getStatusDesc(),result.toJson()).getJson();
							}
							break;
						}
					}
					else {
						json = new MPosJson("downloadICConfig",
								MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
								MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
								result.toJson()).getJson();
					}
				}
				else {
					//should not into here;
					throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, 
							"downloadICConfig", MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION));
				}
			}
			break;
		default:
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("downloadICConfig", 
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}
		return json;
	}

	/**
	 * Parameter download repeats server rounds while the terminal keeps answering
	 * SW_CB_TRANSDL_REQ with data. Its prerequisites match downloadIcConfig, but its refusal
	 * includes the read data as result.
	 */
	private JSONObject downloadPara(JSONObject p) throws MPosException{
		JSONObject json = null;

		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			terminal = new TerminalInfo(resp.getRspData());
			if (checkStatus && (terminal.isNeedActive() || terminal.isNeedUpdateDeviceKey() ||
					terminal.isNeedUpdateAcqPuk() || terminal.isNeedUpdateMainKey() ||
					terminal.isNeedLogon())) {
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("downloadPara", 
						MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
						"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
						result.toJson()).getJson();
			}
			else {
				req = MPosApduCmd.getParaDownReqCmd();
				resp = commWithPos(req);

				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				// The first reply must be -28672 or -24778; -24778 with data starts the rounds,
				// and a bare -28672 lands in ERROR_TERMINAL_DATA.
				if(resp.getStatus() != -28672 &&
						resp.getStatus() != -24778) {
					json = new MPosJson("downloadPara",
							resp.getStatus(),
							resp.getStatusDesc(), result.toJson()).getJson();
				}
				else if (resp.getStatus() == -24778 &&
						resp.getRspData() != null) {
					while (true) {
						byte[] extra = null;
						try {
							extra = commWithIPG(resp.getRspData());
						}
						catch (MPosException me) {
							commWithPos(MPosApduCmd.getEndTransCmd());
							throw me;
						}
						req = MPosApduCmd.getParaDownRspCmd(extra);
						resp = commWithPos(req);
						result= new TransResult(resp.getRspData(), mposConfig.getCharset());
						// Success sends the end command and breaks out of the loop; a missing
						// block records ERROR_TERMINAL_DATA; any other status returns at once.
						switch (resp.getStatus()) {
						case MPosErrorCodeMapper.SW_SUCC_PROC:
							commWithPos(MPosApduCmd.getEndTransCmd());
							json = new MPosJson("downloadPara",
									resp.getStatus(),
									resp.getStatusDesc(), result.toJson()).getJson();
							break;
						case MPosErrorCodeMapper.SW_CB_TRANSDL_REQ:
							if (resp.getRspData() == null) {
								json = new MPosJson("downloadPara",
										MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
										MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
										result.toJson()).getJson();
								break;
							}
							else {
								continue;
							}
						default:
							return new MPosJson("downloadPara",
									resp.getStatus(),
									resp.getStatusDesc(), result.toJson()).getJson();
						}
						break;
					}
				}
				else {
					json = new MPosJson("downloadPara",
							MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
							result.toJson()).getJson();
				}
			}
			break;
		default:
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("downloadPara",
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}

		return json;
	}

	/**
	 * Refreshes the shared terminal field; checkDeviceStatus calls this after logon so that later
	 * steps use current flags.
	 */
	private JSONObject readTermnialInfo(JSONObject p){
		JSONObject json = null;

		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		switch (resp.getStatus()) {
		case MPosErrorCodeMapper.SW_SUCC_PROC:
			// On success the reply is parsed once and serves both as the stored terminal info and
			// as the JSON result.
			terminal = new TerminalInfo(resp.getRspData());

			json = new MPosJson("readTerminalInfo", 
					resp.getStatus(),
					resp.getStatusDesc(), terminal.toJson()).getJson();
			break;
		default:
			json = new MPosJson("readTerminalInfo", 
					resp.getStatus(),
					resp.getStatusDesc()).getJson();
		}

		return json;
	}

	/**
	 * hasJson is true for readPlainCard. It sets the top flag bit and changes the FN used in
	 * results and errors.
	 */
	private JSONObject readCard(JSONObject p, boolean hasJson) {
		JSONObject json = null;
		String inputType = null, wkDerive = null, fallbackDown = null;
		String isInCard = null, isShowTips = null, howTimes = null;
		// the two low bits are always set
		byte typeFlag = 3;
		// howTime and needDerive are true only when howTimes and wkDerive are exactly "y".
		boolean howTime = true;
		boolean needDerive = true;

		String FN = null;
		if (hasJson) {
			FN = "readPlainCard";
		}
		else {
			FN = "readCard";
		}

		try {

			// All six arguments are required; a missing one throws ERROR_JSON_ARGS under the
			// chosen FN before any terminal command.
			JSONObject js = p.getJSONObject("Args");
			inputType = js.getString("inputType");
			wkDerive = js.getString("wkDerive");
			fallbackDown = js.getString("fallback");
			isInCard = js.getString("isInCard");
			isShowTips = js.getString("isShowTips");
			howTimes = js.getString("howTimes");
			if (howTimes.equals("y")) {
				howTime = true;
			}
			else {
				howTime = false;
			}
			// Upper-casing lets "sic" match like "SIC".
			inputType = inputType.toUpperCase(Locale.getDefault());
			Log.d(TAG, "inputType == " + inputType);
			Log.d(TAG, "fallback == " + fallbackDown);
			Log.d(TAG, "wkDerive == " + wkDerive);
			Log.d(TAG, "isInCard == " + isInCard);
			Log.d(TAG, "isShowTips == " + isShowTips);

			if (inputType.indexOf("S") >= 0) {
				typeFlag = 3;
			}
			if (inputType.indexOf("I") >= 0) {
				typeFlag |= 2;
			}
			if (inputType.indexOf("C") >= 0) {
				typeFlag |= 4;
			}
			if (inputType.indexOf("M") >= 0) {
				typeFlag |= 8;
			}

			if (fallbackDown.equals("y")) {
				Log.d(TAG, "need fall back");
				typeFlag |= 0x10;
			}

			if (isInCard.equals("y")) {
				Log.d(TAG, "need fall back");
				typeFlag |= 0x20;
			}

			if (isShowTips.equals("y")) {
				Log.d(TAG, "need fall back");
				typeFlag |= 0x40;
			}

			// 0x80 lands in the sign bit of the byte, so the stored value is negative; the bit
			// pattern sent is unchanged.
			if (hasJson) {
				typeFlag |= 0x80;
			}
			if (wkDerive.equals("y")) {
				Log.d(TAG,"WORK KEY NEED DERIVE");
				needDerive = true;
			}
			else {
				Log.d(TAG,"WORK KEY UN DERIVE");
				needDerive = false;
			}
		} catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, FN, je.toString());
		}

		MPosApdu req = MPosApduCmd.getReadCardCmd(typeFlag, needDerive, howTime);
		MPosApdu resp = commWithPos(req);

		// The loop ends only on success, which returns parsed card data, or on an unlisted status,
		// which returns the status alone. Each callback status sends one callback command and
		// checks its reply.
		while (true) {
			switch (resp.getStatus()) {
			case MPosErrorCodeMapper.SW_SUCC_PROC:
				CardData cardData = new CardData(resp.getRspData());
				json = new MPosJson(FN, resp.getStatus(), 
						resp.getStatusDesc(), cardData.toJson()).getJson();
				return json;
			// Refresh ids 1 to 4 tell the UI which step the terminal is waiting on: application
			// selection, PIN, online processing and ID input.
			case MPosErrorCodeMapper.SW_CB_SELECTAPP:
				try {
					refreshUpperUI("1", FN);
				}
				catch (MPosException mpe) {
					throw mpe;
				}
				req = MPosApduCmd.getCallbackSelectAppCmd();
				resp = commWithPos(req);
				continue;
			case MPosErrorCodeMapper.SW_CB_INPUTPIN:
				try {
					refreshUpperUI("2", FN);
				}
				catch (MPosException mpe) {
					throw mpe;
				}
				req = MPosApduCmd.getCallbackInputPinCmd();
				resp = commWithPos(req);
				continue;
			// Because the callback is sent in finally, the terminal gets the online callback (with
			// a null payload) even when the server call failed, and only then does that failure
			// propagate; if the callback send fails too, its communication error propagates
			// instead.
			case MPosErrorCodeMapper.SW_CB_ONLINEPROC: {
				try {
					refreshUpperUI("3", FN);
				}
				catch (MPosException mpe) {
					Log.d(TAG,"支付网关通讯异常+readcard");
					throw mpe;
				}
				byte[] extra = null;
				try {
					extra = commWithIPG(resp.getRspData());
				} 
				catch (MPosException me) {
					throw me;
				}
				finally {
					req = MPosApduCmd.getCallbackOnlineCmd(extra);
					resp = commWithPos(req);
				}
				continue;
			}
			case MPosErrorCodeMapper.SW_CB_INPUTID:
				try {
					refreshUpperUI("4", FN);
				}
				catch (MPosException mpe) {
					throw mpe;
				}
				req = MPosApduCmd.getCallbackInputIdCmd();
				resp = commWithPos(req);
				continue;
			// Error statuses return only the status word and description; no card data is parsed.
			default:
				json = new MPosJson(FN, 
						resp.getStatus(),
						resp.getStatusDesc()).getJson();
				return json;
			}
		}
	}

	private JSONObject emvProcess(JSONObject p) {
		JSONObject json = null;
		String FN = "emvProcess";
		MPosApdu req = null;
		MPosApdu resp = null;

		try {
			JSONObject js = p.getJSONObject("Args");
			// privateField is required; an empty string sends no private data, otherwise its bytes
			// go in the configured charset.
			String inputField = js.getString("privateField");
			if (inputField.length() == 0) {
				req = MPosApduCmd.getEmvProcCmd(null);
			}
			else {
				req = MPosApduCmd.getEmvProcCmd(inputField.getBytes(MPosConfig.getInstance(null).getCharset()));
			}
		} catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, FN, je.toString());
		} catch (UnsupportedEncodingException ue) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, FN, ue.toString());
		}

		resp = commWithPos(req);

		// Runs the same callback loop as readCard, but any final status, success included, returns
		// a TransResult parsed from the last reply.
		while (true) {
			switch (resp.getStatus()) {
			case MPosErrorCodeMapper.SW_CB_SELECTAPP:
				refreshUpperUI("1", FN);
				req = MPosApduCmd.getCallbackSelectAppCmd();
				resp = commWithPos(req);
				continue;
			case MPosErrorCodeMapper.SW_CB_INPUTPIN:
				try {
					refreshUpperUI("2", FN);
				}
				catch (MPosException mpe) {
					throw mpe;
				}
				req = MPosApduCmd.getCallbackInputPinCmd();
				resp = commWithPos(req);
				continue;
			case MPosErrorCodeMapper.SW_CB_ONLINEPROC: {
				try {
					refreshUpperUI("3", FN);
				}
				catch (MPosException mpe) {
					Log.d(TAG,"支付网关通讯异常"+FN);
					throw mpe;
				}
				byte[] extra = null;
				try {
					extra = commWithIPG(resp.getRspData());
					// The server answer is parsed here only for the log line; the raw bytes are
					// what the terminal receives.
					Log.i("MPosProcessor", "--->>"+new TransResult(extra, mposConfig.getCharset()).toJson().toString());
				} 
				catch (MPosException me) {
					Log.d(TAG,"支付网关通讯异常"+FN+"+SW_CB_ONLINEPROC");
					throw me;
				}
				finally {
					req = MPosApduCmd.getCallbackOnlineCmd(extra);
					resp = commWithPos(req);
				}
				continue;
			}
			case MPosErrorCodeMapper.SW_CB_INPUTID:
				try {
					refreshUpperUI("4", FN);
				}
				catch (MPosException mpe) {
					Log.d(TAG,"支付网关通讯异常"+FN+"SW_CB_INPUTID");
					throw mpe;
				}
				req = MPosApduCmd.getCallbackInputIdCmd();
				resp = commWithPos(req);
				continue;
			default:
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson(FN, resp.getStatus(), resp.getStatusDesc(), result.toJson()).getJson();
				return json;
			}
		}
	}

	private JSONObject inputPin(JSONObject p) {
		JSONObject json = null;

		boolean isOnline = false;
		MPosApdu req = null;
		MPosApdu resp = null;

		try {
			JSONObject js = p.getJSONObject("Args");
			// Only "y" selects the online mode; any other value, including an empty one, sends the
			// offline variant.
			String isOnlineEnc = js.getString("inputMode");
			if (isOnlineEnc.equals("y")) {
				isOnline = true;
			}
			else {
				isOnline = false;
			}

			req = MPosApduCmd.getInputPinCmd(isOnline);
			resp = commWithPos(req);

			json = new MPosJson("inputPIN", 
					resp.getStatus(),
					resp.getStatusDesc()).getJson();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, "inputPIN", e.toString());
		}

		return json;
	}

	/**
	 * Performs onlineRequest and onlineResponse in a single call: on the raw success status the
	 * terminal's block goes to the server and the answer is sent straight back, with no round trip
	 * through the caller.
	 */
	private JSONObject onlineProcess(JSONObject p) throws MPosException{
		JSONObject json = null;
		JSONObject js = null;
		MPosApdu req = null;
		MPosApdu resp = null;

		try {
			js = p.getJSONObject("Args");
			String inputField = js.getString("privateField");
			Log.d(TAG, "get Args Object:" + js);
			if ( null == inputField || inputField.length() == 0) {
				req = MPosApduCmd.getOnlineProcCmd(false, null);
			}
			else {
				req = MPosApduCmd.getOnlineProcCmd(false, 
						inputField.getBytes(MPosConfig.getInstance(null).getCharset()));
			}
		} catch (Exception jje) {
			Log.d(TAG, jje.toString());
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, 
					"onlineProcess", jje.toString());
		}

		resp = commWithPos(req);

		// A non-success first reply returns with an empty result and no server traffic.
		if (resp.getStatus() != -28672) {
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("onlineProcess",
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}
		else {
			byte[] extra = null;
			try {
				extra = commWithIPG(resp.getRspData());
				Log.i("MPosProcessor", "--->>"+new TransResult(extra, mposConfig.getCharset()).toJson().toString());
			} 
			catch (MPosException me) {
				// A server failure ends the terminal transaction before rethrowing; after a
				// successful response step no end command is sent.
				commWithPos(MPosApduCmd.getEndTransCmd());
				throw me;
			}
			req = MPosApduCmd.getOnlineProcCmd(true, extra);
			resp = commWithPos(req);

			TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
			json = new MPosJson("onlineProcess",
					resp.getStatus(),
					resp.getStatusDesc(), result.toJson()).getJson();
		}

		return json;
	}

	private JSONObject uploadOfflineTx(JSONObject p) throws MPosException{
		JSONObject json = null;

		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		// Offline upload: with checkStatus on, a not-ready terminal is refused, and when nothing
		// needs uploading the read status is returned; with checkStatus off, the upload request is
		// always sent.
		if (resp != null && resp.getStatus() == -28672) {
			if (checkStatus) {
				terminal = new TerminalInfo(resp.getRspData());
				if (!terminal.isReadyForTrans()) {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("offlineTransSend",
							MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
							"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
							result.toJson()).getJson();
					return json;
				}
				else {
					if (!terminal.isNeedUploadOfflineTx()) {
						TransResult result= new TransResult(null, mposConfig.getCharset());
						json = new MPosJson("offlineTransSend",
								resp.getStatus(),
								resp.getStatusDesc(),
								result.toJson()).getJson();
						return json;
					}
				}
			}
			req = MPosApduCmd.getUploadOfflineTxReqCmd();
			resp = commWithPos(req);
			// Any status other than -28672 and -24714 is returned with the reply's data; -24714
			// with data triggers the server round trip.
			if (resp != null && resp.getStatus() != -28672 &&
					resp.getStatus() != -24714) {
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("offlineTransSend", 
						resp.getStatus(), 
						resp.getStatusDesc(),
						result.toJson()).getJson();
			}
			else if (resp != null && resp.getStatus() == -24714
					&& resp.getRspData() != null) {
				byte[] extra = null;
				try {
					extra = commWithIPG(resp.getRspData());
				} catch (MPosException me) {
					commWithPos(MPosApduCmd.getEndTransCmd());
					throw me;
				}

				req = MPosApduCmd.getUploadOfflineTxRspCmd(extra);
				resp = commWithPos(req);
				// The end command follows the response step whatever its status, and the result
				// reflects the response reply.
				commWithPos(MPosApduCmd.getEndTransCmd());

				//SW_SUCCESS or error status word
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("offlineTransSend", 
						resp.getStatus(),
						resp.getStatusDesc(),
						result.toJson()).getJson();
			}
			else {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("offlineTransSend", 
						MPosErrorCodeMapper.ERROR_TERMINAL_DATA, 
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
						result.toJson()).getJson();
			}
		}
		else {
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("offlineTransSend", 
					resp.getStatus(), resp.getStatusDesc(), result.toJson()).getJson();
		}


		return json;
	}

	/**
	 * Duplicate-transaction upload follows exactly the offline-upload flow, keyed on status -24710
	 * and the dup-transaction commands.
	 */
	private JSONObject uploadDupTx(JSONObject p) throws MPosException{
		JSONObject json = null;

		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		if (resp != null && resp.getStatus() == -28672) {
			if (checkStatus) {
				terminal = new TerminalInfo(resp.getRspData());
				if (!terminal.isReadyForTrans()) {
					TransResult result= new TransResult(null, mposConfig.getCharset());
					json = new MPosJson("dupTransSend",
							MPosErrorCodeMapper.ERROR_TERMINAL_STATUS,
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_STATUS)+
							"[" + Utils.bcd2Str(terminal.getStatus()) + "]",
							result.toJson()).getJson();
					return json;
				}
				else {
					if (!terminal.isNeedUploadDupTx()) {
						TransResult result= new TransResult(null, mposConfig.getCharset());
						json = new MPosJson("dupTransSend",
								resp.getStatus(),
								resp.getStatusDesc(),
								result.toJson()).getJson();
						return json;
					}
				}
			}
			req = MPosApduCmd.getUploadDupTxReqCmd();
			resp = commWithPos(req);
			if (resp != null && resp.getStatus() != -28672 &&
					resp.getStatus() != -24710) {
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("dupTransSend", 
						resp.getStatus(), 
						resp.getStatusDesc(),
						result.toJson()).getJson();
			}
			else if (resp != null && resp.getStatus() == -24710
					&& resp.getRspData() != null) {
				byte[] extra = null;
				try {
					extra = commWithIPG(resp.getRspData());
				} catch (MPosException me) {
					commWithPos(MPosApduCmd.getEndTransCmd());
					throw me;
				}

				req = MPosApduCmd.getUploadDupTxRspCmd(extra);
				resp = commWithPos(req);
				commWithPos(MPosApduCmd.getEndTransCmd());

				//SW_SUCCESS or error status word
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("dupTransSend", 
						resp.getStatus(),
						resp.getStatusDesc(),
						result.toJson()).getJson();
			}
			else {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("dupTransSend", 
						MPosErrorCodeMapper.ERROR_TERMINAL_DATA, 
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
						result.toJson()).getJson();
			}	
		}
		else {
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("dupTransSend", 
					resp.getStatus(), resp.getStatusDesc(), result.toJson()).getJson();
		}
		return json;
	}

	/**
	 * Settlement checks no readiness flags: the terminal read only has to succeed before the
	 * request is sent.
	 */
	private JSONObject procSettlement(JSONObject p) throws MPosException {
		JSONObject json = null;

		MPosApdu req = MPosApduCmd.getReadTerminalCmd();
		MPosApdu resp = commWithPos(req);

		//SW_SUCCESS or error status word
		if (resp != null && resp.getStatus() == -28672) {
			req = MPosApduCmd.getSettlementReqCmd();
			resp = commWithPos(req);
			// A -24712 reply with data goes to the server; any other status except -28672 is
			// returned with its data.
			if (resp != null && resp.getStatus() != -28672 &&
					resp.getStatus() != -24712) {
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("procSettlement", 
						resp.getStatus(), resp.getStatusDesc(), result.toJson()).getJson();
			}
			else if (resp != null && resp.getStatus() == -24712 &&
					resp.getRspData() != null) {
				byte[] extra = null;
				try {
					extra = commWithIPG(resp.getRspData());
				}
				catch (MPosException me) {
					commWithPos(MPosApduCmd.getEndTransCmd());
					throw me;
				}

				req = MPosApduCmd.getSettlementRspCmd(extra);
				resp = commWithPos(req);
				// The end command is sent after the settlement response, whose status and data
				// form the result.
				commWithPos(MPosApduCmd.getEndTransCmd());

				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson("procSettlement", 
						resp.getStatus(), resp.getStatusDesc(), result.toJson()).getJson();
			}
			else {
				TransResult result= new TransResult(null, mposConfig.getCharset());
				json = new MPosJson("procSettlement", 
						MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA),
						result.toJson()).getJson();
			}
		}
		else {
			TransResult result= new TransResult(null, mposConfig.getCharset());
			json = new MPosJson("procSettlement", 
					resp.getStatus(), resp.getStatusDesc(), result.toJson()).getJson();
		}

		return json;
	}

	private JSONObject firmwareUpdate(JSONObject p) {
		JSONObject json = null;
		JSONObject control = null;
		MPosFile muf = null;

		MPosApdu req = null;
		MPosApdu resp = null;
		boolean needRequestDownloadUrl = false;
		String downloadUrl = null;

		String FN = "firmwareUpdate";
		//step 1: check device status
		control = checkDeviceStatus(p);
		// These codes are formatted in uppercase hex, so -1 would give "FFFF", and the comparison
		// below is case-sensitive.
		String errorCode = String.format("%04X", Short.valueOf(MPosErrorCodeMapper.ERROR_NEED_UPDATEAPP));
		String successCode = String.format("%04X", Short.valueOf(MPosErrorCodeMapper.SW_SUCC_PROC));
		try {
			String resultCode = control.getString("retCode");
			if (!resultCode.equals(errorCode) && !resultCode.equals(successCode)) {
				control.put("FN", FN);
				return control;
			}
		}
		catch (JSONException je) {
			return new MPosJson(FN, 
					MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION,
					MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION)).getJson();
		}
		
		//step 2: readinfo
		req = MPosApduCmd.getReadTerminalCmd();
		resp = commWithPos(req);
		// A fresh terminal read takes in whatever the maintenance steps changed before the update
		// flags are inspected.
		if (resp.getStatus() != -28672) {
			TransResult tresult = new TransResult(resp.getRspData(), mposConfig.getCharset());
			json = new MPosJson(FN,
					resp.getStatus(),
					resp.getStatusDesc(), tresult.toJson()).getJson();
			return json;
		}

		terminal = new TerminalInfo(resp.getRspData());
		// A terminal with no pending app update returns the read's success status and nothing is
		// downloaded.
		if (!terminal.isNeedUpdateDeviceApp()) {
			Log.d(TAG, "终端返回无需更新应用程序");
			json = new MPosJson(FN, 
					resp.getStatus(), resp.getStatusDesc()).getJson();
			return json;
		}
		Log.d(TAG, "进入更新应用程序流程-->");

		// The new app name, its version and the download MAC must all be present; they form the
		// ZIP name and the platform notifications.
		if (terminal.getNewAppName() == null || terminal.getNewAppVersion() == null ||
				terminal.getDownloadMac() == null) {
			Log.d(TAG, "新应用名称/新应用版本/下载的校验MAC为空");
			json = new MPosJson(FN, 
					MPosErrorCodeMapper.ERROR_TERMINAL_DATA, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA)).getJson();
			return json;
		}

		//step 3: check the ZIP file
		String path = context.getFilesDir().getPath() + "/app/";
		String zipFile = terminal.getNewAppName();
		muf = new MPosFile(path, zipFile);//ZIP文件
		// The terminal-supplied name must resolve inside the app directory; a name such as
		// "../x.zip" resolves outside it and is rejected with ERROR_APP_DOWNLOAD, with the file
		// name passed as a format argument to the description.
		if (!isInsideDir(path, muf.getFileFullPath())) {
			String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_APP_DOWNLOAD);
			return new MPosJson(FN,
					MPosErrorCodeMapper.ERROR_APP_DOWNLOAD,
					String.format(errorDesc, muf.getFileName())).getJson();
		}

		Log.d(TAG, "新应用名称:" +terminal.getNewAppName());
		Log.d(TAG, "新应用版本:" +terminal.getNewAppVersion());
		Log.d(TAG, "下载的校验MAC:" +terminal.getDownloadMac());
		// A bundled asset with the same name is copied to the target path first, so a packaged
		// image avoids the download below.
		FileUtils.copyFileFromAssert(context, "app/" + muf.getFileName(),
				muf.getFileFullPath());
		
		// The name without its extension must split into exactly two parts on "_": if
		// trimExtension leaves "APP_V2", the target becomes files/app/vendor/model/APP/V2/, while
		// "A_B_C" is rejected.
		String[] fileName = FileUtils.trimExtension(zipFile).split("_");
		if (fileName.length != 2) {
			Log.d(TAG, "文件名格式不正确,不包含_");
			String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_APP_DOWNLOAD);
			json = new MPosJson(FN,
					MPosErrorCodeMapper.ERROR_APP_DOWNLOAD,
					String.format(errorDesc, muf.getFileName())).getJson();
			return json;
		}
		//解压目录：厂商/型号/名称/版本/
		String TfileName = context.getFilesDir().getPath() 
				+ "/app/" + terminal.getVendor() + "/" + terminal.getModel()
				+ "/" + fileName[0] + "/" + fileName[1] + "/";
		// Vendor and model come from terminal data, so the unzip directory is checked against the
		// app directory as well.
		if (!isInsideDir(path, TfileName)) {
			String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_APP_DOWNLOAD);
			return new MPosJson(FN,
					MPosErrorCodeMapper.ERROR_APP_DOWNLOAD,
					String.format(errorDesc, muf.getFileName())).getJson();
		}
		Log.d(TAG,"待解压缩路径:"+TfileName);
		//step 4: prepare update file
		if (!FileUtils.isFileExist(muf.getFileFullPath())) {
			Log.d(TAG, "路径[" + path + "]不存在于文件[" + zipFile + "]");
			needRequestDownloadUrl = true;
		}
		else {
			Log.d(TAG, "文件" + zipFile + "存在于" + path + "中");
		}

		//get download link
		if (needRequestDownloadUrl) {
			downloadUrl = firmwareDownloadReq(terminal);
			Log.d(TAG, "获取到的更新软连接路径"+((downloadUrl == null) ? "[空]" : "["+downloadUrl+"]"));
			if (downloadUrl != null) {
				String fullUrl = mposConfig.getIdgConfig().getDomain() + downloadUrl;
				needRequestDownloadUrl = firmwareDownload(terminal, muf, fullUrl);
			}
			else {
				needRequestDownloadUrl = false;
			}

			// needRequestDownloadUrl now means "download succeeded"; it stays true only for a
			// platform download and later decides whether the update-success notice is sent.
			if (downloadUrl == null || !needRequestDownloadUrl) {
				String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_APP_DOWNLOAD);
				return new MPosJson(FN, 
						MPosErrorCodeMapper.ERROR_APP_DOWNLOAD, String.format(errorDesc, muf.getFileName())).getJson();
			}
			
			if (needRequestDownloadUrl) {
				String dummyR = muf.getFileFullPath();
				String ms = Utils.bcd2Str(FileUtils.calFileMd5Code(dummyR));
				Log.d(TAG, "SIZE OF DOWNLOAD FILE:"+FileUtils.getFileSize(dummyR));
				Log.d(TAG, "GET MD5[" + terminal.getNewAppMd5() +"]");
				Log.d(TAG, "CAL MD5[" + ms +"]");
				
				// The MD5 comparison is an exact, case-sensitive string match between the platform
				// value and the bcd2Str form of the computed digest; a mismatch deletes the file
				// and stops the update.
				if (!terminal.getNewAppMd5().equals(ms)) {
					Log.d(TAG,"ZIP包 MD5码不匹配,文件下载不完整,终止流程");
					//删除文件						
					FileUtils.delFile(dummyR);
					String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_APP_DOWNLOAD);
					return new MPosJson(FN, 
							MPosErrorCodeMapper.ERROR_APP_DOWNLOAD, String.format(errorDesc, muf.getFileName())).getJson();
				}
				else {
					Log.d(TAG,"ZIP包 MD5码匹配,文件下载完整");
					Log.d(TAG,"待更新文件来源于平台,需要发下载成功通知!");
					// The download notice's result is not checked; the update continues either
					// way.
					firmwareDownloadResult(terminal, downloadUrl);
				}
			}
		}//end if need download
		
		// A missing or empty ZIP stops here with ERROR_READFILE before the target directory is
		// touched.
		long zipFileSize = FileUtils.getFileSize(muf.getFileFullPath());
		if (zipFileSize <= 0) {
			String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_READFILE);
			json = new MPosJson(FN,
					MPosErrorCodeMapper.ERROR_READFILE,
					String.format(errorDesc, muf.getFileName())).getJson();
			return json;
		}
		
		//step 5: unzip file
		//清空该目录
		if (FileUtils.getFileListLength(TfileName) > 0) {
			Log.d(TAG, "清空["+TfileName+"]下的所有文件");
			FileUtils.delFiles(TfileName);
		}
		try {
			Log.d(TAG, "开始解压缩包");
			// An unzip failure throws ERROR_APP_DOWNLOAD instead of returning JSON, so it reaches
			// processMessage's failure path.
			ZipUtils.upZipFile(new File(muf.getFileFullPath()), TfileName);
		} catch (Exception e) {
			e.printStackTrace();
			String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_APP_DOWNLOAD);
			throw new MPosException(MPosErrorCodeMapper.ERROR_APP_DOWNLOAD, FN, errorDesc);
		}

		//open unzipped files
		FileUtils.listFiles(muf.getFilePath());
		FileUtils.listFiles(TfileName);
		Log.d(TAG, "获取["+TfileName+"]下的新版本程序");
		String[] flist = FileUtils.getFileList(TfileName);
		if (flist == null || flist.length <= 0) {
			String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_READFILE);
			json = new MPosJson(FN,
					MPosErrorCodeMapper.ERROR_READFILE,
					String.format(errorDesc, muf.getFileName())).getJson();
			return json;
		}

		MPosFile binFile = null;
		// The first entry in listing order that isBinFile accepts is sent; any other BIN files are
		// ignored.
		for (String f : flist) {
			MPosFile candidate = new MPosFile(TfileName, f);
			if (candidate.isBinFile()) {
				binFile = candidate;
				break;
			}
		}

		if (binFile == null) {
			Log.d(TAG,"路径["+TfileName+"]读取不到任何BIN文件");
			String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_READFILE);
			json = new MPosJson(FN,
					MPosErrorCodeMapper.ERROR_READFILE,
					String.format(errorDesc, muf.getFileName())).getJson();
			return json;
		}
		long fileSize = FileUtils.getFileSize(binFile.getFileFullPath());
		String filePath = binFile.getFileFullPath();

		//step 6: start to update device
		Log.d(TAG, "开始更新新版本程序");
		Log.d(TAG, "文件路径:" + binFile.getFileFullPath());
		Log.d(TAG, "待更新版本程序大小["+fileSize+"]");
		//prepare application data
		boolean readCache = false;
		byte[] buff = null;
		int sent=0;
		short needSend = 0;
		int startPos = 0;

		//start to send application
		req = MPosApduCmd.getAppUpdateCmd(fileSize, readCache, buff);
		resp = commWithPos(req);

		while (resp.getStatus() == -28672) {

			//unexpected response
			if (resp.getRspData() == null ||
					resp.getRspData().length != 6) {
				commWithPos(MPosApduCmd.getEndTransCmd());

				json = new MPosJson(FN,
						MPosErrorCodeMapper.ERROR_TERMINAL_DATA,
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_TERMINAL_DATA)).getJson();
				return json;
			}
			if (resp.getRspData().length == 6) {
				// Bytes 0 to 1 give the requested length and bytes 2 to 5 the file offset, so a
				// reply asking for 1024 bytes at 4096 yields needSend 1024 and startPos 4096.
				needSend = Utils.shortFromByteArray(resp.getRspData(), 0);
				startPos = Utils.intFromByteArray(resp.getRspData(), 2);
			}
			
			//send finish 
			if(startPos >= fileSize){
				//update success, notify the platform if the file came from it
				if (needRequestDownloadUrl) {
					Log.d(TAG, "待更新文件来源于平台,需要发更新成功通知!");
					firmwareUpdateResult(terminal, downloadUrl);
				}
				json = new MPosJson(FN, 
						resp.getStatus(),
						resp.getStatusDesc()).getJson();
				FileUtils.delFiles(muf.getFilePath());
				return json;
			}
			
			//show upper message
			try {
				// Progress uses integer kilobytes: startPos 5120 with a 204800-byte file shows
				// "[5K/200K]".
				refreshUpperUI("5", "终端固件更新中[" + (startPos / 1024) + "K" + "/" +
						fileSize / 1024 + "K" + "]\n请不要关闭终端", "checkDeviceStaus"); 
			}
			catch (MPosException mpe) {
				throw mpe;
			}

			//update processing
			buff = new byte[needSend];
			sent = FileUtils.readAppData(filePath, buff, startPos, needSend);
			// A read is accepted when it fills the request or reaches the end of the file. With a
			// 10000-byte file, startPos 9216 and needSend 1024, 784 bytes are read and sent with
			// the last-chunk flag, because 9216 + 784 reaches 10000; a short read before the end
			// stops the update with ERROR_READFILE.
			if (sent >= 0 && (startPos + sent >= fileSize || sent == needSend)) {
				byte[] RealBuffer = new byte[sent];
				System.arraycopy(buff, 0, RealBuffer, 0, sent);
				if (startPos + sent < fileSize) {
					req = MPosApduCmd.getAppUpdateCmd(fileSize, false, RealBuffer);
				}
				else {
					req = MPosApduCmd.getAppUpdateCmd(fileSize, true, RealBuffer);
				}
				resp = commWithPos(req);
			}
			else {
				commWithPos(MPosApduCmd.getEndTransCmd());
				String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_READFILE);
				json = new MPosJson(FN,
						MPosErrorCodeMapper.ERROR_READFILE,
						String.format(errorDesc, binFile.getFileName())).getJson();
				return json;
			}
		}

		// Leaving the loop means the terminal returned a non-success status; the transaction is
		// ended and that status returned.
		commWithPos(MPosApduCmd.getEndTransCmd());
		json = new MPosJson(FN, 
			resp.getStatus(),
			resp.getStatusDesc()).getJson();
		return json;
	}

	private JSONObject signatureUpload(JSONObject p) {
		JSONObject json = null;

		MPosApdu req = null;
		MPosApdu resp = null;
		//begin read
		String FN = "signatureUpload";
		try {
			JSONObject j = p.getJSONObject("Args");
			// jbgData is required and must be non-empty; it is turned into bytes with str2Bcd, and
			// any argument failure is reported as ERROR_JSON_ARGS before any terminal command.
			String inputField = j.getString("jbgData");
			Log.d(TAG, "get Args Object:" + j);

			if (inputField == null || inputField.length() == 0) {
				String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_JSON_VALUE);
				throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_VALUE, FN, errorDesc);
			}
			byte[] sigField = Utils.str2Bcd(inputField);
			req = MPosApduCmd.getSigUploadCmd(sigField);
		} catch (Exception jje) {
			Log.d(TAG,jje.toString());
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, FN, jje.toString());
		}

		try {
			refreshUpperUI("5", "正在上送电子签名数据,请稍候...", "signatureUpload");
		}
		catch (MPosException mpe) {
			throw mpe;
		}
		
		resp = commWithPos(req);

		// The terminal may ask for several server round trips through SW_CB_SIGUPLOAD_REQ. Success
		// returns the status alone, and any other status returns it with parsed data.
		while (true) {
			switch (resp.getStatus()) {
			case MPosErrorCodeMapper.SW_SUCC_PROC:
				json = new MPosJson(FN,
						resp.getStatus(),
						resp.getStatusDesc()).getJson();
				return json;
			case MPosErrorCodeMapper.SW_CB_SIGUPLOAD_REQ: {
				byte[] extra = null;
				try {
					// A server failure is swallowed; the finally block still answers the terminal,
					// with a null payload, and its next status decides the result.
					extra = commWithIPG(resp.getRspData());
				} 
				catch (MPosException me) {
				}
				finally {
					req = MPosApduCmd.getCallbackUploadSigCmd(extra);
					resp = commWithPos(req);
				}
				continue;
			}
			default:
				TransResult result= new TransResult(resp.getRspData(), mposConfig.getCharset());
				json = new MPosJson(FN,
						resp.getStatus(),
						resp.getStatusDesc(), result.toJson()).getJson();
				return json;
			}
		}
	}

	private JSONObject getLocationInfo(JSONObject p) {
		JSONObject json = null;
		JSONObject locationJson = new JSONObject();
		//locate 
		LocationData ld = new LocationData();
		try {
			LBSUtils lbs = new LBSUtils(context);
			// Waits up to 30 seconds for a location; a null result is replaced by an empty
			// LocationData so that the identifiers below can still be stored.
			ld = lbs.getLocation(30000L); 
			TelephonyManager tm = (TelephonyManager) 
					context.getSystemService(Context.TELEPHONY_SERVICE); 
			// Reading the subscriber and device IDs through TelephonyManager needs the phone-state
			// permission; a SecurityException raised without it is not caught here and propagates.
			String IMSI = tm.getSubscriberId(); 
			String IMEI = tm.getDeviceId();
			Log.i(TAG, "IMSI" + IMSI);
			Log.i(TAG, "IMEI" + IMEI);
			if (ld == null) {
				ld = new LocationData();
			}
			ld.setImsi(IMSI);
			ld.setImei(IMEI);
			if (ld != null) {
				Log.i(TAG, "纬度[" + ld.getLat() + "]");
				Log.i(TAG, "经度[" + ld.getLon() + "]");
				Log.i(TAG, "地址[" + ld.getAddress() + "]");
				Log.i(TAG, "城市代码[" + ld.getCityCode() + "]");
				Log.i(TAG, "IMSI[" + ld.getImsi() + "]");
				Log.i(TAG, "IMEI[" + ld.getImei() + "]");
			}
			locationJson.put("Lat", ld.getLat());
			locationJson.put("Lon", ld.getLon());
			locationJson.put("Addr", ld.getAddress());
			locationJson.put("CityCode", ld.getCityCode());
			locationJson.put("Imsi", ld.getImsi());
			locationJson.put("Imei", ld.getImei());
		} catch (JSONException je) {
			try {
				locationJson.put("Lat", ld.getLat());
				locationJson.put("Lon", ld.getLon());
				locationJson.put("Addr", ld.getAddress());
				locationJson.put("CityCode", ld.getCityCode());
				locationJson.put("Imsi", ld.getImsi());
				locationJson.put("Imei", ld.getImei());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			je.printStackTrace();
		}
		json = new MPosJson("getLocationInfo", 
				MPosErrorCodeMapper.SW_SUCC_PROC, "获取成功", locationJson).getJson();
		return json;
	}

	private JSONObject beep(JSONObject p) throws MPosException{
		JSONObject json = null;
		String sound = null;
		byte buzzerType = 0;

		try {
			JSONObject j = p.getJSONObject("Args");
			sound = j.getString("type");
			// Four sound names map to buzzer types 1 to 4; any other value throws
			// ERROR_JSON_VALUE, which the JSONException catch below does not intercept.
			if (sound.equals("ok")) {
				buzzerType = 1;
			}
			else if (sound.equals("fail")) {
				buzzerType = 2;
			}
			else if (sound.equals("prompt")) {
				buzzerType = 3;
			}
			else if (sound.equals("alarm")) {
				buzzerType = 4;
			}
			else {
				throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_VALUE, 
						"manageBuzzer", 
						MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_JSON_VALUE));
			}
		}
		catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, 
					"manageBuzzer", je.getMessage());
		}

		MPosApdu resp = commWithPos(MPosApduCmd.getBeepCmd(buzzerType));
		json = new MPosJson("manageBuzzer", 
				resp.getStatus(),
				resp.getStatusDesc()).getJson();
		return json;
	}

	private JSONObject led(JSONObject p) throws MPosException{
		JSONObject json = null;
		String turnOn = null;
		byte operation = 0;

		try {
			JSONObject j = p.getJSONObject("Args");
			turnOn = j.getString("turnOn");
			// Each letter ORs one LED bit: r=1, g=2, y=4, b=8. "rg" gives 3, a repeated letter
			// changes nothing, an empty string sends 0, and any other character throws
			// ERROR_JSON_VALUE.
			for (int i = 0; i < turnOn.length(); i++) {
				if (turnOn.charAt(i) == 'r' ) {
					operation |= 1;
				}
				else if (turnOn.charAt(i) == 'g') {
					operation |= 2;
				}
				else if (turnOn.charAt(i) == 'y') {
					operation |= 4;
				}
				else if (turnOn.charAt(i) == 'b') {
					operation |= 8;
				}
				else {
					throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_VALUE, 
							"manageLED", 
							MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_JSON_VALUE));
				}
			}

		}
		catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, 
					"manageLED", je.toString());
		}

		MPosApdu resp = commWithPos(MPosApduCmd.getLedCmd(operation));
		json = new MPosJson("manageLED", 
				resp.getStatus(),
				resp.getStatusDesc()).getJson();
		return json;
	}

	private boolean firmwareDownload(TerminalInfo ti, MPosFile muf, String downloadUrl) {
		Log.d(TAG, "开始获取更新ZIP压缩包流程");
		MPosIDGClient mic = null;
		boolean bRet = true;
		String ms = muf.getFileFullPath();
		InputStream is = null;
		try {
			mic = MPosIDGClient.getInstance(context, mposConfig.getIdgConfig());
			
            int readBytes = 0;
            is = mic.getFileIptStm(downloadUrl);
			byte[] buff = new byte[4096];
			
			while ((readBytes = is.read(buff, 0, buff.length)) > 0) {
				// A failed write deletes the partial file and marks the result false.
				if (!FileUtils.writeFileData(ms, buff, readBytes)) {
                    FileUtils.delFile(ms);
					bRet = false;
				}
			}
		}
		catch (Exception e) {
			// Any exception also deletes the partial file; both the stream and the client are
			// closed in finally either way.
			e.printStackTrace();
			Log.d(TAG, e.getLocalizedMessage());
			bRet = false;
            FileUtils.delFile(ms);
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mic != null) {
				mic.close();
				mic = null;
			}
		}
		return bRet;
	}

	private String firmwareDownloadReq(TerminalInfo ti) {
		Log.d(TAG, "开始获取更新程序软连接路径流程");
		
        String downloadUrl = null;
		// The query string identifies the terminal as 01_MPOS_vendor_model_serial and lists the
		// current and new app versions and names plus the download MAC; notifyType 1 asks for the
		// link.
		String nf = "notifyType=1&termNo=01_MPOS_%s&factoryNo=%s&termTypeNo=%s&version1=%s&name1=%s&mac=%s&version2=%s&name2=%s";
		String terminalId = "";
		terminalId += ti.getVendor() + "_";
		terminalId += ti.getModel() + "_";
		terminalId += ti.getSn();
		
		nf = String.format(nf, terminalId, ti.getVendor(), ti.getModel(), ti.getAppVersion(),
				ti.getAppName(), ti.getDownloadMac(), ti.getNewAppVersion(), ti.getNewAppName());
		
		MPosIDGClient mic = null;
		try {
			mic = MPosIDGClient.getInstance(context, mposConfig.getIdgConfig());
			// A null answer returns null. Otherwise the md5 entry is stored on the terminal info,
			// which firmwareUpdate checks after the download, and downloadUrl is returned.
			Map<String, String> ret = mic.doGetUpdLinkUrl(ti.getIdgUrl(), nf);
			if (ret == null) {
				return downloadUrl;
			}
			ti.setNewAppMd5(ret.get("md5"));
			downloadUrl = ret.get("downloadUrl");
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} 
		finally {
			if (mic != null) {
				mic.close();
				mic = null;
			}
		}

		return downloadUrl;
	}

	private boolean firmwareDownloadResult(TerminalInfo ti, String downloadUrl) { 
		Log.d(TAG, "开始通知后台,下载固件版本成功");
		boolean isNotified = false;
		// notifyType 2 reports a finished download, carrying the same terminal id plus the MAC,
		// the new version and name, and the download path.
		String nf = "notifyType=2&termNo=01_MPOS_%s&mac=%s&version2=%s&name2=%s&downPath=%s";
		String terminalId = "";
		terminalId += ti.getVendor() + "_";
		terminalId += ti.getModel() + "_";
		terminalId += ti.getSn();
		
		nf = String.format(nf, terminalId, ti.getDownloadMac(), ti.getNewAppVersion(),
				ti.getNewAppName(), downloadUrl);
		MPosIDGClient mic = null;
		try {
			mic = MPosIDGClient.getInstance(context, mposConfig.getIdgConfig());
			// Any failure makes the result false; firmwareUpdate does not check it.
			isNotified = mic.doNotifyIDG(ti.getIdgUrl(), nf);
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			isNotified = false;
		} 
		finally {
			if (mic != null) {
				mic.close();
				mic = null;
			}
		}
		Log.d(TAG, "是否通知到平台?" + isNotified);
		return isNotified;
	}

	private boolean firmwareUpdateResult(TerminalInfo ti, String downloadUrl) {
		Log.d(TAG, "开始通知后台,更新固件版本成功");
		boolean isNotified = false;
		// notifyType 3 reports a finished update. firmwareUpdate sends it only when the image came
		// from the platform, right before it deletes the local files.
		String nf = "notifyType=3&termNo=01_MPOS_%s&mac=%s&version2=%s&name2=%s&downPath=%s";
		String terminalId = "";
		terminalId += ti.getVendor() + "_";
		terminalId += ti.getModel() + "_";
		terminalId += ti.getSn();
		
		nf = String.format(nf, terminalId, ti.getDownloadMac(), ti.getNewAppVersion(),
				ti.getNewAppName(), downloadUrl);
		MPosIDGClient mic = null;
		try {
			mic = MPosIDGClient.getInstance(context, mposConfig.getIdgConfig());
			isNotified = mic.doNotifyIDG(ti.getIdgUrl(), nf);
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			isNotified = false;
		} 
		finally {
			if (mic != null) {
				mic.close();
				mic = null;
			}
		}
		Log.d(TAG, "是否通知到平台?" + isNotified);
		return isNotified;
	}
	
	/**
	 * Shows a refresh id with no tip text; throwFN is passed on unchanged.
	 */
	private void refreshUpperUI(String refreshId, String throwFN) {
		refreshUpperUI(refreshId, null, throwFN);
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The appended
	 * separator keeps "/data/app2" from counting as inside "/data/app", and the base directory
	 * itself is not inside; an IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String target) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String full = new File(target).getCanonicalPath();
			return full.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	// asks the UI to refresh and ends the transaction if it does not answer in time
	private void refreshUpperUI(String refreshId, String txtMsg, String throwFN) {
		// Only the presence of an answer matters; its content is not read. No answer within 10000
		// ms ends the terminal transaction and throws ERROR_JSON_CALLBACKABORT under the name
		// refreshWebUi.
		MPosJson uiJson = new MPosJson("refreshWebUi");
		uiJson.addArgToArgs("refreshId", refreshId);
		if (txtMsg != null && txtMsg.length() > 0) {
			uiJson.addArgToArgs("tips", txtMsg);
		}
		JSONObject result = uiCallback(uiJson.getJson(), 10000);
		if (result == null) {
			commWithPos(MPosApduCmd.getEndTransCmd());
			String errorDesc = MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_JSON_CALLBACKABORT);
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_CALLBACKABORT,
					"refreshWebUi", errorDesc);
		}
	}
	
	private JSONObject getTransDetails(JSONObject p) throws MPosException
	{
		String dir, startPos, recNo;
		JSONObject json = null;
		try {
			JSONObject j = p.getJSONObject("Args");
			dir = j.getString("direct");
			Log.d(TAG,"direct:"+dir);
			// Both counters are turned into four decimal digits and then BCD, so startPos 5
			// becomes "0005"; a value above 9999 yields more digits than that.
			startPos = String.format("%04d", j.getInt("startPos"));
			Log.d(TAG,"startPos:"+startPos);
			recNo = String.format("%04d", j.getInt("recNo"));
			Log.d(TAG,"rec No:"+recNo);
		}
		catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, "getTransDetails", je.toString());
		}

		// "direct" is sent as bytes in the platform default charset.
		MPosApdu req = MPosApduCmd.getTransDetailsCmd (dir.getBytes(), Utils.str2Bcd(startPos), Utils.str2Bcd(recNo));
		MPosApdu resp = commWithPos(req);
		
		if (resp != null && resp.getStatus() == -28672) {
			TransDetail td = new TransDetail(resp.getRspData());
			json = new MPosJson("getTransDetails", 
					resp.getStatus(), resp.getStatusDesc(), td.toJson()).getJson();
		}
		else {
			json = new MPosJson("getTransDetails", 
					resp.getStatus(), resp.getStatusDesc()).getJson();
		}
		return json;
	}
	
	private JSONObject getTransInfo(JSONObject p){
		JSONObject json = null;
		MPosApdu req = MPosApduCmd.getTotalInfoCmd();
		MPosApdu resp = commWithPos(req);
		
		if (resp != null && resp.getStatus() == -28672) {
			// The reply is parsed as TerminalInfo and replaces the shared terminal field, which
			// commWithIPG reads for its identity string.
			terminal = new TerminalInfo(resp.getRspData());
			json = new MPosJson("getTransInfo", 
					resp.getStatus(), resp.getStatusDesc(), terminal.toJson()).getJson();
		}
		else {
			json = new MPosJson("getTransInfo", 
					resp.getStatus(), resp.getStatusDesc()).getJson();
		}
		return json;
	}
	
	private JSONObject getTotalInfo(JSONObject p){
		JSONObject json = null;
		// Sends the same command as getTransInfo and parses the reply the same way; only the FN in
		// the result differs.
		MPosApdu req = MPosApduCmd.getTotalInfoCmd();
		MPosApdu resp = commWithPos(req);
		
		if (resp != null && resp.getStatus() == -28672) {
			terminal = new TerminalInfo(resp.getRspData());
			json = new MPosJson("getTotalInfo", 
					resp.getStatus(), resp.getStatusDesc(), terminal.toJson()).getJson();
		}
		else {
			json = new MPosJson("getTotalInfo", 
					resp.getStatus(), resp.getStatusDesc()).getJson();
		}
		return json;
	}
	
	private JSONObject deviceLogoff(JSONObject p){
		JSONObject json = null;
		// Logoff is built from the raw instruction constant, and only the status comes back.
		MPosApdu req = MPosApduCmd.getCmdByIns(MPosApduCmd.INS_LOGOFFREQ);
		MPosApdu resp = commWithPos(req);
		
		json = new MPosJson("deviceLogoff", resp.getStatus(), resp.getStatusDesc()).getJson();
		return json;
	}
	
	/**
	 * 
	 * @param callbackJson
	 * @param timeout
	 * @return the callback result, null if timeout
	 */
	private JSONObject uiCallback(JSONObject callbackJson, int timeout) {
		// An interrupt is only logged and treated like a timeout.
		try {
			Log.d(TAG,"begin callback :"+callbackJson.toString());
			callbackAndWait(new MPosMessage(callbackJson), timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.d(TAG, "callback timeout");
		}
		// The flag is set back even after a timeout, so isInCallback reports false once this
		// returns, whether or not an answer arrived.
		isCallbackReturn = true;

		if (callbackMessage == null) {
			Log.d(TAG, "callback error");
			return null;
		}
		Log.d(TAG, "callback result:" + callbackMessage.getJson().toString());
		return callbackMessage.getJson();
	}

	/**
	 * Holds the monitor while dispatching. Java monitors are reentrant, so a handler that answers
	 * synchronously on this thread sets the flag before the wait check and the method returns at
	 * once; other threads block in setCallbackResult until wait releases the monitor.
	 */
	public synchronized MPosMessage callbackAndWait(
			MPosMessage json, long waitTime) throws InterruptedException {

		MPosMessage result = null;

		isCallbackReturn = false;

		// callback MPos Event
		callbackMessage = null;
		appHandler.depatchEvent(MPosMessage.MSG_APPCALLBACK, json);

		// A waitTime of 0 waits in 30-second slices until an answer arrives; any other value waits
		// once for that long.
		if (waitTime == 0) {
			while (isCallbackReturn != true) {
				wait(30 * 1000);
			}
		}
		else if (isCallbackReturn != true) {
			wait(waitTime);
		}

		// A result is returned only if an answer arrived; a timeout returns null and leaves
		// callbackMessage null.
		if (isCallbackReturn) {
			result = callbackMessage;
		}

		return result;
	}

	/**
	 * notifyAll wakes the thread blocked in callbackAndWait, which then sees the flag and reads
	 * this message.
	 */
	public synchronized void setCallbackResult(MPosMessage result) {
		callbackMessage = result;
		isCallbackReturn = true;

		notifyAll();
	}

	public boolean isInCallback() {
		return !isCallbackReturn;
	}
	
	private JSONObject setExtraReq(JSONObject p) throws MPosException {
		JSONObject json;
		try {
			// Both keys are required; if extraReqTag is missing, extraReq has already been
			// replaced before the JSONException is thrown.
			JSONObject j = p.getJSONObject("Args");
			extraReq = j.getString("extraReq");
			extraTag = j.getString("extraReqTag");
			json = new MPosJson("setExtraReq", MPosErrorCodeMapper.SW_SUCC_PROC, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.SW_SUCC_PROC)).getJson();
			return json;

		} catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, "setExtraReq", je.toString());
		}
	}

	private JSONObject setMandatory(JSONObject p) throws MPosException{
		String fieldName, fieldValue;
		JSONObject json;
		// Each array entry supplies a p1 name and a p2 value. The map keeps first-insertion order,
		// so a repeated p1 keeps its first position but takes the last value, e.g. [a=1, b=2, a=3]
		// is sent as a=3, b=2.
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();

		try {
			JSONObject j = p.getJSONObject("Args");
			JSONArray ja = j.getJSONArray("field");
			for (int i = 0; i < ja.length(); i++) {
				fieldName = ja.getJSONObject(i).getString("p1");
				fieldValue = ja.getJSONObject(i).getString("p2");
				lhm.put(fieldName, fieldValue);
			}

		} catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, "setMandatoryField", je.toString());
		}
		MPosApdu resp = commWithPos(MPosApduCmd.getSetMainadtoryCmd(lhm));
		json = new MPosJson("setMandatoryField", resp.getStatus(), resp.getStatusDesc()).getJson();
		return json;
	}

	private JSONObject setAppend(JSONObject p) throws MPosException{
		JSONObject json = null;
		try {
			JSONObject j = p.getJSONObject("Args");
			// Only stored here; the value goes to the terminal with the next commonTransaction.
			appendField = j.getString("field");

			json = new MPosJson("setAppendField", MPosErrorCodeMapper.SW_SUCC_PROC, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.SW_SUCC_PROC)).getJson();
			return json;

		} catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS, "setAppendField", je.toString());
		}
	}

	private JSONObject appUpdate(JSONObject p) throws MPosException {
		JSONObject json;
		
		String fn = "appUpdate";
		// The version query URL is the IDG domain followed by a fixed path; only appName is taken
		// from the arguments.
		String url = mposConfig.getIdgConfig().getDomain() + "/idg/appVerQry.do";
		try {
			JSONObject js = p.getJSONObject("Args");
			String appName = js.getString("appName");
		
			String OS = appVerQuery(url, appName);
			Log.d(TAG, "appVer:" + OS);
			json = new MPosJson("appUpdate", 
					MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION,
					MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION)).getJson();
			return json;
		}
		catch (JSONException je) {
			throw new MPosException(MPosErrorCodeMapper.ERROR_JSON_ARGS,
					fn, je.toString());
		}
	}
	
	private String appVerQuery(String url, String appName) {
		Log.d(TAG,"开始查询APP版本流程");
		String appVer = null;
		MPosIDGClient mic = null;
		try {
			mic = MPosIDGClient.getInstance(context, mposConfig.getIdgConfig());
			// The IDG client is switched to the client returned by getIDGClient(false) before a
			// GET with "appName=" plus the name.
			mic.setHttpClient(mic.getIDGClient(false));
			Log.d(TAG,"URL" + url);
			String r = EntityUtils.toString(mic.doGet(url, "appName=" + appName).getEntity());
			Map<String, String> rrr = mic.splitParms(r);
			if (rrr == null) {
				return appVer;
			}
			// Only respCode "00" returns appVersion; any other code, a null parameter map or an
			// exception returns null after logging, with "[空]" marking a missing code or
			// description.
			if (rrr.get("respCode") != null && rrr.get("respCode").equals("00")) {
				appVer = rrr.get("appVersion");
				return appVer;
			}//end if
			String ret = "";
			if (rrr.get("respCode") == null) {
				ret += "[空]";
			}
			else {
				ret += "[" + rrr.get("respCode") + "]";
			}
			Log.d(TAG, "平台返回响应码" + ret);
			ret = "";
			
			if (rrr.get("respDes") == null) {
				ret += "[空]";
			}
			else {
				ret += "[" + rrr.get("respDes") + "]";
			}
			Log.d(TAG, "平台返回响应描述" + ret);			
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG,e.getMessage());
		}
		finally {
			// The client is closed in finally on every path, including the early returns above.
			if (mic != null) {
				mic.close();
				mic = null;
			}
		}	
		return appVer;
	}
}
