/*
 * Orders EventLevel objects ascending by their Order field, reducing the difference to exactly -1,
 * 0 or 1.
 */
package app.payment;

import com.jalnevo.swiper1.objects.EventLevel;

import java.util.Comparator;

public class EventLevelComparator implements Comparator<EventLevel> {
	
	@Override
	public int compare(EventLevel o1, EventLevel o2) {
		if ((o1.Order - o2.Order) > 0)
			return 1;
		else if ((o1.Order - o2.Order) < 0)
			return -1;
		else
			return 0;
	}
}
