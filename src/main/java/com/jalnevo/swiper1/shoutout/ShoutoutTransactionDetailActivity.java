/*
 * Sets up the screen where the user picks video, audio or library media for the selected shoutout
 * transaction, then launches the matching capture or library activity. The base-class hook
 * initializesSO does all setup: it swaps the menu bars, inflates the content into middleMenu, and
 * fills the summary from the shared SwiperAppUtils.shoutoutTransaction. It then wires the three
 * mode buttons and replays the current mode's click so the highlight, icon and texts match it. The
 * mode buttons only record selectedMode and restyle the views. The start-recording click reads
 * selectedMode, sets shared SwiperAppUtils flags and starts the next activity.
 */
package com.jalnevo.swiper1.shoutout;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.R;

import app.SwiperAppUtils;

public class ShoutoutTransactionDetailActivity extends ShoutoutBaseActivity {
    /**
     * The three mode buttons are LinearLayouts whose child at index 1 must be a TextView;
     * highlightLayout and applyTypefaces cast it without checking.
     */
    public LinearLayout contentView, selectedTransactionLayout, startRecordingLayout, videoButton, audioButton, libraryButton;
    public TextView clickMediaNoteTitle, maxTimeTitle, mediaForTitle, fullName, donationTitle, total, transactionDate;
    /**
     * 0 is video, 1 is audio and 2 is library; the value chooses which activity the
     * start-recording click opens. It starts at 0, so video is preselected.
     */
    public int selectedMode = 0;

    @Override
    public void loadDataSO() {

    }

    /**
     * Swaps the button's background and its label's text colour between the selected and the plain
     * style. A non-TextView at child index 1 throws ClassCastException.
     */
    public final void highlightLayout(LinearLayout layout, boolean value) {
        if (value) {
            layout.setBackground(getResources().getDrawable(R.drawable.shoutout_round_selected));
            ((TextView) layout.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        } else {
            layout.setBackground(getResources().getDrawable(R.drawable.shoutout_roundwhitebg));
            ((TextView) layout.getChildAt(1)).setTextColor(getResources().getColor(R.color.shoutout_2));
        }
    }

    /**
     * Needs every view field assigned first, otherwise it throws NullPointerException, which is
     * why it runs at the very end of initializesSO.
     */
    public final void applyTypefaces() {
        clickMediaNoteTitle.setTypeface(SwiperAppUtils.boldFont);
        maxTimeTitle.setTypeface(SwiperAppUtils.regularFont);
        mediaForTitle.setTypeface(SwiperAppUtils.regularFont);
        fullName.setTypeface(SwiperAppUtils.boldFont);
        donationTitle.setTypeface(SwiperAppUtils.regularFont);
        total.setTypeface(SwiperAppUtils.boldFont);
        transactionDate.setTypeface(SwiperAppUtils.regularFont);

        ((TextView) videoButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) audioButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) libraryButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
    }

