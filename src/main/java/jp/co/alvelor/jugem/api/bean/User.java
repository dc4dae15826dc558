/*
 * Serializable account record: the id and stored password used to sign requests, a main-account
 * flag, and profile fields with the nested BlogInformation; all are plain fields with setters and
 * getters that add no logic.
 */
package jp.co.alvelor.jugem.api.bean;

import java.io.Serializable;

/**
 * One blog account: its jugem id and stored (MD5) password, whether it is the main account, and the user information the service returns.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 424800967544637989L;

	private String          jugemId         = null;
	/**
	 * The setup screen stores what its check thread returns here; its test expects the MD5 of the
	 * lowercased password, not the text typed.
	 */
	private String          password        = null;
	/**
	 * False until setDefault(true) is called.
	 */
	private boolean         isDefault       = false;
	private String          fullName        = null;
	private String          description     = null;
	private String          domain          = null;
	/**
	 * Null until set; callers reading plan data must allow for that.
	 */
	private BlogInformation blogInformation = null;

	public void setJugemId(String jugemId) {
		this.jugemId = jugemId;
	}
	public String getJugemId() {
		return jugemId;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getFullName() {
		return fullName;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getDomain() {
		return domain;
	}
	public void setBlogInformation(BlogInformation blogInformation) {
		this.blogInformation = blogInformation;
	}
	public BlogInformation getBlogInformation() {
		return blogInformation;
	}
	
}
