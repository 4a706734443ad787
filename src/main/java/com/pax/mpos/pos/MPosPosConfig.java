/*
 * Plain holder for POS terminal settings: receive timeout, charset, ACK wait timeout and
 * manual-entry timeout. Each value is kept as an unparsed string, defaults to null, and is set and
 * read without any checking.
 */
package com.pax.mpos.pos;

public class MPosPosConfig {
	private String timeout = null;     //接收超时
	private String charset = null;       //编码集
	private String ackTimeout = null;    //ACK等待超时
	private String manualTimeout = null; //手工输入超时
	public String getAckTimeout() {
		return ackTimeout;
	}
	public String getCharset() {
		return charset;
	}
	public String getManualTimeout(){
		return manualTimeout;
	}
	public String getTimeout() {
		return timeout;
	}
	public void setAckTimeout(String ackTimeout) {
		this.ackTimeout = ackTimeout;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public void setManualTimeout(String manualTimeout) {
		this.manualTimeout = manualTimeout;
	}
	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	
	
}
