/*
 * Shows the stored device list from VarStorage and lets the user query, switch, add, edit and
 * delete entries. A tap on an enabled row records its position and opens a context menu. Each menu
 * choice either sends a text command through BusActivity.sendCommand or opens DomoEditDialog. The
 * dialog's listener edits the shared list and calls refreshGui, which saves the list and redraws
 * the adapter. The list is reloaded from storage on resume and whenever an app-refresh broadcast
 * carries the "updateDomo" parameter. Keys tell entries apart: "R" is the central unit, keys
 * containing "RF" are radio items, and other keys not starting with "-" are bus items.
 */
package com.zenvino.silbus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DomoActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * These fields are static, so each new instance of the activity replaces the list and adapter
	 * set by an earlier one.
	 */
	private static ListView listView;
	private static DomoListViewAdapter listViewAdapter;
	
	/**
	 * Row index that the context menu and its handlers act on; onItemClick sets it before the menu
	 * opens.
	 */
	private int currentItemPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.domo_activity);	    

	    listView = (ListView) findViewById(R.id.domoList);
	    // The adapter attaches itself to listView in its constructor and reads
	    // VarStorage.domoItemList directly, so later changes to that list appear after a refresh.
	    listViewAdapter = new DomoListViewAdapter(this, listView, VarStorage.domoItemList);
	    listView.setOnItemClickListener(this);
	    currentItemPosition = 0;
	    
	    // Only broadcasts sent with the refresh permission are delivered, and the receiver stays
	    // registered until onDestroy.
	    registerReceiver(updateReceiver, new IntentFilter(BusActivity.INTENT_ACTION_APP_REFRESH),
				BusActivity.PERMISSION_APP_REFRESH, null);
	    
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// refreshGui saves the in-memory list, so loading first keeps changes stored elsewhere
		// from being overwritten by an older copy.
		VarStorage.load(this);
		refreshGui();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BusActivity gets the first chance at each key, and only keys it does not consume reach
        // the default handling.
        if (BusActivity.defaultOnKeyDown(keyCode, event)) return true;
    	return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Registering, opening and unregistering at once makes a single tap show the menu, while a
		// long press on the list shows nothing.
		currentItemPosition = position;
		registerForContextMenu(listView); 
		openContextMenu(listView); 
		unregisterForContextMenu(listView);
	}
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

        DomoListViewItem item;
    	// The menu content depends on the entry at currentItemPosition.
    	item = VarStorage.domoItemList.getItem(currentItemPosition);
    	
        menu.setHeaderTitle(item.getName());
        // RF entries get no state query: key "12" gets one, but "3RF" does not.
        if(!item.getKey().contains("RF")) menu.add(1, 1, 1, R.string.domo_menu_update_st);	    
	    if(item.getState() == DomoListViewItem.STATE_OFF) menu.add(1, 2, 2, R.string.domo_menu_set_on);	    
	    else if(item.getState() == DomoListViewItem.STATE_ON) menu.add(1, 2, 2, R.string.domo_menu_set_off);	    
	    else{
		    menu.add(1, 2, 2, R.string.domo_menu_set_on);
		    menu.add(1, 5, 2, R.string.domo_menu_set_off);
	    }
        menu.add(1, 3, 3, R.string.domo_menu_edit);
        menu.add(1, 4, 4, R.string.domo_menu_delete);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean res = false;
		
		// Ids match onCreateContextMenu: 1 query state, 2 switch, 3 edit, 4 delete, 5 switch off
		// while the state is not known.
		if (item.getItemId() == 1) {
			DomoListViewItem domoItem = VarStorage.domoItemList.getItem(currentItemPosition);
			String command = domoItem.getKey();
			VarStorage.pendingDomoItem = command;
			// For example, key "12" sends "12?", while pendingDomoItem keeps the bare key.
			command += "?";
	    	BusActivity.sendCommand(this, command, false);
			res = true;
		}
		else if (item.getItemId() == 2 || item.getItemId() == 5) {
			DomoListViewItem domoItem = VarStorage.domoItemList.getItem(currentItemPosition);
			String command = domoItem.getKey();
			// pendingDomoItem keeps the key without the " ON" or " OFF" suffix.
			VarStorage.pendingDomoItem = command;
			// For example, "3RF" in STATE_ON, or its Switch off entry, sends "3RF OFF", and otherwise
			// "3RF ON".
			if(domoItem.getState() == DomoListViewItem.STATE_ON || item.getItemId() == 5) command += " OFF"; else command += " ON";
	    	BusActivity.sendCommand(this, command, false);
			res = true;
		}
		else if (item.getItemId() == 3) {
			edit(currentItemPosition);
			res = true;
		}
		else if (item.getItemId() == 4) {
			delete(currentItemPosition);
			res = true;
		}
		return res;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(1, 1, 1, R.string.domo_menu_add_new).setIcon(android.R.drawable.ic_menu_add);
        menu.add(1, 2, 2, R.string.domo_menu_setting).setIcon(android.R.drawable.ic_menu_manage);
        menu.add(1, 3, 3, R.string.domo_menu_exit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Counts entries per kind using the same key rules as DomoEditDialog; keys that are empty
		// or start with "-" are not counted.
		int cntC = 0;
		int cntB = 0;
		int cntR = 0;
		for(int i=0; i<VarStorage.domoItemList.getCount(); i++){
			if(VarStorage.domoItemList.getItem(i).getKey().contentEquals("R")) cntC++;
			else if(VarStorage.domoItemList.getItem(i).getKey().contains("RF")) cntR++;
			else if(!VarStorage.domoItemList.getItem(i).getKey().startsWith("-") && !VarStorage.domoItemList.getItem(i).getKey().contentEquals("")) cntB++;
		}
		
		boolean flgC = (cntC < VarStorage.DOMO_MAX_CEN_CNT) ? true : false;
		boolean flgB = (cntB < VarStorage.DOMO_MAX_BUS_CNT) ? true : false;
		boolean flgR = (cntR < VarStorage.DOMO_MAX_RF_CNT) ? true : false;
		
		// Item 0 is "Add new" from onCreateOptionsMenu, and it stays enabled while any kind is
		// below its limit in VarStorage.
		menu.getItem(0).setEnabled((flgC || flgB || flgR) ? true : false);
		
		return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean res;    	
    	switch (item.getItemId()) {
        case 1:
        	addNew();
        	res = true;
            break;
        case 2:
			Intent intentPref = new Intent(this, PrefActivity.class);
			startActivity(intentPref);
			res = true;
            break;
        case 3:
        	finish();
			res = true;
            break;
        default:
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
	
	private void addNew(){
		
		// Position -1 with an empty key and name marks a new entry; the dialog's original type is
		// then empty, so any chosen type gives newFlg true.
		DomoEditDialog alert = new DomoEditDialog(DomoActivity.this, -1, "", "", new DomoEditDialog.DomoEditDialogListener() {
			public void onOkClick(int position, String key, String name, boolean newFlg) {
				if(newFlg){
					int pos = VarStorage.domoItemList.getCount();
					// Inserts directly below the section marker for the kind: with "-R-" at index
					// 4, a new "5RF" goes to index 5. A missing marker gives -1 + 1 = 0, the top
					// of the list.
					if(key.contentEquals("R")) pos = VarStorage.domoItemList.getItemPosByKey("-C-") + 1; //add as first Central item
					else if(key.contains("RF")) pos = VarStorage.domoItemList.getItemPosByKey("-R-") + 1; //add as first RF item
					else pos = VarStorage.domoItemList.getItemPosByKey("-B-") + 1; //add as first Bus item
					
			    	DomoListViewItem item = new DomoListViewItem();
			    	item.setKey(key);
			    	item.setName(name);
			    	VarStorage.domoItemList.addItem(item, pos);				    
				}				
				refreshGui();
			}
		});
		
		alert.show();
	}
	
	private void edit(int position){
		DomoListViewItem item = VarStorage.domoItemList.getItem(position);
		DomoEditDialog alert = new DomoEditDialog(DomoActivity.this, position, item.getKey(), item.getName(), new DomoEditDialog.DomoEditDialogListener() {
			public void onOkClick(int position, String key, String name, boolean newFlg) {				
				if(newFlg){
					// When the type changed, the item is removed before the insert position is
					// computed on the shortened list. The entry then moves below the marker of its
					// new kind and restarts with the default state and timestamp.
					VarStorage.domoItemList.removeItem(position);
					int pos = VarStorage.domoItemList.getCount();
					if(key.contentEquals("R")) pos = VarStorage.domoItemList.getItemPosByKey("-C-") + 1; //add as first Central item
					else if(key.contains("RF")) pos = VarStorage.domoItemList.getItemPosByKey("-R-") + 1; //add as first RF item
					else pos = VarStorage.domoItemList.getItemPosByKey("-B-") + 1; //add as first Bus item
			    	DomoListViewItem item = new DomoListViewItem();
			    	item.setKey(key);
			    	item.setName(name);
			    	VarStorage.domoItemList.addItem(item, pos);				    
				}
				else{
					// When the type is unchanged, key and name are updated in place and the state
					// and timestamp are kept.
					DomoListViewItem item = VarStorage.domoItemList.getItem(position);
					item.setKey(key);
					item.setName(name);
				}
				
				refreshGui();
			}
		});
		
		alert.show();
	}
	
	private void delete(int position){
		// The removal reaches storage only through the save in refreshGui.
		VarStorage.domoItemList.removeItem(position);
		refreshGui();
	}
	
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
	@Override
	    public void onReceive(Context context, Intent intent) {
			newIntent(intent);
	    }
	};
	
	private void newIntent(Intent intent){

		// Other actions and other parameter values are ignored.
		if(BusActivity.INTENT_ACTION_APP_REFRESH.equals(intent.getAction())){
			Bundle extras = intent.getExtras();
			if(extras != null){
				String parameter = extras.getString("BusBroadcastParam");
				if(parameter != null && parameter.contentEquals("updateDomo")){
					VarStorage.load(this);
					refreshGui();
				}
			}
		}
	}
	
	private void refreshGui(){
		// Stores each change at once, since other screens and SmsReceiver reload the list.
		VarStorage.save(this);
		listViewAdapter.refresh();
	}
}
