package com.pax.mpos.process.posp.model;

/**
 * setResData keeps the caller's array itself, so later changes to that array show through.
 */
public class ReturnData {

	int result;
	int flag;
	byte[] resData;
	
	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}
	/**
	 * @return the resData
	 */
	public byte[] getResData() {
		return resData;
	}
	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * @param resData the resData to set
	 */
	public void setResData(byte[] resData) {
		this.resData = resData;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}

}
