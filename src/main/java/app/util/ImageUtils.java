/*
 * Returns the text after a URL's last slash, or the whole string if there is none.
 */
package app.util;

public class ImageUtils {

    public static String getImageNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
