/*
 * Ordered, serializable list of DomoListViewItem rows with lookups by position and by key. Keys
 * are compared with contentEquals and the first match wins. Positions follow ArrayList, so
 * getItem, positional addItem and removeItem throw on out-of-range indexes.
 */
package com.zenvino.silbus;

import java.io.Serializable;
import java.util.ArrayList;

public class DomoListViewItemList implements Serializable {
	
	private static final long serialVersionUID = 103400675402689033L;
    private ArrayList<DomoListViewItem> itemList = new ArrayList<DomoListViewItem>();
    
    public int getCount(){
    	return this.itemList.size();
    }
    
    public DomoListViewItem getItem(int position){
    	return this.itemList.get(position);
    }
    
    /**
     * Returns the first item with an equal key, or null when none matches.
     */
    public DomoListViewItem getItemByKey(String key){
    	DomoListViewItem res = null;
    	for(int i=0; i<this.itemList.size(); i++){
    		DomoListViewItem item = this.itemList.get(i);
    		if(item.getKey().contentEquals(key)){
    			res = item;
    			break;
    		}
    	}
    	return res;
    }

    /**
     * Returns the index of the first equal key, or -1. Callers add 1 to insert after a section
     * marker, which turns a missing marker into position 0.
     */
    public int getItemPosByKey(String key){
    	int res = -1;

    	for(int i=0; i<this.itemList.size(); i++){
    		DomoListViewItem item = this.itemList.get(i);
    		if(item.getKey().contentEquals(key)){
    			res = i;
    			break;
    		}
    	}
    	return res;
    }
    
	/**
	 * Appends a normal item, and the int timestamp widens to the long field.
	 */
	public DomoListViewItem addItem(String key, String name, int state, int updatedTimestamp){
    	DomoListViewItem item = new DomoListViewItem();
    	item.setKey(key);
    	item.setName(name);
    	item.setUpdatedTimestamp(updatedTimestamp);
    	item.setState(state);
    	item.setType(DomoListViewItem.TYPE_NORMAL);    	
    	this.itemList.add(item);
    	
    	return item;
    }
    
    public void addItem(DomoListViewItem item){
    	this.itemList.add(item);
    }
    
    public void addItem(DomoListViewItem item, int pos){
    	this.itemList.add(pos, item);
    }
    
    public void removeItem(int position){
    	this.itemList.remove(position);
    }
    
    public void clear(){
    	this.itemList.clear();
    }
    
    /**
     * Replaces the contents with the same item objects as listItem, so both lists share those
     * items; a null argument leaves this list unchanged.
     */
    public void copyFrom(DomoListViewItemList listItem){
    	if(listItem != null){
    		int size;
        	clear();
        	size = listItem.getCount();
        	for(int i=0; i<size; i++){
        		DomoListViewItem item = listItem.getItem(i);
        		addItem(item);
        	}
    	}
    }
}
