/*
 * Converts a Message from the terminal service into a PosResponse. Defaults are set first. The
 * command comes from the MPosJson function name and the code and text from the top-level retCode
 * and desc. Stage, hint, read mode, extra code and card data come from the function's argument
 * object when one is present.
 */
package com.bravelio.plugin.pos;

import android.os.Message;

import com.pax.mpos.data.MPosJson;
import com.pax.mpos.service.MPosMessage;

import org.json.JSONObject;

/**
 * 把终端服务发回的消息解析为 PosResponse。
 * msg.what 为消息类型（3 界面刷新回调，7 成功，8 失败），FN 为命令，retCode / desc 为结果码与描述，
 * Args 中 refreshId 为等待阶段，tips 为终端提示，inputType 为读卡方式，resCode / cardNo 为附加结果。
 */
public class PosParser {

	public static PosResponse parse(Message msg) {
		// These defaults are set before any check, so a message with no MPosMessage or no JSON
		// still returns with msgType filled and with empty command, code and readMode.
		PosResponse response = new PosResponse();
		response.setMsgType(msg.what);
		response.setCommand("");
		response.setCode("");
		response.setReadMode("");
		if (!(msg.obj instanceof MPosMessage) || ((MPosMessage) msg.obj).getJson() == null) {
			return response;
		}
		JSONObject json = ((MPosMessage) msg.obj).getJson();
		MPosJson mposJson = new MPosJson(json);
		String fn = mposJson.getFunctionName();
		response.setCommand(fn == null ? "" : fn);
		response.setCode(json.optString("retCode", ""));
		// desc defaults to null rather than "", so a missing description leaves data null.
		response.setData(json.optString("desc", null));
		JSONObject args = mposJson.getFunctionArgs();
		if (args != null) {
			try {
				// optString turns a numeric refreshId such as 3 into "3". A missing key gives "0",
				// and a non-numeric value falls through the catch to stage 0.
				response.setStage(Integer.parseInt(args.optString("refreshId", "0")));
			} catch (NumberFormatException e) {
				response.setStage(0);
			}
			response.setHint(args.optString("tips", ""));
			response.setReadMode(args.optString("inputType", ""));
			// resCode and cardNo default to null, whereas tips and inputType default to "".
			response.setExtraCode(args.optString("resCode", null));
			response.setCardInfo(args.optString("cardNo", null));
		}
		return response;
	}
}
