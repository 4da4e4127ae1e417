/*
 * Groups the data for one event: identifying, date and location strings, owner name parts, and
 * vectors of levels, registration fields and question fields, plus a Donation held as its theme.
 * Only environment and status start with non-empty defaults, and eventTitle starts as null.
 */
package app.payment;

import com.jalnevo.swiper1.objects.EventLevel;

import java.util.Vector;

public class EventSettings {

	public String eventKey = "";
	public String eventTitle;
	public String startDate = "";
	public String endDate = "";
	public String location = "";
	public String environment = "test";
	public String status = "Enabled";
	public boolean enabled = false;
	public String fullName = "";
	public String firstName = "";
	public String lastName = "";
	
	public Vector<EventLevel> levels = new Vector<EventLevel>();
	public Vector<RegistrationField> formFields = new Vector<RegistrationField>();
	public Vector<FormField> questions = new Vector<FormField>();
	public Donation theme = new Donation();	
}
