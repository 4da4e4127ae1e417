package dnd;

/**
 * Base of the holders kept in a drag-and-drop cell's tag.
 */
public class DragDropViewHolder {

    /**
     * setUpDragNDrop updates this each time the cell is set up.
     */
    public int position;

    public DragDropViewHolder(int position) {
        this.position = position;
    }
}
