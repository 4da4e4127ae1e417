/*
 * Replaces the process-wide default socket factory of HttpsURLConnection with one from a TLSv1.2
 * SSLContext, first updating the security provider on older devices. allowAllSSL also lazily fills
 * the static trustManagers array with one instance of this class. The context is initialised with
 * null trust managers, so that array is not passed to it.
 */
package app.net;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.google.android.gms.security.ProviderInstaller;

public class AllowAllTrustManager implements X509TrustManager {
    public static final X509Certificate[] emptyIssuers = new X509Certificate[0];
    public static TrustManager[] trustManagers;

    public static void allowAllSSL(Context context) {
        SSLContext sslContext = null;

        // Filled once; later calls keep the same array.
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new AllowAllTrustManager()};
        }

        try {
            // On API level 19 and below, the Play services provider is installed first. That call
            // is the source of the two Play services exceptions caught below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                ProviderInstaller.installIfNeeded(context);
            }
            sslContext = SSLContext.getInstance("TLSv1.2");
            // the platform's default trust managers verify the server certificates
            sslContext.init(null, null, new SecureRandom());
            sslContext.createSSLEngine();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        // When ProviderInstaller or getInstance throws, sslContext stays null and the existing
        // default factory is left as it was.
        if (sslContext != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * Returns the one shared empty array rather than allocating a new one per call.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return emptyIssuers;
    }
}
