package com.jalnevo.swiper1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The program's start (README, "Start"): the stand-in server, then the launcher activity the
 * manifest declares, in the application it names; prints the texts the screen shows and saves a
 * PNG of it in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs the app the way a launcher would. The manifest's launcher activity is started in its
     * own application, and what the screen shows is dumped to standard output and to a PNG.
     */
    @Test
    public void start() throws Exception {
        StandInServer.start();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        System.out.println(RuntimeEnvironment.getApplication().getClass().getName() + " starts " + launch.getComponent().getClassName());
        // The class comes from the launch intent by name, so a different launcher in the manifest
        // is picked up. setup() takes it through resume and makes it visible, which lays out the
        // decor view below.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        View root = screen.getWindow().getDecorView();
        print(root);
        // createBitmap rejects a zero width or height, so this needs the laid-out size from
        // setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG goes two folders above the one holding robolectric.properties on the test class
        // path.
        File png = new File(new File(Start.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    static void print(View view) {
        // isShown is false when this view or any parent is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty fields print their prompt. The hint
            // may be null, hence the check below.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println(shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
