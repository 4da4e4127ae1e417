package app.payment;

import com.jalnevo.swiper1.objects.EventAttendee;

import java.util.Comparator;

/**
 * Sorting by name or ticket number ignores case. Any other field leaves the order as it is, and
 * null values throw.
 */
public class AttendeeComparator implements Comparator<EventAttendee> {
	public String sortField;
	
	public AttendeeComparator(String pField) {
		sortField = pField;
	}
	
	@Override
	public int compare(EventAttendee lhs, EventAttendee rhs)
	{		
		if(sortField.equalsIgnoreCase("attName")) { // For sorting on the basis of attendee name
			return (lhs.attName.compareToIgnoreCase(rhs.attName));
		}
		else if(sortField.equalsIgnoreCase("ticketnumber")) { // For sorting on the basis of ticket number
			return (lhs.ticketnumber.compareToIgnoreCase(rhs.ticketnumber));
		}
		return 0;
	}
	
}
