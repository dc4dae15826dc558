/*
 * Lists three entry states, each with the integer getValue returns: Close 0, Public 1, Draft 2.
 */
package jp.co.alvelor.jugem.api.bean;

public enum EntryState {

	Close(0),
	Public(1),
	Draft(2);
	
	private int value = -1;
	
	private EntryState(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

}
