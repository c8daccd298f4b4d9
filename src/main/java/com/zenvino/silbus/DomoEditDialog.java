/*
 * Collects a name, a kind and a number for a device entry and returns them as a key through
 * DomoEditDialogListener.onOkClick. onCreate derives the original kind from the key it is given,
 * offers only the kinds still below their VarStorage limits plus the original kind, and selects
 * the original. Choosing a kind refills the number spinner with numbers that are still free. On OK
 * with a non-empty name, it builds the key: "R" for central, the number for bus, or the number
 * plus "RF" for radio. It sets newFlg when the chosen kind differs from the original, and the
 * caller decides what newFlg does to the list.
 */
package com.zenvino.silbus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class DomoEditDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Passed back unchanged to the listener; it is -1 for a new entry.
	 */
	private int position;
	private String key;
	private String name;
	/**
	 * Kind of the original key: "-C-", "-B-", "-R-", or empty when the key is new or unrecognised.
	 */
	private String type;
	private DomoEditDialogListener listener;
	/**
	 * Entries of the type spinner, in the order central, bus, RF, filtered in onCreate.
	 */
	private ArrayList<SpinVal> itemsType;

	public DomoEditDialog(Context context, int position, String key, String name, DomoEditDialogListener listener) {
		super(context);
		this.position = position;
		this.key = key;
		this.name = name;
		this.type = "";
		this.listener = listener;
		this.itemsType = new ArrayList<SpinVal>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.domo_edit_dialog);
        
        View b = findViewById(R.id.domoEditButtonOk);
        b.setOnClickListener(this);
        
        EditText txt = (EditText) findViewById(R.id.domoEditName);
        txt.setText(name);

        Spinner spin = (Spinner) findViewById(R.id.domoEditType);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        Spinner spin = (Spinner) findViewById(R.id.domoEditBus);
		        
		        // onCreate stores the original number as the bus spinner's tag. It counts only on
		        // the first selection, because the tag is cleared here, so later kind changes
		        // start with no number preselected.
		        String str = (String) spin.getTag();
		        int bus = 0;
		        if(str != null) bus = Integer.parseInt(str);
		        spin.setTag(null);
		        
				if(itemsType.get(pos).getValue().contentEquals("-B-")){
					List<String> list = new ArrayList<String>();
					// Lists bus numbers 8 to 128. A number is listed when no entry uses it as a
					// key or when it is the original number: with "12" already stored, editing
					// "12" lists it, but adding a new bus entry does not.
					for(int i=7; i<128; i++){
						boolean flg = false;
						for(int j=0; !flg && j<VarStorage.domoItemList.getCount(); j++){
							flg = (VarStorage.domoItemList.getItem(j).getKey().contentEquals("" + (i+1))) ? true : false;
						}
						if(flg){
							if(bus > 0 && (i+1) == bus){
								list.add("" + (i+1));
							}
						}
						else{
							list.add("" + (i+1));
						}							
					}
					ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list);		        
			        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        spin.setAdapter(aa);
			        spin.setSelection(0);
			        // Selects the original number if it is listed, otherwise the first one.
			        for(int i=0; i<list.size(); i++) if(Integer.parseInt(list.get(i)) == bus) spin.setSelection(i);			        
			        spin.setClickable(true);
				}
				else if(itemsType.get(pos).getValue().contentEquals("-R-")){
					List<String> list = new ArrayList<String>();
					// RF numbers run from 1 to 16 and are checked against keys such as "3RF".
					for(int i=0; i<16; i++){
						boolean flg = false;
						for(int j=0; !flg && j<VarStorage.domoItemList.getCount(); j++){
							flg = (VarStorage.domoItemList.getItem(j).getKey().contentEquals("" + (i+1) + "RF")) ? true : false;
						}
						if(flg){
							if(bus > 0 && (i+1) == bus){
								list.add("" + (i+1));
							}
						}
						else{
							list.add("" + (i+1));
						}							
					}
					ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list);		        
			        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        spin.setAdapter(aa);
			        spin.setSelection(0);
			        for(int i=0; i<list.size(); i++) if(Integer.parseInt(list.get(i)) == bus) spin.setSelection(i);
			        spin.setClickable(true);
				}
				else if(itemsType.get(pos).getValue().contentEquals("-C-")){
					// Central has no number, so the spinner shows a single placeholder and cannot
					// be opened.
					List<String> list = new ArrayList<String>();
					list.add(getContext().getString(R.string.app_domo_mode_none));
					ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list);		        
			        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        spin.setAdapter(aa);
			        spin.setSelection(0);
			        spin.setClickable(false);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        
    	// Derives the kind and number from the key: "03RF" becomes "3" of kind "-R-", and "12"
    	// becomes "12" of kind "-B-".
    	if(key.contentEquals("R")) type = "-C-";	/*Central*/
    	else if(key.contains("RF")){
    		String str = key.replace("RF", "");
    		str = "" + Integer.parseInt(str);    		
    		findViewById(R.id.domoEditBus).setTag(str);
    		type = "-R-";	/*RF item*/
    	}
    	else if(key.startsWith("-") || key.contentEquals("")) type = "";	/*unknown*/
    	else{
    		String str = "" + Integer.parseInt(key);
    		findViewById(R.id.domoEditBus).setTag(str);
    		type = "-B-";	/*Bus item*/
    	}
    	
		// Uses the same counting as DomoActivity.onPrepareOptionsMenu.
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
		
        // A kind is offered when it is below its limit or is the original kind, so an entry edited
        // while its kind is full keeps its own kind.
        if(flgC || type.contentEquals("-C-")) itemsType.add(new SpinVal(getContext().getString(R.string.app_domo_mode_cen), "-C-"));
        if(flgB || type.contentEquals("-B-")) itemsType.add(new SpinVal(getContext().getString(R.string.app_domo_mode_bus), "-B-"));
        if(flgR || type.contentEquals("-R-")) itemsType.add(new SpinVal(getContext().getString(R.string.app_domo_mode_rf), "-R-"));
		ArrayAdapter<SpinVal>aa = new ArrayAdapter<SpinVal>(getContext(), android.R.layout.simple_spinner_item, itemsType);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(aa);
        // The selection listener set above fills the number spinner once the spinner reports this
        // selection.
        spin.setSelection(getItemsTypeIndForSpinSelection(type));
    }
		
	public void onClick(View v) {
		if(v.getId() == R.id.domoEditButtonOk){
			EditText txt = (EditText) findViewById(R.id.domoEditName);
			this.name = txt.getText().toString();
			// An empty name keeps the dialog open and returns nothing.
			if(this.name.length() > 0){
		        Spinner spin = (Spinner) findViewById(R.id.domoEditType);
		        if(itemsType.get(spin.getSelectedItemPosition()).getValue().contentEquals("-C-")){
		        	this.key = "R";
		        }
		        else{
		        	Spinner spin2 = (Spinner) findViewById(R.id.domoEditBus);
		        	// The number spinner shows plain numbers, so RF keys get their suffix appended
		        	// here, turning "3" into "3RF".
		        	this.key = "" + spin2.getSelectedItem().toString();
		        	if(itemsType.get(spin.getSelectedItemPosition()).getValue().contentEquals("-R-")) this.key += "RF";
		        }
		        
		        // For a new entry the type is empty, so newFlg is always true.
		        boolean flg = (itemsType.get(spin.getSelectedItemPosition()).getValue().equals(type)) ? true : false;
				if(listener != null) listener.onOkClick(position, key, name, (!flg));
				this.dismiss();
			}
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu and search keys are consumed and do nothing; all other keys get the default
		// handling.
		boolean res = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
		    break;
		default:
			res = super.onKeyDown(keyCode, event);
		}
	    return res;
	}	
	
	public interface DomoEditDialogListener {
		abstract void onOkClick(int position, String code, String name, boolean newFlg);
	}

	/**
	 * Pairs a shown label with a kind code; toString returns the label, which is what ArrayAdapter
	 * displays.
	 */
	class SpinVal{

		String spinText;
		String spinVal;

		public SpinVal(String spinText, String spinVal){
			this.spinText = spinText;
			this.spinVal = spinVal;
		}

		public String getSpinnerText(){
			return spinText;
		}

		public String getValue(){
			return spinVal;
		}

		@Override
		public String toString(){
			return spinText;
		}
	}
	
	/**
	 * Returns the index of the last entry whose kind equals itemsTypeStr, or 0 when none matches,
	 * as with the empty type of a new entry.
	 */
	private int getItemsTypeIndForSpinSelection(String itemsTypeStr) {
		int res = 0;
		
		for(int i=0; i<itemsType.size(); i++){
			if(itemsType.get(i).getValue().contentEquals(itemsTypeStr)) res = i;
		}
		
		return res;
	}
}
