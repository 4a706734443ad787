/*
 * Sends GET and POST requests through Apache HttpClient and maps failures to MPosHttpException
 * codes. Setup runs in this order: optionally load a client and/or server key store, call
 * getHttpClient with parameters and a port to get a plain or SSL client, pass that client to
 * setHttpClient, then set the config whose content type, user agent and charset the requests use.
 * Each request returns the response on success. Otherwise it drains the body and throws a
 * connection code for 502 and 504, an HTTP code for other statuses, or a communication code for
 * transport failures.
 */
package com.pax.mpos.process.posp.client;

import android.content.Context;
import android.util.Log;

import com.pax.mpos.data.MPosErrorCodeMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class MPosHttpClient {
	private static final String TAG = "MPosHttpClient";
	private static final String SSL_ALIAS_TRUST = "trust";	
	/**
	 * Which of these two stores is non-null decides the SSL setup chosen in
	 * getHttpClient(HttpParams, int).
	 */
	private KeyStore clientKey = null;
	private KeyStore serverKey = null;

	private String clientKeyPassword = null;

	private HttpParams httpParas = null;
	/**
	 * Starts at 443 and is overwritten by each getHttpClient(HttpParams, int) call.
	 */
	private int sslPort = 443;
	private DefaultHttpClient httpClient = null;
	private MPosHttpConfig config = null;
	private Context context = null;
	
	/**
	 * Uses the library's default connection setup, with no key stores involved.
	 */
	private DefaultHttpClient getHttpClient(HttpParams params) {
        return new DefaultHttpClient(params);
    }
	
	/**
	 * Only the https scheme is registered, on the given port, so this client carries https
	 * requests only. The thread-safe connection manager lets several threads share it.
	 */
	private DefaultHttpClient getHttpClient(HttpParams params, KeyStore keyStore, int port) throws Exception {
		SSLSocketFactory sslFactory = new SSLSocketFactoryExt(keyStore);
		sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", sslFactory, port));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);
		
		Log.d(TAG, "只验证服务端 SSL PORT:" + port);
		return new DefaultHttpClient(cm, params);
	}

	/**
	 * Same layout as the server-only variant, but the factory gets the client key store and its
	 * password.
	 */
	private DefaultHttpClient getHttpClient(HttpParams params, KeyStore keyStore, String password, int port) throws Exception {
		SSLSocketFactory sslFactory = new SSLSocketFactoryExt(keyStore,	password);
		sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", sslFactory, port));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);
					
		Log.d(TAG, "只验证客户端 SSL PORT:" + port);
		return new DefaultHttpClient(cm, params);
	}

	/**
	 * Gives the factory both the client key store with its password and the server store.
	 */
	private DefaultHttpClient getHttpClient(HttpParams params, KeyStore keyStore, String password, KeyStore server, int port) throws Exception {
		//使用服务器证书
		SSLSocketFactory sslFactory = new SSLSocketFactoryExt(keyStore, password, server);
		
		sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", sslFactory, port));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);
		
		Log.d(TAG, "双向认证 SSL PORT:" + port);
		return new DefaultHttpClient(cm, params);
	}

	/**
	 * Wraps one certificate, parsed with certType, in an empty in-memory key store under
	 * aliasName. The load(null, null) call is needed to initialise the store before an entry can
	 * be set.
	 */
	private KeyStore getKeyStoreByCert(String aliasName, InputStream fileInputStream, String certType) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException  {	
		CertificateFactory certificateFactory = CertificateFactory.getInstance(certType);            					
		Certificate certificate = certificateFactory.generateCertificate(fileInputStream);
		
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		keyStore.setCertificateEntry(aliasName, certificate);
		return keyStore;
	}

	/**
	 * Here certType names the key store format and the stream holds the whole store. certPassword
	 * must be non-null because toCharArray is called on it.
	 */
	private KeyStore getKeyStoreByFile(InputStream fileInputStream, String certType, String certPassword) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		KeyStore keyStore = KeyStore.getInstance(certType);
		keyStore.load(fileInputStream, certPassword.toCharArray());
		
		return keyStore;
	}
 
	/**
	 * Only trims the pool, closing expired connections and those idle for over 60 seconds. The
	 * client stays usable, and setHttpClient must have run first.
	 */
	public void close() {
		this.getHttpClient().getConnectionManager().closeExpiredConnections();
		this.getHttpClient().getConnectionManager().closeIdleConnections(60, TimeUnit.SECONDS);
	}

	//发GET请求
	public HttpResponse doGet(String url) throws MPosHttpException {
		return doGet(url, null);
	}
	
	//发GET请求
	public HttpResponse doGet(String url, String params) throws MPosHttpException {
		try {
			//不让httpclient自动转向
			httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
			
			HttpGet get = new HttpGet();
			// The query string is appended as given, so it must already be encoded: "a=1&b=2"
			// gives url?a=1&b=2. An illegal character makes URI throw, which ends as a
			// communication error.
			if (params != null) {
				get.setURI(new URI(url + "?" + params));
			} else {
				get.setURI(new URI(url));
			}
			get.setHeader("Cache-Control", "no-cache");
			get.setHeader("Connection", "keep-alive");
			get.setHeader("User-Agent", config.getUserAgent());
			get.setHeader("Accept", "*/*");
						
			HttpResponse response = httpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();

			// 302 is accepted because redirects are not followed, which lets the caller read the
			// redirect itself.
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				return response;
			}
			// Draining the body frees the pooled connection before the exception leaves.
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT || statusCode == HttpStatus.SC_BAD_GATEWAY) {
				throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_CONN, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_CONN));				
			} else {
				// The mapped description serves as a format pattern that receives the status code.
				throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_HTTP, String.format(MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_HTTP), statusCode ));
			}
		} catch (MPosHttpException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));
		}
	}

	//发POST请求，Content-Type为上下文传入，可以是html/xml
	public HttpResponse doPost(String url, String data) throws MPosHttpException {
		// getBytes uses the platform default charset, not the configured one.
		return doPost(url, data.getBytes());
	}

	/**
	 * Sends the pairs as a URL-encoded form body in the configured charset. An unknown charset
	 * raises an IOException and so ends as a communication error.
	 */
	public HttpResponse doPost(String url, List<NameValuePair> data) throws MPosHttpException {
		try {		
			HttpPost post = new HttpPost(url);
			
			post.setHeader("Content-Type", config.getContentType());
			post.setHeader("Cache-Control", "no-cache");
			post.setHeader("Connection", "keep-alive");
			post.setHeader("User-Agent", config.getUserAgent());
			post.setHeader("Accept", "*/*");
			
			post.setEntity(new UrlEncodedFormEntity(data, config.getCharset()));
			
			Header[] head = post.getAllHeaders();
			for(int i =0; i < head.length; i++){
				Log.d(TAG, head[i].getName() + "=" + head[i].getValue());
			}
						
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();

			// Unlike GET, only 200 counts as success here.
			if (statusCode == HttpStatus.SC_OK) {
				return response;
			}
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT || statusCode == HttpStatus.SC_BAD_GATEWAY) {
				throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_CONN, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_CONN));				
			} else {
				throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_HTTP, String.format(MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_HTTP), statusCode ));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));				
	}

	//发POST请求，Content-Type为上下文传入，可以是html/xml
	public HttpResponse doPost(String url, byte[] data) throws MPosHttpException {
		try {		
			HttpPost post = new HttpPost(url);
			
			post.setHeader("Content-Type", config.getContentType());
			post.setHeader("Cache-Control", "no-cache");
			post.setHeader("Connection", "keep-alive");
			post.setHeader("User-Agent", config.getUserAgent());
			post.setHeader("Accept", "*/*");
			
			// An empty array sends the POST with no body at all.
			if (data.length > 0) {
				// Passing the known length lets the body go out with a fixed Content-Length
				// instead of chunked.
				InputStreamEntity ise = new InputStreamEntity(new ByteArrayInputStream(data), data.length);
				post.setEntity(ise);
			}
			
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				return response;
			}
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT || statusCode == HttpStatus.SC_BAD_GATEWAY) {
				throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_CONN, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_CONN));				
			} else {
				throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_HTTP, String.format(MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_HTTP), statusCode ));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		throw new MPosHttpException(MPosErrorCodeMapper.ERROR_POSP_COMM, MPosErrorCodeMapper.getErrDescByErrCode(MPosErrorCodeMapper.ERROR_POSP_COMM));				
	}

	public MPosHttpConfig getConfig() {
		return config;
	}

	public Context getContext() {
		return context;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
	
	/**
	 * Records the parameters and port, then picks the setup from which key stores are loaded. The
	 * four branches cover every case; for example, only a server store loaded gives the
	 * server-only SSL client. The result is not stored, so the caller must hand it to
	 * setHttpClient.
	 */
	public DefaultHttpClient getHttpClient(HttpParams httpClientParas, int sslPort) throws Exception {
		httpParas = httpClientParas;
		this.sslPort = sslPort;
		
		DefaultHttpClient client = null;
		
		if (clientKey == null && serverKey == null) {  //未使用双向认证
			client = this.getHttpClient(httpParas);
		} else if (clientKey != null && serverKey != null){
			client = this.getHttpClient(httpParas, clientKey, clientKeyPassword, serverKey, this.sslPort);
		} else if(clientKey == null && serverKey != null){
			client = this.getHttpClient(httpParas, serverKey, this.sslPort);
		} else if(clientKey != null && serverKey == null){
			client = this.getHttpClient(httpParas, clientKey, clientKeyPassword, this.sslPort);
		}
		
		return client;
	}

	/**
	 * Both key and password are cleared first, so a failed load also drops an earlier key and
	 * returns false. For X.509 the single certificate becomes a store entry and the password stays
	 * null. For other types the file is a full key store, and its password is kept for the SSL
	 * factory.
	 */
	public boolean loadClientKey(InputStream fileInputStream, String certType, String certPassword) {
		clientKey = null;
		clientKeyPassword = null;
		
		try {
			if (certType.equals("X.509")) {
				clientKey = this.getKeyStoreByCert(SSL_ALIAS_TRUST, fileInputStream, certType);	
			} else {
				clientKey = this.getKeyStoreByFile(fileInputStream, certType, certPassword);
				clientKeyPassword = certPassword;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return clientKey == null ? false : true;
	}

	/**
	 * Same loading rules as loadClientKey, but no password is kept, since the server store is used
	 * without one.
	 */
	public boolean loadServerKey(InputStream fileInputStream, String certType, String certPassword) {
		serverKey = null;
		
		try {
			if (certType.equals("X.509")) {
				serverKey = this.getKeyStoreByCert(SSL_ALIAS_TRUST, fileInputStream, certType);	
			} else {
				serverKey = this.getKeyStoreByFile(fileInputStream, certType, certPassword);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return serverKey == null ? false : true;
	}

	public void setConfig(MPosHttpConfig config) {
		this.config = config;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Must be called with the result of getHttpClient(HttpParams, int) before any request or
	 * close.
	 */
	public void setHttpClient(DefaultHttpClient http) {
		this.httpClient = http;
	}

}
