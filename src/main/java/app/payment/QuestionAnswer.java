/*
 * Holds one question with its answer, mandatory flag and SKU, rendered either as question plus SKU
 * for storage or as question plus answer for display.
 */
package app.payment;

public class QuestionAnswer {

	public String question = "";
	public String answer = "";
	public boolean mandatory = false;
	public String sku = "";

	public QuestionAnswer(QuestionAnswer question) {
		this.question = question.question;
		this.answer = question.answer;
		this.mandatory = question.mandatory;
		this.sku = question.sku;
	}

	public QuestionAnswer() {}
	public String getQuestion(){
		// A non-empty SKU is appended after ";;", e.g. "Size?;;S1", the form
		// TermsSettings.parseQuestions splits apart again.
		String qResult = question
				+ (!sku.equalsIgnoreCase("")?";;" +sku: "");
		return qResult;
	}

	public String getResult() {
		String qResult = question.trim() + "  " + answer.trim();
		return qResult;
	}
}
