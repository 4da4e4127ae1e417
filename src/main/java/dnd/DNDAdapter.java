package dnd;

import android.view.View;
import android.widget.ListAdapter;

/**
 * Adapter a DNDGridView accepts: its cells can be dragged and dropped onto each other.
 */
public interface DNDAdapter extends ListAdapter {

    /**
     * Makes the cell at position draggable and a drop target for other cells.
     */
    void setUpDragNDrop(int position, View view);
}
