package com.jalnevo.swiper1;

import static com.jalnevo.swiper1.DashBoardActivityTest.dashboard;
import static com.jalnevo.swiper1.DashBoardActivityTest.idle;
import static com.jalnevo.swiper1.DashBoardActivityTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnevo.swiper1.cpevents.CPEventAutoAttendantSettings;
import com.jalnevo.swiper1.cpevents.CPEventsCheckInOutSettings;
import com.jalnevo.swiper1.cpevents.CPEventsSettings;
import com.jalnevo.swiper1.shoutout.ShoutoutBaseActivity;
import com.jalnevo.swiper1.shoutout.ShoutoutSplashActivity;

import app.SwiperAppUtils;
import app.database.AccountInfoDao;
import app.util.PopupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;


// The slide menu of the dashboard: every item opens its screen, Shoutout by the account's
// permission, and the ways out (log out, exit, the inactivity timer).
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void freshState() throws Exception {
        TestState.reset();
        // Besides the shared reset, the PIN flag and Shoutout's isActive are static, so they are
        // cleared here to stop one test's state reaching the next.
        SwiperAppUtils.isPinVerified = false;
        ShoutoutBaseActivity.isActive = false;
    }

    @Test
    public void everyItemOpensItsScreen() throws Exception {
        DashBoardActivity d = dashboard();
        opens(d, MenuSettingsProfileActivity.class, R.id.llMenuProfile);
        opens(d, MenuSettingsDeviceManage.class, R.id.llMenuDevicemanage);
        opens(d, TransactionReportActivity.class, R.id.llMenuReports);
        opens(d, TransactionBackupActivity.class, R.id.llMenuExports);
        opens(d, CPEventAutoAttendantSettings.class, R.id.llMenuKiosk);
        opens(d, MenuSettingsPrivacyActivity.class, R.id.llMenuPrivacy);
        opens(d, MenuSettingsAboutActivity.class, R.id.llMenuAboutOptions);
        // Submenu entries take one id per click, from the top menu item down to the one that
        // starts the screen.
        opens(d, TransactionStoreActivity.class, R.id.llMenuSettings, R.id.llStoreOptions);
        opens(d, CPEventsSettings.class, R.id.llMenuSettings, R.id.llEventSettings, R.id.llSettingscpeventsdeviceregistration);
        opens(d, CPEventsCheckInOutSettings.class, R.id.llMenuSettings, R.id.llEventSettings, R.id.llSettingscpeventsCheckInOut);
        // options[i] is paired with screens[i]; the two arrays must keep the same length and
        // order.
        int[][] options = {{R.id.llSettingsaddoptionsGeneral}, {R.id.llSettingsaddoptionsDefaultProduct},
                {R.id.llSettingsaddoptionsAdditionalPayments}, {R.id.llSettingsaddoptionsRecurringoptions},
                {R.id.llSettingsaddoptionsQuestionsandTerms}, {R.id.llSettingsaddoptionsReceiptsettings, R.id.llReceiptEmail},
                {R.id.llSettingsaddoptionsReceiptsettings, R.id.llReceiptPrint}, {R.id.llSettingsaddoptionsReceiptsettings, R.id.llReceiptSms}};
        Class<?>[] screens = {MenuSettingsOptionsGeneralActivity.class, MenuSettingsOptionsDefaultproductActivity.class,
                MenuSettingsOptionsAdditionalPaymentsActivity.class, MenuSettingsOptionsRecurringOptionsActivity.class,
                MenuSettingsOptionsTermsandConditionsActivity.class, MenuSettingsOptionsReceiptsettingsActivity.class,
                MenuSettingsOptionsPrintReceiptActivity.class, MenuSettingsOptionsSmsReceiptActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Settings and Options are clicked again on every pass, so each entry starts from the
            // same menu.
            d.findViewById(R.id.llMenuSettings).performClick();
            d.findViewById(R.id.llSettingsOptions).performClick();
            // asSubclass turns the Class<?> into an Activity class and throws ClassCastException
            // for any other type.
            opens(d, screens[i].asSubclass(android.app.Activity.class), options[i]);
        }
        opens(d, DashBoardActivity.class, R.id.llMenuHome);
    }

    // Shoutout opens its splash for an account with the permission and says it is not enabled for one without.
    @Test
    public void shoutoutByAccount() throws Exception {
        DashBoardActivity d = dashboard();
        d.findViewById(R.id.llMenuShoutOut).performClick();
        // The default dashboard's account has the permission, so its splash starts.
        Intent splash = awaitStart(d);
        assertEquals(ShoutoutSplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(ShoutoutSplashActivity.class, splash).setup();

        // A second login, as an account whose permission is off.
        LoginActivity login = LoginActivityTest.start();
        ((CheckBox) login.findViewById(R.id.cbHavePassword)).setChecked(true);
        LoginActivityTest.type(login, R.id.etUserName, "events@norththeatre.example");
        LoginActivityTest.type(login, R.id.etUserAccount, "52876");
        LoginActivityTest.type(login, R.id.etPassword, "Curtain!88");
        assertNull(LoginActivityTest.tap(login));
        d = Robolectric.buildActivity(DashBoardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.llMenuShoutOut).performClick();
        // Waits up to 500 rounds, each moving the looper 100 ms and sleeping 20 ms, for a new
        // PopupDialog.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof PopupDialog)); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertEquals(d.getString(R.string.enablepermistioninConnect), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessagePopup)).getText().toString());
        // The refusal starts no screen.
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    /**
     * Returns the first intent started from d, or fails after 500 rounds.
     */
    static Intent awaitStart(DashBoardActivity d) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(100);
            Intent next = shadowOf(d).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    // Log out drops the kept account and shows the login form even with "stay signed in"; five
    // hours away from a screen close it as a log out does; Exit asks, then ends the process.
    @Test
    public void waysOut() throws Exception {
        // "Stay signed in" is on, so the log out below has to clear the kept account despite it.
        LoginActivity login = LoginActivityTest.loginWithPassword(false, true);
        DashBoardActivity d = Robolectric.buildActivity(DashBoardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        opens(d, LoginActivity.class, R.id.llMenuLogOut);
        assertTrue(d.isFinishing());
        // null shows the kept row for this account and user is gone.
        assertNull(new AccountInfoDao().getLoginUserInfo("40123", "clerk@harbourfund.example"));

        login = LoginActivityTest.loginWithPassword(false, false);
        ActivityController<DashBoardActivity> screen = Robolectric.buildActivity(DashBoardActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // Paused, as when the user leaves the screen; the inactivity timer runs while it stays
        // paused.
        screen.pause();
        // 5 h is 5 * 3600 * 1000 = 18,000,000 ms; one minute short of it nothing happens, and the
        // next 60,000 ms reach the limit.
        idle(5 * 3600 * 1000 - 60000);
        assertFalse(screen.get().isFinishing());
        idle(60000);
        assertTrue(screen.get().isFinishing());
        // The timeout log out turns test mode on and clears appSettings.
        assertTrue(SwiperAppUtils.isTestMode);
        assertNull(SwiperAppUtils.appSettings);

        d = dashboard();
        d.findViewById(R.id.llMenuExit).performClick();
        idle(100);
        // The question alone kills nothing.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // btnNoPopup is the button that confirms the exit here.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
