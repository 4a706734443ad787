/*
 * Converts between PackageModel objects and the binary packets exchanged with the host, using the
 * caller's charset for every text field. makeTlvPackage lays out the request body in a fixed
 * order: BCD-packed TPDU and header, then TLV fields and a cipher block. It puts the body length
 * in front as two big-endian bytes. decodePackage checks that prefix, unpacks the TPDU and header,
 * and reads the TLV list into a new PackageModel. Decoding reports a null, wrongly sized or
 * unparseable packet as an F-code in resCode instead of throwing, while encoding returns null when
 * a stream write fails.
 */
package com.pax.mpos.process.posp.client;

import android.annotation.TargetApi;
import android.os.Build;

import com.pax.mpos.process.posp.model.PackageModel;
import com.pax.mpos.process.posp.util.Constants;
import com.pax.mpos.process.posp.util.ConverTool;
import com.pax.mpos.process.posp.util.PospTlv;
import com.pax.mpos.util.Tlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PackProcessor {
	/**
	 * resCode ends up as one of three things: an F-code from PackageModel (null input, length
	 * mismatch, TLV parse failure), the text under the HTTPRESCODE tag, or null if that tag is
	 * absent. Only the code "00000" makes the flag, cipher and extra fields get filled in.
	 */
	public static PackageModel decodePackage(byte[] respData, String charSet)
			throws UnsupportedEncodingException {
		PackageModel package_res = new PackageModel();
		byte[] data = null;

		if (respData == null) {
			package_res.setResCode(PackageModel.RETCODE_NULLERROR);
			package_res.setResDescription("\u54cd\u5e94\u5305\u8fd4\u56de\u7a7a");
			return package_res;
		}

		// the first two bytes carry the length of the rest of the packet
		int val = ConverTool.ByteToInt(Arrays.copyOfRange(respData, 0, 2));
		// Example: a 40-byte packet must start with a prefix worth 38. A packet that passes this
		// check but is shorter than 13 bytes makes the copies below throw, since copyOfRange
		// rejects a start index past the array end.
		if (val != respData.length - 2) {
			package_res.setResCode(PackageModel.RETCODE_LENGTHERROR);
			package_res.setResDescription("\u54cd\u5e94\u8fd4\u56de\u5305\u957f\u5ea6\u4e0d\u7b26");
			return package_res;
		}

		// Bytes 2 to 6 hold the TPDU as packed BCD, and these five bytes are asked to give 10
		// digits.
		data = Arrays.copyOfRange(respData, 2, 7);
		package_res.setTpdu(new String(ConverTool.BcdToAscii(data, 10, ConverTool.LEFTADJUST), charSet));
		
		// Bytes 7 to 12 hold the header, six bytes unpacked to 12 digits; everything from byte 13
		// onward is the TLV list.
		data = Arrays.copyOfRange(respData, 7, 13);
		package_res.setHead(new String(ConverTool.BcdToAscii(data, 12, ConverTool.LEFTADJUST), charSet));
		data = Arrays.copyOfRange(respData, 13, respData.length);
		ArrayList<PospTlv> tlvList = new ArrayList<PospTlv>();
		try {
			// Any exception from the TLV parser, not only a format error, ends decoding with the
			// TLV error code.
			tlvList = PospTlv.decoderTLV(data);
		} catch (Exception e) {
			e.printStackTrace();
			package_res.setResCode(PackageModel.RETCODE_TLVERROR);
			package_res.setResDescription("\u89e3\u6790TLV\u51fa\u9519");
			return package_res;
		}

		PospTlv httpresCode = PospTlv.getTLVFromList(
				Constants.HTTPRESCODE_TAG, tlvList);
		// A missing result code leaves resCode null, which also fails the "00000" test below, so
		// none of the optional fields are read.
		if (httpresCode == null) {
			package_res.setResCode(null);
		} else {
			data = httpresCode.getmData();
			package_res.setResCode(new String(data, charSet));
		}

		PospTlv httpresContent = PospTlv.getTLVFromList(
				Constants.HTTPRESCONTENT_TAG, tlvList);
		if (httpresContent == null) {
			package_res.setResDescription(null);
		} else {
			data = httpresContent.getmData();
			package_res.setResDescription(new String(data, charSet));
		}

		if ("00000".equals(package_res.getResCode())) {
			PospTlv termFlag = PospTlv.getTLVFromList(
					Constants.TERMFLAG_TAG, tlvList);
			if (termFlag == null) {
				package_res.setTermFlag(null);
			} else {
				data = termFlag.getmData();
				package_res.setTermFlag(new String(data, charSet));
			}

			PospTlv appFlag = PospTlv.getTLVFromList(
					Constants.APPFLAG_TAG, tlvList);
			if (appFlag == null) {
				package_res.setAppFlag(null);
			} else {
				data = appFlag.getmData();
				package_res.setAppFlag(new String(data, charSet));
			}

			PospTlv cipherReq = PospTlv.getTLVFromList(
					Constants.CIPHERREQ_TAG, tlvList);
			if (cipherReq == null) {
				package_res.setCipherRes(null);
			} else {
				// Unlike the other fields, the cipher reply keeps its own tag and length bytes.
				// The whole TLV is rebuilt and turned into hex text at two characters per byte, so
				// n bytes yield 2n characters.
				ByteArrayOutputStream Pos = new ByteArrayOutputStream();
				try {
					Pos.write(cipherReq.getmTag());
					Pos.write(cipherReq.getmLength());
					Pos.write(cipherReq.getmData());
				} catch (IOException e) {
					e.printStackTrace();
					package_res.setCipherRes(null);
				}
				package_res.setCipherRes(new String(ConverTool.BcdToAscii(Pos.toByteArray(), Pos.toByteArray().length*2, ConverTool.LEFTADJUST), charSet));
				try {
					Pos.close();
				} catch (IOException e) {
					e.printStackTrace();
					package_res.setCipherRes(null);
				}
			}

			PospTlv extraReq = PospTlv.getTLVFromList(
					Constants.EXTRAREQ_TAG, tlvList);
			if (extraReq == null) {
				package_res.setExtraRes(null);
			} else {
				data = extraReq.getmData();
				package_res.setExtraRes(new String(data, charSet));
			}

		}

		return package_res;
	}

	/**
	 * Concatenates the tag, length and value bytes of one TLV as PospTlv holds them; returns null
	 * if a write or close fails.
	 */
	private static byte[] getEncodeTLV(PospTlv tlv) {
		ByteArrayOutputStream pospTlv = new ByteArrayOutputStream();
		byte[] ret = null;
		try {
			pospTlv.write(tlv.getmTag());
			pospTlv.write(tlv.getmLength());
			pospTlv.write(tlv.getmData());
		} catch (IOException e) {
			e.printStackTrace();
			try {
				pospTlv.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return ret;
		}
		try {
			pospTlv.close();
		} catch (IOException e) {
			e.printStackTrace();
			return ret;
		}
		ret = pospTlv.toByteArray();
		return ret;
	}

	/**
	 * tpdu, head, termFlag, appFlag and cipherReq must be non-null, or a NullPointerException
	 * escapes. An IOException makes the method return null.
	 */
	public static byte[] makeTlvPackage(PackageModel package_req, String charSet) {
		ByteArrayOutputStream Pos = new ByteArrayOutputStream();
		byte[] packageReq = null;
		short len;
		try {
			byte[] tpdu = package_req.getTpdu().getBytes(charSet);
			Pos.write(ConverTool.AsciiToBcd(tpdu, tpdu.length, ConverTool.LEFTADJUST));// tpdu,5
			byte[] head = package_req.getHead().getBytes(charSet);
			Pos.write(ConverTool.AsciiToBcd(head, head.length, ConverTool.LEFTADJUST));//head6
			// termFlag
			Pos.write(getEncodeTLV(new PospTlv(Constants.TERMFLAG_TAG, package_req
					.getTermFlag().getBytes(charSet))));
			// appFlag
			Pos.write(getEncodeTLV(new PospTlv(Constants.APPFLAG_TAG, package_req
					.getAppFlag().getBytes(charSet))));
			// cipher
			Pos.write(ConverTool.AsciiToBcd(package_req.getCipherReq().getBytes(charSet), 
					package_req.getCipherReq().getBytes(charSet).length, ConverTool.LEFTADJUST));

			// extraReq
			if (package_req.getExtraReq() != null) {
				Tlv.TlvItem i1 = new Tlv.TlvItem();
				// Integer.decode accepts decimal, "0x"-prefixed hex and "#" hex. A null or
				// malformed extraTag throws out of the method, because only IOException is caught.
				int tag = Integer.decode(package_req.getExtraTag());
				i1.setTag(tag);
				i1.setValue(package_req.getExtraReq().getBytes(charSet));
				// The extra value is first serialized as its own TLV under the caller's tag, then
				// wrapped inside an EXTRAREQ_TAG TLV, giving a TLV nested in a TLV.
				byte[] extrabyte = Tlv.serialize(i1);
				Pos.write(getEncodeTLV(new PospTlv(Constants.EXTRAREQ_TAG,
						extrabyte)));
			}
			// The length covers only the body, not the two prefix bytes, which matches the check
			// in decodePackage. The cast keeps just the low 16 bits.
			len = (short) Pos.toByteArray().length;// len
			Pos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return packageReq;
		}

		ByteArrayOutputStream packReq = new ByteArrayOutputStream();
		try {
			// Example: a 300-byte body is sent as 0x01 0x2C followed by the 300 body bytes.
			packReq.write(shortDecimalToBYTE(len));
			packReq.write(Pos.toByteArray());
			packageReq = packReq.toByteArray();
			packReq.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return packageReq;
	}

	/**
	 * Writes the value big-endian, high byte first; the & 0xFF masks drop the sign-extension bits
	 * left by the shift.
	 */
	private static byte[] shortDecimalToBYTE(short i) {
		byte[] ret = new byte[2];
		ret[0] = (byte) (i >> 8 & 0xFF);
		ret[1] = (byte) (i & 0xFF);
		return ret;
	}

}
