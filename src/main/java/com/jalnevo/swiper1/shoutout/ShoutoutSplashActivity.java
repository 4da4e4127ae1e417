/*
 * Plays a looping frame-by-frame splash animation for three seconds while clearing shared search
 * and transaction state, then opens the home screen and finishes. Two handlers do the work: one
 * reposts the frame runnable every 20 ms, and the other fires navigation once. Navigation and
 * onDestroy both cancel pending callbacks, so neither runs after the screen is gone.
 */
package com.jalnevo.swiper1.shoutout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.jalnevo.swiper1.MyApplication;
import com.jalnevo.swiper1.R;

import app.ImageLoader;
import app.SwiperAppUtils;

public class ShoutoutSplashActivity extends Activity {

   public ImageView splashImage;
   public int frameCount = 125;
   public Handler animHandler = new Handler();
   public Handler splashHandler = new Handler();

   public Runnable navigateRunnable = new Runnable() {
      @Override
      public void run() {
            if (animHandler != null)
                  animHandler.removeCallbacks(animateRunnable);

            Intent home = new Intent(ShoutoutSplashActivity.this, ShoutoutHomeActivity.class);
            startActivity(home);
            overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            finish();
      }
   };

   public Runnable animateRunnable = new Runnable() {
      // The frame index wraps at frameCount, so it cycles from 0 to 124. The resource name is
      // plain concatenation: frame 7 gives "sos_007" and frame 12 gives "sos_0012".
      int frame = 0;
      String fileName = "sos_00";

      @Override
      public void run() {

            splashImage.setBackground(getDrawable(fileName + frame));

            frame++;
            if (frame > frameCount - 1)
                  frame = 0;

            // Reposting itself keeps the loop going until navigateRunnable or onDestroy removes
            // it.
            animHandler.postDelayed(this, 20);
      }
   };

   /**
    * Resolves the name among mipmap resources through the application instance rather than this
    * activity, which lets the method be static.
    */
   public static Drawable getDrawable(String name) {
      Context myApp = MyApplication.getInstance();
      int resourceId = myApp.getResources().getIdentifier(name, "mipmap", myApp.getPackageName());
      return myApp.getResources().getDrawable(resourceId);
   }

   /**
    * Resets the shared search name and both transaction lists before the home screen loads, then
    * schedules navigation.
    */
   public final void clearState() {
      SwiperAppUtils.donationFilterSort.searchName = "";
      ShoutoutHomeActivity.allTransactions.clear();
      ShoutoutHomeActivity.filteredTransactions.clear();
      getSplashFunction();
   }

   public void getSplashFunction() {
      splashHandler.postDelayed(navigateRunnable, 3000);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_shoutout_splash_screen);

      splashImage = (ImageView) findViewById(R.id.ivsplash);
      animHandler.postDelayed(animateRunnable, 40);

      new ImageLoader(this);
      // The three-second navigation delay is scheduled here, after the first animation frame has
      // already been queued.
      clearState();
   }

   @Override
   public void onDestroy() {
      if (animHandler != null)
            animHandler.removeCallbacks(animateRunnable);
      if (splashHandler != null)
            splashHandler.removeCallbacks(navigateRunnable);

      super.onDestroy();
   }
}
