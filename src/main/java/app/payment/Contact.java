package app.payment;

public class Contact {
	public String id = "";
	public String firstName = "";
	public String lastName = "";
	public String email = "";
	public String phone = "";
	public String address = "";
	public String city = "";
	public String state = "";
	public String zipcode = "";
	public String country = "";
	public boolean selected = false;

	/**
	 * trim drops the joining space when either name is empty; only "Ann" gives "Ann".
	 */
	public String getFullname() {
		return (firstName + " " + lastName).trim();
	}
}
