/*
 * Reports screen class from boolean resources chosen by configuration qualifiers.
 */
package app.util;

import android.content.Context;

import com.jalnevo.swiper1.R;

public class ScreenUtils {
    public static boolean isLargeScreen(Context context){
       return context.getResources().getBoolean(R.bool.large_screen);
    }
    /**
     * Answers from the portrait_only resource flag.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.portrait_only);
    }
}
