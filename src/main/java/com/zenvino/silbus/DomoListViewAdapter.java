/*
 * Draws DomoListViewItemList rows in a ListView: section rows appear as plain headers, and normal
 * rows show a name, a state icon, state text and the last update time. It attaches itself to the
 * list view in its constructor and reads the item list directly, so callers change the list and
 * then call refresh.
 */
package com.zenvino.silbus;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class DomoListViewAdapter extends BaseAdapter{
	
	private Activity context;
	private LayoutInflater inflater;
	private DomoListViewItemList itemList;
	
	public DomoListViewAdapter(Activity context, ListView listView, DomoListViewItemList itemList) {
		this.context = context;
		this.itemList = itemList;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		listView.setAdapter(this);
		// The divider fades from translucent to opaque and back, and is one pixel high.
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
	            new int[] {0x20004E98,0xff004E98,0x20004E98}));
		listView.setDividerHeight(1);
	}
	
	@Override
	public int getCount() {
		return itemList.getCount();
	}

	@Override
	public Object getItem(int position) {
		return itemList.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are not used, and every row reports 0.
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position){
		// Section rows are disabled, so taps reach onItemClick only on normal rows.
		return (itemList.getItem(position).getType() == DomoListViewItem.TYPE_NORMAL ? true : false);
	}
	
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View itemView;
    	DomoListViewItem item = itemList.getItem(position);
    	
    	if(item.getType() == DomoListViewItem.TYPE_SECTION){
    		// A fresh view is inflated on every call, and convertView is not used.
    		itemView = inflater.inflate(R.layout.domo_list_view_item_section, null);
    		((TextView) itemView.findViewById(R.id.domoListViewAdapterItemName)).setText(item.getName());
    	}
    	else{
    		itemView = inflater.inflate(R.layout.domo_list_view_item_normal, null);
    		((TextView) itemView.findViewById(R.id.domoListViewAdapterItemName)).setText(item.getName());
    	    
    		int state = item.getState();
    		long timeStamp = item.getUpdatedTimestamp();
    		
    		// States other than on and off, including updating, show the unknown icon.
    		int icon = R.drawable.domo_st_unknown;
    		if(state == DomoListViewItem.STATE_OFF) icon = R.drawable.domo_st_off;
    		else if(state == DomoListViewItem.STATE_ON) icon = R.drawable.domo_st_on;
    		((ImageView) itemView.findViewById(R.id.domoListViewAdapterItemIcon)).setImageResource(icon);
    		
    		String stateStr = itemView.getResources().getString(R.string.domo_item_state);
    		if(state == DomoListViewItem.STATE_OFF) stateStr += " " + itemView.getResources().getString(R.string.domo_item_state_off);
    		else if(state == DomoListViewItem.STATE_ON) stateStr += " " + itemView.getResources().getString(R.string.domo_item_state_on);
    		else if(state == DomoListViewItem.STATE_UPDATING){
    			stateStr += " " + itemView.getResources().getString(R.string.domo_item_state_updating);
    			// No update time is shown while updating or when the state is unknown.
    			timeStamp = 0;
    		}
    		else{
    			stateStr += " " + itemView.getResources().getString(R.string.domo_item_state_unknown);
    			timeStamp = 0;
    		}
    		
    		((TextView) itemView.findViewById(R.id.domoListViewAdapterItemState)).setText(stateStr);
    		String timeStampStr = "";
    		if(timeStamp > 0){
    			// The timestamp is read as milliseconds since the epoch and formatted as
    			// day/month/two-digit year with a 24-hour time.
    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
        		timeStampStr = sdf.format(new Date(timeStamp));
    		}
    		((TextView) itemView.findViewById(R.id.domoListViewAdapterItemUpdated)).setText(timeStampStr);
    	}
	    	            
        return itemView;
    }
    
    public void refresh(){
    	notifyDataSetChanged();
    }
}
