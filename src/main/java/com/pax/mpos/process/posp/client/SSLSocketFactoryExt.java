/*
 * Builds an Apache HttpClient SSLSocketFactory and, next to it, its own TLS SSLContext set up from
 * the same stores. Each constructor first lets the superclass configure itself, then initialises
 * sslContext with key managers and trust managers chosen for that constructor. The trustManagers
 * helper turns a key store into trust managers for all three constructors.
 */
package com.pax.mpos.process.posp.client;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryExt extends SSLSocketFactory {
	/**
	 * Created during instance initialisation, right after super() returns and before each
	 * constructor body runs, so every constructor must declare NoSuchAlgorithmException.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	// constructor1
	public SSLSocketFactoryExt(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Trust comes from the given store and no client keys are offered; the null random source
		// keeps the default one.
		sslContext.init(null, trustManagers(truststore), null);
	}

	// constructor2
	public SSLSocketFactoryExt(KeyStore truststore, String pwd1)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore, pwd1);

		// Only the superclass receives the store and password here; sslContext gets no key
		// managers and trusts the system's default certificates.
		sslContext.init(null, trustManagers(null), null);
	}

	// constructor3
	public SSLSocketFactoryExt(KeyStore truststore, String pwd1, KeyStore truststore2)
	        throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
	        UnrecoverableKeyException {
		super(truststore, pwd1, truststore2);

		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The first store supplies the client keys, unlocked with pwd1, which must be non-null;
		// the second store supplies the trusted certificates.
		keyManagerFactory.init(truststore, pwd1.toCharArray());
		sslContext.init(keyManagerFactory.getKeyManagers(),
				trustManagers(truststore2), null);
	}

	// a null store falls back to the system's trusted certificates
	private static TrustManager[] trustManagers(KeyStore trustStore)
			throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(trustStore);
		return trustManagerFactory.getTrustManagers();
	}
}
