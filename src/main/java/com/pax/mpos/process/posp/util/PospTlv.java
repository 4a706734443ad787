/*
 * Holds one tag-length-value item and parses or builds its byte layout. decoderTLV walks a buffer
 * and for each item reads a one-, two- or three-byte tag chosen by bits of the first two bytes. It
 * then reads the short or 0x81–0x83 long-form length through getLength and collects items until
 * the buffer ends or the next item is malformed or truncated. The two-argument constructor derives
 * the length field from the data through getTLVLength, and getTLVFromList finds an item by its tag
 * bytes.
 */
package com.pax.mpos.process.posp.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PospTlv {
	/**
	 * The default constructor leaves a zeroed three-byte tag and null length and data.
	 */
	private byte[] mTag = new byte[3];
	private byte[] mLength = null;
	private byte[] mData = null;
	
	public PospTlv(){
		
	}
	
	public PospTlv(byte[] tag,byte[] data){
		this.mTag = tag;
		this.mLength = getTLVLength(data);
		this.mData = data;
	}
	
	public PospTlv(byte[] tag, byte[] length, byte[] data){
		this.mTag = tag;
		this.mLength = length;
		this.mData = data;
	}
	
	public void setmTag(byte[] mTag) {
		this.mTag = mTag;
	}
	public void setmLength(byte[] mLength) {
		this.mLength = mLength;
	}
	public void setmData(byte[] mData) {
		this.mData = mData;
	}
	
	public byte[] getmTag() {
		return mTag;
	}
	public byte[] getmLength() {
		return mLength;
	}
	public byte[] getmData() {
		return mData;
	}
	
	public static ArrayList<PospTlv> decoderTLV(byte[] request){
		ArrayList<PospTlv> listTlv = new ArrayList<PospTlv>();
		if(request == null || request.length == 0)
			return listTlv;
		
		for (;;) {
			byte[] tag;
			byte[] value;
			int length;
			// A multi-byte tag marker with no second byte cannot be read, so decoding stops.
			if (((request[0] & 0x1F) == 0x1F) && request.length < 2) {
				break;
			}
			if (((request[0] & 0x1F) == 0x1F) && ((request[1] & 0x80) == 0x80)) {
				tag = Arrays.copyOfRange(request, 0, 3);
			} else if (((request[0] & 0x1F) == 0x1F)
					&& ((request[1] & 0x80) == 0x00)) {
				tag = Arrays.copyOfRange(request, 0, 2);
			} else {
				tag = Arrays.copyOfRange(request, 0, 1);
			}
			// This check also guarantees that getLength can read the length byte at index
			// tag.length.
			if (request.length <= tag.length) {
				break;
			}
			int[] lengthInfo = getLength(request);
			int valueStart = tag.length + lengthInfo[0];
			// Stops without throwing when the length is unsupported or the value runs past the
			// buffer, keeping the items already decoded. Example: FF A2 14 02 AB CD yields tag
			// FFA214, length field {0x02} and value ABCD.
			if (lengthInfo[1] < 0 || valueStart > request.length
					|| lengthInfo[1] > request.length - valueStart) {
				break;
			}
			byte[] tlvLength = Arrays.copyOfRange(request, tag.length, tag.length + lengthInfo[0]);
			value = Arrays.copyOfRange(request, tag.length + lengthInfo[0], tag.length + lengthInfo[0] + lengthInfo[1]);
			listTlv.add(new PospTlv(tag, tlvLength, value));
			
			length = tag.length + tlvLength.length +value.length;
			if(request.length - length == 0){
				break;
			}else{
				// The remaining bytes become the new buffer, so every index above starts at zero
				// for the next item.
				request = Arrays.copyOfRange(request, length, request.length);
			}
		}
		return listTlv;
	}
	
	/**
	 * Returns {size of the length field in bytes, value length}. For a one-byte tag followed by 82
	 * 01 2C it gives {3, 300}. An unsupported first length byte, or too few following bytes, gives
	 * a value length of -1.
	 */
	public static int[] getLength(byte[] TLV){
		int[] len = new int[2];
		int i=1,j=0,length=0,pos;
		if (((TLV[0] & 0x1F) == 0x1F)
				&& ((TLV[1] & 0x80) == 0x80)) {
			i=3;
		} else if (((TLV[0] & 0x1F) == 0x1F)
				&& ((TLV[1] & 0x80) == 0x00)) {
			i=2;
		}
		i++;
		// first byte after the length byte
		pos = i;
		j=TLV[i-1] & 0xFF;
		if(j < 0x80){
			length =  TLV[i-1] & 0x7F;
			i=0;
		}else if(j == 0x81){
			length = 0;
			i=1;
		}else if(j == 0x82){
			length = 0;
			i=2;
		}else if(j == 0x83){
			length = 0;
			i=3;
		}else{
			length = -1;
			i=0;
		}
		if(pos + i > TLV.length){
			length = -1;
			i=0;
		}
		for(int k=0;k<i;k++){
			length = length<<8 | (TLV[pos + k] & 0xFF);
		}
		len[0] = i + 1;
		len[1] = length;
		return len;
	}
	
	/**
	 * Returns the last item whose tag equals tag, or null if none matches.
	 */
	public static PospTlv getTLVFromList(byte[] tag,ArrayList<PospTlv> list){
		PospTlv tlv = null;
		for(int i = 0; i < list.size(); i=i+1){
			if(Arrays.equals(tag, list.get(i).getmTag())){
				tlv = list.get(i);
			}
		}
		return tlv;
	}
	
	/**
	 * Uses the short form below 128, 0x81 plus one byte below 256, and otherwise 0x82 plus two
	 * bytes, e.g. 300 gives 82 01 2C.
	 */
	private byte[] getTLVLength(byte[] data){
		int length = data.length;
		if(length < 128){
			return new byte[]{(byte)length};
		}
		if(length < 256){
			return new byte[]{(byte)0x81,(byte)length};
		}else{
			return new byte[]{(byte)0x82,(byte)(0xFF & (length >> 8)),(byte)length};
		}
	}
}
