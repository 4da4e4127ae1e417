/*
 * Holds a store's terms id, its question list and its receipt flags, and converts them to and from
 * a "%"-separated store string and a JSON object. setStoreResponse calls parseQuestions before
 * applyMandatoryFlags, which sets flags by position on questions already in the list.
 * getStoreResponse builds the same layout from getquestions and getMandatoryFlags.
 * getQuestionandtermsJSON wraps buildSettingsJson, which embeds buildQuestionsJson; these read the
 * TermsSettings passed in, not this object.
 */
package app.payment;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsSettings {

	public String storeId = "";
	public Vector<QuestionAnswer> questions = new Vector<>();
	public boolean printReceipt = false;
	public boolean emailReceipt = false;
	public String questionSkus = "";

	/**
	 * Joins the SKUs of answered questions with no separator, e.g. "A1" and "B2" give "A1B2". The
	 * result is stored in questionSkus, not returned.
	 */
	public void getQandTSKU(){
		String qandTsku = "";
		for(int i = 0;i < questions.size();i++){
			if(!questions.get(i).answer.equalsIgnoreCase("")){
				qandTsku += questions.get(i).sku;
			}
		}
		questionSkus = qandTsku;
	}
	/**
	 * Each put is caught on its own, so a failure is printed and the rest still runs. The result
	 * has the shape {"Key":"QuestionsAndTermsSettings","Value":[...]}.
	 */
	public JSONObject getQuestionandtermsJSON(TermsSettings terms){
		JSONObject userObject = new JSONObject();
		try {
			userObject.put("Key","QuestionsAndTermsSettings");
		}catch (JSONException e){
			e.printStackTrace();
		}
		try {

			userObject.put("Value",buildSettingsJson(terms));
		}catch (JSONException e){
			e.printStackTrace();
		}
		return userObject;
	}

	/**
	 * One flag per question, joined by "~", e.g. "true~false"; a null or empty list gives "No".
	 */
	public final String getMandatoryFlags(){
		String mandatoryFlag = "";
		if (questions != null && questions.size() > 0){
			for (int i = 0; i < questions.size(); i++) {
				mandatoryFlag += (questions.get(i).mandatory ? "true" : "false") + (i == questions.size() - 1 ? "" : "~");
			}
		}
		return mandatoryFlag.equalsIgnoreCase("")? "No" : mandatoryFlag;
	}

	/*
		JSON feature
	*/
	public final JSONArray buildSettingsJson(TermsSettings terms){
		// Booleans become "1" or "0" via their string form. The single object holds TandC (the
		// storeId), both receipt flags and Questions, wrapped in a one-element array.
		String eReceipt = "" + terms.emailReceipt;
		String pReceipt = "" + terms.printReceipt;
		JSONArray termsJsonArr = new JSONArray();
		JSONObject csdfdkj = new JSONObject();
		try {
			csdfdkj.put("TandC",terms.storeId);
		}catch (JSONException e){
			e.printStackTrace();
		}
		try {
			csdfdkj.put("emailReceiptOn",eReceipt.equalsIgnoreCase("true") ? "1" : "0");
		}catch (JSONException e){
			e.printStackTrace();
		}
		try {
			csdfdkj.put("printReceiptOn",pReceipt.equalsIgnoreCase("true") ? "1" : "0");
		}catch (JSONException e){
			e.printStackTrace();
		}
		try {
			csdfdkj.put("Questions",buildQuestionsJson(terms));
		}catch (JSONException e){
			e.printStackTrace();
		}

		termsJsonArr.put(csdfdkj);
		return termsJsonArr;
	}

	public final JSONArray buildQuestionsJson(TermsSettings terms){
		JSONArray qJsonArr = new JSONArray();
		// A null or empty list yields an empty array; otherwise each object carries the question
		// text, mandatory as "1" or "0", and questionSKU.
		if (terms.questions != null && terms.questions.size() != 0) {

			for (int i = 0; i < terms.questions.size(); i++) {
				JSONObject qObject = new JSONObject();
				try {
					qObject.put("question",terms.questions.get(i).question);
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					qObject.put("mandatory",("" + terms.questions.get(i).mandatory).equalsIgnoreCase("true") ? "1" : "0");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					qObject.put("questionSKU",terms.questions.get(i).sku);
				}catch (JSONException e){
					e.printStackTrace();
				}
				qJsonArr.put(qObject);

			}
		} else {
			return new JSONArray();
		}
		return qJsonArr;
	}
	public final void parseQuestions(String rawQuestions){
		// Example: "Size?;;S1~Color?" gives two questions, the first with SKU "S1" and the second
		// with none. Null or empty input keeps the current list; any other input replaces it, with
		// answers and flags at their defaults.
		if(rawQuestions != null && !rawQuestions.equalsIgnoreCase("")){
			questions = new Vector<>();
			String qArr[] = rawQuestions.split("~");
			for (int i = 0; qArr != null && qArr.length > i; i++){
				QuestionAnswer question = new QuestionAnswer();

				String qArr2[] = qArr[i].split(";;");

				if(qArr2 != null && qArr2.length > 1){//Sku appended to question
					question.question = qArr2[0];
					question.sku = qArr2[1];
				}else{
					question.question = qArr[i];
				}
				questions.add(question);
			}
		}
	}
	public final void applyMandatoryFlags(String rawFlags){
		// Flags match questions by index: extra flags are ignored, and questions beyond the flags
		// keep their current value.
		if(rawFlags != null && !rawFlags.equalsIgnoreCase("")){
			String fArr[] = rawFlags.split("~");
			for (int i = 0; fArr != null && fArr.length > i; i++){
				if (questions != null && questions.size() > i){
					questions.get(i).mandatory = fArr[i].equalsIgnoreCase("true");
				}
			}
		}
	}
	public String getStoreResponse(){
		// Layout is storeId%questions%emailReceipt%printReceipt%flags, e.g.
		// "T1%Size?;;S1%true%false%true", with "No" standing for no questions or no flags.
		String qandT = storeId + "%" + getquestions()  + "%" + ( emailReceipt ? "true" : "false") +
						"%" + (printReceipt ? "true" : "false") + "%" +
				getMandatoryFlags();
		return qandT;
	}
	public void setStoreResponse(String storeResponse){
		// "&" is the separator only when no "%" is present. Fewer than two parts leaves all fields
		// unchanged, and missing receipt parts reset those flags to false.
		String attributes[] = storeResponse.split(storeResponse.contains("%")? "%" : "&");
		if(attributes != null && attributes.length >1) {
			storeId = attributes[0];
			if (attributes[1].equalsIgnoreCase("No")) {
				questions = new Vector<>();
			} else {
				parseQuestions(attributes[1]);
			}
			if(attributes.length > 2)emailReceipt = attributes[2].equalsIgnoreCase("true");
			else emailReceipt = false;

			if(attributes.length > 3)printReceipt = attributes[3].equalsIgnoreCase("true");
			else printReceipt = false;

			if(attributes.length  > 4)if(!attributes[4].equalsIgnoreCase("No"))applyMandatoryFlags(attributes[4]);
		}
	}
	public boolean isEnable() {
        // True when questions exist, or when there are none but storeId is non-empty. It is false
        // only when there are no questions and storeId is empty.
        return (questions != null && questions.size() > 0) || storeId.equalsIgnoreCase("")
                ? (questions != null && questions.size() > 0) : true;
	}
	public String getquestions(){
		String qandT = "";
		// Joins each question's getQuestion form with "~", the reverse of parseQuestions; no
		// questions gives "No".
		if (questions != null && questions.size() > 0){
			for(int i = 0; i < questions.size(); i++){
				qandT += questions.get(i).getQuestion() + (i == questions.size() -1  ? "" : "~");
			}
		}

		return qandT.equalsIgnoreCase("")? "No" : qandT;
	}
}
