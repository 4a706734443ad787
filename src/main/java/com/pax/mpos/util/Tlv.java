package com.pax.mpos.util;

import android.util.Log;

import com.pax.comm.manager.util.MyLog;
import com.pax.mpos.data.MPosErrorCodeMapper;
import com.pax.mpos.exception.MPosException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * TLV with a fixed 3-byte tag. The length is one byte up to 127, otherwise 0x80|n followed by n
 * length bytes.
 */
public class Tlv
{
	private static final String TAG = "Tlv";

	/**
	 * serailize TLV
	 * 将单对象序列化TLV数据元素
	 * 
	 * @param item
	 *            TLV tag-len-value
	 * @return 序列化后的字节数据
	 * */
	public static byte[] serialize(TlvItem item)
	{
		// The buffer is sized to hold the encoded item.
		ByteBuffer buf = ByteBuffer.allocate(item.tag.length + genLen(item.value.length).length + item.value.length);
		((Buffer) buf).clear();
		buf.order(ByteOrder.BIG_ENDIAN);
		
		buf.put(item.tag);
		buf.put(genLen(item.value.length));
		buf.put(item.value);
		
		((Buffer) buf).flip();
		// After flip, limit equals the bytes written, so ret is exactly the encoded length.
		byte[] ret = new byte[buf.limit()];
		buf.get(ret);
		return ret;
		
	}
	
	/**
	 * serailize TLV
	 * 将列表对象序列化TLV数据元素
	 * 
	 * @param list TLV list
	 * @return 序列化后的字节数据
	 * */
	public static byte[] serialize(ArrayList<TlvItem> list)
	{
		// Items are written in list order, and all of them share one buffer sized to hold them.
		int size = 0;
		for (int i = 0; i < list.size(); i++)
		{
			TlvItem item = list.get(i);
			size += item.tag.length + genLen(item.value.length).length + item.value.length;
		}
		ByteBuffer buf = ByteBuffer.allocate(size);

		((Buffer) buf).clear();
		buf.order(ByteOrder.BIG_ENDIAN);
		
		for (int i = 0; i < list.size(); i++)
		{
			TlvItem item = list.get(i);
			buf.put(item.tag);
			buf.put(genLen(item.value.length));
			buf.put(item.value);
		}
		
		((Buffer) buf).flip();
		byte[] ret = new byte[buf.limit()];
		buf.get(ret);
		return ret;
	}
	
	/**
	 * TLV parser
	 * 将数组中TLV数据元素解析为HashMap, 请注意：本方法中不备判断是否有重复TAG的存在，如果拥有重复TAG, 则一律采用最后一个标签数据为准
	 * 
	 * @param data
	 *            The TLV in raw byte[] format.
	 * @return The HashMap of the passed TLV byte[] data.
	 * @throws MPosException 
	 */
	public static HashMap<Integer, TlvItem> parse(byte[] data) throws MPosException
	{
		HashMap<Integer, TlvItem> tlvItems = new HashMap<Integer, TlvItem>();
		int dataIndex = 0;

		while (dataIndex < data.length)
		{
			TlvItem item = new TlvItem();
			// Each element needs at least 3 tag bytes, so a shorter trailing fragment is an error.
			// Empty data gives an empty map.
			if (data.length - dataIndex < 3)
				throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null, "tlv process error");
			item.setTag(data, dataIndex);
			dataIndex += 3;
			
			int[] lenOfLen = readLen(data, dataIndex);
			dataIndex += lenOfLen[1];

			item.value = new byte[lenOfLen[0]];
			System.arraycopy(data, dataIndex, item.value, 0, lenOfLen[0]);
			dataIndex += lenOfLen[0];
			// The key packs the three tag bytes. For example, tag 00 9F 02 gives 0x009F02 = 40706.
			int key = ((0xff & item.tag[0]) << 16) + ((0xff & item.tag[1]) << 8)
					+ (0xff & item.tag[2]);
			tlvItems.put(key, item);
		}
		
