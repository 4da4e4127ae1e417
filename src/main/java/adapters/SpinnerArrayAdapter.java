package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter whose last item is a placeholder: it is left out of the list, and selecting
 * position getCount() shows it.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	public SpinnerArrayAdapter(Context context, String[] items, int resource) {
		super(context, resource, items);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// Hides the last item; an empty array stays at 0 instead of -1.
		return count > 0 ? count - 1 : count;
	}
}
