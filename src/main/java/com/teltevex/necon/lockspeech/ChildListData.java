/*
 * Holds one child row's text, two int ids, a string id and a boolean state flag that starts false
 * and has its own getter and setter.
 */
package com.teltevex.necon.lockspeech;

public class ChildListData {
	
	public String mChildText;
	public int rid;
	public int rdid;
	public String originalRid;
	private boolean state;
	
	public ChildListData(String mChildText, int rid, int rdid, String originalRid) {	
		this.mChildText = mChildText;
		this.rid = rid;
		this.rdid = rdid;
		this.originalRid = originalRid;
	}
	
	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
