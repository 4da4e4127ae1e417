package app.payment;

import com.jalnevo.swiper1.objects.CPEvent;

import java.util.Comparator;

/**
 * Sorts events by sortKey, ignoring case. An unknown key makes all events compare equal. Null
 * times or names throw.
 */
public class EventComparator implements Comparator<CPEvent> {
	public String sortKey;
	
	public EventComparator(String key) {
		sortKey = key;
	}
	
	@Override
	public int compare(CPEvent lhs, CPEvent rhs)
	{		
		if(sortKey.equalsIgnoreCase("startTime")) { // For sorting on the basis of Start Date
			return (lhs.StartTime.compareTo(rhs.StartTime));
		}
		else if(sortKey.equalsIgnoreCase("endTime")) { // For sorting on the basis of End Date
			return (lhs.EndTime.compareTo(rhs.EndTime));
		}
		else if(sortKey.equalsIgnoreCase("ename")) { // For sorting on the basis of Event name
			return (lhs.name.compareToIgnoreCase(rhs.name));
		}
		return 0;
	}
	
}
