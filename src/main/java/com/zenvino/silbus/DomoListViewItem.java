/*
 * Serializable record for one list row: a key, a display name, an on/off state with its last
 * update time, and whether the row is a normal entry or a section header.
 */
package com.zenvino.silbus;

import java.io.Serializable;

public class DomoListViewItem implements Serializable{
	
	public static final byte TYPE_NORMAL = 0;
	public static final byte TYPE_SECTION = 1;
	
	/**
	 * These values are compared against the int state field.
	 */
	public static final byte STATE_UNKNOWN = 0;
	public static final byte STATE_UPDATING = 1;
	public static final byte STATE_ON = 2;
	public static final byte STATE_OFF = 3;
	
	private static final long serialVersionUID = -6674943695778451346L;
	private String key = "";
	private String name = "";
	/**
	 * Zero means no update time is shown.
	 */
	private long updatedTimestamp = 0;
	private int state = STATE_UNKNOWN;
	private byte type = TYPE_NORMAL;
	
	public String getKey(){
		return this.key;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public long getUpdatedTimestamp() {
		return this.updatedTimestamp;
	}
	
	public void setUpdatedTimestamp(long timestamp) {
		this.updatedTimestamp = timestamp;
	}
	
	
	public void setState(int state){
		this.state = state; 
	}
	
	public int getState(){
		return this.state; 
	}
	
	public byte getType(){
		return this.type;
	}
	
	public void setType(byte type){
		this.type = type;
	}
	
}
