/*
 * Serializable set of sign-up fields, each stored and returned as given with no format or null
 * checks, so a caller must supply the birthday string and the already hashed password itself.
 */
package jp.co.alvelor.jugem.api.bean;

import java.io.Serializable;

/**
 * What sign-up sends to create a blog; the birthday as yyyyMMdd.
 */
public class SetupBlogParameters implements Serializable {

	private static final long serialVersionUID = 4519033593181261905L;

	private String jugemId     = null;
	/**
	 * Holds a hash, not the plain password; the setter does no hashing.
	 */
	private String passwordMD5 = null;
	private String subDomain   = null;
	private String email       = null;
	private Sex    sex         = null;
	/**
	 * Kept as text, so an ill-formed date passes through unchecked.
	 */
	private String birthStr    = null;

	public void setJugemId(String jugemId) {
		this.jugemId = jugemId;
	}
	public String getJugemId() {
		return jugemId;
	}
	public void setPasswordMD5(String passwordMD5) {
		this.passwordMD5 = passwordMD5;
	}
	public String getPasswordMD5() {
		return passwordMD5;
	}
	public void setSubDomain(String subDomain) {
		this.subDomain = subDomain;
	}
	public String getSubDomain() {
		return subDomain;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmail() {
		return email;
	}
	public void setSex(Sex sex) {
		this.sex = sex;
	}
	public Sex getSex() {
		return sex;
	}
	public void setBirthStr(String birthStr) {
		this.birthStr = birthStr;
	}
	public String getBirthStr() {
		return birthStr;
	}
	
}
