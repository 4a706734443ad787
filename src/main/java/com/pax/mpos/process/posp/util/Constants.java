/*
 * Three-byte tags for the fields of a TLV message. Each tag starts with 0xFF followed by a byte
 * whose high bit is set, so PospTlv.decoderTLV reads each one as a three-byte tag and
 * getTLVFromList can match it by value.
 */
package com.pax.mpos.process.posp.util;

public class Constants {
	public static final byte[] TERMFLAG_TAG = { (byte) 0xFF, (byte) 0xA2, (byte) 0x14};
	
	public static final byte[] APPFLAG_TAG = { (byte) 0xFF, (byte) 0xA2, (byte) 0x15};
	
	public static final byte[] KEYENVELOPE_TAG = { (byte) 0xFF, (byte) 0xA2, (byte) 0x16};
	
	public static final byte[] CIPHERREQ_TAG = {(byte) 0xFF, (byte) 0xA2, (byte) 0x17};
	
	public static final byte[] EXTRAREQ_TAG = {(byte) 0xFF, (byte) 0xA2, (byte) 0x18};
	
	public static final byte[] HTTPRESCODE_TAG = { (byte) 0xFF, (byte) 0xA2, (byte) 0x19};
	
	public static final byte[] HTTPRESCONTENT_TAG = { (byte) 0xFF, (byte) 0xA2, (byte) 0x1A};
	
	public static final byte[] TEST_TAG = { (byte) 0xFF, (byte) 0xA3, (byte) 0x40};
	
}
