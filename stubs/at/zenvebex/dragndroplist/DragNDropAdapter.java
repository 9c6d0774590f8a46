// Replacement for the drag-and-drop list library (not served): the adapter of a DragNDropListView, told when a row is picked up and where it is dropped.
package at.zenvebex.dragndroplist;

import android.view.View;
import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter {

	void onItemDrag(DragNDropListView parent, View view, int position, long id);

	void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);

	/** Id of the view in each row that starts a drag when touched. */
	int getDragHandler();
}
