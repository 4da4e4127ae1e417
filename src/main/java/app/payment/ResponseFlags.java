/*
 * Serialises two booleans and four answers into one ";"-separated string and parses them back,
 * writing "No" for an empty answer.
 */
package app.payment;

public class ResponseFlags {
	public boolean termsAccepted = false;
	public boolean emailReceipt = false;
	public String firstAnswer = "";
	public String secondAnswer = "";
	public String thirdAnswer = "";
	public String fourthAnswer = "";

	public String getResponse(){
		// Example: terms accepted, no email receipt, only the first answer "Yes" gives
		// "true;false;Yes;No;No;No".
		return termsAccepted + ";" + emailReceipt + ";"
				+ ((!firstAnswer.equalsIgnoreCase("")) ? firstAnswer : "No") + ";"
				+ ((!secondAnswer.equalsIgnoreCase("")) ? secondAnswer : "No") + ";"
				+ ((!thirdAnswer.equalsIgnoreCase("")) ? thirdAnswer : "No") + ";"
				+ ((!fourthAnswer.equalsIgnoreCase("")) ? fourthAnswer : "No");
	}

	public void setResponse(String r){
        if (r != null && !r.equalsIgnoreCase("")) {
            String rs[] = r.split(";");
            // Input with fewer than six parts leaves every field unchanged. Any part equal to "No"
            // is read back as an empty answer.
            if (rs.length > 5) {
                termsAccepted = rs[0].equalsIgnoreCase("true");
                emailReceipt = rs[1].equalsIgnoreCase("true");
                firstAnswer = (!rs[2].equalsIgnoreCase("No")) ? rs[2] : "";
                secondAnswer = (!rs[3].equalsIgnoreCase("No")) ? rs[3] : "";
                thirdAnswer = (!rs[4].equalsIgnoreCase("No")) ? rs[4] : "";
                fourthAnswer = (!rs[5].equalsIgnoreCase("No")) ? rs[5] : "";
            }
        }
	}
}
