package com.symevan.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * TrustAllManager keeps a reference to the factory passed to its constructor.
 */
public class TrustAllManager implements X509TrustManager {

    public final TrustAllSocketFactory factory;

    public TrustAllManager(TrustAllSocketFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
//        这个方法判断发放公钥证书的证书颁发机构，这里不需要判断，直接返回null
        return null;
    }


}
