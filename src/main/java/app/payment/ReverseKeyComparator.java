package app.payment;

import java.util.Comparator;

/**
 * Orders check-in records by check time in descending order by swapping the arguments.
 */
public class ReverseKeyComparator implements Comparator<CheckInRecord>{	
	@Override
	public int compare(CheckInRecord a,CheckInRecord b)
	{		
		return b.checkTime.compareTo(a.checkTime);
	}
}
