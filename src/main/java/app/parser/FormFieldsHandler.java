/*
 * Turns a form configuration JSON object into a RegistrationForm and registers it in
 * SwiperAppUtils.registrationForms under its Lid value. Along the way it writes Mode and
 * UserStatus into the shared attendee manager, derives the event manager's answer texts from the
 * status and saves them through SettingsDao. LCNFields become RegistrationField entries, and the
 * Questions of each LCQFields group become FormField entries. Both lists are sorted before the
 * form is stored. Each key is read in its own try block, so a missing or mistyped key leaves only
 * that value unset and parsing continues.
 */
package app.parser;

import android.content.Context;

import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.FieldComparator;
import app.payment.FieldSequenceComparator;
import app.payment.FormField;
import app.payment.RegistrationField;
import app.payment.RegistrationForm;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFieldsHandler extends BaseXmlHandler
{
	 /**
	  * Created once per handler, so calling parse twice on one instance adds both payloads'
	  * entries to the same lists.
	  */
	 public RegistrationForm formConfig= new RegistrationForm ();
	 
	public FormFieldsHandler(Context context) 
	{
	  super(context);
	}
	
	public void parse(JSONObject jsonObject)
	{
		try 
		{
			// If Lid is missing, formName keeps its default, and that default becomes the map key
			// at the end.
			formConfig.formName = jsonObject.getString("Lid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try 
		{
			SwiperAppUtils.attendeeManager.environment = jsonObject.getString("Mode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try 
		{
			SwiperAppUtils.attendeeManager.status = jsonObject.getString("UserStatus");
			// If UserStatus is missing, the exception skips both the answer updates and the
			// settings save, and status keeps its earlier value.
			if(SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Access Denied"))
			{
				SwiperAppUtils.eventManager.firstAnswer = "User does not exist";
				SwiperAppUtils.eventManager.fourthAnswer = "";
				SwiperAppUtils.eventManager.secondAnswer = "";
				SwiperAppUtils.eventManager.thirdAnswer = "";
			}
			else
			{
				// Only the first answer changes on this path; the other three keep whatever values
				// they already had.
				SwiperAppUtils.eventManager.firstAnswer = ""+SwiperAppUtils.attendeeManager.status;
			}
			new SettingsDao().setEventSettings(SwiperAppUtils.eventManager);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONArray fields = new JSONArray();
		JSONArray questionfiled = new JSONArray();
		// Each array is read on its own; a missing one stays empty for the loops below.
		try {
			fields = jsonObject.getJSONArray("LCNFields");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			questionfiled = jsonObject.getJSONArray("LCQFields");     
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < fields.length(); i++) 
		{	
			RegistrationField field = new RegistrationField();
			// If element i is not an object, this empty object makes every lookup below fail, so a
			// field with default values is still added.
			JSONObject fieldObject = new JSONObject();
			try {
				fieldObject = fields.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// A "null" text value becomes "" through the base getString helper.
				field.label = getString(fieldObject.getString("FLabel"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				field.fieldName = getString(fieldObject.getString("FName"));;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				field.hint = getString(fieldObject.getString("FType"));;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				field.sequence = getString(fieldObject.getString("Order"));;             
			} catch (JSONException e) {
				e.printStackTrace();
			}	

			try {
				field.defaultValue = getString(fieldObject.getString("DValue"));;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		try {
				field.mandatory = fieldObject.getBoolean("Req");;            
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				field.visible = fieldObject.getBoolean("Vis");;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Options is stored as read, without the null-to-empty step applied to the other
				// strings.
				field.options =fieldObject.getString("Options");;
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			formConfig.fields.add(field);
		}

		// This array is shared across groups. The catch below replaces it, so a group without
		// Questions does not reuse the previous group's array.
		JSONArray questions = null;
		for (int i = 0; i < questionfiled.length(); i++) {	
			JSONObject fieldObject = new JSONObject();
			try {
				fieldObject = questionfiled.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// On failure, the group is treated as having no questions.
				questions = fieldObject.getJSONArray("Questions");
			} catch (JSONException e) {
				questions = new JSONArray();
				e.printStackTrace();
			}
			for (int j = 0; j < questions.length(); j++) 
			{	
				FormField field = new FormField();
				JSONObject queobject = new JSONObject();
				try {
					queobject = questions.getJSONObject(j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					field.label = getString(queobject.getString("FLabel"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					field.hintText = getString(queobject.getString("FType"));;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					field.position = getString(queobject.getString("Order"));;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					field.rawValue = getString(queobject.getString("DValue"));;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					field.mandatory = queobject.getBoolean("Req");;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					field.visible = queobject.getBoolean("Vis");;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					field.type = getString(queobject.getString("Foptions"));;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					field.format = getString(queobject.getString("Sname"));;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					field.page = getString(queobject.getString("SOrder"));;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					field.key = getString(queobject.getString("Id"));;
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				formConfig.questionList.add(field);
			}
		}
		
		// Sorting runs after all entries are added, so the order of the JSON arrays does not
		// decide the final order of either list.
		FieldSequenceComparator fieldSequenceComparator=new FieldSequenceComparator();
		Collections.sort(formConfig.fields,fieldSequenceComparator);
		FieldComparator fieldComparator=new FieldComparator();
		Collections.sort(formConfig.questionList,fieldComparator);
	
		//Add to map
		SwiperAppUtils.registrationForms.put(formConfig.formName, formConfig);

		
	}
	
}
