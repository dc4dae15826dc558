/*
 * Holds a single Twitter id, null until setTwitterId is called.
 */
package jp.co.alvelor.jugem.api.bean;

public class HasTwitterIDResult {

	private String twitterId = null;

	public String getTwitterId() {
		return twitterId;
	}
	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}
	
}
