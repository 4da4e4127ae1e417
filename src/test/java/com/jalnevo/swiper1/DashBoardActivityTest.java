package com.jalnevo.swiper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.swiper1.cpevents.CPEventAutoattendant;
import com.jalnevo.swiper1.cpevents.CPEventListActivity;

import app.PreferenceStore;
import app.SwiperAppUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


// The dashboard after a login: which actions the account's settings show, each action opening its
// screen, and the grid/list and orientation choices.
@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    @Before
    public void freshState() throws Exception {
        TestState.reset();
        // These statics outlive any one screen, so each test starts from portrait, no verified PIN
        // and no auto print.
        SwiperAppUtils.isAutoPrint = false;
        SwiperAppUtils.isPinVerified = false;
        SwiperAppUtils.isLandscape = false;
    }

    static DashBoardActivity dashboard() throws InterruptedException {
        LoginActivity login = LoginActivityTest.loginWithPassword(false, false);
        // Builds the dashboard from the intent the login started, as the app would.
        return Robolectric.buildActivity(DashBoardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    static void idle(long ms) {
        // Moves the main looper's clock ahead, running delayed posts due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Taps the views in turn, then builds the screen the last tap started, as it was started.
    static Activity opens(Activity from, Class<? extends Activity> screen, int... taps) {
        for (int id : taps)
            from.findViewById(id).performClick();
        idle(200);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the last tap started another screen, or nothing.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        // A screen that finishes in onCreate, having turned the start away, fails here.
        assertFalse(screen.getName(), opened.isFinishing());
        return opened;
    }

    static String shown(DashBoardActivity d) {
        // The four flags run in this order: new transaction, events, pre-authorize, kiosk. For
        // example, "truefalsefalsefalse".
        return "" + (d.newTransactionButton.getVisibility() == View.VISIBLE) + (d.eventsButton.getVisibility() == View.VISIBLE)
                + (d.preAuthorizeButton.getVisibility() == View.VISIBLE) + (d.kioskButton.getVisibility() == View.VISIBLE);
    }

    static void set(String key, Object value) {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        // A Boolean goes through the boolean setter; any other value is cast to String.
        if (value instanceof Boolean) prefs.saveBooleanInPreference(key + "40123", (Boolean) value);
        else prefs.saveStringInPreference(key + "40123", (String) value);
        // Committed so the next screen to read it sees the change.
        prefs.commitPreference();
    }

    // A fresh account shows New transaction only, and opens the register unless it is off with no
    // catalogue; an authorized device, pre-authorization on a live merchant and a kiosk code with
    // the kiosk catalogue show the other three, each opening its screen.
    @Test
    public void actionsByFlags() throws Exception {
        DashBoardActivity d = dashboard();
        assertEquals("truefalsefalsefalse", shown(d));
        set(PreferenceStore.cashRegisterEnableKey, false);
        d.newTransactionButton.performClick();
        idle(200);
        // With the register off and no catalogue, the hint popup shows and no screen opens.
        assertEquals(d.getString(R.string.noRegisterStoreHint), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessagePopup)).getText().toString());
        set(PreferenceStore.cashRegisterEnableKey, true);
        // From the dashboard the register opens with no account selected.
        assertEquals("", opens(d, NewTransactionActivity.class, R.id.btnNewTransaction).getIntent().getStringExtra("selectedAccount"));

        SwiperAppUtils.eventManager.firstAnswer = "Authorized";
        // With firstAnswer "Authorized" and a date far ahead, Events shows. The past date set
        // below hides it again.
        SwiperAppUtils.eventManager.thirdAnswer = "2999-01-01";
        SwiperAppUtils.storeSettings.preauthorization = true;
        // Pre-authorization shows only on a Production merchant, so switching to "Test" below
        // hides it.
        SwiperAppUtils.environmentName = "Production";
        set(PreferenceStore.autoAttendantCodeKey, "2468");
        set(PreferenceStore.kioskCatalogKey, true);
        // The flags are read when the dashboard is created, so a new one is built.
        d = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        assertEquals("truetruetruetrue", shown(d));
        opens(d, CPEventListActivity.class, R.id.btnEvents);
        // Each action gets its own dashboard, because the previous one has already started a
        // screen.
        d = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        opens(d, ManualEntryICActivity.class, R.id.llpreauthorize);
        assertTrue(SwiperAppUtils.isPreAuthorized);
        d = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        d.kioskButton.performClick();
        idle(200);
        // Confirm is the second popup button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
        // No taps: this only reads what the confirmed popup started.
        opens(d, CPEventAutoattendant.class);
        // Entering the kiosk closes the dashboard.
        assertTrue(d.isFinishing());

        // Cleared as in freshState before the last dashboard is built.
        SwiperAppUtils.isPinVerified = false;
        SwiperAppUtils.environmentName = "Test";
        SwiperAppUtils.eventManager.thirdAnswer = "2000-01-01";
        // Kiosk still shows, since its code and catalogue preferences are still set.
        assertEquals("truefalsefalsetrue", shown(Robolectric.buildActivity(DashBoardActivity.class).setup().get()));
    }

    // The list/grid choice is kept for the next dashboard; rotate flips the orientation.
    @Test
    public void layoutChoices() throws Exception {
        DashBoardActivity d = dashboard();
        assertEquals(View.VISIBLE, d.listContainer.getVisibility());
        d.listToggle.performClick();
        assertEquals(View.GONE, d.listContainer.getVisibility());
        // The grid choice is saved and read back by the next dashboard.
        d = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        assertEquals(View.VISIBLE, d.gridContainer.getVisibility());
        assertEquals(View.GONE, d.listContainer.getVisibility());

        d.rotateButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
        d.rotateButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
    }
}
