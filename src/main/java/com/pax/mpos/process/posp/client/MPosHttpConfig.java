/*
 * Holds the HTTP client settings, each kept as a string that starts empty rather than null, with
 * no checks when set. Within MPosHttpClient only the content type, user agent and charset are
 * read. Numeric values such as timeouts, buffer size and SSL port stay text and must be parsed by
 * whoever applies them.
 */
package com.pax.mpos.process.posp.client;

public class MPosHttpConfig {
	private String domain = "";             //域名
	private String url = "";                //地址
	private String contentType = "";        //内容类型
	private String userAgent = "";          //UA
	private String charset = "";            //编码集
	private String timeout = "";            //接收超时
	private String connectTimeout = "";     //连接超时
	private String bufferSize = "";         //缓冲区大小
	
	/**
	 * Kept as text, while getHttpClient(HttpParams, int) takes the port as an int, so any use
	 * there needs a conversion first.
	 */
	private String sslPort = "";            //SSL port
	private String sslCrt = "";             //服务器CRT 或 P12
	private String sslCrtType = "";         //证书类型
	private String sslCrtAlias = "";		//证书别名

	public String getBufferSize() {
		return bufferSize;
	}

	/**
	 * Read by the form POST to encode its body.
	 */
	public String getCharset() {
		return charset;
	}
	
	public String getConnectTimeout() {
		return connectTimeout;
	}
	
	/**
	 * Sent as the Content-Type header of every POST.
	 */
	public String getContentType() {
		return contentType;
	}
	
	public String getDomain() {
		return domain;
	}

	public String getSslCrt() {
		return sslCrt;
	}
	
	public String getSslCrtAlias() {
		return sslCrtAlias;
	}

	public String getSslCrtType() {
		return sslCrtType;
	}

	public String getSslPort() {
		return sslPort;
	}
	
	public String getTimeout() {
		return timeout;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Sent as the User-Agent header on both GET and POST.
	 */
	public String getUserAgent() {
		return userAgent;
	}
	
	public void setBufferSize(String bufferSize) {
		this.bufferSize = bufferSize;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public void setConnectTimeout(String connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public void setSslCrt(String sslCrt) {
		this.sslCrt = sslCrt;
	}
	
	public void setSslCrtAlias(String sslCrtAlias) {
		this.sslCrtAlias = sslCrtAlias;
	}

	public void setSslCrtType(String sslCrtType) {
		this.sslCrtType = sslCrtType;
	}
	
	public void setSslPort(String sslPort) {
		this.sslPort = sslPort;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}	
	
}
