package com.jalnevo.swiper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.SwiperAppUtils;
import app.database.AccountInfoDao;
import app.util.PopupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

// The launcher against the stand-in auth service: password and e-mail code logins, the messages for
// what it refuses, and the remembered account on the next start.
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs before every test so each starts from the same state; the tests read static fields such
     * as SwiperAppUtils.userAccount, which outlive any one activity.
     */
    @Before
    public void freshState() throws Exception {
        TestState.reset();
    }

    static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    // Taps Log in and waits for the reply: the message shown, or null once the screen has closed.
    static String tap(LoginActivity login) throws InterruptedException {
        // The dialog already showing is kept, so an older popup is not taken for this reply.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btnLogin).performClick();
        // Up to 1000 rounds with a 20 ms sleep each, about 20 s of wall time; the sleep gives the
        // reply time to arrive, and idle() runs what it posted to the main looper.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a new PopupDialog counts as a reply; other dialog types are passed over.
            if (dialog != before && dialog instanceof PopupDialog)
                return ((TextView) dialog.findViewById(R.id.tvMessagePopup)).getText().toString();
            // A good login shows no popup; the screen finishing is the sign that it started the
            // next one.
            if (login.isFinishing())
                return null;
            Thread.sleep(20);
        }
        throw new AssertionError("no reply");
    }

    // Started from the login screen as it starts it; the dashboard shows the account number.
    static void assertDashboard(LoginActivity login, String accountNumber) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees only a
        // later start.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        assertEquals("Account: " + accountNumber, ((TextView) dashboard.findViewById(R.id.tvaccountnumber)).getText().toString());
    }

    /**
     * Checking cbHavePassword selects the password flow; left unchecked, tap() goes through the
     * e-mail code steps seen in codeLogin.
     */
    public static LoginActivity loginWithPassword(boolean remember, boolean stay) throws InterruptedException {
        LoginActivity login = start();
        ((CheckBox) login.findViewById(R.id.cbHavePassword)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.cbRememberMe)).setChecked(remember);
        ((CheckBox) login.findViewById(R.id.cbStaySignedIn)).setChecked(stay);
        type(login, R.id.etUserName, "clerk@harbourfund.example");
        type(login, R.id.etUserAccount, "40123");
        type(login, R.id.etPassword, "Harbour#2024");
        assertNull(tap(login));
        return login;
    }

    // Empty field and wrong password refused with their messages; the good one opens the dashboard
    // with the account kept, and "remember me" fills the form on the next start.
    @Test
    public void passwordLogin() throws Exception {
        LoginActivity login = start();
        ((CheckBox) login.findViewById(R.id.cbHavePassword)).setChecked(true);
        // With every field empty, the e-mail message is the one shown.
        assertEquals("Please enter your email address.", tap(login));
        type(login, R.id.etUserName, "clerk@harbourfund.example");
        type(login, R.id.etUserAccount, "40123");
        // Differs from the accepted "Harbour#2024" only in its first letter's case, so the
        // password check is case-sensitive.
        type(login, R.id.etPassword, "harbour#2024");
        assertEquals("Invalid login. Please try again.", tap(login));

        login = loginWithPassword(true, false);
        assertEquals("clerk@harbourfund.example", SwiperAppUtils.userAccount.userId);
        assertEquals("Harbour Relief Fund", SwiperAppUtils.userAccount.accountName);
        // A login through the form leaves test mode off; MenuTest.waysOut shows the inactivity log
        // out turning it on again.
        assertFalse(SwiperAppUtils.isTestMode);
        assertDashboard(login, "40123");

        // Remembered without "stay signed in": the form stays open and is filled from the kept
        // account.
        LoginActivity next = start();
        assertFalse(next.isFinishing());
        assertEquals("clerk@harbourfund.example", ((EditText) next.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("40123", ((EditText) next.findViewById(R.id.etUserAccount)).getText().toString());
    }

    // An unknown user gets no code; a known one gets it by e-mail and signs in with it.
    @Test
    public void codeLogin() throws Exception {
        LoginActivity login = start();
        // An unknown user in the code flow gets the same message as a bad code.
        type(login, R.id.etUserName, "nobody@norththeatre.example");
        type(login, R.id.etUserAccount, "52876");
        assertEquals("Invalid code. Please try again.", tap(login));

        type(login, R.id.etUserName, "events@norththeatre.example");
        // The first tap with a known user sends the code and shows etVerificationCode; the next
        // tap, with the field empty, is refused.
        assertEquals("Enter the code sent to your email.", tap(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.etVerificationCode).getVisibility());
        assertEquals("Please enter the verification code.", tap(login));
        // The mailed text is cut down to its digits, since \D removes every non-digit.
        type(login, R.id.etVerificationCode, StandInServer.lastMail("events@norththeatre.example").replaceAll("\\D", ""));
        assertNull(tap(login));
        assertEquals("North Street Theatre", SwiperAppUtils.userAccount.accountName);
        assertDashboard(login, "52876");
    }

    // "Stay signed in" opens the dashboard on the next start without a request, from the kept
    // account; after a log out (the kept accounts deleted) the form shows again.
    @Test
    public void staySignedIn() throws Exception {
        loginWithPassword(false, true);
        String token = SwiperAppUtils.userAccount.authCode;
        // With the in-memory account cleared, the next start can only get the token from the kept
        // account.
        SwiperAppUtils.userAccount = null;
        LoginActivity next = start();
        // Finishing during its own start means the dashboard opened with no form and no tap.
        assertTrue(next.isFinishing());
        assertEquals(token, SwiperAppUtils.userAccount.authCode);
        assertDashboard(next, "40123");

        // Deleting the kept accounts has the same effect on the next start as a log out.
        new AccountInfoDao().DeleteAll();
        LoginActivity afterLogout = start();
        assertFalse(afterLogout.isFinishing());
        assertEquals("", ((EditText) afterLogout.findViewById(R.id.etUserName)).getText().toString());
    }
}
