/*
 * Edits the checkout questions and the terms text for the receipt, then saves them. A local list
 * of QuestionAnswer items is filled from SwiperAppUtils.termsSettings and shown as rows; tapping a
 * row loads it into the inputs for editing, and the add button either updates that row or appends
 * a new one. The three checkbox rows toggle boolean fields that mirror their icons. Nothing
 * reaches termsSettings until save is pressed: then the list and flags are written back, the
 * receipt settings may be filled, the result is stored through SettingsDao, and the screen closes.
 */
package com.jalnevo.swiper1;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Limits;
import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.QuestionAnswer;

import java.util.Vector;

public class MenuSettingsOptionsTermsandConditionsActivity extends BaseMenuActivity
{
	public LinearLayout contentView;
	public LinearLayout questionsListContainer;
	public EditText questionInput;
	public EditText skuInput;
	public EditText termsInput;
	public Button addButton;
	public TextView questionsTitle;
	public TextView termsTitle;
	public TextView mandatoryLabel;
	public TextView emailReceiptLabel;
	public TextView printReceiptLabel;
	public TextView questionLabel;
	public TextView skuLabel;
	public LinearLayout mandatoryContainer;
	public LinearLayout emailReceiptContainer;
	public LinearLayout printReceiptContainer;
	/**
	 * Mirrors the mandatory checkbox and is applied to the question being added or updated; it is
	 * reset to false after each successful add or update.
	 */
	public boolean mandatory = false;
	public boolean showInPrintReceipt = false;
	public boolean showInEmailReceipt = false;
	/**
	 * Position in questions of the row being edited, or -1 when the add button should append a new
	 * question.
	 */
	public int selectedIndex = -1;
	public Vector<QuestionAnswer> questions = new Vector<QuestionAnswer>();

	@Override
	public void onStart() {
		// Called before super.onStart so it runs ahead of the base class start logic.
		isMenuActivity();
		super.onStart();
	}

