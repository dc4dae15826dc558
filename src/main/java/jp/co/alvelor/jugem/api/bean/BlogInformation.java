/*
 * Serializable holder for one blog's name, description and plan id, filled through setters and
 * read back through getters; nothing is validated.
 */
package jp.co.alvelor.jugem.api.bean;

import java.io.Serializable;

/**
 * The blog's name, description and plan as GetUserInformation returns them.
 */
public class BlogInformation implements Serializable {

	private static final long serialVersionUID = 370845405185442073L;

	private String name        = null;
	private String description = null;
	/**
	 * Stays 0 until setPlanId is called, so 0 also means not set.
	 */
	private int    planId      = 0;

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setPlanId(int planId) {
		this.planId = planId;
	}
	public int getPlanId() {
		return planId;
	}
	
}
