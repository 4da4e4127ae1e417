/*
 * Opens a URL and returns its response body as a stream, unwrapping gzip-encoded bodies. Any
 * failure is rethrown unchanged through sneakyThrow.
 */
package app.net;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class UrlStreamFetcher {
    public UrlStreamFetcher() {
    }

    public InputStream getDataFromURL(String urlString) {
        URL url = null;
        URLConnection ucon = null;
        InputStream stream = null;
        // The connect timeout is 30000 ms and the read timeout is 5000 ms less, which is 25000 ms.
        int TIMEOUTMS = 30000;
        try {
            try {
                url = new URL(urlString);
                ucon = url.openConnection();
                // Set timeout value in milliseconds before you instantiate
                // the streams.
                ucon.setConnectTimeout(TIMEOUTMS);
                ucon.setReadTimeout(TIMEOUTMS - 5000);

                stream = ucon.getInputStream();

                String encoding = ucon.getContentEncoding();
                // Matches gzip anywhere in the Content-Encoding header, ignoring case. With no
                // header, the raw stream is returned.
                if (encoding != null && encoding.toLowerCase()
                        .indexOf("gzip") > -1) {
                    stream = new GZIPInputStream(stream);
                }

                return stream;
            } catch (MalformedURLException e) {
                throw e;
            }
        } catch (Throwable thrown) {
            // Catches every Throwable, including checked IOExceptions, and rethrows it unchanged,
            // so callers see the original type although the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