	@Override
	public void initializes() {
		reloadOnResume = false;
        btnBack.setVisibility(View.VISIBLE);
        subTitleLayout.setVisibility(View.VISIBLE);
        subTitleView.setText( getResources().getString(R.string.menu_settings_AdditionalOptions_QuestionsandTerms) );
			
		
		saveChangesLayout.setVisibility(View.VISIBLE);
		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The saved list is rebuilt from scratch, one new QuestionAnswer per local item,
				// so rows deleted on this screen are dropped from the settings as well.
				SwiperAppUtils.termsSettings.questions = new Vector<QuestionAnswer>();
				for (int i = 0; i < questions.size(); i++) {
					SwiperAppUtils.termsSettings.questions.add(new QuestionAnswer(questions.get(i)));
				}
				
				if (termsInput.getText().toString() != null)
					SwiperAppUtils.termsSettings.storeId = termsInput.getText().toString().trim();
				else
					SwiperAppUtils.termsSettings.storeId = "";
				
				SwiperAppUtils.termsSettings.emailReceipt = showInEmailReceipt;
				SwiperAppUtils.termsSettings.printReceipt = showInPrintReceipt;
				
				// The entered text is copied into termsAndConditions only when three things hold:
				// termsAndConditions is still empty, the email receipt option is on, and the text is not
				// blank. An existing value is never overwritten here.
				if (SwiperAppUtils.receiptSettings.termsAndConditions.equalsIgnoreCase(""))
					if (SwiperAppUtils.termsSettings.emailReceipt)
						if (!SwiperAppUtils.termsSettings.storeId.equalsIgnoreCase(""))
							SwiperAppUtils.receiptSettings.termsAndConditions = SwiperAppUtils.termsSettings.storeId;
				
				// The same rule applies to customNote and the print receipt option. An earlier
				// value is kept even if the text has since changed.
				if (SwiperAppUtils.receiptSettings.customNote.equalsIgnoreCase(""))
					if (SwiperAppUtils.termsSettings.printReceipt)
						if (!SwiperAppUtils.termsSettings.storeId.equalsIgnoreCase(""))
							SwiperAppUtils.receiptSettings.customNote = SwiperAppUtils.termsSettings.storeId;
				
				// Persists the settings under the key "QuestionsAndTerms" using the string from
				// getStoreResponse, after every field above has been set.
				new SettingsDao().UpdateSettings("QuestionsAndTerms",SwiperAppUtils.termsSettings.getStoreResponse());

				
				MenuSettingsOptionsTermsandConditionsActivity.this.finish();
			}
		});
		slideHolder.setBackgroundColor(this.getResources().getColor(R.color.gray));
		
		// The layout is inflated and attached to bodyLayout before any findViewById call, because
		// those lookups go through contentView.
		contentView = (LinearLayout)layoutInflater.inflate(R.layout.activity_settings_options_questions_terms, null);
		mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
		bodyLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout questionRequiredLayout = (LinearLayout) contentView.findViewById(R.id.llquestions);
		questionsListContainer = (LinearLayout)contentView.findViewById(R.id.llQuestionsList);
		questionInput = (EditText)contentView.findViewById(R.id.etaddaquestion);
		termsInput = (EditText)contentView.findViewById(R.id.etTermsandcondition);
		addButton = (Button)contentView.findViewById(R.id.btnAddquestion);
		questionsTitle = (TextView) contentView.findViewById(R.id.tvQuestionsTitle);
		termsTitle = (TextView) contentView.findViewById(R.id.tvTermsandConditionsTitle);
		mandatoryContainer = (LinearLayout)contentView.findViewById(R.id.llMandatoryTC);
		ImageView mandatoryIndicatorView = (ImageView)contentView.findViewById(R.id.btnCheckMandatoryTC);
		mandatoryLabel = (TextView) contentView.findViewById(R.id.tvMandatoryTC);
		emailReceiptContainer = (LinearLayout)contentView.findViewById(R.id.llShowInTheEmailReceipt);
		ImageView emailReceiptIndicatorView = (ImageView)contentView.findViewById(R.id.btnCheckShowInTheEmailReceipt);
		emailReceiptLabel = (TextView) contentView.findViewById(R.id.tvShowInTheEmailReceipt);
		printReceiptContainer = (LinearLayout)contentView.findViewById(R.id.llShowInThePrintReceipt);
		ImageView printReceiptIndicatorView = (ImageView)contentView.findViewById(R.id.btnCheckShowInThePrintReceipt);
		printReceiptLabel = (TextView) contentView.findViewById(R.id.tvShowInThePrintReceipt);
		questionLabel = (TextView)contentView.findViewById(R.id.tvQuestion);
		skuLabel = (TextView)contentView.findViewById(R.id.tvSKUQuestion);
		skuInput = (EditText)contentView.findViewById(R.id.etSKUquestion);

		questionLabel.setTypeface(SwiperAppUtils.regularFont);
		skuLabel.setTypeface(SwiperAppUtils.regularFont);
		skuInput.setTypeface(SwiperAppUtils.regularFont);

		SwiperAppUtils.getFilterProductName(skuInput, Limits.skuMaxLength,"sku");

		mandatoryLabel.setText(this.getResources().getString(R.string.qstAndAnsMandatory)+" "+this.getResources().getString(R.string.mandatorystar));
		mandatoryLabel.setTypeface(SwiperAppUtils.regularFont);
		emailReceiptLabel.setTypeface(SwiperAppUtils.boldFont);
		printReceiptLabel.setTypeface(SwiperAppUtils.boldFont);

		questionsTitle.setTypeface(SwiperAppUtils.boldFont);
		termsTitle.setTypeface(SwiperAppUtils.boldFont);
		questionInput.setTypeface(SwiperAppUtils.regularFont);
		termsInput.setTypeface(SwiperAppUtils.regularFont);
		
		mandatoryContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuSettingsOptionsTermsandConditionsActivity.this.mandatory = !MenuSettingsOptionsTermsandConditionsActivity.this.mandatory;
				MenuSettingsOptionsTermsandConditionsActivity.this.setCheckboxVisible(v, mandatory);
				
			}
		});
		
		emailReceiptContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuSettingsOptionsTermsandConditionsActivity.this.showInEmailReceipt = !MenuSettingsOptionsTermsandConditionsActivity.this.showInEmailReceipt;
				MenuSettingsOptionsTermsandConditionsActivity.this.setCheckboxVisible(v, MenuSettingsOptionsTermsandConditionsActivity.this.showInEmailReceipt);

				
			}
		});
		
		printReceiptContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuSettingsOptionsTermsandConditionsActivity.this.showInPrintReceipt = !MenuSettingsOptionsTermsandConditionsActivity.this.showInPrintReceipt;
				MenuSettingsOptionsTermsandConditionsActivity.this.setCheckboxVisible(v, MenuSettingsOptionsTermsandConditionsActivity.this.showInPrintReceipt);

				
			}
		});
		
		SwiperAppUtils.getFilterProductName(questionInput, Limits.questionMaxLength,"Qutions");
		// This filter call passes the activity as its last argument, where the two calls above
		// pass a string.
		SwiperAppUtils.getFilterProductName(termsInput, Limits.termsMaxLength, this);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addButton.setClickable(false);
				String qstText = questionInput.getText().toString().trim();
				String skuText = skuInput.getText().toString().trim();
				// A duplicate question leaves the inputs untouched but still refreshes the list below.
				questionEntry:
				if (qstText == null || qstText.equalsIgnoreCase("")) {
					showDialogMessageOK(null,MenuSettingsOptionsTermsandConditionsActivity.this.getResources().getString(R.string.error_Plesseenteryourquestion));
				} else {
					addButton.setClickable(true);
					// Edit mode needs a selected index that is still inside the list; otherwise
					// the text is appended as a new question. For example, with 2 questions and
					// selectedIndex 1 the second item is updated, but with selectedIndex 2 a new
					// item is added.
					if ((selectedIndex != -1)&&(questions!=null)&&(questions.size()>selectedIndex)) {
                        if (!hasDuplicateQuestion(qstText, selectedIndex)) {
							questions.get(selectedIndex).question = qstText;
						} else {
                            selectedIndex = -1;
                            showDialogMessageOK(null,MenuSettingsOptionsTermsandConditionsActivity.this.getResources().getString(R.string.error_Questionalreadyexist));
                            break questionEntry;
                        }
						// A blank SKU is stored as "" and not left unset, because renderQuestions
						// calls equalsIgnoreCase on sku to decide whether to show the SKU label.
						if((skuText!=null)&&(!skuText.equalsIgnoreCase(""))) {
							questions.get(selectedIndex).sku = skuText;
						}else{
							questions.get(selectedIndex).sku = "";
						}
						questions.get(selectedIndex).mandatory = MenuSettingsOptionsTermsandConditionsActivity.this.mandatory;
						selectedIndex = -1;
					} else {
                        if (!hasDuplicateQuestion(qstText, -1)) {
							QuestionAnswer question = new QuestionAnswer();
							question.question = qstText;
							if((skuText!=null)&&(!skuText.equalsIgnoreCase(""))) {
								question.sku = skuText;
							}else{
								question.sku = "";
							}
							question.mandatory = MenuSettingsOptionsTermsandConditionsActivity.this.mandatory;
							questions.add(question);
						} else {
                            showDialogMessageOK(null,MenuSettingsOptionsTermsandConditionsActivity.this.getResources().getString(R.string.error_Questionalreadyexist));
                            break questionEntry;
                        }
					}
					// Only a successful add or update reaches this point; it clears both inputs
					// and resets the mandatory checkbox for the next entry.
					questionInput.setText("");
					skuInput.setText("");
					MenuSettingsOptionsTermsandConditionsActivity.this.mandatory = false;
					MenuSettingsOptionsTermsandConditionsActivity.this.setCheckboxVisible(mandatoryContainer, MenuSettingsOptionsTermsandConditionsActivity.this.mandatory);
				}
				addButton.setClickable(true);
				renderQuestions();
				// Matches the literal "Update" set by a row click, so after any press the button
				// label goes back to the add string.
				if(addButton.getText().toString().equalsIgnoreCase("Update")){
					addButton.setText(MenuSettingsOptionsTermsandConditionsActivity.this.getResources().getString(R.string.add));
				}
			}
		});
		
		// Runs last, because it renders rows and sets checkbox icons through views and listeners
		// bound above.
		loadSettings();
		questionInput.requestFocus();
	}

	/**
	 * Compares question texts ignoring case and skips the item at index, so an item being edited
	 * does not clash with itself. For example, with ["Size?", "Color?"],
	 * hasDuplicateQuestion("size?", 0) returns false, hasDuplicateQuestion("size?", -1) returns
	 * true, and -1 checks every item.
	 */
	public final boolean hasDuplicateQuestion(String qstText, int index) {
		if (questions != null) {
			for (int i = 0; i < questions.size(); i++) {
				if (qstText.equalsIgnoreCase(questions.get(i).question) && index != i) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes every row and inflates a fresh one per question, so each row's tag always equals its
	 * current position in questions. It is called after each add, update and delete, and from
	 * loadSettings.
	 */
	public final void renderQuestions() {
		// With no questions left, nothing is in edit mode, so the button label falls back to the
		// add string.
		if (questions.size() == 0)
			addButton.setText(this.getResources().getString(R.string.add));
		questionsListContainer.removeAllViews();
		LinearLayout.LayoutParams params = null;	
		params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Gives each row a 3-pixel bottom margin so rows are spaced apart.
		params.setMargins(0, 0, 0, 3);		
		for (int i = 0; i < questions.size(); i++) {

			LinearLayout row = (LinearLayout)layoutInflater.inflate(R.layout.tcquestion_cell, null);
			LinearLayout rltvLayout = (LinearLayout)row.findViewById(R.id.llQuestionSKU);
			TextView qstTextView = (TextView) row.findViewById(R.id.tvNotifyItem);
			TextView seperator = (TextView) row.findViewById(R.id.tcSKUSeperator);
			Button btnDelte = (Button)row.findViewById(R.id.btnDelete);
			TextView skuText=(TextView)row.findViewById(R.id.tvItemSKU);
			skuText.setTypeface(SwiperAppUtils.regularFont);

			// An empty SKU hides both the separator and the SKU label; any other value is shown as
			// the skutxt string followed by ": " and the SKU.
			if((questions.get(i).sku).equalsIgnoreCase("")){
				seperator.setVisibility(View.GONE);
				skuText.setVisibility(View.GONE);
			}else{
				skuText.setText(MenuSettingsOptionsTermsandConditionsActivity.this.getResources().getString(R.string.skutxt)+": "+questions.get(i).sku);
				skuText.setVisibility(View.VISIBLE);	
				seperator.setVisibility(View.VISIBLE);			
			}

			qstTextView.setTypeface(SwiperAppUtils.regularFont);
			// Text is built as the question string, ": ", and the question, with the mandatory
			// star appended after a space when the item is mandatory.
			qstTextView.setText(this.getResources().getString(R.string.question)+": "+questions.get(i).question+((questions.get(i).mandatory)?" "+this.getResources().getString(R.string.mandatorystar):""));
			// The position is stored as a string tag and parsed back in the click handlers, so a
			// listener never holds a stale loop variable.
			rltvLayout.setTag(""+i);
			rltvLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedIndex = Integer.parseInt(v.getTag().toString());
					// The parsed index is checked against the current size before any item is
					// read.
					if (questions != null && questions.size() > selectedIndex) {
						skuInput.setText(""+questions.get(selectedIndex).sku);
						// A typographic apostrophe is replaced with a plain one in the stored
						// question itself, so the list item changes even if Update is never
						// pressed.
						if(questions.get(selectedIndex).question.contains("’")){
							questions.get(selectedIndex).question = questions.get(selectedIndex).question.replace("’","'");
						}
						questionInput.setText(""+questions.get(selectedIndex).question);
						questionInput.requestFocus();
						questionInput.setSelection((questionInput.getText()).length());
						MenuSettingsOptionsTermsandConditionsActivity.this.mandatory = questions.get(selectedIndex).mandatory;
						MenuSettingsOptionsTermsandConditionsActivity.this.setCheckboxVisible(mandatoryContainer, MenuSettingsOptionsTermsandConditionsActivity.this.mandatory);
						// This literal label is what the add handler checks to switch the button
						// back after the update.
						addButton.setText("Update");
					}
				} 
			}); 
			btnDelte.setTag(""+i);
			btnDelte.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// parseInt returns an int, so Vector.remove(int) deletes by position, not by
					// matching an object. The re-render below renumbers the remaining rows' tags,
					// and clearing selectedIndex stops a later update from hitting a shifted item.
					questions.remove(Integer.parseInt(v.getTag().toString()));
					selectedIndex = -1;
					questionInput.setText("");
					skuInput.setText("");
					renderQuestions();
				}
			});
			
			questionsListContainer.addView(row, params);
			
		}
		
	

	}
	
	
	
	public final void loadSettings() {
		// Pulls from termsSettings only when the local list is empty, so questions already on
		// screen are not replaced.
		if (questions == null || questions.size() == 0) {
			questions = new Vector<QuestionAnswer>();
			for (int i = 0; i < SwiperAppUtils.termsSettings.questions.size(); i++) {
				questions.add(new QuestionAnswer(SwiperAppUtils.termsSettings.questions.get(i)));
			}
		}
		renderQuestions();
		termsInput.setText(""+SwiperAppUtils.termsSettings.storeId);
		// The checkbox fields and their icons are set together from the stored settings, so the
		// first toggle flips the saved value.
		showInEmailReceipt = SwiperAppUtils.termsSettings.emailReceipt;
		setCheckboxVisible(emailReceiptContainer, showInEmailReceipt);
        showInPrintReceipt = SwiperAppUtils.termsSettings.printReceipt;
        setCheckboxVisible(printReceiptContainer, showInPrintReceipt);
	}

	@Override
	public void loadData() {
		
	}
	
	/**
	 * Expects v to be a LinearLayout whose first child is an ImageView; that child's background is
	 * set to the on or off checkbox drawable. A view of any other type here throws a
	 * ClassCastException.
	 */
	public void setCheckboxVisible(View v, boolean isVisible)
	{
		LinearLayout linear = (LinearLayout)v;
		ImageView imageCheckBox = (ImageView)linear.getChildAt(0);
		imageCheckBox.setBackgroundResource((isVisible)? R.drawable.checkbox_on:R.drawable.checkbox_off );
	}

}