		return tlvItems;
	}

	
	/**
	 * TLV parser
	 * 将数组中TLV数据元素解析为HashMap, 支持返回重复TAG的数组, 对于重复TAG的情况，则按照每个TAG相同序列输出，例如:[TAG_A, TAG_A2, TAG_B, TAG_B2]，返回key/value
	 * key = TAG_A, value = [TAG_A, TAG_A2]
	 * key = TAG_B, value = [TAG_B, TAG_B2]
	 * 
	 * @param data
	 *            The TLV in raw byte[] format.
	 * @return The HashMap of the passed TLV byte[] data.
	 * @throws MPosException 
	 */
	public static HashMap<Integer, Object> parseIncludeRepTag(byte[] data) throws MPosException
	{
		HashMap<Integer, Object> tlvItems = new HashMap<Integer, Object>();
		int dataIndex = 0;

		while (dataIndex < data.length)
		{
			TlvItem item = new TlvItem();
			if (data.length - dataIndex < 3)
				throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null, "tlv process error");
			item.setTag(data, dataIndex);
			dataIndex += 3;
			
			int[] lenOfLen = readLen(data, dataIndex);
			dataIndex += lenOfLen[1];

			item.value = new byte[lenOfLen[0]];
			System.arraycopy(data, dataIndex, item.value, 0, lenOfLen[0]);
			dataIndex += lenOfLen[0];
			int key = ((0xff & item.tag[0]) << 16) + ((0xff & item.tag[1]) << 8)
					+ (0xff & item.tag[2]);
			
			// The first occurrence is stored as a TlvItem. A repeat turns the entry into a List in
			// arrival order, so callers must check the type.
			Object findData = tlvItems.get(key);
			
			if (findData != null)
			{
				if (findData instanceof List<?>)
				{
					((List<TlvItem>)findData).add(item);
					tlvItems.put(key, findData);
				}
				else
				{
					List<TlvItem> newTlvList = new LinkedList<TlvItem>();
					newTlvList.add((TlvItem)findData);
					newTlvList.add(item);
					tlvItems.put(key, newTlvList);
				}
			}
			else
			{
				tlvItems.put(key, item);
			}
		}

		return tlvItems;
	}
	
	
	private static int[] readLen(byte[] data, int start) throws MPosException
	{
		if (start >= data.length)
			throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null, "tlv process error");
		if ((data[start] & 0x80) != 0)
		{
			// lenBytes counts the 0x8n byte itself, so at most two length bytes are accepted. For
			// example, 81 C8 means 200.
			int lenBytes = (data[start] & 0x7F) + 1;
			if (lenBytes > 3)
			{
				MyLog.w(TAG, "len of L " + lenBytes + " is tooooo long!");
				throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null, "tlv process error");
			}
			if (lenBytes > data.length - start)
				throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null, "tlv process error");
		}
		int[] result = parseLen(data, start);
		// Rejects a value length that would run past the end of data before the caller copies the
		// value.
		if (result[0] < 0 || result[0] > data.length - start - result[1])
			throw new MPosException(MPosErrorCodeMapper.ERROR_SYSTEM_EXCEPTION, null, "tlv process error");
		return result;
	}

	/**
	 * parser TLV length
	 * 将L值解析为整形值
	 * 
	 * @param data 存放L的字节数组
	 * @param start 要从字节数组的哪个下标开数开始解析
	 * @return 返回一个2为的数组，第0个位置为解析后的L值，第1个位置为L字节长度
	 * */
	public static int[] parseLen(byte[] data, int start)
	{
		int[] result = new int[2];

		if ((data[start] & 0x80) != 0)
		{
			int lenOfLen = data[start] & 0x7F;
			int len = 0;
			int i = start + 1;
			for (int j = 0; j < lenOfLen; j++)
			{
				len = len << 8;
				len += (data[i++] & 0xff);
			}

			result[0] = len;
			result[1] = lenOfLen + 1;
		} else
		{
			result[0] = data[start];
			result[1] = 1;
		}
		return result;
	}

	/**
	 *  get byte[] of length
	 *  将L数值转换得到字节数组
	 * 
	 * @param len 为要转换的L值
	 * @return 返回转换后的字节数组
	 * */
	public static byte[] genLen(int len)
	{
		// Lengths over 127 use the fewest bytes that hold the value. For example, 300 needs two,
		// so ret has 3 bytes starting with 0x82.
		byte[] ret;
		if (len > 127)
		{
			// get len of Length
			// 计算L字节的长度
			int lenOfLen = 0;
			int i = len;
			while (i != 0)
			{
				i = i >> 8;
				lenOfLen++;
			}
			ret = new byte[lenOfLen + 1];

			// get the first byte
			// 生成第一个L字节
			ret[0] = (byte) (0x80 + lenOfLen);
			byte[] temp = new byte[4];
			Utils.int2ByteArray(len, temp, 0);
			System.arraycopy(temp, 4 - lenOfLen, ret, 1, lenOfLen);

			Log.d(TAG, "--->> len = "+len);
			Log.d(TAG, "--->> ret = "+Arrays.toString(ret));
		} else
		{
			ret = new byte[1];
			ret[0] = (byte) len;
			Log.d(TAG, "--->>true len = "+len);
			Log.d(TAG, "--->>true ret = "+Arrays.toString(ret));
		}

		return ret;
	}

	/**
	 * TLV item
	 * tag, value
	 * */
	public static class TlvItem
	{
		public byte[] tag;
		public byte[] value;

		/**
		 * 设置TAG值
		 * @param tag的是整形值，例如TAG9C = 0x009C
		 * */
		public void setTag(int tag)
		{
			// Keeps only the low 24 bits, so 0x9F02 becomes 00 9F 02.
			this.tag = new byte[3];
			this.tag[0] = (byte) ((tag >>> 16) & 0xFF);
			this.tag[1] = (byte) ((tag >>> 8) & 0xFF);
			this.tag[2] = (byte) (tag & 0xFF);
		}

		/**
		 * 
		 * 从数据中获取指定下标获取TAG
		 * */
		public void setTag(byte[] src, int offSet)
		{
			// The caller must ensure three bytes exist from offSet.
			this.tag = new byte[3];
			this.tag[0] = src[offSet];
			this.tag[1] = src[offSet + 1];
			this.tag[2] = src[offSet + 2];
		}

		/**
		 * 设置一个字节的数据域
		 * */
		public void setValue(byte value)
		{
			this.value = new byte[1];
			this.value[0] = value;
		}
		
		/**
		 * 设置字节组的数据域
		 * */
		public void setValue(byte[] value)
		{
			// Copies the array, so later changes to the caller's array do not reach the item.
			this.value = new byte[value.length];
			System.arraycopy(value, 0, this.value, 0, value.length);
		}
	}
}
