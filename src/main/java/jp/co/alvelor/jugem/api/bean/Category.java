/*
 * Serializable pair of a category id and its name, set and read through plain accessors with no
 * checks or defaults.
 */
package jp.co.alvelor.jugem.api.bean;

import java.io.Serializable;

/**
 * One blog category; id 0 stands for no category.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 6228486274287292999L;

	private int    id   = 0;
	private String name = null;

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
}
