package jp.co.alvelor.jugem.api.bean;

/**
 * Result of HasID: the blog's domain, or null when the service gives none.
 */
public class HasIDResult {

	/**
	 * Unlike the other beans, this class is not Serializable.
	 */
	private String domain = null;

	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getDomain() {
		return domain;
	}
	
}
