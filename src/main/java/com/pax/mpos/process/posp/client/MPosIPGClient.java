/*
 * Posts binary transaction data to a payment gateway and returns the response bytes. The HTTP
 * client is built lazily on the first post from the context and config captured by the singleton,
 * held in this class's own fields, and reused for later posts; close only trims its idle
 * connections. Status 200 returns the body. 502 and 504 become connection errors, and other
 * statuses become HTTP errors. Protocol or I/O failures become communication errors.
 */
package com.pax.mpos.process.posp.client;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pax.mpos.data.MPosErrorCodeMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class MPosIPGClient extends MPosHttpClient {
	private final static String PASSWORD_CAKEY = null;

	private static final String TAG = "MPosIPGClient";
	
	private MPosHttpConfig config = null;
	private Context context = null;
	/**
	 * Null until the first post builds it; close and post both check it.
	 */
	private DefaultHttpClient httpClient = null;
	
	private static MPosIPGClient instance = null ;
	
	/**
	 * Only stores context and config; no client is built here, so a bad SSL setting shows up on
	 * the first post.
	 */
	private MPosIPGClient(Context _context,MPosHttpConfig _config) {
		this.context = _context;
		this.config = _config;
	}
	
	/**
	 * Besides the connect and socket timeouts, 30000 ms caps the wait for a connection from the
	 * connection manager. A non-empty SSL port loads the certificate from the app assets before
	 * the client is built on that port; an empty port uses 0. This method never returns null: a
	 * failure in either branch falls through to a connection-error exception.
	 */
	private DefaultHttpClient getIPGClient() {
		BasicHttpParams basicparams = new BasicHttpParams();
		HttpProtocolParams.setVersion(basicparams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(basicparams, this.config.getUserAgent());
		
		//设置连接超时和Socket超时
		 HttpConnectionParams.setConnectionTimeout(basicparams, Integer.parseInt(this.config.getConnectTimeout()));
	     HttpConnectionParams.setSoTimeout(basicparams, Integer.parseInt(this.config.getConnectTimeout()));
	     ConnManagerParams.setTimeout(basicparams, 30000);
		//设置Socket缓存
		HttpConnectionParams.setSocketBufferSize(basicparams, Integer.parseInt(this.config.getBufferSize()));
		//设置是否循环重定向
		HttpClientParams.setRedirecting(basicparams, true);
		
		if(!this.config.getSslPort().equals("")){
			InputStream keyStoreStream=null;
			AssetManager assetmanager = this.context.getAssets();
			try {
				keyStoreStream = assetmanager.open(this.config.getSslCrt());
				loadServerKey(keyStoreStream, this.config.getSslCrtType(), PASSWORD_CAKEY);
				keyStoreStream.close();
				return getHttpClient(basicparams, Integer.parseInt(this.config.getSslPort()));
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (keyStoreStream != null) {
						keyStoreStream.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}else{
			try {
				return getHttpClient(basicparams, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_CONN,MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_CONN));
	}
	
	public static MPosIPGClient getInstance(Context _context,MPosHttpConfig _config) {
		if (instance == null) {
			instance = new MPosIPGClient(_context,_config);
		}
		return instance;
	}
	
	private byte[] postData(DefaultHttpClient _httpClient,String _url, byte[] _binSendData) {

		//发送http请求
		HttpPost httppost = new HttpPost(_url);
		
		// Content type and user agent come from config on every request.
		httppost.setHeader("Content-Type", this.config.getContentType());
        httppost.setHeader("Cache-Control", "no-cache");
        httppost.setHeader("Connection", "keep-alive");
        httppost.setHeader("User-Agent",this.config.getUserAgent());
        httppost.setHeader("Accept", "*");
		
		httppost.setEntity(new ByteArrayEntity(_binSendData));
		Log.d("TAG","+++++++++++++post+++++++++++++"+httppost.toString());
		try {
			Log.d(TAG, "URL=" + _url);
			Header[] allHeaders = httppost.getAllHeaders();
			Log.d("TAG","++++++++++++heads++++++++++++"+allHeaders.toString());
			for(int i = 0; i < allHeaders.length;i++){
				Log.d(TAG, allHeaders[i].getName() + "=" + allHeaders[i].getValue());
			}
			printHexString("发送数据", _binSendData);
			
			// Start time in milliseconds, read by the elapsed-time logs after success or failure.
			timenow = new Date().getTime();
			Log.d("TAG", "开始交易请求时间："+timenow);
			//定义了固定的值，需要查询参数用
			Log.d("TAG", "请求参数打印getParams："+"+http.socket.timeout"+_httpClient.getParams().getParameter("http.socket.timeout"));
			Log.d("TAG", "请求参数打印getParams+"+"http.connection.timeout："+	_httpClient.getParams().getParameter("http.connection.timeout"));
			Log.d("TAG", "请求参数打印getParams+"+"http.connection-manager.timeout："+_httpClient.getParams().getParameter("http.connection-manager.timeout"));
			HttpResponse httpresponse = _httpClient.execute(httppost);
			int httpstatuscode = httpresponse.getStatusLine().getStatusCode();
			// Drains the body of a non-200 response so its connection is released before the
			// exception below is thrown.
			if (httpstatuscode != HttpStatus.SC_OK && httpresponse.getEntity() != null) {
				httpresponse.getEntity().consumeContent();
			}
			if (httpstatuscode==HttpStatus.SC_OK) {
				Log.d("TAG", "交易成功请求时间："+(new Date().getTime()-timenow));
				byte[] resq_byte_arr = EntityUtils.toByteArray(httpresponse.getEntity());
				printHexString("接收数据", resq_byte_arr);
				return resq_byte_arr;
			} else if (httpstatuscode == HttpStatus.SC_GATEWAY_TIMEOUT || httpstatuscode == HttpStatus.SC_BAD_GATEWAY) {
				throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_CONN,MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_CONN));
			} else {
				throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_HTTP,String.format(MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_HTTP), httpstatuscode + "通讯返回码"));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d("TAG", "交易异常触发时间ClientProtocolException："+(new Date().getTime()-timenow));
			throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM,MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("TAG", "交易异常触发时间IOException："+(new Date().getTime()-timenow));
			throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM,MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));
		}
    }
	
	@Override
	public void close() {
		if(this.httpClient != null){
			this.httpClient.getConnectionManager().closeExpiredConnections();
			this.httpClient.getConnectionManager().closeIdleConnections(60, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * If building the client throws, the field stays null and the next post tries again.
	 */
	public byte[] post(String _url, byte[] _binSendData) {
		if(this.httpClient == null){
			this.httpClient = getIPGClient();
		}
		return postData(this.httpClient, _url, _binSendData);
	}
	
	/**
	 * Masking with 0xFF stops negative bytes from sign-extending, and single digits get a leading
	 * zero. For example, byte -1 becomes ff and prints FF, and byte 10 becomes a and prints 0A.
	 * Output goes to standard output, not the Android log.
	 */
	public void printHexString(String tag ,byte[] bytes) {
		System.out.println(tag);
		
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			
			System.out.print(hex.toUpperCase(new Locale(this.config.getCharset())));
		}
		
		System.out.println("");
	}
	/**
	 * Instance field, so it holds the start time of the most recent post only.
	 */
	long timenow = 0;
}
