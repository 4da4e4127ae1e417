/*
 * Holds a single string value, which starts out empty.
 */
package app.payment;

public class Token {
	public String value = "";
	public Token(){
		
	}
}
