/*
 * Pairs two result names with codes: OK is 200, NOT_FOUND is 504.
 */
package jp.co.alvelor.jugem.api.bean;

public enum ResultCode {
	
	OK(200),
	NOT_FOUND(504);
	
	private int code = -1;
	
	private ResultCode(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

}
