package com.jalnevo.swiper1.shoutout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnevo.swiper1.DashBoardActivity;
import com.jalnevo.swiper1.LoginActivity;
import com.jalnevo.swiper1.LoginActivityTest;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.TestState;
import com.jalnevo.swiper1.objects.ShoutoutTransactionObj;
import com.jalnevo.swiper1.scanner.CaptureActivity;

import app.SwiperAppUtils;
import app.payment.DonationFilterSort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

// The shoutout jobs from the program's start (log in, dashboard, slide menu Shoutout) against the
// stand-in shoutout services, S3 and the outbox.
@RunWith(RobolectricTestRunner.class)
public class ShoutoutJobsTest {

    @Before
    public void freshState() throws Exception {
        // These statics outlive a test in the same JVM; the filter job saves a filter and search
        // state that would leak into the next test.
        TestState.reset();
        SwiperAppUtils.donationFilterSort = new DonationFilterSort();
        ShoutoutBaseActivity.isActive = false;
        ShoutoutHomeActivity.isSearchActive = false;
    }

    // Idles the main looper, waiting for background calls, until the condition holds.
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 50 ms looper time plus a 20 ms real sleep: about 25 s of looper
        // clock and 10 s of wall time before it fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            // The real sleep gives background threads time to finish; idleFor only moves the
            // looper clock.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    // Builds the screen the activity started last, as it was started.
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) throws InterruptedException {
        // A one-slot array so the lambda can store the intent it polled.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so each poll consumes one entry.
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        return start(from, screen).get();
    }

    // The intent the activity started last for a result, which it then receives the result for.
    static Intent forResult(Activity from) {
        // A start for result is also recorded as a plain start; that entry is dropped so a later
        // next() does not return the scanner or chooser.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    // The text of the newest popup once one newer than `before` shows.
    static String popup(Dialog before) throws InterruptedException {
        // Progress and other dialogs have no message view, so the wait is for a newer dialog that
        // has one.
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessagePopup) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessagePopup)).getText().toString();
    }

    // Log in, dashboard, menu Shoutout (its config), the splash, then the home list's first page.
    static ActivityController<ShoutoutHomeActivity> home() throws InterruptedException {
        LoginActivity login = LoginActivityTest.loginWithPassword(false, false);
        DashBoardActivity dashboard = next(login, DashBoardActivity.class);
        dashboard.findViewById(R.id.llMenuShoutOut).performClick();
        ShoutoutSplashActivity splash = next(dashboard, ShoutoutSplashActivity.class);
        // The splash moves on only after looper time passes; 3 s are run here before the home
        // screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ActivityController<ShoutoutHomeActivity> home = start(splash, ShoutoutHomeActivity.class);
        // pDialog is null once the first page's progress dialog has closed.
        until(() -> shown(home.get()) > 0 && home.get().pDialog == null);
        return home;
    }

    static int shown(ShoutoutHomeActivity home) {
        return home.recyclerView.getAdapter().getItemCount();
    }

    static String names(List<ShoutoutTransactionObj> rows) {
        StringBuilder names = new StringBuilder();
        for (ShoutoutTransactionObj row : rows)
            names.append(names.length() == 0 ? "" : ", ").append(row.getFullName());
        return names.toString();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // A tap on the list's row at this position, as the list's touch listener reads it.
    static void tapRow(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        until(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        // A point 2 px inside the row's top-left corner, so the touch lands on the row itself.
        float x = row.getLeft() + 2, y = row.getTop() + 2;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap that the touch listener maps to
        // the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // Records a clip with the back camera; the recorder writes nothing here, so the test puts the
    // clip where it was told to write. A stop in the first second is ignored.
    static ShoutoutVidoAudioPlayActivity recordVideo(ShoutoutTransactionDetailActivity detail, byte[] clip) throws Exception {
        // A back camera, the camera feature, a 480p profile and mounted storage must all exist
        // before capture can start.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(detail.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_480P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.llVideoBtn).performClick();
        detail.findViewById(R.id.llStartReacording).performClick();
        ShoutoutVideoCaptureActivity capture = next(detail, ShoutoutVideoCaptureActivity.class);
        // Starts recording.
        capture.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(capture.countDownTimer).invokeTick(61000);
        // A stop at 61000 ms remaining is ignored, so recording is still on.
        capture.findViewById(R.id.button_capture).performClick();
        assertTrue(capture.recording);
        shadowOf(capture.countDownTimer).invokeTick(58000);
        // Written before the stop so that the preview finds content at the recorder's output path.
        Files.write(Paths.get(shadowOf(capture.mediaRecorder).getOutputPath()), clip);
        // At 58000 ms remaining the stop is taken.
        capture.findViewById(R.id.button_capture).performClick();
        return next(capture, ShoutoutVidoAudioPlayActivity.class);
    }

    // Records from the microphone; at least three seconds are kept.
    static ShoutoutAudioPlayerActivity recordAudio(ShoutoutTransactionDetailActivity detail, byte[] clip) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.llAudioBtn).performClick();
        detail.findViewById(R.id.llStartReacording).performClick();
        ShoutoutAudioCaptureActivity capture = next(detail, ShoutoutAudioCaptureActivity.class);
        capture.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // At 59000 ms remaining the stop is ignored; at 57000 it is taken.
        shadowOf(capture.countDownTimer).invokeTick(59000);
        capture.findViewById(R.id.button_capture).performClick();
        assertTrue(capture.recording);
        shadowOf(capture.countDownTimer).invokeTick(57000);
        Files.write(Paths.get(shadowOf(capture.recorder).getOutputPath()), clip);
        capture.findViewById(R.id.button_capture).performClick();
        // Gives the player a 4000 ms clip at the recorded URI, which later shows as 0:04.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(capture.getApplicationContext(), SwiperAppUtils.imageUri), new ShadowMediaPlayer.MediaInfo(4000, 0));
        return next(capture, ShoutoutAudioPlayerActivity.class);
    }

    // Submit on a preview: the recording's name and category, then the screen that comes next.
    static <T extends Activity> T submit(Activity preview, String name, Class<T> screen) throws InterruptedException {
        preview.findViewById(R.id.llSubmit).performClick();
        // The name-and-category form is the newest dialog.
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(form, R.id.etInternalName, name);
        form.findViewById(R.id.tvCategoryType).performClick();
        // tvCategoryType opens the choices, and tvCategoryType2 picks one.
        form.findViewById(R.id.tvCategoryType2).performClick();
        form.findViewById(R.id.llPopupSubmit).performClick();
        return next(preview, screen);
    }

    // Taps Send and waits for the outcome the progress view shows.
    static String send(ShoutoutBaseActivity screen) throws InterruptedException {
        View root = screen.getWindow().getDecorView();
        root.findViewById(R.id.llSendMessage).performClick();
        // Waits until the progress view is shown and its text has moved past the "processing"
        // string to an outcome.
        until(() -> root.findViewById(R.id.rlProgressBarView).isShown() && !text(root, R.id.tvProcessingText).equals(screen.getString(R.string.shoutout_processingSendMsg)));
        return text(root, R.id.tvProcessingText);
    }

    // From the list's second donor, the library mode of the detail screen, then the named message.
    static ShoutoutAudioURLpalyActivity pick(ShoutoutHomeActivity home, String name, int files) throws InterruptedException {
        // Row 1 is the donor the library message is sent to, whose e-mail the last job checks.
        tapRow(home.recyclerView, 1);
        ShoutoutTransactionDetailActivity detail = next(home, ShoutoutTransactionDetailActivity.class);
        detail.findViewById(R.id.llLibraryBtn).performClick();
        detail.findViewById(R.id.llStartReacording).performClick();
        ShoutoutLibraryActivity library = next(detail, ShoutoutLibraryActivity.class);
        // Waits for the exact count so that a list still loading is not searched.
        until(() -> library.allItems.size() == files && library.pDialog == null);
        int row = 0;
        // If the name is missing, this runs off the end and the test fails.
        while (!library.allItems.get(row).senderName.equals(name))
            row++;
        tapRow(library.recyclerView, row);
        return next(library, ShoutoutAudioURLpalyActivity.class);
    }

    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    // Job 37: the first page of the last 10 days by amount; three letters search on the server while
    // rows are left there, one or two keep the list; scrolling to the end fetches page 2, after which
    // a search filters what is held; the filter dialog refuses a minimum over the maximum, then
    // sorts and narrows by days, amount and sent state, and keeps the filter.
    @Test
    public void listSearchFilterAndPage() throws Exception {
        ShoutoutHomeActivity home = home().get();
        View root = home.getWindow().getDecorView();
        // The first page holds 25 of the 27 rows the server reports.
        assertEquals(25, shown(home));
        assertEquals(27, home.totalItemCount);
        assertEquals("Farid Haddad", ShoutoutHomeActivity.allTransactions.get(0).getFullName());

        type(root, R.id.etSearchList, "ha");
        // Two letters leave the list as it is.
        assertEquals(25, shown(home));
        type(root, R.id.etSearchList, "har");
        // With three letters the server is searched while rows remain unfetched, and it returns
        // one match.
        until(() -> shown(home) == 1 && home.pDialog == null);
        assertEquals("Harriet Quint", names(ShoutoutHomeActivity.filteredTransactions));
        home.findViewById(R.id.ivClear).performClick();
        assertEquals(25, shown(home));

        // Scrolling to row 24, the last one held, fetches page 2, which brings the count to 27.
        home.recyclerView.scrollToPosition(24);
        until(() -> shown(home) == 27 && home.pDialog == null);
        type(root, R.id.etSearchList, "ha");
        // With all 27 held, a two-letter search filters locally; "Zhang" also contains "ha".
        assertEquals("Farid Haddad, Harriet Quint, Wen Zhang", names(ShoutoutHomeActivity.filteredTransactions));
        home.findViewById(R.id.ivClear).performClick();

        home.findViewById(R.id.llFilterList).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        View form = filter.getWindow().getDecorView();
        type(form, R.id.etNumberofDays, "99");
        type(form, R.id.etMinAmount, "50");
        // A minimum of 50 over a maximum of 20 is refused.
        type(form, R.id.etMaxAmount, "20");
        form.findViewById(R.id.llbtnApplyFilters).performClick();
        assertEquals(home.getString(R.string.error_PleaseenterMaxPrice), popup(filter));
        type(form, R.id.etMinAmount, "30");
        type(form, R.id.etMaxAmount, "200");
        form.findViewById(R.id.llNameAlpAZ).performClick();
        form.findViewById(R.id.llNotSent).performClick();
        form.findViewById(R.id.llbtnApplyFilters).performClick();
        until(() -> home.totalItemCount == 3 && home.pDialog == null);
        assertEquals("Dev Patel, Lena Novak, Tariq Aziz", names(ShoutoutHomeActivity.allTransactions));
        // The Not sent choice is kept in the shared filter as 2.
        assertEquals(2, SwiperAppUtils.donationFilterSort.shortOutSent);
    }

    /**
     * f1 is the account the code was made for; 40123 is the logged-in account, as the refusal
     * message shows.
     */
    static final String QR = "{\"f1\":\"40123\",\"f2\":\"Mia\",\"f3\":\"Kettle\",\"f4\":\"mia.kettle@donor.example\",\"f5\":\"+15550009001\","
            + "\"f6\":\"003C000001\",\"f7\":\"006C000001\",\"f8\":\"HRF-30001\",\"f9\":\"$25.00\",\"f10\":\"2024-05-01 10:00:00\"}";

    // Job 38: a code scanned for another account is refused, one of this account opens its donor,
    // manual entry opens none, a tap on a row of the list opens that row's; a video from the back
    // camera is previewed from its file, and so is an audio recording, which plays.
    @Test
    public void pickRecordAndPreview() throws Exception {
        ShoutoutHomeActivity home = home().get();
        home.findViewById(R.id.llScanQR).performClick();
        Intent scan = forResult(home);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Dialog before = ShadowDialog.getLatestDialog();
        // The scanner's text comes back in the "data" extra.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", QR.replace("40123", "52876")));
        assertEquals("Scanned QR code is from account 52876. You are currently logged into account 40123. Please login under the same account.", popup(before));
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", QR));
        ShoutoutTransactionDetailActivity detail = next(home, ShoutoutTransactionDetailActivity.class);
        assertEquals("Mia Kettle", text(detail.contentView, R.id.tvFullName));
        // This closes the detail screen and returns to the home list.
        detail.findViewById(R.id.llSearchTransaction).performClick();
        assertTrue(detail.isFinishing());
        home.findViewById(R.id.llManalEntry).performClick();
        // Manual entry has no donor, so the selected-donor section is gone.
        assertEquals(View.GONE, next(home, ShoutoutTransactionDetailActivity.class).selectedTransactionLayout.getVisibility());

        tapRow(home.recyclerView, 1);
        detail = next(home, ShoutoutTransactionDetailActivity.class);
        assertEquals("Jonas Berg", text(detail.contentView, R.id.tvFullName));
        ShoutoutVidoAudioPlayActivity video = recordVideo(detail, "video clip".getBytes());
        assertFalse(SwiperAppUtils.isAudio);
        // A video recording sets isAudio false and points imageUri at the recorded file.
        assertTrue(SwiperAppUtils.imageUri.getPath().endsWith("Shoutout_video_audio.mp4"));
        assertEquals(SwiperAppUtils.imageUri.toString(), shadowOf((VideoView) video.findViewById(R.id.videoPreview)).getVideoURIString());

        ShoutoutAudioPlayerActivity audio = recordAudio(detail, "audio clip".getBytes());
        assertTrue(SwiperAppUtils.isAudio);
        // Idle so the player is prepared before Play is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        audio.findViewById(R.id.ivPlay).performClick();
        assertTrue(audio.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:04", text(audio.playerLayout, R.id.songTotalDurationLabel));
    }

    // Job 39: a recording needs a name and a category; the service numbers it and the message is
    // filled from the account's settings and the donor; a bad address is refused; the audio goes to
    // S3 and out by e-mail with its link, and the donor's row then shows it sent; a video for a donor
    // found by a server search goes out by SMS from the account's number, and the home then lists all
    // the donors again.
    @Test
    public void nameAndSend() throws Exception {
        ActivityController<ShoutoutHomeActivity> home = home();
        // The first donor's count before sending; it must rise by exactly one.
        int sent = ShoutoutHomeActivity.allTransactions.get(0).AudioSent;
        tapRow(home.get().recyclerView, 0);
        ShoutoutTransactionDetailActivity detail = next(home.get(), ShoutoutTransactionDetailActivity.class);
        ShoutoutAudioPlayerActivity audio = recordAudio(detail, "thank you, Farid".getBytes());
        audio.findViewById(R.id.llSubmit).performClick();
        Dialog nameForm = ShadowDialog.getLatestDialog();
        // With no name, the form is refused; then a name without a category is refused too.
        nameForm.findViewById(R.id.llPopupSubmit).performClick();
        assertEquals(audio.getString(R.string.error_Pleaseenterinternalname), popup(nameForm));
        type(nameForm.getWindow().getDecorView(), R.id.etInternalName, "Farid");
        Dialog before = ShadowDialog.getLatestDialog();
        nameForm.findViewById(R.id.llPopupSubmit).performClick();
        assertEquals(audio.getString(R.string.error_PleaseSelectCategory), popup(before));
        nameForm.findViewById(R.id.tvcancel).performClick();

        ShoutoutSendMessageActivity message = submit(audio, "Thanks Farid", ShoutoutSendMessageActivity.class);
        String id = SwiperAppUtils.shoutoutTransaction.RecordingId;
        // The recording id begins with the account number.
        assertTrue(id.startsWith("40123-"));
        View form = message.getWindow().getDecorView();
        String body = "Dear Farid Haddad, thank you for your gift of $5.00 to Harbour Relief.";
        assertEquals(body, text(form, R.id.etMessageBody));
        assertEquals("A thank-you from Harbour Relief", text(form, R.id.etEmailSubject));
        // This address is refused, while the same one ending in ".example" passes.
        type(form, R.id.etEmailId, "farid.haddad@donor");
        before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.llSendMessage).performClick();
        assertEquals(message.getString(R.string.error_Pleaseentervalidemail), popup(before));
        type(form, R.id.etEmailId, "farid.haddad@donor.example");
        assertEquals("Message sent", send(message));
        // The audio link is built from the account and the recording id, under mp3.
        String link = "https://media.donations.example/accounts/40123/shoutout/mp3/" + id + ".mp3";
        assertEquals("From: thanks@harbourfund.example\nSubject: A thank-you from Harbour Relief\n\n" + body + "\n" + link,
                StandInServer.lastMail("farid.haddad@donor.example"));
        // The bytes stored are the recorded file's bytes.
        assertEquals("thank you, Farid", new String(fetch(link)));
        // The send screen finishes after 3 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(message.isFinishing());

        // Resuming reloads the home list, now with the sent count raised.
        home.pause().resume();
        until(() -> shown(home.get()) == 25 && home.get().pDialog == null);
        assertEquals(sent + 1, ShoutoutHomeActivity.allTransactions.get(0).AudioSent);
        // A three-letter or longer search goes to the server.
        type(home.get().getWindow().getDecorView(), R.id.etSearchList, "Hopper");
        until(() -> shown(home.get()) == 1 && home.get().pDialog == null);
        tapRow(home.get().recyclerView, 0);
        detail = next(home.get(), ShoutoutTransactionDetailActivity.class);
        message = submit(recordVideo(detail, "video for Grace".getBytes()), "Grace on video", ShoutoutSendMessageActivity.class);
        form = message.getWindow().getDecorView();
        form.findViewById(R.id.llSendSmsBtn).performClick();
        // The phone number comes filled from the donor.
        assertEquals("+15550002007", text(form, R.id.etPhoneNumber));
        assertEquals("Message sent", send(message));
        // The SMS goes from the account's number and has the same body with this donor's name and
        // amount, plus an mp4 link.
        assertEquals("SMS from +15550100: " + body.replace("Farid Haddad", "Grace Hopper").replace("$5.00", "$50.99")
                + "\nhttps://media.donations.example/accounts/40123/shoutout/mp4/" + SwiperAppUtils.shoutoutTransaction.RecordingId + ".mp4",
                StandInServer.lastMail("+15550002007"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        home.pause().resume();
        // After the send, the home lists all 25 rows of the first page again.
        until(() -> shown(home.get()) == 25 && home.get().pDialog == null);
    }

    // Job 40: the library lists the account's messages and filters them by category; a video
    // message plays from the media host. A file from the device is uploaded into the library; picked
    // for a donor it plays and is sent, while a message whose media was never uploaded is refused.
    @Test
    public void messageLibrary() throws Exception {
        ActivityController<ShoutoutHomeActivity> home = home();
        home.get().findViewById(R.id.llFileLibrary).performClick();
        ActivityController<ShoutoutLibraryActivity> files = start(home.get(), ShoutoutLibraryActivity.class);
        ShoutoutLibraryActivity library = files.get();
        until(() -> library.allItems.size() >= 2 && library.pDialog == null);
        int held = library.allItems.size();
        library.findViewById(R.id.tvCategoryType).performClick();
        // The category choices open in a popup window, not a dialog.
        shadowOf(library.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvCategoryType1).performClick();
        assertEquals(1, library.recyclerView.getAdapter().getItemCount());
        assertEquals("Welcome from the harbour", library.filteredItems.get(0).senderName);
        tapRow(library.recyclerView, 0);
        ShoutoutVideoURLplayActivity play = next(library, ShoutoutVideoURLplayActivity.class);
        assertEquals("https://media.donations.example/accounts/40123/shoutout/mp4/40123-000001.mp4",
                shadowOf((VideoView) play.findViewById(R.id.videoPreview)).getVideoURIString());
        // Played from the library with no donor, the message offers no Submit.
        assertFalse(play.findViewById(R.id.llSubmit).isShown());

        File song = new File(library.getCacheDir(), "harbour-song.mp3");
        Files.write(song.toPath(), "harbour song".getBytes());
        library.findViewById(R.id.llMenuUploadFile).performClick();
        Intent chooser = forResult(library);
        // Gives the player a 3000 ms clip at the chosen file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(library.getApplicationContext(), Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(library).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        ShoutoutAudioPlayerActivity picked = next(library, ShoutoutAudioPlayerActivity.class);
        ShoutoutUploadAndUpdateRecordActivity upload = submit(picked, "Harbour song", ShoutoutUploadAndUpdateRecordActivity.class);
        View progress = upload.getWindow().getDecorView();
        until(() -> text(progress, R.id.tvProcessingText).equals("File uploaded"));
        String id = SwiperAppUtils.shoutoutTransaction.RecordingId;
        String media = "https://media.donations.example/accounts/40123/shoutout/mp3/" + id + ".mp3";
        assertEquals("harbour song", new String(fetch(media)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(upload.isFinishing());
        files.pause().resume();
        // The refreshed library holds one more message, with the new one first.
        until(() -> library.allItems.size() == held + 1 && library.pDialog == null);
        assertEquals("Harbour song", library.allItems.get(0).senderName);
        // A search cleared with its button shows the full list again, and its first row opens.
        library.searchEditText.setText("Welcome");
        // The clear button empties the search and shows the full list, so row 0 is the new upload.
        library.clearSearchButton.performClick();
        tapRow(library.recyclerView, 0);
        assertEquals("Harbour song", SwiperAppUtils.shoutoutInfo.senderName);
        // Destroyed so that pick() opens a new library from a donor's detail screen.
        files.pause().stop().destroy();

        // Lets the player prepare the uploaded file from its media link.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(library.getApplicationContext(), Uri.parse(media)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // This message is listed, but its media was never uploaded, so sending it is refused.
        ShoutoutAudioURLpalyActivity chosen = pick(home.get(), "Thanks to the Okafor family", held + 1);
        chosen.findViewById(R.id.llSubmit).performClick();
        assertEquals("The recording has not been uploaded.", send(next(chosen, ShoutoutSendMessageActivity.class)));
        chosen = pick(home.get(), "Harbour song", held + 1);
        shadowOf(Looper.getMainLooper()).idle();
        chosen.playButton.performClick();
        assertTrue(chosen.mediaPlayer.isPlaying());
        chosen.findViewById(R.id.llSubmit).performClick();
        assertEquals("Message sent", send(next(chosen, ShoutoutSendMessageActivity.class)));
        // Row 1's donor receives the link to the uploaded file.
        assertTrue(StandInServer.lastMail("jonas.berg@donor.example").endsWith("/mp3/" + id + ".mp3"));
    }

    // Job 40, a video from the device: one of more than 60 s is refused; a shorter one is fitted into
    // 640 wide keeping its shape, compressed (the codecs are Robolectric's, given a fake picture
    // stream here), previewed and uploaded from the compressed file.
    @Test
    public void deviceVideo() throws Exception {
        ShoutoutHomeActivity home = home().get();
        home.findViewById(R.id.llFileLibrary).performClick();
        ShoutoutLibraryActivity library = next(home, ShoutoutLibraryActivity.class);
        until(() -> library.allItems.size() > 0 && library.pDialog == null);
        File clip = new File(library.getCacheDir(), "harbour-day.mp4");
        Files.write(clip.toPath(), "camera roll clip".getBytes());
        // A 1920x1080 frame and a 75000 ms duration; over 60 s is refused.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        library.findViewById(R.id.llMenuUploadFile).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(library).receiveResult(forResult(library), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(library.getString(R.string.shoutout_maximumrecordingAlert), popup(before));

        // 12000 ms is within the limit.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        // A track and codecs let compression run: the decoder emits nothing, and the encoder
        // writes "h264" for each buffer.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), MediaFormat.createVideoFormat("video/avc", 1920, 1080), "picture".getBytes());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put("h264".getBytes())));
        library.findViewById(R.id.llMenuUploadFile).performClick();
        shadowOf(library).receiveResult(forResult(library), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        ShoutoutVidoAudioPlayActivity preview = next(library, ShoutoutVidoAudioPlayActivity.class);
        // 1920x1080 fitted to 640 wide keeps 16:9: 1080 × 640 / 1920 = 360.
        assertEquals("640x360", library.videoWidth + "x" + library.videoHeight);
        // The preview and upload use the compressed output, not the chosen file.
        assertEquals(Uri.fromFile(new File(library.outputPath)), SwiperAppUtils.imageUri);
        byte[] compressed = Files.readAllBytes(Paths.get(library.outputPath));
        assertTrue(compressed.length > 0);

        ShoutoutUploadAndUpdateRecordActivity upload = submit(preview, "Harbour day", ShoutoutUploadAndUpdateRecordActivity.class);
        View progress = upload.getWindow().getDecorView();
        until(() -> text(progress, R.id.tvProcessingText).equals("File uploaded"));
        // The uploaded bytes are the compressed file's bytes.
        assertArrayEquals(compressed, fetch("https://media.donations.example/accounts/40123/shoutout/mp4/" + SwiperAppUtils.shoutoutTransaction.RecordingId + ".mp4"));
    }
}