    @Override
    public void initializesSO() {
        try {
            // Defaults to false when the "FileLib" extra is absent. If reading fails, the
            // exception is swallowed and isFileLibrary keeps its earlier value.
            isFileLibrary = getIntent().getBooleanExtra("FileLib", false);
        } catch (Exception ex) {
        }

        reloadOnResume = false;
        resumeCount = 1;

        homeMenu.setVisibility(View.GONE);
        trDetailMenu.setVisibility(View.VISIBLE);
        searchTransactionMenu.setVisibility(View.VISIBLE);
        // Clearing middleMenu ensures that only this screen's inflated content is shown in it.
        middleMenu.removeAllViews();
        middleMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        searchTransactionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The flag is still set after finish, because finish only schedules the activity
                // to close and returns at once.
                SwiperAppUtils.isSignatureRequired = true;
            }
        });

        contentView = new LinearLayout(this);
        // The LinearLayout created on the previous line is discarded here. The layout is inflated
        // with no parent, so its size comes from the params passed to addView.
        contentView = (LinearLayout) layoutInflater.inflate(R.layout.layout_shoutout_transaction_detail, null);

        middleMenu.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Padding values are raw pixels, not density-independent units.
        contentView.setPadding(10, 10, 10, 10);

        selectedTransactionLayout = (LinearLayout) contentView.findViewById(R.id.llSelectedTransaction);
        startRecordingLayout = (LinearLayout) contentView.findViewById(R.id.llStartReacording);
        videoButton = (LinearLayout) contentView.findViewById(R.id.llVideoBtn);
        audioButton = (LinearLayout) contentView.findViewById(R.id.llAudioBtn);
        libraryButton = (LinearLayout) contentView.findViewById(R.id.llLibraryBtn);
        clickMediaNoteTitle = (TextView) contentView.findViewById(R.id.tvClickMediaNoteTitle);
        maxTimeTitle = (TextView) contentView.findViewById(R.id.tvMaxTimeTitle);
        mediaForTitle = (TextView) contentView.findViewById(R.id.tvMediaForTitle);
        fullName = (TextView) contentView.findViewById(R.id.tvFullName);
        donationTitle = (TextView) contentView.findViewById(R.id.tvDonationTitle);
        total = (TextView) contentView.findViewById(R.id.tvTotal);
        transactionDate = (TextView) contentView.findViewById(R.id.tvTrDate);

        // An empty FirstName is taken to mean that no transaction is selected, and the summary
        // block is hidden. A null FirstName throws NullPointerException.
        if (!SwiperAppUtils.shoutoutTransaction.FirstName.equalsIgnoreCase("")) {
            fullName.setText(SwiperAppUtils.shoutoutTransaction.getFullName());
            total.setText(" " + SwiperAppUtils.shoutoutTransaction.Amount);

            // With an empty OrderDate, the date view keeps whatever text the layout gives it.
            if (!SwiperAppUtils.shoutoutTransaction.OrderDate.equalsIgnoreCase(""))
                transactionDate.setText(SwiperAppUtils.shoutoutTransaction.OrderDate);
        } else
            selectedTransactionLayout.setVisibility(View.GONE);

        // In file-library mode the summary, the library button and the detail menu are all hidden,
        // leaving only video and audio.
        if (isFileLibrary) {
            selectedTransactionLayout.setVisibility(View.GONE);
            libraryButton.setVisibility(View.GONE);
            trDetailMenu.setVisibility(View.GONE);
        }

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode handler sets its mode, highlights only its own button, and puts its
                // logo into the first child of startRecordingLayout's first child.
                selectedMode = 0;
                mediaForTitle.setText(getResources().getString(R.string.shoutout_recordvideofor));
                highlightLayout(videoButton, true);
                highlightLayout(audioButton, false);
                highlightLayout(libraryButton, false);

                ((ImageView) ((LinearLayout) startRecordingLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.shoutout_video_logo);
                maxTimeTitle.setVisibility(View.VISIBLE);
                mediaForTitle.setVisibility(View.VISIBLE);
                clickMediaNoteTitle.setText(getResources().getString(R.string.shoutout_recordingNote));
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = 1;
                mediaForTitle.setText(getResources().getString(R.string.shoutout_recordaudiofor));
                highlightLayout(videoButton, false);
                highlightLayout(audioButton, true);
                highlightLayout(libraryButton, false);

                ((ImageView) ((LinearLayout) startRecordingLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.shoutout_audio_logo);
                maxTimeTitle.setVisibility(View.VISIBLE);
                mediaForTitle.setVisibility(View.VISIBLE);
                clickMediaNoteTitle.setText(getResources().getString(R.string.shoutout_recordingNote));
            }
        });

        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = 2;
                // Library mode reuses the audio "record for" string, but the title is made
                // invisible a few lines below.
                mediaForTitle.setText(getResources().getString(R.string.shoutout_recordaudiofor));
                highlightLayout(videoButton, false);
                highlightLayout(audioButton, false);
                highlightLayout(libraryButton, true);

                ((ImageView) ((LinearLayout) startRecordingLayout.getChildAt(0)).getChildAt(0)).setImageResource(R.drawable.shoutout_library_logo);
                // INVISIBLE rather than GONE keeps the space these titles take, so the layout does
                // not shift between modes.
                maxTimeTitle.setVisibility(View.INVISIBLE);
                mediaForTitle.setVisibility(View.INVISIBLE);
                clickMediaNoteTitle.setText(getResources().getString(R.string.shoutout_recordingLibNote));
            }
        });

        // Each mode sets the shared maxPinLength to 6 before launching. Only video also sets
        // isRecordingVideo.
        startRecordingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedMode == 0) { //Video Recording
                    Intent intent;
                    // Audio and library do not touch isRecordingVideo, so a true value from an
                    // earlier video launch stays set.
                    SwiperAppUtils.isRecordingVideo = true;
                    SwiperAppUtils.maxPinLength = 6;
                    intent = new Intent(ShoutoutTransactionDetailActivity.this, ShoutoutVideoCaptureActivity.class);
                    // Video and audio pass on this screen's isFileLibrary value, while library
                    // always sends false.
                    intent.putExtra("FileLib", isFileLibrary);
                    startActivity(intent);

                } else if (selectedMode == 1) { //Audio Rec
                    Intent intent;
                    SwiperAppUtils.maxPinLength = 6;
                    intent = new Intent(ShoutoutTransactionDetailActivity.this, ShoutoutAudioCaptureActivity.class);
                    intent.putExtra("FileLib", isFileLibrary);
                    startActivity(intent);

                } else if (selectedMode == 2) { // Library Attachments

                    Intent intent;
                    SwiperAppUtils.maxPinLength = 6;

                    intent = new Intent(ShoutoutTransactionDetailActivity.this, ShoutoutLibraryActivity.class);
                    intent.putExtra("FileLib", false);
                    startActivity(intent);
                }
            }
        });

        // Replays the current mode's click so the highlight, icon and texts start out consistent
        // with selectedMode. On a new instance this is video, since the field starts at 0.
        if (selectedMode == 0)
            videoButton.performClick();
        else if (selectedMode == 1)
            audioButton.performClick();
        else if (selectedMode == 2)
            libraryButton.performClick();

        // Runs last because it touches every looked-up view, including the mode buttons' labels.
        applyTypefaces();
    }
}
