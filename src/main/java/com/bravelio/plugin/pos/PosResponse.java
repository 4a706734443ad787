/*
 * Holds one parsed POS device reply. PosParser.parse fills it through setters, and PosEventHandler
 * reads it to branch on message type, stage, command, read mode and status code. Fields are public
 * as well as reachable through accessors.
 */
package com.bravelio.plugin.pos;

/**
 * POS机响应数据
 *
 */
public class PosResponse {
	/**
	 * msgType is compared with MPosMessage constants; stage is read only for app callbacks, where
	 * 1 to 4 have their own prompts.
	 */
	public int msgType, stage;
	/**
	 * code "9000" marks success; extraCode, when not blank, replaces code and is paired with
	 * cardInfo in the callback; readMode is "I" or "S" after a card read.
	 */
	public String command, code, data, extraCode, cardInfo, readMode,
				   seqNo, track, pinBlock, amount, extra, hint,
				   tag, keySerial, keyInfo, extraData, sendValue, payload;

	public int getMsgType() {
		return msgType;
	}

	public String getCommand() {
		return command;
	}

	public int getStage() {
		return stage;
	}

	public String getReadMode() {
		return readMode;
	}

	public String getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public String getExtraCode() {
		return extraCode;
	}

	public String getCardInfo() {
		return cardInfo;
	}

	/**
	 * 提示语
	 */
	public String getHint() {
		// Fills the "#" placeholder in the general "tipcommon" prompt.
		return hint;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void setReadMode(String readMode) {this.readMode = readMode; }

	public void setCode(String code) {
		this.code = code;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setExtraCode(String extraCode) {
		this.extraCode = extraCode;
	}

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setPinBlock(String pinBlock) {
		this.pinBlock = pinBlock;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public void setKeySerial(String keySerial) {
		this.keySerial = keySerial;
	}

	public void setKeyInfo(String keyInfo) {
		this.keyInfo = keyInfo;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setSendValue(String sendValue) {
		this.sendValue = sendValue;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
