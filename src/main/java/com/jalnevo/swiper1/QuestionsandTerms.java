package com.jalnevo.swiper1;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.SwiperAppUtils;
import app.payment.QuestionAnswer;

import java.util.Vector;

/**
 * Asks the custom questions of the account and shows its terms before the card is taken. The
 * answers are kept on the questions in SwiperAppUtils.termsSettings, where the payment request and
 * the saved transaction read them.
 */
public class QuestionsandTerms extends BaseMenuActivity {

	public String selectedAccount = "";
	/**
	 * One field per question, in the same order, so index i in openManualEntry pairs each field
	 * with questions.get(i).
	 */
	public Vector<EditText> answerFields = new Vector<EditText>();

	@Override
	public void initializes() {
		reloadOnResume = false;
		if (getIntent().getExtras() != null)
			selectedAccount = getIntent().getExtras().getString("selectedAccount");

		btnBack.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleView.setText(getResources().getString(R.string.menu_settings_AdditionalOptions_QuestionsandTerms));
		subTitleTotalView.setVisibility(View.VISIBLE);
		subTitleTotalView.setText(SwiperAppUtils.getTotalAmount(this));
		saveChangesLayout.setVisibility(View.VISIBLE);
		((TextView) saveButtonLayout.getChildAt(1)).setText(getResources().getString(R.string.continuetext));
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);

		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Vector<QuestionAnswer> questions = SwiperAppUtils.termsSettings.questions;
		boolean hasMandatory = false;
		// A null question list shows no rows and no mandatory note.
		for (int i = 0; questions != null && i < questions.size(); i++) {
			QuestionAnswer question = questions.get(i);
			LinearLayout row = (LinearLayout) layoutInflater.inflate(R.layout.question_entry_textbox, null);
			// The first row carries the heading.
			if (i == 0) {
				((TextView) row.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
				((TextView) row.getChildAt(0)).setText(getResources().getString(R.string.customQustions));
				row.getChildAt(0).setVisibility(View.VISIBLE);
			}
			((TextView) row.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
			((TextView) row.getChildAt(1)).setText(question.question + (question.mandatory ? " " + getResources().getString(R.string.mandatorystar) : ""));
			EditText answerField = (EditText) row.getChildAt(2);
			answerField.setTypeface(SwiperAppUtils.regularFont);
			SwiperAppUtils.getFilterProductName(answerField, 255, "TandC");
			answerFields.add(answerField);
			// Set once any question is mandatory, so the explanatory note appears a single time
			// below all rows.
			hasMandatory |= question.mandatory;
			contentView.addView(row);
		}
		if (hasMandatory) {
			TextView mandatoryNote = new TextView(this);
			mandatoryNote.setTypeface(SwiperAppUtils.regularFont);
			mandatoryNote.setText(getResources().getString(R.string.qstAndAnsMandatory) + " " + getResources().getString(R.string.mandatorystar));
			contentView.addView(mandatoryNote);
		}
		// The terms text is the storeId value as it stands; an empty value leaves the whole terms
		// section out.
		if (!SwiperAppUtils.termsSettings.storeId.equalsIgnoreCase("")) {
			TextView termsTitle = new TextView(this);
			termsTitle.setTypeface(SwiperAppUtils.boldFont);
			termsTitle.setText(getResources().getString(R.string.termsandconditions));
			termsTitle.setPadding(0, 24, 0, 8);
			contentView.addView(termsTitle);
			TextView termsText = new TextView(this);
			termsText.setTypeface(SwiperAppUtils.regularFont);
			termsText.setText(SwiperAppUtils.termsSettings.storeId);
			contentView.addView(termsText);
		}

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openManualEntry();
			}
		});
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The continue bar acts exactly like Next, including the mandatory check.
				btnNext.performClick();
			}
		});
		// Cancelling asks first; "TandCCancel" then ends the transaction.
		btnCancelSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog is shown here; the transaction ends when the "TandCCancel"
				// answer is handled.
				showCustomDialog(QuestionsandTerms.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousure),
						getResources().getString(R.string.yesText), getResources().getString(R.string.noText), "TandCCancel", false);
			}
		});
	}

	@Override
	public void loadData() {

	}

	/**
	 * Stores each answer on its question; a mandatory question left empty keeps the screen open.
	 */
	public final void openManualEntry() {
		Vector<QuestionAnswer> questions = SwiperAppUtils.termsSettings.questions;
		// Every answer is checked before any is stored, so a rejected attempt leaves the answers
		// kept from earlier untouched.
		for (int i = 0; i < answerFields.size(); i++) {
			String answer = answerFields.get(i).getText().toString().trim();
			if (questions.get(i).mandatory && answer.equalsIgnoreCase("")) {
				showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseanswermandatoryquestions));
				return;
			}
		}
		for (int i = 0; i < answerFields.size(); i++) {
			// Answers are stored trimmed; optional questions may keep an empty string.
			questions.get(i).answer = answerFields.get(i).getText().toString().trim();
		}
		Intent intent = new Intent(QuestionsandTerms.this, ManualEntryICActivity.class);
		// The account chosen earlier travels on to the card entry screen.
		intent.putExtra("selectedAccount", selectedAccount);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}
}
