/*
 * Mutable holder for one exchange with the host, used in both directions. makeTlvPackage reads the
 * request fields tpdu, head, termFlag, appFlag, cipherReq, extraReq and extraTag. decodePackage
 * fills a new instance with the response, writing received values into tpdu, head and the flags as
 * well. resCode carries either the host's code or one of the F-codes declared below.
 */
package com.pax.mpos.process.posp.model;

public class PackageModel {
	public final static String RETCODE_FORMATEERROR = "F001";//接收数据格式错误
	public final static String RETCODE_PROTOERROR = "F002";
	public final static String RETCODE_NETERROR = "F003";
	public final static String RETCODE_UNKNOWERROR = "F004";
	/**
	 * decodePackage sets F005 for a null packet, F006 for a length prefix mismatch and F007 when
	 * the TLV list cannot be parsed.
	 */
	public final static String RETCODE_NULLERROR = "F005";
	public final static String RETCODE_LENGTHERROR = "F006";
	public final static String RETCODE_TLVERROR = "F007";
	public final static String RETCODE_GATEWAYTIMEOUT = "F008";
	private String tpdu;
	private String head;
	private String termFlag;
	private String appFlag;
	private String cipherReq;
	private String extraReq;
	private String extraTag;
	private String cipherRes;
	private String extraRes;
	private String resCode;
	private String resDescription;
	private int httpstatus;
	private String len;
	

	 /**
	  * Leaves every field null and httpstatus at 0; decodePackage starts from this state.
	  */
	 public PackageModel()
     {

     }
	/**
	 * extraTag is not set here. When extraReq is non-null, call setExtraTag before makeTlvPackage,
	 * since a null tag makes Integer.decode throw.
	 */
	public PackageModel(String tpdu, String head, String termFlag, String appFlag,
			String cipherReq, String extraReq) {
		this.tpdu = tpdu;
		this.head = head;
		this.termFlag = termFlag;
		this.appFlag = appFlag;
		this.cipherReq = cipherReq;
		this.extraReq = extraReq;
		
	}
	
	
	public String getAppFlag() {
		return appFlag;
	}

	public String getCipherReq() {
		return cipherReq;
	}

	public String getCipherRes() {
		return cipherRes;
	}


	public String getExtraReq() {
		return extraReq;
	}

	public String getExtraRes() {
		return extraRes;
	}
	
	public String getExtraTag() {
		return extraTag;
	}

	public String getHead() {
		return head;
	}

	public int getHttpstatus() {
		return httpstatus;
	}

	public String getLen()
    {
        return len;
    }

	public String getResCode() {
		return resCode;
	}

	public String getResDescription() {
		return resDescription;
	}

	public String getTermFlag() {
		return termFlag;
	}

	public String getTpdu() {
		return tpdu;
	}

	public void setAppFlag(String appFlag) {
		this.appFlag = appFlag;
	}

	public void setCipherReq(String cipherReq) {
		this.cipherReq = cipherReq;
	}

	public void setCipherRes(String cipherRes) {
		this.cipherRes = cipherRes;
	}

	public void setExtraReq(String extraReq) {
		this.extraReq = extraReq;
	}

	public void setExtraRes(String extraRes) {
		this.extraRes = extraRes;
	}

	/**
	 * The text must be in a form Integer.decode accepts, such as decimal or 0x-prefixed hex.
	 */
	public void setExtraTag(String extraTag){
		this.extraTag = extraTag;
	}
	
	public void setHead(String head) {
		this.head = head;
	}

	public void setHttpstatus(int httpstatus) {
		this.httpstatus = httpstatus;
	}

	public void setLen(String len)
    {
        this.len = len;

    }
	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public void setResDescription(String resDescription) {
		this.resDescription = resDescription;
	}



	public void setTermFlag(String termFlag) {
		this.termFlag = termFlag;
	}

	
	

	public void setTpdu(String tpdu) {
		this.tpdu = tpdu;
	}

}
