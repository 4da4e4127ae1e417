/*
 * Supplies TLS sockets to the Apache HTTP client from its own SSLContext, which uses the
 * platform's default key and trust managers. The host name of each layered socket is verified
 * before the socket is returned.
 */
package com.symevan.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用平台默认的证书校验创建SSL连接
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * The context is created as the object is built, so a missing TLS provider makes the
     * constructor throw NoSuchAlgorithmException.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);
        // With null managers and a null random source, the context uses the platform defaults; the
        // keyStore is passed only to the superclass.
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // This override replaces the superclass method, so the host name check happens here, and a
        // mismatch throws before the socket is returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    /**
     * Every instance is equal to every other and shares one hash code, matched by exact class so
     * that subclasses are not equal.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass().equals(TrustAllSocketFactory.class);
    }

    @Override
    public int hashCode() {
        return TrustAllSocketFactory.class.hashCode();
    }

}
