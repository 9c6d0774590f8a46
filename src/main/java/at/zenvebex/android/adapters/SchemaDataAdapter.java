/*
 * Lists SchemaDataItem rows, each showing a name, a display name, an activation toggle and a
 * delete icon. Three click listeners are shared by every row and reach the clicked item through
 * the view holder stored in the view tags. They report through the SchemaDataAdapterListener that
 * setSchemaDataAdapterListener stores, which they read with getListener.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.SchemaDataItem;

import java.util.List;

import unnamed.SchemaDataActivateClickListener;
import unnamed.SchemaDataDeleteClickListener;
import unnamed.SchemaDataRowClickListener;
import unnamed.SchemaDataViewHolder;

public class SchemaDataAdapter extends ArrayAdapter<SchemaDataItem> {
	private LayoutInflater layoutInflater;
	
    /**
     * One instance of each listener serves all rows. Each gets the adapter so it can look up the
     * current listener when clicked.
     */
    private View.OnClickListener rowClickListener = new SchemaDataRowClickListener(this);
    private View.OnClickListener activateClickListener = new SchemaDataActivateClickListener(this);
    private View.OnClickListener deleteClickListener = new SchemaDataDeleteClickListener(this);
    private SchemaDataAdapterListener listener;

    // Accessor for the click listeners outside this package.
    public static SchemaDataAdapterListener getListener(SchemaDataAdapter adapter) {
        return adapter.listener;
    }

	public SchemaDataAdapter(Context context, List<SchemaDataItem> items){
		super(context,R.layout.layout_list_schema_data, items);
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void setSchemaDataAdapterListener(SchemaDataAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is made only when a row is inflated. The row and both icons are tagged with
		// that same holder, so a click on any of them finds it.
		if(convertView==null){
			convertView = this.layoutInflater.inflate(R.layout.layout_list_schema_data, parent, false);
			
			SchemaDataViewHolder holder = new SchemaDataViewHolder(this);
			holder.nameView = (TextView)convertView.findViewById(R.id.txt_name_top);
            holder.displayNameView = (TextView)convertView.findViewById(R.id.txt_name_bottom);
            holder.activateView = (ImageView)convertView.findViewById(R.id.image_activate);
            holder.deleteView = (ImageView)convertView.findViewById(R.id.image_delete);
            convertView.setTag(holder);
            holder.activateView.setTag(holder);
            holder.deleteView.setTag(holder);
		}		
        SchemaDataViewHolder holder = (SchemaDataViewHolder) convertView.getTag();
        // Set on every bind, because a recycled row can now stand for a different position.
        holder.item = getItem(position);            
		convertView.setOnClickListener(rowClickListener);	
		holder.activateView.setOnClickListener(activateClickListener);
		holder.deleteView.setOnClickListener(deleteClickListener);

		holder.nameView.setText(getItem(position).getName());
		holder.displayNameView.setText(getItem(position).getDisplayName());
		// Active items show the pin-on icon and inactive items the pin-off icon.
		if(getItem(position).isActive()){
			holder.activateView.setImageResource(R.drawable.ic_pin_on_map);
		}else{
			holder.activateView.setImageResource(R.drawable.ic_pin_off_map);
		}
		return convertView;
	}

    /**
     * Callbacks for a row click, an activation click and a delete click, each passed the item
     * bound to that row.
     */
    public static interface SchemaDataAdapterListener {
        void onItemClick(SchemaDataItem item);
        void onActivateClick(SchemaDataItem item);
        void onItemDeleteClick(SchemaDataItem item);
    }
}
