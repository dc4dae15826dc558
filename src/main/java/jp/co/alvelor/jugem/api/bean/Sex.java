/*
 * Gives each of two values the integer getId returns: Male 1, Female 2.
 */
package jp.co.alvelor.jugem.api.bean;

public enum Sex {
	Male(1),
	Female(2);
	
	private int id = -1;
	
	private Sex(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
}
