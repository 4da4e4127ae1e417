/*
 * Holds a form name, its registration fields, its question fields and optional default values. It
 * can replace its own contents with copies taken from another form.
 */
package app.payment;

import java.util.Vector;

public class RegistrationForm {

	public String formName = "";
	public Vector<RegistrationField> fields = new Vector<RegistrationField>();
	public Vector<FormField> questionList = new Vector<FormField>();
	public DefaultFieldValues defaults = null;
	
	public RegistrationForm() {
		
	}
	
	/**
	 * Builds a new FormField for each entry and fills it through getQuestionFieldObject; a null
	 * list gives an empty vector.
	 */
	public final Vector<FormField> copyQuestions(Vector<FormField> dList) {
		Vector<FormField> dsList = new Vector<FormField>();
		FormField field;
		for(int i = 0; dList != null && i < dList.size(); i++) {
			field = new FormField();
			field.getQuestionFieldObject(dList.get(i));
			dsList.add(field);
		} 
		return dsList;
	}
	
	/**
	 * Returns null for null input; otherwise returns a new DefaultFieldValues with every value
	 * copied.
	 */
	public final DefaultFieldValues copyDefaults(DefaultFieldValues dVal) {
		DefaultFieldValues defVal = null;
		if(dVal != null) {
			defVal = new DefaultFieldValues();
			defVal.setDefault(dVal);
		}		
		return defVal;
	}
	
	/**
	 * Puts each field into a new RegistrationField, so the copy holds distinct field objects; a
	 * null list gives an empty vector.
	 */
	public final Vector<RegistrationField> copyFields(Vector<RegistrationField> dList) {
		Vector<RegistrationField> dsList = new Vector<RegistrationField>();
		RegistrationField field;
		for(int i = 0; dList != null && i < dList.size(); i++) {
			field = new RegistrationField();
			field.getLevelNamedFieldObject(dList.get(i));
			dsList.add(field);
		} 
		return dsList;
	}
	
	/**
	 * Replaces this form's contents with copies of sValue's lists and defaults instead of sharing
	 * the same objects.
	 */
	public void setDefault(RegistrationForm sValue) {
		formName = sValue.formName;
		fields = copyFields(sValue.fields);
		questionList = copyQuestions(sValue.questionList);
		defaults = copyDefaults(sValue.defaults);
	}
}
