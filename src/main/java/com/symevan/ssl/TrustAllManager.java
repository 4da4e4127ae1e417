/*
 * Trust manager that holds a TrustAllSocketFactory and passes server chains to the platform's
 * default trust manager, wrapping setup failures as CertificateException.
 */
package com.symevan.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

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
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // The server's chain is checked by the platform's default trust manager.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            ((X509TrustManager) trustManagerFactory.getTrustManagers()[0]).checkServerTrusted(x509Certificates, s);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Algorithm or key store failures are wrapped, so callers see only the
            // CertificateException that the interface declares.
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
//        这个方法判断发放公钥证书的证书颁发机构，这里不需要判断，直接返回null
        return null;
    }


}
