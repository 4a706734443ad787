/*
 * Sends HTTP requests to an update and notification platform through a client from MPosHttpClient,
 * built once in the constructor from the stored context and config. GET bodies are parsed by
 * splitParms as ampersand-separated key=value pairs. The update lookup and the notification accept
 * a body only when respCode is "00". Binary posts and file streams skip that parsing, and any
 * failure other than MPosHttpException is rethrown as a communication error.
 */
package com.pax.mpos.process.posp.client;

import android.content.Context;
import android.util.Log;

import com.pax.mpos.data.MPosErrorCodeMapper;
import com.pax.mpos.util.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class MPosIDGClient extends MPosHttpClient{
	private final static String PASSWORD_CAKEY = null;

	private static final String TAG = "MPosIDGClient";
	
	private static MPosIDGClient instance = null ;
	
	/**
	 * Context and config must be set before getIDGClient runs, because it reads both to build the
	 * client, always with certificate loading requested.
	 */
	private MPosIDGClient(Context _context,MPosHttpConfig _config) {
		super();
		setContext(_context);
		setConfig(_config);
		setHttpClient(getIDGClient(true));
	}
	
	/**
	 * Only the first call creates the instance; later calls return it and ignore their arguments.
	 */
	public static MPosIDGClient getInstance(Context _context,MPosHttpConfig _config) {
		if (instance == null) {
			instance = new MPosIDGClient(_context,_config);
		}
		return instance;
	}
    
	/**
	 * Drops expired connections and those idle over 60 seconds but keeps the client, so the
	 * singleton still works after close.
	 */
	@Override
	public void close() {
		getHttpClient().getConnectionManager().closeExpiredConnections();
		getHttpClient().getConnectionManager().closeIdleConnections(60, TimeUnit.SECONDS);
	}
	
	/**
	 * Returns a map holding "md5" and "downloadUrl", or null when parsing fails, respCode is
	 * missing or not "00", md5 is empty, or no Location header came back. For example, the body
	 * "respCode=00&md5=ab12" with one Location header yields md5=ab12 and that header's value.
	 */
	public Map<String,String> doGetUpdLinkUrl(String _url, String _param) {
		
		Log.d(TAG, "idg Url:" + _url);
		Log.d(TAG, "request Param:" + _param);
		
		// 提交http请求
		try {
			HttpResponse response  = doGet(_url, _param);
			String result = EntityUtils.toString(response.getEntity());
			
			Map<String,String> mapResult = splitParms(result);
			
			if(mapResult == null){
				return null;
			}
			// 判断响应码
			if(mapResult.get("respCode") == null || !mapResult.get("respCode").equals("00")){
				Log.d(TAG, "平台返回响应码" + (mapResult.get("respCode") == null ? "[空]":"[" + mapResult.get("respCode") + "]") );
				Log.d(TAG, "平台返回响应描述" + (mapResult.get("respDes") == null ? "[空]":"[" + mapResult.get("respDes") + "]") );
				Log.d(TAG, "终止下载!");
				return null;
			}
			// 获取MD5
			String md5 = mapResult.get("md5");
			if(md5 == null || md5.length() <= 0){
				Log.d(TAG, "平台未返回MD5码,终止下载!");
				return null;
			}
			Log.d(TAG, "平台返回MD5码[" + md5 + "]");
			
			Map<String,String> upgradInfo = new HashMap<String,String>();
			upgradInfo.put("md5", md5);
			
			String downloadUrl = null;
			// getHeaders returns an empty array when the header is absent; only the first Location
			// value is used.
			if((response.getHeaders("Location")).length>0){
			 downloadUrl = response.getHeaders("Location")[0].getValue();
			}

			 
			if(downloadUrl == null || downloadUrl.length() <= 0){
				Log.d(TAG, "平台未返回固件更新下载路径,终止下载!");
				return null;
			}
			Log.d(TAG, "平台返回固件更新下载路径[" + downloadUrl + "]");
			
			upgradInfo.put("downloadUrl", downloadUrl);
	
			return upgradInfo;
		} catch (MPosHttpException e) {
			throw e;
		} catch (Exception e) {
			throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM,MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));
		}
	}
	
	/**
	 * Reports only whether the platform answered "00"; false covers both an unparseable body and a
	 * rejected code.
	 */
	public boolean doNotifyIDG(String _url, String _param) {
		
		Log.d(TAG, "idg Url:" + _url);
		Log.d(TAG, "request Param:" + _param);
		
		// 提交http请求
		try {
			HttpResponse response  = doGet(_url, _param);
			String result = EntityUtils.toString(response.getEntity());
			
			Map<String,String> mapResult = splitParms(result);
			
			if(mapResult == null){
				return false;
			}
			// 判断响应码
			if(mapResult.get("respCode") == null || !mapResult.get("respCode").equals("00")){
				Log.d(TAG, "平台返回响应码" + (mapResult.get("respCode") == null ? "[空]":"[" + mapResult.get("respCode") + "]") );
				Log.d(TAG, "平台返回响应描述" + (mapResult.get("respDes") == null ? "[空]":"[" + mapResult.get("respDes") + "]") );
				return false;
			}
			
			return true;
		} catch (MPosHttpException e) {
			throw e;
		} catch (Exception e) {
			throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM,MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));
		}
	}
	
	/**
	 * Returns the whole response body and logs both directions as hex.
	 */
	public byte[] doPostData(String _url, byte[] _sendData) {
		try {
			Utils.printHexString("发送数据", _sendData);
			HttpResponse response = doPost(_url, _sendData);
			byte[] resq_byte_arr = EntityUtils.toByteArray(response.getEntity());
			Utils.printHexString("接收数据", resq_byte_arr);
			return resq_byte_arr;
		} catch (MPosHttpException e) {
			throw e;
		} catch (Exception e) {
			throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM,MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));
		}
	}	

	/**
	 * The entity stream is returned unread, so the caller must read and close it.
	 */
	public InputStream getFileIptStm(String _url) {
		Log.d(TAG, "idg Url:" + _url);
		
		// 提交http请求
		try {
			HttpResponse response = doGet(_url);
			return response.getEntity().getContent();
		} catch (MPosHttpException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM,MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));
		}
	}
	
	/**
	 * Socket and connect timeouts both use the configured connect timeout, parsed from a string
	 * before the try. An empty SSL port builds the client with port 0. Otherwise the port is
	 * parsed, and when loadCert is true the certificate named in config is opened from the app
	 * assets and passed to loadServerKey first. Any exception inside the try is printed and leaves
	 * the result null.
	 */
	public DefaultHttpClient getIDGClient(boolean loadCert) {
		DefaultHttpClient res = null;
		BasicHttpParams basicparams = new BasicHttpParams();
		HttpProtocolParams.setVersion(basicparams, HttpVersion.HTTP_1_1);
		//设置连接超时和Socket超时
		HttpConnectionParams.setConnectionTimeout(basicparams, Integer.parseInt(getConfig().getConnectTimeout()));
		HttpConnectionParams.setSoTimeout(basicparams, Integer.parseInt(getConfig().getConnectTimeout()));
		//设置Socket缓存
		HttpConnectionParams.setSocketBufferSize(basicparams, Integer.parseInt(getConfig().getBufferSize()));
		//设置是否循环重定向
		HttpClientParams.setRedirecting(basicparams, true);
		//设置https端口号，https的证书密码
		
		InputStream keyStoreStream=null;
		try {
			if(getConfig().getSslPort().equals("")){
				res = getHttpClient(basicparams, 0);

			}else{

				if (!loadCert) {
					//不加载证书
					res = getHttpClient(basicparams, Integer.parseInt(getConfig().getSslPort()));
				} else {
					//加载证书
					keyStoreStream = getContext().getAssets().open(getConfig().getSslCrt());
					loadServerKey(keyStoreStream, getConfig().getSslCrtType(), PASSWORD_CAKEY);
					keyStoreStream.close();
					res = getHttpClient(basicparams, Integer.parseInt(getConfig().getSslPort()));
				}
			
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				keyStoreStream.close();
			}catch (Exception e) {
				
			}
		}
		return res;
	}
	
	/**
	 * One entry without an equals sign makes the whole result null. For example,
	 * "respCode=00&md5=ab" gives two entries, and "a=b=c" maps a to b and drops c. "respCode="
	 * splits to one piece because trailing empty strings are removed, so it returns null, and so
	 * does an empty body. A repeated key keeps its last value.
	 */
	public Map<String, String> splitParms(String _params){
		Log.d(TAG,"数据响应:" + _params);
		String[] children = null;
		Log.d(TAG,"==== 开始解析响应数据 ====");
		children = _params.split ("&");
		if(children == null || children.length <= 0){
			Log.d(TAG,"响应数据格式错,终止下载");
			return null;
		}

		Map<String, String> mapRet = new HashMap<String,String>();
		for (String child : children) {
			String[] childArray = null;
			// 以'='为分隔符拆分，至少需拆分成两段
			childArray = child.split("=");
			if(childArray == null || childArray.length < 2){
				Log.d(TAG,"响应数据子节点格式错,终止下载");
				return null;
			}
			
			mapRet.put(childArray[0], childArray[1]);
		}
			
		return mapRet;
	}

}
