package dnd;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over a list whose cells are moved by long-pressing one and dropping it on another:
 * the dragged item is taken out of the list and put in at the target's position.
 */
public class DragDropAdapter extends BaseAdapter implements DNDAdapter {

    public Context context;
    public int itemLayout;
    public ArrayList<Object> customArray = new ArrayList<Object>();

    public DragDropAdapter(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public void setCustomArray(ArrayList<?> array) {
        // The list is kept, not copied, so drops reorder the caller's list.
        customArray = (ArrayList<Object>) array;
    }

    @Override
    public int getCount() {
        return customArray.size();
    }

    @Override
    public Object getItem(int position) {
        return customArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is returned unchanged; only new views are inflated.
        return convertView != null ? convertView : View.inflate(context, itemLayout, null);
    }

    @Override
    public void setUpDragNDrop(final int position, View view) {
        // The holder's position is refreshed because a recycled cell may now show another item.
        if (view.getTag() instanceof DragDropViewHolder) {
            ((DragDropViewHolder) view.getTag()).position = position;
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The source position travels as local state; the clip text is not read on drop.
                v.startDrag(ClipData.newPlainText("position", "" + position), new View.DragShadowBuilder(v), position, 0);
                return true;
            }
        });
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    if (!(event.getLocalState() instanceof Integer)) {
                        return false;
                    }
                    int from = (Integer) event.getLocalState();
                    // Remove, then add at the target index: moving 0 to 2 in [a, b, c] gives [b,
                    // c, a]. Positions past the list end are ignored.
                    if (from != position && from < customArray.size() && position < customArray.size()) {
                        customArray.add(position, customArray.remove(from));
                        notifyDataSetChanged();
                    }
                }
                // True for every event, so the cell keeps receiving the drag up to the drop.
                return true;
            }
        });
    }
}
