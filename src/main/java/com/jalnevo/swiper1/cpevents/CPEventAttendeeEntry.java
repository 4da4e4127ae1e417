/*
 * Runs the screen for entering, editing and deleting the attendees of one registration level of
 * the current event, keeping them in the shared SwiperAppUtils.attendeeManager. initializes builds
 * the screen from intent extras and picks or creates currentAttendee. It fills the form from the
 * cached template in SwiperAppUtils.registrationForms, or starts FetchAttendeeFormTask, whose
 * onPostExecute calls populateForm. populateForm turns each field and custom question into a view
 * through createFieldView and createQuestionView, keeping the views in the same order as the form
 * lists, and validateEntryFiels depends on that order when it reads input back by index. The add
 * button validates, stores the attendee in the level's vctAttendees and calls initializes again,
 * while delete and group-complete dialogs come back through onButtonYesClick and onButtonNoClick
 * by tag.
 */
package com.jalnevo.swiper1.cpevents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;

import app.SwiperAppUtils;
import adapters.SpinnerArrayAdapter;
import app.database.CountryDao;
import app.database.StateDao;
import app.net.SoapConnection;
import app.parser.FormFieldsHandler;
import app.payment.Attendee;
import app.payment.Country;
import app.payment.DefaultFieldValues;
import app.payment.FormField;
import app.payment.NamePair;
import app.payment.RegistrationField;
import app.payment.RegistrationForm;
import app.ui.ListPickerDialog;
import app.util.PaymentUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CPEventAttendeeEntry extends BaseMenuActivity {
    /**
     * Read from the "from" intent extra. When it is non-empty and no attendee is being edited,
     * initializes hides the form and shows only the list and a done button. After a delete, a
     * non-empty value keeps the screen open instead of finishing.
     */
    public String fromScreen = "";
    public LinearLayout attendeeEntryLayout;
    public TextView levelName;
    public TextView levelUnitPrice;
    public ScrollView fieldsScroll;
    public LinearLayout fieldsLayout;
    public LinearLayout customQuestionsLayout;
    public LinearLayout attendeesList;
    public LinearLayout registrantCheck;
    public LinearLayout addAttendeeButton;
    public LinearLayout doneAttendeeButton;
    public LinearLayout cancelAddLayout;
    public Button cancelEntryButton;
    /**
     * Set by a delete button just before its confirmation dialog opens, and read when the dialog
     * answers. For a group delete it holds the group number rather than an attendee index. Each
     * list render resets it to -1, and onButtonYesClick ignores delete tags while it is -1.
     */
    public int selectedAttendeeIndex =-1;
    /**
     * The value view of the MailingState field, captured when that field's view is built. Both
     * pickers check it for null because a form may have no state field.
     */
    public TextView stateView;
    public CountryDao countryRepository = new CountryDao();
    /**
     * The state picker refuses to open while this is null or empty. Only createFieldView assigns
     * it, from the MailingCountry field, so choosing a country in the picker does not change it.
     */
    public String selectedCountry = "United States";
    /**
     * Source of the state list shown by the MailingState picker.
     */
    public StateDao session = new StateDao();
    /**
     * Page value of the last question whose heading was shown. populateForm clears it, so the
     * first question always shows its heading.
     */
    public String lastGroupLabel = "";
    public TextView regTotalAmount;
    public TextView noOfAttendees;

    /**
     * Position of the edited level in attendeeManager.levels, read from the "levelpos" extra.
     * While it stays -1, initializes skips all level-specific setup.
     */
    public int levelIndex = -1;
    /**
     * Index in the level's vctAttendees of the attendee being edited, or -1 while a new attendee
     * is being added. Edit buttons set it, and a save or delete returns it to -1.
     */
    public int attendeeIndex = -1;
    /**
     * The attendee whose form is on screen. validateEntryFiels writes the entered values straight
     * into its extra form.
     */
    public Attendee currentAttendee = null;
    /**
     * When true, initializes does not render the attendee list and hides the inherited
     * saveChangesLayout instead.
     */
    public boolean hideAttendeeList = false;
    /**
     * Makes the "attendeePos" extra apply only once. Without it, each later initializes call that
     * finds attendeeIndex at -1 would reload the same attendee for editing from the unchanged
     * intent.
     */
    public boolean attendeeIndexLoaded = false;
    /**
     * Rebuilds the list under the form with one row per attendee. Each button carries its attendee
     * or group number as a string tag. Edit sets attendeeIndex and rebuilds the screen around that
     * attendee. Delete opens a confirmation dialog whose tag routes the answer to
     * onButtonYesClick.
     */
    public final void renderAttendeeList(Vector<Attendee> attendees){
        selectedAttendeeIndex =-1;
        attendeesList.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 2-pixel gap below each row.
        layoutParams.setMargins(0, 0, 0, 2);
        for(int i=0; i<attendees.size(); i++){
            // Inflated without a parent, so the layout params are supplied when the row is added
            // at the end of the loop.
            LinearLayout row = (LinearLayout)layoutInflater.inflate(R.layout.attendee_edit_cell, null);
            TextView attendeeName = (TextView)row.findViewById(R.id.tvAttName);
            TextView editButton = (TextView)row.findViewById(R.id.tvAttEdit);
            TextView deleteButton = (TextView)row.findViewById(R.id.tvAttDelete);
            LinearLayout groupRow = (LinearLayout) row.findViewById(R.id.llGroup);
            // A group header is drawn on the first attendee of each group. Attendees are stored
            // flat, so with a levelQty of 3, indices 0, 3 and 6 start groups 1, 2 and 3.
            if(attendees.get(i).levelQty > 1 && i % attendees.get(i).levelQty == 0){
                groupRow.setVisibility(View.VISIBLE);
                TextView groupName = (TextView)row.findViewById(R.id.tvGroupName);
                TextView groupDelete = (TextView)row.findViewById(R.id.tvGroupDelete);
                groupName.setTypeface(SwiperAppUtils.boldFont);
                groupName.setText("Group "+(1+ i / attendees.get(i).levelQty));

                // The tag is the zero-based group number, for example "2" for the group starting
                // at attendee 6 with levelQty 3. onButtonYesClick multiplies it by the level's TIN
                // to find the first attendee to remove.
                groupDelete.setTag(""+(i / attendees.get(i).levelQty));
                groupDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedAttendeeIndex = Integer.parseInt(v.getTag().toString());
                        showCustomDialog(CPEventAttendeeEntry.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousuretodeleteAttendeeGroup),
                                getResources().getString(R.string.okalertbutton), "Cancel", "eventlevelListGroup", true);
                    }
                });
            }else{
                groupRow.setVisibility(View.GONE);
            }
            attendeeName.setTypeface(SwiperAppUtils.regularFont);
            attendeeName.setText(attendees.get(i).firstName+" "+attendees.get(i).lastName);

            editButton.setTag(""+i);
            // The attendee already open in the form has no edit button; INVISIBLE keeps its space
            // so the rows stay aligned.
            editButton.setVisibility(attendeeIndex==i?View.INVISIBLE:View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is parsed back into the index, and initializes then loads that
                    // attendee from vctAttendees.
                    attendeeIndex = Integer.parseInt(v.getTag().toString());
                    if(attendees!=null && attendees.size() >0){
                        initializes();
                    }

                }
            });

            // Attendees in groups of more than one get no single delete button, so only the group
            // header's delete can remove them.
            if(attendees.get(i).levelQty > 1){
                deleteButton.setVisibility(View.GONE);
            }else{
                deleteButton.setVisibility(View.VISIBLE);
            }
            deleteButton.setTag(""+i);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAttendeeIndex = Integer.parseInt(v.getTag().toString());
                    showCustomDialog(CPEventAttendeeEntry.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousuretodeleteAttendee),
                            getResources().getString(R.string.okalertbutton), "Cancel", "eventlevelList", true);
                }
            });
            attendeesList.addView(row, layoutParams);
        }

    }

    /**
     * Draws the form for one attendee, unless checkEventStatus blocks it. Order matters:
     * fieldsLayout and customQuestionsLayout are cleared and refilled so that child i matches
     * fields.get(i) and questionList.get(i), which is what validateEntryFiels reads by index.
     */
    public final void populateForm(RegistrationForm form){
        if(!checkEventStatus()){
            return;
        }
        // The registrant checkbox keeps its state in the row tag, 1 ticked and 0 not. The add
        // button parses this tag to decide whether to save the entered fields as shared defaults.
        registrantCheck.setTag(0);
        // Another attendee already holds the shared defaults and this form does not, so the option
        // is hidden and left unticked.
        if(SwiperAppUtils.defaultFieldValues!=null && form.defaults == null){
            ((ImageView)registrantCheck.getChildAt(0)).setBackgroundResource(R.drawable.checkboxh_off);
            registrantCheck.setTag(0);
            registrantCheck.setVisibility(View.GONE);
        }else{
            ((ImageView)registrantCheck.getChildAt(0)).setBackgroundResource(R.drawable.checkboxh_on);
            registrantCheck.setTag(1);
            registrantCheck.setVisibility(View.VISIBLE);
            // An existing attendee being edited that does not hold the defaults starts unticked,
            // so saving it does not replace the current defaults by accident.
            if(form.defaults==null && attendeeIndex >= 0){
                ((ImageView)registrantCheck.getChildAt(0)).setBackgroundResource(R.drawable.checkboxh_off);
                registrantCheck.setTag(0);
            }
        }
        registrantCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the tag and icon together. Any tag other than "1", including null,
                // counts as unticked.
                if(v.getTag()!=null && v.getTag().toString().equalsIgnoreCase("1")){
                    ((ImageView)((LinearLayout)v).getChildAt(0)).setBackgroundResource(R.drawable.checkboxh_off);
                    v.setTag(0);
                }else{
                    ((ImageView)((LinearLayout)v).getChildAt(0)).setBackgroundResource(R.drawable.checkboxh_on);
                    v.setTag(1);
                }


            }
        });

        fieldsLayout.removeAllViews();
        // Every field gets a view, even a hidden one, so indices stay aligned with the form list.
        for(int i=0; i<form.fields.size(); i++){
            fieldsLayout.addView(createFieldView(form.fields.get(i)));
        }

        customQuestionsLayout.removeAllViews();
        lastGroupLabel = "";
        for(int i=0; i<form.questionList.size(); i++){
            // The questions section is made visible only when the form has at least one question.
            customQuestionsLayout.setVisibility(View.VISIBLE);
            customQuestionsLayout.addView(createQuestionView(form.questionList.get(i), i));
        }

        levelName.setTypeface(SwiperAppUtils.boldFont);
    }

    /**
     * Builds the attendee's own form from the cached template through setDefault rather than using
     * the template object itself.
     */
    public final RegistrationForm copyFormFromDefault(RegistrationForm rfDefault){
        RegistrationForm nForm = new RegistrationForm();
        nForm.setDefault(rfDefault);
        return nForm;
    }
    @Override
    public void loadData()
    {}
    /**
     * Opens the country list for the MailingCountry value view. A blank field is first set to
     * United States, and the shared SwiperAppUtils.country is updated with it, so the dialog opens
     * with a country already chosen.
     */
    public final void showCountryPicker(Vector<Country> choiceItems, final TextView textField) {
        final ListPickerDialog mDialog = new ListPickerDialog(this, getResources().getString(R.string.countryList), true);

        if (textField.getText() != null && textField.getText().toString().equalsIgnoreCase("")) {
            Country cnt = new Country();
            cnt.setCountryobj("United States", "US", "840", "1", "1", "1");
            SwiperAppUtils.country.setCountryobj(cnt);
            textField.setText(cnt.name);
            if(stateView!=null) {
                stateView.setText("");
            }
        }

        // SwiperAppUtils.country is passed as the current choice, so the dialog marks whichever
        // country was last stored there.
        mDialog.setSingleChoiceItems(choiceItems, SwiperAppUtils.country, new ListPickerDialog.OnSelectListener() {
            @Override
            public void onClick(ListPickerDialog dialog, Object c) {
                if (c instanceof Country) {
                    Country tempConfig = (Country) c;
                    String country = tempConfig.name;
                    // Picking a country replaces the shared country and clears the
                    // state, since states depend on the country.
                    SwiperAppUtils.country.setCountryobj(tempConfig);
                    textField.setText(country);
                    if(stateView!=null) {
                        // The state text is cleared because it may not belong to the newly chosen
                        // country.
                        stateView.setText("");
                    }
                    dialog.dismiss();
                }
            }
        }, true);

        mDialog.show();
    }

    /**
     * Shows the given states with nothing preselected and writes the chosen label into stateView.
     * The shared country is not changed.
     */
    public final void showStatePicker(Vector<NamePair> choiceItems)
    {
        final ListPickerDialog mDialog = new ListPickerDialog(this, getResources().getString(R.string.stateList), true);

        mDialog.setSingleChoiceItems(choiceItems, null , new ListPickerDialog.OnSelectListener()
        {
            @Override
            public void onClick(ListPickerDialog dialog, Object c) {
                if(c instanceof NamePair) {
                    String state = ((NamePair)c).label;
                    if(stateView!=null) {
                        stateView.setText(state);
                    }
                    dialog.dismiss();
                }
            }
        }, true);
        mDialog.show();
    }
    /**
     * Builds the view for one standard field, choosing the layout by field.hint and ignoring case.
     * In most layouts child 0 is the label and child 1 the input; the checkbox layout has the icon
     * at 0 and the label at 1, and PICKLIST uses child 1 for the label and child 2 for a Spinner.
     * validateEntryFiels reads the same child positions back. A hint matching no branch returns
     * the empty LinearLayout created first, which still keeps the indices aligned.
     */
    public final LinearLayout createFieldView(RegistrationField field){
        LinearLayout fView = new LinearLayout(this);
        if(field.hint.equalsIgnoreCase("STRING") || field.hint.equalsIgnoreCase("URL")){
            // Country and state are tap-to-pick TextViews, not EditTexts, and validateEntryFiels
            // reads them as TextViews for that reason.
            if(field.fieldName.equalsIgnoreCase("MailingCountry") || field.fieldName.equalsIgnoreCase("MailingState")){
                fView = (LinearLayout) layoutInflater.inflate(R.layout.countrystate_selection, null);
                ((TextView)fView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView)fView.getChildAt(0)).setText(field.getFLable(this));

                ((TextView)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
                ((TextView)fView.getChildAt(1)).setText(field.getFValue());
                ((TextView)fView.getChildAt(1)).setHint(field.label);

                if(field.fieldName.equalsIgnoreCase("MailingCountry")) {
                    // The full country list is reloaded from the database into the shared list
                    // each time this field view is built.
                    SwiperAppUtils.countries = countryRepository.SelectAll();
                    ((TextView)fView.getChildAt(1)).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            showCountryPicker(SwiperAppUtils.countries, (TextView)v);
                        }
                    });
                    // An empty stored country falls back to United States and is written into the
                    // shared country.
                    if (((TextView)fView.getChildAt(1)).getText()!=null && ((TextView)fView.getChildAt(1)).getText().toString().equalsIgnoreCase("")) {
                        Country configTemp = new Country();
                        configTemp.setCountryobj("United States", "US", "840", "1", "1", "1");
                        SwiperAppUtils.country.setCountryobj(configTemp);
                        ((TextView)fView.getChildAt(1)).setText(configTemp.name);
                        selectedCountry = configTemp.name;
                    } else {
                        // A stored country not found in the database leaves country set to a
                        // new Country filled with the United States values. selectedCountry is
                        // still set to the stored name on the following line.
                        SwiperAppUtils.country = countryRepository.getCountryObj(field.getFValue());
                        if (SwiperAppUtils.country == null) {
                            SwiperAppUtils.country = new Country();
                            Country configTemp = new Country();
                            configTemp.setCountryobj("United States", "US", "840", "1", "1", "1");
                            SwiperAppUtils.country.setCountryobj(configTemp);
                            selectedCountry = configTemp.name;
                        }
                        // Reached in both cases of the stored-country lookup, so selectedCountry
                        // always ends up as the stored name here.
                        selectedCountry = field.getFValue();
                    }
                }
                if(field.fieldName.equalsIgnoreCase("MailingState")) {
                    // Stores the state view so that both pickers can update or clear it later.
                    stateView = ((TextView)fView.getChildAt(1));
                    ((TextView)fView.getChildAt(1)).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(selectedCountry == null || selectedCountry.equalsIgnoreCase("") )
                            {
                                showDialogMessageOK("", "Please select country.");
                                return;
                            }

                            // The list is also kept in SwiperAppUtils.states before the picker is
                            // shown.
                            Vector<NamePair> signatureList =session.getstatesforcountry();
                            SwiperAppUtils.states = signatureList;
                            showStatePicker(signatureList);
                        }
                    });
                }



            }else {
                // Any other STRING or URL field is a plain EditText, set up through
                // SwiperAppUtils.getFilterProductName with 250 and "personName".
                fView = (LinearLayout) layoutInflater.inflate(R.layout.field_entry1, null);
                ((TextView)fView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView)fView.getChildAt(0)).setText(field.getFLable(this));
                ((EditText)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
                SwiperAppUtils.getFilterProductName(((EditText)fView.getChildAt(1)), 250, "personName");
                ((EditText)fView.getChildAt(1)).setText(field.getFValue());
                ((EditText)fView.getChildAt(1)).setHint(field.label);
            }
        }else if(field.hint.equalsIgnoreCase("EMAIL")){
            // EMAIL fields get their own layout; their format is checked only when the form is
            // validated.
            fView = (LinearLayout) layoutInflater.inflate(R.layout.field_entry2, null);
            ((TextView)fView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)fView.getChildAt(0)).setText(field.getFLable(this));
            ((EditText)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((EditText)fView.getChildAt(1)).setText(field.getFValue());
            ((EditText)fView.getChildAt(1)).setHint(field.label);
        }else if(field.hint.equalsIgnoreCase("PHONE")){
            // PHONE and INTEGER share the field_entry3 layout, but each passes its own kind to
            // getFilterProductName: "pincode" for PHONE and "Phone" for INTEGER.
            fView = (LinearLayout) layoutInflater.inflate(R.layout.field_entry3, null);
            ((TextView)fView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)fView.getChildAt(0)).setText(field.getFLable(this));

            ((EditText)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((EditText)fView.getChildAt(1)).setText(field.getFValue());
            ((EditText)fView.getChildAt(1)).setHint(field.label);
            SwiperAppUtils.getFilterProductName(((EditText)fView.getChildAt(1)), 250, "pincode");
        }else if(field.hint.equalsIgnoreCase("INTEGER")){
            fView = (LinearLayout) layoutInflater.inflate(R.layout.field_entry3, null);
            ((TextView)fView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)fView.getChildAt(0)).setText(field.getFLable(this));

            ((EditText)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((EditText)fView.getChildAt(1)).setText(field.getFValue());
            ((EditText)fView.getChildAt(1)).setHint(field.label);
            SwiperAppUtils.getFilterProductName(((EditText)fView.getChildAt(1)), 250, "Phone");
        }else if(field.hint.equalsIgnoreCase("DOUBLE")){
            // DOUBLE input is watched by AmountTextWatcher on every change.
            fView = (LinearLayout) layoutInflater.inflate(R.layout.field_entry_double, null);
            ((TextView)fView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)fView.getChildAt(0)).setText(field.getFLable(this));
            ((EditText)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((EditText)fView.getChildAt(1)).setText(field.getFValue());
            ((EditText)fView.getChildAt(1)).setHint(field.label);
            ((EditText)fView.getChildAt(1)).addTextChangedListener(new BaseMenuActivity.AmountTextWatcher((EditText)fView.getChildAt(1)));
        }else if(field.hint.equalsIgnoreCase("TEXTAREA") || field.hint.equalsIgnoreCase("Text box")){
            // TEXTAREA and "Text box" fields use a multi-line layout set up with 255 and "TandC".
            fView = (LinearLayout) layoutInflater.inflate(R.layout.field_entry4, null);
            ((TextView)fView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)fView.getChildAt(0)).setText(field.getFLable(this));
            ((EditText)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            SwiperAppUtils.getFilterProductName(((EditText)fView.getChildAt(1)), 255, "TandC");
            ((EditText)fView.getChildAt(1)).setText(field.getFValue());
            ((EditText)fView.getChildAt(1)).setHint(field.label);
        }else if(field.hint.equalsIgnoreCase("BOOLEAN") || field.hint.equalsIgnoreCase("CHECKBOX") || field.hint.equalsIgnoreCase("Check box")){
            // The ticked state lives in the row's tag, which validation reads; the tag set on the
            // icon is not read in this code. A stored value of "true", ignoring case, starts the
            // box ticked.
            fView = (LinearLayout) layoutInflater.inflate(R.layout.field_entry_checkbox, null);
            ((ImageView)fView.getChildAt(0)).setTag(0);
            if(field.getFValue().equalsIgnoreCase("true")){
                ((ImageView)fView.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                fView.setTag(1);
            }else {
                ((ImageView)fView.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                fView.setTag(0);
            }
            fView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getTag()!=null && v.getTag().toString().equalsIgnoreCase("1")){
                        ((ImageView)((LinearLayout)v).getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                        v.setTag(0);
                    }else{
                        ((ImageView)((LinearLayout)v).getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                        v.setTag(1);
                    }
                }
            });

            ((TextView)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView)fView.getChildAt(1)).setText(field.getFLable(this));
        }else if(field.hint.equalsIgnoreCase("PICKLIST")){
            // Builds the spinner list from the semicolon-separated options plus one extra last
            // entry: the stored value with its semicolons removed, or defaultOptionText when
            // nothing is stored. For example, options "A;B" with no value give A, B and the
            // default text. The "[;]+" pattern treats a run of semicolons as one, so "A;;B" still
            // yields two options.
            fView = (LinearLayout) layoutInflater.inflate(R.layout.question_entry_picklist, null);

            ((TextView)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView)fView.getChildAt(1)).setText(field.getFLable(this));
            if(!field.options.equals(""))
            {
                String[] spinnerArray;
                if(!field.getFValue().equalsIgnoreCase(""))
                {
                    spinnerArray = (field.options + ";" + field.getFValue().replace(";", "")).split("[;]+");
                }
                else
                {
                    spinnerArray = (field.options + ";" + SwiperAppUtils.defaultOptionText).split("[;]+");
                }
                SpinnerArrayAdapter spinnerArrayAdapter = new SpinnerArrayAdapter(CPEventAttendeeEntry.this, spinnerArray, android.R.layout.simple_spinner_item);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                ((Spinner)fView.getChildAt(2)).setAdapter(spinnerArrayAdapter);
                // displayIndex remembers the position chosen at the last validation. At -1 the
                // stored value is searched for instead: options "A;B" with value "B" give A, B, B,
                // and the first match sets both selectIndex and displayIndex to 1. displayIndex
                // therefore equals selectIndex whenever the selection below is applied.
                int selectIndex = field.displayIndex;
                if(selectIndex==-1 && !field.getFValue().equalsIgnoreCase("") && !field.getFValue().equalsIgnoreCase("null")) {
                    for(int i = 0;  spinnerArray != null && i <spinnerArray.length; i++ ) {
                        if(spinnerArray[i]!=null && spinnerArray[i].trim().equalsIgnoreCase(field.getFValue())) {
                            selectIndex = i;
                            field.displayIndex = i;
                        }
                        if(selectIndex >= 0){
                            break;
                        }
                    }
                }
                // A valid index is applied through selectSpinnerItem; otherwise the selection is
                // set to the adapter's getCount() position.
                if (spinnerArray.length > selectIndex && selectIndex >= 0) {
                    selectSpinnerItem(((Spinner)fView.getChildAt(2)), field.displayIndex);
                } else {
                    ((Spinner)fView.getChildAt(2)).setSelection(spinnerArrayAdapter.getCount());
                }
            }
        }else if(field.hint.equalsIgnoreCase("DATETIME") || field.hint.equalsIgnoreCase("DATE")){
            // Dates reuse the country/state layout as a tappable TextView with a calendar icon.
            // The value is kept in the tag as well as the text, and validation reads the tag.
            fView = (LinearLayout) layoutInflater.inflate(R.layout.countrystate_selection, null);
            ((TextView)fView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)fView.getChildAt(0)).setText(field.getFLable(this));
            ((TextView)fView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView)fView.getChildAt(1)).setText(field.getFValue());
            ((TextView)fView.getChildAt(1)).setTag(field.getFValue());
            ((TextView)fView.getChildAt(1)).setHint(field.label);
            ((TextView)fView.getChildAt(1)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.datetime_icon, 0);
            // dialogDateTime gets mode 1 for DATE and 0 for DATETIME.
            if(field.hint.equalsIgnoreCase("DATE")){
                ((TextView)fView.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDateTime(((TextView)v), 1);
                    }
                });
            }else{
                ((TextView)fView.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDateTime(((TextView)v), 0);
                    }
                });
            }
        }
        // Only fields with visible set are shown. Validation reads input only from those fields
        // and copies stored values for the rest.
        if(!field.visible){
            fView.setVisibility(View.GONE);
        }
        return fView;
    }
    /**
     * Builds the view for one custom question, choosing the layout by hintText. Child 0 is a page
     * heading, child 1 the label, and child 2 the input; check box options go into child 3
     * instead. questionIndex is used only to give radio options distinct ids.
     */
    public final LinearLayout createQuestionView(FormField question, int questionIndex){
        LinearLayout qView = new LinearLayout(this);
        if(question.hintText.equalsIgnoreCase("Text box")){
            qView = (LinearLayout) layoutInflater.inflate(R.layout.question_entry_textbox, null);
            ((TextView)qView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)qView.getChildAt(0)).setText(question.format);
            // The heading is made visible only when the page changes. With pages A, A, B it shows
            // on the first and third questions, because lastGroupLabel carries the last shown page
            // from one call to the next.
            if(!question.page.equalsIgnoreCase(lastGroupLabel) || lastGroupLabel.equalsIgnoreCase("")){
                lastGroupLabel = question.page;
                ((TextView)qView.getChildAt(0)).setVisibility(View.VISIBLE);
            }
            ((TextView)qView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView)qView.getChildAt(1)).setText(question.getFLable(this));

            ((EditText)qView.getChildAt(2)).setTypeface(SwiperAppUtils.regularFont);
            SwiperAppUtils.getFilterProductName(((EditText)qView.getChildAt(2)), 255, "TandC");
            // A stored value of "null", in any case, is treated as empty, leaving the hint
            // visible.
            if(!question.getFValue().equalsIgnoreCase("") && !question.getFValue().equalsIgnoreCase("null")) {
                ((EditText)qView.getChildAt(2)).setText(question.getFValue());
            }
            ((EditText)qView.getChildAt(2)).setHint(question.label);
        }else if(question.hintText.equalsIgnoreCase("Text Area")){
            // A Text Area is set up like a Text box, but no hint is set on it.
            qView = (LinearLayout) layoutInflater.inflate(R.layout.question_entry_textarea, null);
            ((TextView)qView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)qView.getChildAt(0)).setText(question.format);
            if(!question.page.equalsIgnoreCase(lastGroupLabel) || lastGroupLabel.equalsIgnoreCase("")){
                lastGroupLabel = question.page;
                ((TextView)qView.getChildAt(0)).setVisibility(View.VISIBLE);
            }
            ((TextView)qView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView)qView.getChildAt(1)).setText(question.getFLable(this));

            ((EditText)qView.getChildAt(2)).setTypeface(SwiperAppUtils.regularFont);
            SwiperAppUtils.getFilterProductName(((EditText)qView.getChildAt(2)), 255, "TandC");
            if(!question.getFValue().equalsIgnoreCase("") && !question.getFValue().equalsIgnoreCase("null")) {
                ((EditText)qView.getChildAt(2)).setText(question.getFValue());
            }
        }else if(question.hintText.equalsIgnoreCase("Radio button") || question.hintText.equalsIgnoreCase("Check box")){
            qView = (LinearLayout) layoutInflater.inflate(R.layout.question_entry_radiobutton, null);
            ((TextView)qView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)qView.getChildAt(0)).setText(question.format);
            if(!question.page.equalsIgnoreCase(lastGroupLabel) || lastGroupLabel.equalsIgnoreCase("")){
                lastGroupLabel = question.page;
                ((TextView)qView.getChildAt(0)).setVisibility(View.VISIBLE);
            }
            ((TextView)qView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView)qView.getChildAt(1)).setText(question.getFLable(this));
            if(!question.type.equals("")){
                if(question.hintText.equalsIgnoreCase("Radio button")) {
                    String[] options;
                    options = question.type.split(";");
                    for (int i=0; i<options.length; i++){
                        if(options[i]!=null && !options[i].equalsIgnoreCase("")){
                            ((RadioGroup)qView.getChildAt(2)).addView(createRadioOption(options[i], question.getFValue(), (questionIndex * 10) + i));
                        }
                    }
                }else{
                    String[] options;
                    options = question.type.split(";");
                    for(int i=0; i<options.length; i++){
                        // Empty options are skipped here, and validation skips them too when
                        // reading the option views back.
                        if(options[i]!=null && !options[i].equalsIgnoreCase("")){
                            ((LinearLayout)qView.getChildAt(3)).addView(createCheckboxOption(options[i], question.getFValue(), i));
                        }
                    }
                }
            }
        }else if(question.hintText.equalsIgnoreCase("Select List")){
            // A Select List question works like a PICKLIST field, but its options come from type
            // and the remembered position is kept in maxLength.
            qView = (LinearLayout) layoutInflater.inflate(R.layout.question_entry_picklist, null);
            ((TextView)qView.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView)qView.getChildAt(0)).setText(question.format);
            if(!question.page.equalsIgnoreCase(lastGroupLabel) || lastGroupLabel.equalsIgnoreCase("")){
                lastGroupLabel = question.page;
                ((TextView)qView.getChildAt(0)).setVisibility(View.VISIBLE);
            }
            ((TextView)qView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView)qView.getChildAt(1)).setText(question.getFLable(this));
            if(!question.type.equals(""))
            {
                String[] spinnerArray;
                if(!question.getFValue().equalsIgnoreCase(""))
                {
                    spinnerArray = (question.type + ";" + question.getFValue().replace(";", "")).split("[;]+");
                }
                else
                {
                    spinnerArray = (question.type + ";" + SwiperAppUtils.defaultOptionText).split("[;]+");
                }
                SpinnerArrayAdapter spinnerArrayAdapter = new SpinnerArrayAdapter(CPEventAttendeeEntry.this, spinnerArray, android.R.layout.simple_spinner_item);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                ((Spinner)qView.getChildAt(2)).setAdapter(spinnerArrayAdapter);
                // maxLength holds the spinner position saved by the last validation, or -1 to
                // search for the stored value, as with displayIndex for fields.
                int selectIndex = question.maxLength;
                if(selectIndex==-1 && !question.getFValue().equalsIgnoreCase("") && !question.getFValue().equalsIgnoreCase("null")) {
                    for(int i = 0;  spinnerArray != null && i <spinnerArray.length; i++ ) {
                        if(spinnerArray[i]!=null && spinnerArray[i].trim().equalsIgnoreCase(question.getFValue())) {
                            selectIndex = i;
                            question.maxLength = i;
                        }
                        if(selectIndex >= 0){
                            break;
                        }
                    }
                }
                if (spinnerArray.length > selectIndex && selectIndex >= 0) {
                    selectSpinnerItem(((Spinner)qView.getChildAt(2)), question.maxLength);
                } else {
                    ((Spinner)qView.getChildAt(2)).setSelection(spinnerArrayAdapter.getCount());
                }
            }
        }
        // Questions with visible false are hidden, and validation keeps their stored value, as
        // for fields.
        if(!question.visible){
            qView.setVisibility(View.GONE);
        }
        return qView;
    }

    /**
     * Builds one tickable option row. It starts ticked when the stored value contains the option
     * text, so "Red,Blue" ticks both the Red and the Blue rows. The state is kept in the row tag
     * as 1 or 0, which validation reads back.
     */
    public final View createCheckboxOption(String optionText, String value, int tIndex){
        LinearLayout qView = (LinearLayout)layoutInflater.inflate(R.layout.field_entry_checkbox, null);
        qView.setTag(0);
        if(value!=null && !value.equalsIgnoreCase("null") && value.contains(optionText)){
            ((ImageView)qView.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
            qView.setTag(1);
        }else {
            ((ImageView)qView.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
            qView.setTag(0);
        }
        qView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag()!=null && v.getTag().toString().equalsIgnoreCase("1")){
                    ((ImageView)((LinearLayout)v).getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                    v.setTag(0);
                }else{
                    ((ImageView)((LinearLayout)v).getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                    v.setTag(1);
                }
            }
        });
        ((TextView)qView.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView)qView.getChildAt(1)).setText(optionText);
        return qView;
    }

    /**
     * Builds a radio option whose id is tIndex. It is checked when the stored value equals the
     * trimmed option text, ignoring case; an empty value or "null" checks nothing.
     */
    public final View createRadioOption(String optionText, String value, int tIndex){
        RadioButton qView = new RadioButton(this);
        qView.setId(tIndex);
        qView.setTypeface(SwiperAppUtils.regularFont);
        // setTextSize with a bare number uses scaled pixels, so this text follows the user's font
        // scale.
        qView.setTextSize(12);
        qView.setTextColor(getResources().getColor(R.color.eventFieldColor));
        qView.setText(optionText);
        if(value!=null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("null") && value.equalsIgnoreCase(optionText.trim())) {
            qView.setChecked(true);
        }
        return qView;
    }


    /**
     * Reads every field and then every question from the views at the same index and writes the
     * values into currentAttendee.extra, returning true when all pass. At the first failure it
     * shows a message, re-enables _v (which the add button disabled), focuses and scrolls to the
     * input, and returns false. Values read before that point remain written.
     */
    public boolean validateEntryFiels(LinearLayout rLayout, View _v){
        View fieldToScroll = null;
        for(int i=0; i<currentAttendee.extra.fields.size();i++){
            if(currentAttendee.extra.fields.get(i).visible) {
                // Text-like hints, including dates, share one read path; only where the value is
                // read from differs.
                if(currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("STRING") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("INTEGER") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("DOUBLE") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("TEXTAREA") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("Text box") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("DATETIME") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("DATE") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("URL")) {
                    String tmpVal = "";
                    if (currentAttendee.extra.fields.get(i).fieldName.equalsIgnoreCase("MailingCountry") || currentAttendee.extra.fields.get(i).fieldName.equalsIgnoreCase("MailingState")) {
                        // Country and state are read from the displayed text, since these fields
                        // have no EditText.
                        tmpVal = ((TextView) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                    } else {
                        if (currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("DATETIME") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("DATE")) {
                            if (((TextView) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getTag() != null) {
                                tmpVal = ((TextView) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getTag().toString().trim();
                            }
                        } else {
                            tmpVal = ((EditText) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                        }
                    }
                    // The message uses the field label in lower case, for example "Please enter
                    // first name".
                    if (tmpVal.equalsIgnoreCase("") && currentAttendee.extra.fields.get(i).mandatory) {
                        showDialogMessageOK(null, "Please enter " + currentAttendee.extra.fields.get(i).label.toLowerCase());
                        _v.setClickable(true);
                        ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                        fieldToScroll = (LinearLayout) fieldsLayout.getChildAt(i);
                        scrollToView(fieldToScroll);
                        return false;
                    }
                    // First and last names are copied onto the attendee because the list rows show
                    // attendee.firstName and lastName.
                    if (currentAttendee.extra.fields.get(i).fieldName.equalsIgnoreCase("FirstName")) {
                        currentAttendee.firstName = tmpVal;
                    }
                    if (currentAttendee.extra.fields.get(i).fieldName.equalsIgnoreCase("LastName")) {
                        currentAttendee.lastName = tmpVal;
                    }
                    // Stored even when empty, so clearing an optional text field saves "".
                    currentAttendee.extra.fields.get(i).value = tmpVal;
                } else if (currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("EMAIL")) {
                    String temp = ((EditText) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                    // The pattern comes from R.string.EmailExpressionFormat and is applied
                    // case-insensitively. matches() requires the whole entry to fit the pattern,
                    // not only part of it.
                    Pattern templatePattern = Pattern.compile(this.getString(R.string.EmailExpressionFormat), Pattern.CASE_INSENSITIVE);
                    if(temp== null)
                    {
                        temp = "";
                    }
                    Matcher mTempFormat = templatePattern.matcher(temp);

                    if (temp != null && temp.equals("") && currentAttendee.extra.fields.get(i).mandatory) {
                        showDialogMessageOK(null, "Please enter " + currentAttendee.extra.fields.get(i).label.toLowerCase());
                        _v.setClickable(true);
                        ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                        fieldToScroll = ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1);
                        scrollToView(fieldToScroll);
                        return false;

                    }
                    if(temp!= null && !temp.equals("") && !mTempFormat.matches())  {
                        showDialogMessageOK(null, "Please enter a valid " + currentAttendee.extra.fields.get(i).label.toLowerCase());
                        _v.setClickable(true);
                        ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                        fieldToScroll = ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1);
                        scrollToView(fieldToScroll);
                        return false;
                    }
                    // An optional email left empty keeps the previous value instead of storing "".
                    if(temp!= null && !temp.equals("")) {

                    currentAttendee.extra.fields.get(i).value = temp;
                    }

                } else if (currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("PHONE")) {
                    String temp = ((EditText) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                    if (temp.equalsIgnoreCase("") && currentAttendee.extra.fields.get(i).mandatory) {
                        showDialogMessageOK(null, "Please enter " + currentAttendee.extra.fields.get(i).label.toLowerCase());
                        _v.setClickable(true);
                        ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                        fieldToScroll = ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1);
                        scrollToView(fieldToScroll);
                        return false;
                    }
                    // Any non-empty entry shorter than 10 characters after trimming is rejected,
                    // for example "555123" with 6; the characters themselves are not checked here.
                    if(!temp.equalsIgnoreCase("") && temp.length() < 10) {
                        showDialogMessageOK(null, "Please enter a valid " + currentAttendee.extra.fields.get(i).label.toLowerCase());
                        _v.setClickable(true);
                        ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                        fieldToScroll = ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1);
                        scrollToView(fieldToScroll);
                        return false;
                    }
                    // As with email, an optional phone left empty keeps its previous value.
                    if(!temp.equalsIgnoreCase("")){
                        currentAttendee.extra.fields.get(i).value = temp;
                    }
                }
                else if (currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("PICKLIST")) {
                    // A missing selection reads as "".
                    String temp = ((Spinner)((LinearLayout)fieldsLayout.getChildAt(i)).getChildAt(2)).getSelectedItem() != null ? ((Spinner)((LinearLayout)fieldsLayout.getChildAt(i)).getChildAt(2)).getSelectedItem().toString().trim() : "";

                    // The default option text counts as no choice, so a mandatory picklist left on
                    // it fails.
                    if((temp.trim().equalsIgnoreCase(SwiperAppUtils.defaultOptionText) || temp.equalsIgnoreCase("")) && currentAttendee.extra.fields.get(i).mandatory) {
                        showDialogMessageOK(null, "Please select " + currentAttendee.extra.fields.get(i).label.toLowerCase());
                        _v.setClickable(true);
                        ((LinearLayout)fieldsLayout.getChildAt(i)).getChildAt(2).requestFocus();
                        fieldToScroll = (Spinner)((LinearLayout)fieldsLayout.getChildAt(i)).getChildAt(2);
                        scrollToView(fieldToScroll);
                        return false;
                    }
                    // The spinner position is saved in displayIndex so that createFieldView
                    // selects the same entry when the form is drawn again.
                    if(!temp.equalsIgnoreCase("") && !temp.trim().equalsIgnoreCase(SwiperAppUtils.defaultOptionText)){
                        currentAttendee.extra.fields.get(i).value = temp;
                        currentAttendee.extra.fields.get(i).displayIndex = ((Spinner)((LinearLayout)fieldsLayout.getChildAt(i)).getChildAt(2)).getSelectedItemPosition();
                    }
                }
                else if (currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("CHECKBOX") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("BOOLEAN") || currentAttendee.extra.fields.get(i).hint.equalsIgnoreCase("Check box")) {
                    // A required checkbox must be ticked (row tag 1). The value stored is the
                    // label text, not true or false, and only while the box is ticked.
                    if(((LinearLayout)fieldsLayout.getChildAt(i)).getTag()!=null && ((LinearLayout)fieldsLayout.getChildAt(i)).getTag().toString().equalsIgnoreCase("0") && currentAttendee.extra.fields.get(i).mandatory) {
                        showDialogMessageOK(null, "Please select " + currentAttendee.extra.fields.get(i).label.toLowerCase());
                        _v.setClickable(true);
                        ((LinearLayout)fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                        fieldToScroll = ((LinearLayout)fieldsLayout.getChildAt(i)).getChildAt(1);
                        scrollToView(fieldToScroll);
                        return false;
                    }
                    // The row tag "1" means ticked.
                    String tmpVal = (((LinearLayout)fieldsLayout.getChildAt(i)).getTag()!=null && ((LinearLayout)fieldsLayout.getChildAt(i)).getTag().toString().equalsIgnoreCase("1"))?((TextView)((LinearLayout)fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim(): "";

                    // An unticked box leaves value as it was.
                    if(!tmpVal.equalsIgnoreCase("")){
                        currentAttendee.extra.fields.get(i).value = tmpVal;
                    }
                }
            } else {
                // hidden fields keep their stored value
                String tmpVal = currentAttendee.extra.fields.get(i).getFValue();
                currentAttendee.extra.fields.get(i).value = tmpVal;
            }
        }
        for(int i=0; i<currentAttendee.extra.questionList.size(); i++){
            // Hidden questions keep their stored value and are not read from the view, matching
            // createQuestionView hiding questions with visible false.
            if(!currentAttendee.extra.questionList.get(i).visible){
                String qValue = currentAttendee.extra.questionList.get(i).getFValue();
                currentAttendee.extra.questionList.get(i).value = qValue;
            }else if(currentAttendee.extra.questionList.get(i).hintText.equalsIgnoreCase("Text box") || currentAttendee.extra.questionList.get(i).hintText.equalsIgnoreCase("Text Area")){
                // Text questions are stored even when empty, unlike email and phone fields.
                String qValue = ((EditText)((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2)).getText().toString().trim();
                if(qValue.equalsIgnoreCase("") && currentAttendee.extra.questionList.get(i).mandatory) {
                    showDialogMessageOK(null, "Please enter " + currentAttendee.extra.questionList.get(i).label.toLowerCase());
                    _v.setClickable(true);
                    ((EditText)((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2)).requestFocus();
                    fieldToScroll = ((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2);
                    scrollToView(fieldToScroll);
                    return false;
                }else{
                    currentAttendee.extra.questionList.get(i).value = qValue;
                }
            }else if(currentAttendee.extra.questionList.get(i).hintText.equalsIgnoreCase("Radio button")){
                RadioGroup radioGroup = (RadioGroup)((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2);
                // The button is looked up across the whole activity by its id. With nothing
                // checked the group reports -1, no view is found, and qValue stays "".
                RadioButton selectedButton = (RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
                String qValue = "";
                if(selectedButton!=null && selectedButton.getText()!=null){
                    qValue = selectedButton.getText().toString();
                }
                if(qValue.equalsIgnoreCase("") && currentAttendee.extra.questionList.get(i).mandatory){
                    showDialogMessageOK(null, "Please select "+currentAttendee.extra.questionList.get(i).label.toLowerCase());
                    _v.setClickable(true);
                    fieldToScroll = ((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2);
                    scrollToView(fieldToScroll);
                    return false;
                }else{
                    currentAttendee.extra.questionList.get(i).value = qValue;
                }
            }else if(currentAttendee.extra.questionList.get(i).hintText.equalsIgnoreCase("Check box")){
                // A question with empty type has no option views, so nothing is read and its value
                // is left as it was.
                if(!currentAttendee.extra.questionList.get(i).type.equalsIgnoreCase("")){
                    String[] opArray = currentAttendee.extra.questionList.get(i).type.split(";");
                    String qValue = "";
                    int childIndex = 0;
                    for(int j=0; j<opArray.length; j++){
                        // Empty options have no view and are skipped, and checked ones
                        // are joined with commas, for example "Red,Blue".
                        if(opArray[j]==null || opArray[j].equalsIgnoreCase("")){
                            continue;
                        }
                        // childIndex advances only for options that have a view. With type
                        // "Red;;Blue" the split gives Red, "" and Blue, while the views are Red at
                        // 0 and Blue at 1.
                        if(((LinearLayout)((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(3)).getChildAt(childIndex++).getTag().toString().equalsIgnoreCase("1")){
                            if(qValue.equalsIgnoreCase("")){
                                qValue = opArray[j];
                            }else{
                                qValue += ","+opArray[j];
                            }
                        }
                    }
                    if(qValue.equalsIgnoreCase("") && currentAttendee.extra.questionList.get(i).mandatory){
                        _v.setClickable(true);
                        showDialogMessageOK(null, "Please select "+currentAttendee.extra.questionList.get(i).label.toLowerCase());
                        ((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                        fieldToScroll = ((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(1);
                        scrollToView(fieldToScroll);
                        return false;
                    }else{
                        currentAttendee.extra.questionList.get(i).value = qValue;
                    }
                }
            }
            else if(currentAttendee.extra.questionList.get(i).hintText.equalsIgnoreCase("Select List")){
                String temp = "";
                // Unreachable in practice, because questions with visible false were already
                // handled by the first branch of this loop.
                if(!currentAttendee.extra.questionList.get(i).visible){
                    currentAttendee.extra.questionList.get(i).getFValue();
                }else {
                    try {
                        // Any failure reading the spinner is treated as no selection.
                        temp = ((Spinner)((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2)).getSelectedItem() != null ? ((Spinner)((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2)).getSelectedItem().toString().trim() : "";
                    } catch (Exception ex) {
                        temp = "";
                    }
                    if((temp.trim().equalsIgnoreCase(SwiperAppUtils.defaultOptionText) || temp.equalsIgnoreCase("")) && currentAttendee.extra.questionList.get(i).mandatory) {
                        showDialogMessageOK(null, "Please select " + currentAttendee.extra.questionList.get(i).label.toLowerCase());
                        _v.setClickable(true);
                        ((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2).requestFocus();
                        fieldToScroll = ((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2);
                        scrollToView(fieldToScroll);
                        return false;
                    }
                    if(!temp.equalsIgnoreCase("") && !temp.trim().equalsIgnoreCase(SwiperAppUtils.defaultOptionText)){
                        currentAttendee.extra.questionList.get(i).value = temp;
                        // The position is saved in maxLength so that createQuestionView selects
                        // the same entry next time.
                        currentAttendee.extra.questionList.get(i).maxLength = ((Spinner)((LinearLayout)customQuestionsLayout.getChildAt(i)).getChildAt(2)).getSelectedItemPosition();
                    }
                }
            }
        }
        // Reached only when every field and question passed.
        return true;
    }


    @Override
    public void onButtonNoClick(String tag) {
        if (tag.equalsIgnoreCase("AddAnotherOrFinish")) {
            // Finishes when AINV is not -1 and is at most the number of complete groups, size /
            // TIN using integer division. For example, AINV 2 with TIN 3 and 6 attendees gives 2
            // <= 2 and finishes. Otherwise the form is rebuilt for a new entry.
            if (SwiperAppUtils.attendeeManager.levels.get(levelIndex).AINV != -1 && SwiperAppUtils.attendeeManager.levels.get(levelIndex).AINV <= (SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size()/SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN)) {
                finish();
            } else {
                if (levelIndex >= 0) {
                    initializes();
                } else {
                    // Without a level, RegistrantEntryActivity is opened instead.
                    Intent intent = new Intent(CPEventAttendeeEntry.this, RegistrantEntryActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
        super.onButtonNoClick(tag);
    }

    @Override
    public void onButtonYesClick(String tag) {
        // Only the back button raises "AttEntry", and only while TIN > 0, so the modulo in the
        // loop below never divides by zero.
        if(tag.equalsIgnoreCase("AttEntry")){
            // drop the attendees of the incomplete group before leaving
            while (SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size() % SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN != 0) {
                if (SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.get(SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size() - 1).extra.defaults != null) {
                    // Clearing the shared defaults lets populateForm show the registrant option
                    // again for the next form.
                    SwiperAppUtils.defaultFieldValues = null;
                }
                SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.remove(SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size() - 1);
            }
            finish();
        }else if(tag.equalsIgnoreCase("eventlevelList")&&selectedAttendeeIndex!=-1){
            if(SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.get(selectedAttendeeIndex).extra.defaults!=null){
                SwiperAppUtils.defaultFieldValues = null;
            }
            SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.remove(selectedAttendeeIndex);
            attendeeIndex = -1;
            getReceiptTotalAmount();
            // The screen closes when it was not opened from a list screen or when the level has no
            // attendees left; otherwise it is rebuilt without an attendee in edit.
            if (fromScreen==null || fromScreen.equalsIgnoreCase("") || SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size()<=0) {
                finish();
            } else {
                initializes();
            }

        } else if(tag.equalsIgnoreCase("eventlevelListGroup")&&selectedAttendeeIndex!=-1){
            long intCnt = SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN;
            // Runs TIN times and always removes at the group's first index, because the items
            // after it shift down. For group 1 with TIN 3, index 3 is removed three times, taking
            // the original attendees 3, 4 and 5. The size check stops removal when fewer items
            // remain.
            for (int i=(selectedAttendeeIndex*((int)intCnt)); i<((intCnt*selectedAttendeeIndex)+intCnt); i++)
            {
                if (SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size() > (intCnt*selectedAttendeeIndex)) {
                    if(SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.get(selectedAttendeeIndex*((int)intCnt)).extra.defaults!=null){
                        SwiperAppUtils.defaultFieldValues = null;
                    }
                    SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.remove(selectedAttendeeIndex*((int)intCnt));
                }
            }
            attendeeIndex = -1;
            getReceiptTotalAmount();
            if (fromScreen==null || fromScreen.equalsIgnoreCase("") || SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size()<=0) {
                finish();
            } else {
                initializes();
            }
        } else if(tag.equalsIgnoreCase("AddAnotherOrFinish")){
            // The positive button here is labelled finish.
            finish();
        }
        super.onButtonYesClick(tag);
    }

    /**
     * Downloads the form definition for a level off the UI thread. onPreExecute shows the loader,
     * doInBackground fetches and parses the JSON, and onPostExecute, back on the UI thread, builds
     * the attendee's form from the cache if parsing added one.
     */
    public class FetchAttendeeFormTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {

            String eventInfo = null;
            // The request URL is the event site URL plus the MobileEventRegistration path, the eid
            // and lid parameters, and the user ID header string appended last.
            String eventURL = SwiperAppUtils.currentEvent.SiteURL + "/CnP_PaaS_EVT__MobileEventRegistration?"+"eid=" + eventId + "&lid=" +levelId+ SwiperAppUtils.userAccount.getUserIDHeader();
            SoapConnection sh = new SoapConnection();
            try {
                InputStream in = sh.getdata(new URL(eventURL));
                eventInfo = readStream(in);
                JSONObject formJSON = new JSONObject(eventInfo);
                FormFieldsHandler JSONParser = new FormFieldsHandler(context);
                // An empty JSON object is not handed to the parser, so nothing is cached for the
                // level.
                if(formJSON.length() > 0) {
                    JSONParser.parse(formJSON);
                }

            } catch (Exception ex) {
                // Any failure, whether network, read or JSON parsing, is only logged, and the
                // cache is left as it was.
                ex.printStackTrace();
            }
            // Returns null when the request fails before the body is read; onPostExecute does not
            // use the result and only checks registrationForms.
            return eventInfo;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The background parse is expected to fill registrationForms under the level id; if the
            // fetch or parse failed, the map has no entry and the loader is hidden with the form
            // left empty.
            if (SwiperAppUtils.registrationForms.containsKey(currentAttendee.levelId)) {

                RegistrationForm rForm = SwiperAppUtils.registrationForms.get(currentAttendee.levelId);
                // Puts the same object back under the same key, so the map's contents do not
                // change.
                SwiperAppUtils.registrationForms.put(currentAttendee.levelId, rForm);
                // Each attendee gets a fresh form built from the cached default, so edits to one
                // attendee never write into the shared template in registrationForms.
                currentAttendee.extra = copyFormFromDefault(SwiperAppUtils.registrationForms.get(currentAttendee.levelId));
                hideLoader();
                populateForm(currentAttendee.extra);
            } else {
                hideLoader();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoader(getResources().getString(R.string.pleaseWaitLoading));
        }

        /**
         * Given to FormFieldsHandler when it is created.
         */
        public Context context;
        public String eventId = "";
        public String levelId = "";

        public FetchAttendeeFormTask(CPEventAttendeeEntry context, String _eventId, String _levelId) {
            this.context = context;
            this.eventId = _eventId;
            this.levelId = _levelId;
        }
    }
    /**
     * Reads the stream line by line and joins the lines without separators, so "{" and "\"a\":1}"
     * on two lines become "{\"a\":1}". That is harmless for JSON between tokens. An IOException
     * part way through returns the text read up to that point.
     */
    public final String readStream(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String read;
        StringBuilder sb = null;

        try {
            sb = new StringBuilder();
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
        }catch(IOException ex) {
            ex.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * The selection is posted to the spinner's message queue, so it is applied after the adapter
     * set just before has been handled, instead of straight away.
     */
    public final void selectSpinnerItem(final Spinner mSpinner,final int position) {
        mSpinner.post(new Runnable() {
            @Override
            public void run() {
                mSpinner.setSelection(position);
            }
        });
    }
    /**
     * Asks the view's parent to focus it; the request travels up the view tree, so an enclosing
     * ScrollView can scroll the view into sight. A null view is ignored.
     */
    public final void scrollToView(final View view) {
        if (view != null) {
            view.getParent().requestChildFocus(view, view);
        }
    }



    /**
     * Returns true only when the manager's status is null, empty or "Enabled" and its environment
     * does not contain "inactive".
     */
    public final boolean checkEventStatus()
    {
        // Disabled, Pending, Block & Purge and Access Denied clear the event data and show their
        // message. Expired shows its message without clearing. Any other status returns false with
        // no dialog.
        if(SwiperAppUtils.attendeeManager.status != null && !SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Enabled") && !SwiperAppUtils.attendeeManager.status.equalsIgnoreCase(""))
        {
            String message = null;

            if (SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Disabled"))
            {
                message = getResources().getString(R.string.deviceDisabled);
                clearAllEventDataBase();
            }
            else if (SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Pending"))
            {
                message = getResources().getString(R.string.sfAlertEventAuthPending);
                clearAllEventDataBase();
            }
            else if (SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Block & Purge"))
            {
                message = getResources().getString(R.string.deviceBlocked);
                clearAllEventDataBase();
            }
            else if (SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Expired"))
            {
                message = getResources().getString(R.string.deviceexpired);
            }
            else if (SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Access Denied"))
            {
                message = getResources().getString(R.string.devicedeleted);
                clearAllEventDataBase();
            }
            else
            {
                return false;
            }

            // This dialog sends the user back to the event list.
            showDialogMessageOKToEventList("", message);
            return false;
        }
        else if(SwiperAppUtils.attendeeManager.environment!=null && SwiperAppUtils.attendeeManager.environment.toLowerCase().contains("inactive"))
        {
            // An environment containing "inactive", in any case, sets both flags and shows a
            // dialog tagged "FinishActivity", and the form is not drawn.
            SwiperAppUtils.isVoidAllowed = true;
            SwiperAppUtils.isRecurring = true;
            showCustomDialog(CPEventAttendeeEntry.this, "", getResources().getString(R.string.sfAlertEventModeInactive), getResources().getString(R.string.okalertbutton), "", "FinishActivity", false);
            return false;
        }

        return true;
    }


    /**
     * Returns the theme amount plus each level's totalPriceText(). As a side effect it recounts
     * the static CPEventRegistrationLevelList.totalAttendees. While the manager is not enabled, a
     * level with TIN above 1 counts whole groups, so TIN 4 with 8 attendees counts 2; otherwise
     * every attendee counts.
     */
    public double getReceiptTotalAmount(){
        double rfTotal = SwiperAppUtils.attendeeManager.theme.amount + 0.0;
        CPEventRegistrationLevelList.totalAttendees = 0;
        for (int i=0; i< SwiperAppUtils.attendeeManager.levels.size(); i++)
        {
            rfTotal += SwiperAppUtils.attendeeManager.levels.get(i).totalPriceText();
            if (SwiperAppUtils.attendeeManager.levels.get(i).TIN>1 && !SwiperAppUtils.attendeeManager.enabled)
            {
                CPEventRegistrationLevelList.totalAttendees += (SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.size()/(int)SwiperAppUtils.attendeeManager.levels.get(i).TIN);
            }
            else
            {
                CPEventRegistrationLevelList.totalAttendees += (SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.size());
            }
        }
        return rfTotal;
    }

    @Override
    public void initializes()
    {
        // Reset so that a call without extras leaves the level block below skipped.
        levelIndex =-1;

        reloadOnResume = false;
        LinearLayout evntTitle = (LinearLayout) slideHolder.findViewById(R.id.llEventRegTitle);
        LinearLayout cartLayout = (LinearLayout) slideHolder.findViewById(R.id.llEventCart);
        TextView tvName = (TextView) slideHolder.findViewById(R.id.tvEName);
        TextView tvDate = (TextView) slideHolder.findViewById(R.id.tvEDate);


        regTotalAmount = (TextView) slideHolder.findViewById(R.id.tvRegTotalAmount);
        noOfAttendees = (TextView) slideHolder.findViewById(R.id.tvNoOfAttendees);
        tvName.setTypeface(SwiperAppUtils.boldFont);
        tvDate.setTypeface(SwiperAppUtils.regularFont);
        regTotalAmount.setTypeface(SwiperAppUtils.boldFont);
        noOfAttendees.setTypeface(SwiperAppUtils.boldFont);
        tvDate.setText(PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime));
        tvName.setText(SwiperAppUtils.currentEvent.getEventName());
        evntTitle.setVisibility(View.VISIBLE);
        // The total is computed before levelIndex is read, because it covers all levels.
        regTotalAmount.setText("TOTAL: "+SwiperAppUtils.accountInfo.currencySymbol+SwiperAppUtils.getTwoDecimalPlacesValue(getReceiptTotalAmount()));
        noOfAttendees.setText(""+CPEventRegistrationLevelList.totalAttendees);
        if(getIntent().getExtras() != null)
        {
            // Bundle.getInt returns 0 when "levelpos" is missing, so a bundle without it opens the
            // first level.
            levelIndex = getIntent().getExtras().getInt("levelpos");
            try
            {
                fromScreen = getIntent().getExtras().getString("from");
            }catch (Exception e){
                fromScreen = "";
            }
        }


        // Only the first call with no attendee in edit takes "attendeePos"; when that key is
        // missing, getInt gives 0, which opens attendee 0 for editing.
        if(getIntent().getExtras() != null && attendeeIndex==-1 && !attendeeIndexLoaded)
        {
            attendeeIndex = getIntent().getExtras().getInt("attendeePos");
            attendeeIndexLoaded=true;
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With TIN > 0 and the count not a whole number of groups, leaving would strand a
                // partial group, so the user is asked before onButtonYesClick trims it.
                if(SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN  > 0 && SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size() % (int) SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN != 0){
                    showCustomDialog(CPEventAttendeeEntry.this, getResources().getString(R.string.alert), getResources().getString(R.string.areyousuretodeleteTable),
                            getResources().getString(R.string.okalertbutton), "Cancel", "AttEntry", true);
                }else {
                    finish();
                }
            }
        });

        btnCancelSave.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);

        // The entry layout replaces whatever middleLayout held, while the main scroll view stays
        // hidden.
        mainScrollView.setVisibility(View.GONE);
        middleLayout.setVisibility(View.VISIBLE);
        mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);

        attendeeEntryLayout = (LinearLayout)layoutInflater.inflate(R.layout.attendee_entry, null);
        middleLayout.removeAllViews();
        middleLayout.addView(attendeeEntryLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        levelName = (TextView)attendeeEntryLayout.findViewById(R.id.tvLevelName);
        levelUnitPrice = (TextView)attendeeEntryLayout.findViewById(R.id.tvLevelUnitPrice);
        registrantCheck = (LinearLayout)attendeeEntryLayout.findViewById(R.id.llRegistrantCheck);
        ((TextView)registrantCheck.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        levelName.setTypeface(SwiperAppUtils.boldFont);
        levelUnitPrice.setTypeface(SwiperAppUtils.regularFont);

        fieldsScroll = (ScrollView)attendeeEntryLayout.findViewById(R.id.svFields);
        fieldsLayout = (LinearLayout)attendeeEntryLayout.findViewById(R.id.llFields);
        customQuestionsLayout = (LinearLayout)attendeeEntryLayout.findViewById(R.id.llCustomQuestions);
        attendeesList = (LinearLayout)attendeeEntryLayout.findViewById(R.id.llAttendeesList);
        cancelEntryButton = (Button)attendeeEntryLayout.findViewById(R.id.btnCancelEntry);
        cancelAddLayout = (LinearLayout)attendeeEntryLayout.findViewById(R.id.llCancelAdd);
        doneAttendeeButton = (LinearLayout)attendeeEntryLayout.findViewById(R.id.llbtnDoneAttendee);
        ((TextView)doneAttendeeButton.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        addAttendeeButton = (LinearLayout)attendeeEntryLayout.findViewById(R.id.llbtnAddAttendee);
        cancelEntryButton.setTypeface(SwiperAppUtils.boldFont);
        ((TextView)addAttendeeButton.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);

        fieldsScroll.setVisibility(View.VISIBLE);

        if(levelIndex >= 0){
            levelName.setText(SwiperAppUtils.attendeeManager.levels.get(levelIndex).LName);
            levelUnitPrice.setText(" "+SwiperAppUtils.accountInfo.currencySymbol+SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.attendeeManager.levels.get(levelIndex).getprice()));
            ((TextView)addAttendeeButton.getChildAt(1)).setText("Add");
            // tin is the position inside the current group. With TIN 3 and 4 attendees, tin is 1,
            // so the button reads the second attendee label, or "Add 2 of 3" when there is no
            // label.
            if(SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN > 0 ){
                int tin = SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size() % (int) SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN;
                if(SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendeeLabels.size() > tin){
                    // The label is also placed on the button's tag, and a new attendee saved from
                    // it takes the label as attendeeRole. Because the layout is inflated anew on
                    // each call, the tag is null when no label applies.
                    addAttendeeButton.setTag(SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendeeLabels.get(tin).value);
                    ((TextView)addAttendeeButton.getChildAt(1)).setText("Add "+SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendeeLabels.get(tin).value);
                }else {
                    ((TextView)addAttendeeButton.getChildAt(1)).setText("Add " + (1 + tin) + " of " + (SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN));
                }
            }
            // Cancel follows the same path as the back button, including the partial-group check.
            cancelEntryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    btnBack.performClick();
                }
            });
            // When editing, currentAttendee is the same object that vctAttendees holds, so
            // validation writes into the stored attendee directly.
            if(attendeeIndex >= 0){
                ((TextView)addAttendeeButton.getChildAt(1)).setText("Save");
                currentAttendee = SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.get(attendeeIndex);
            }else{
                currentAttendee = null;
            }
            if(currentAttendee == null){
                currentAttendee = new Attendee();
                // A new attendee is tied to the level with setLevelAttendee before its form is
                // looked up by levelId.
                currentAttendee.setLevelAttendee(SwiperAppUtils.attendeeManager.levels.get(levelIndex));
            }
            // A form is built once per attendee: from the cache when the level is already loaded,
            // otherwise through the background fetch, which calls populateForm when it ends.
            if(currentAttendee.extra == null) {
                if (SwiperAppUtils.registrationForms.containsKey(currentAttendee.levelId)) {
                    currentAttendee.extra = copyFormFromDefault(SwiperAppUtils.registrationForms.get(currentAttendee.levelId));
                    populateForm(currentAttendee.extra);
                } else {
                    FetchAttendeeFormTask afTask = new FetchAttendeeFormTask(CPEventAttendeeEntry.this, SwiperAppUtils.currentEvent.eid, currentAttendee.levelId);
                    afTask.execute();
                }
            }else{
                populateForm(currentAttendee.extra);
            }

            addAttendeeButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    // Disabled to block a second tap while validating; validateEntryFiels
                    // re-enables it on failure, and it is re-enabled below on success.
                    v.setClickable(false);
                    RegistrationForm extraInfo;
                    if(validateEntryFiels(fieldsLayout, v)){
                        v.setClickable(true);
                        // A ticked registrant option copies every field of this form into a new
                        // shared DefaultFieldValues and marks this attendee as its holder. Leaving
                        // it unticked clears the shared defaults if this attendee held them.
                        if(registrantCheck.getTag()!=null && Integer.parseInt(registrantCheck.getTag().toString()) == 1){
                            SwiperAppUtils.defaultFieldValues = new DefaultFieldValues();
                            for(int i=0; i< currentAttendee.extra.fields.size(); i++){
                                SwiperAppUtils.defaultFieldValues.setField(currentAttendee.extra.fields.get(i));
                            }
                            extraInfo = currentAttendee.extra;
                            extraInfo.defaults = SwiperAppUtils.defaultFieldValues;
                        }else{
                            if(currentAttendee.extra.defaults!=null){
                                SwiperAppUtils.defaultFieldValues = null;
                            }
                            extraInfo = currentAttendee.extra;
                            extraInfo.defaults = null;
                        }
                        if(attendeeIndex >= 0){
                            // Saving an edit copies the data through setAttendeeData and returns
                            // the screen to adding.
                            SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.get(attendeeIndex).setAttendeeData(currentAttendee);
                            attendeeIndex = -1;
                        }else {
                            if(v.getTag()!=null) {
                                String attendeeRole =v.getTag().toString();
                                if(!v.getTag().toString().equalsIgnoreCase("")){
                                    currentAttendee.attendeeRole = attendeeRole;
                                }
                            }
                            // A new attendee is appended to the end of the level's list, which
                            // keeps groups in consecutive index blocks.
                            SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.add(currentAttendee);

                            // The modulo divides by TIN only when TIN > 0, as checked elsewhere.
                            // A result of 0 means a group was just completed, and the finish or
                            // add another dialog is shown.
                            int cnt = SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN > 0 ? SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees.size() % (int) SwiperAppUtils.attendeeManager.levels.get(levelIndex).TIN : -1;
                            if (cnt == 0) {
                                showCustomDialog(CPEventAttendeeEntry.this, "", getResources().getString(R.string.registrationAddSuccessfulluy), getResources().getString(R.string.regFinish), getResources().getString(R.string.addanother), "AddAnotherOrFinish", true);
                                return;
                            }
                            if (levelIndex < 0) {
                                Intent intent = new Intent(CPEventAttendeeEntry.this, RegistrantEntryActivity.class);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                        // Rebuilds the screen with a blank form for the next attendee, or with the
                        // updated list after an edit.
                        initializes();
                    }
                }
            });

            // The list is drawn after the form, so the edit button of the attendee in edit is
            // already hidden.
            if(!hideAttendeeList) {
                renderAttendeeList(SwiperAppUtils.attendeeManager.levels.get(levelIndex).vctAttendees);
            }
            else
            {
                super.saveChangesLayout.setVisibility(View.GONE);
            }
            // When opened from a list screen with nothing in edit, only the list and a done button
            // show; done acts as the back button.
            if(attendeeIndex==-1 && fromScreen!=null && !fromScreen.equalsIgnoreCase("")){
                fieldsScroll.setVisibility(View.GONE);
                cancelAddLayout.setVisibility(View.GONE);
                registrantCheck.setVisibility(View.GONE);
                doneAttendeeButton.setVisibility(View.VISIBLE);
                doneAttendeeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnBack.performClick();
                    }
                });
            }else{
                fieldsScroll.setVisibility(View.VISIBLE);
                cancelAddLayout.setVisibility(View.VISIBLE);
                // The registrant option is re-shown only while no shared defaults exist. With a
                // fetched form, populateForm runs later and sets this visibility again.
                if(SwiperAppUtils.defaultFieldValues == null) {
                    registrantCheck.setVisibility(View.VISIBLE);
                }
                doneAttendeeButton.setVisibility(View.GONE);
            }
        }
    }
}
