package app.payment;

import java.util.Comparator;

/**
 * Orders by key in descending order by swapping the arguments.
 */
public class ReverseKeyComparator implements Comparator<SortEntry>{	
	@Override
	public int compare(SortEntry a,SortEntry b)
	{		
		return b.key.compareTo(a.key);
	}
}
