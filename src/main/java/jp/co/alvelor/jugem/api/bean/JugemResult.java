/*
 * Carries the outcome of one Jugem call: a numeric code, an optional message and an untyped result
 * object. The RESULT_CODE constants name the codes that callers compare getCode against.
 */
package jp.co.alvelor.jugem.api.bean;

import java.io.Serializable;

public class JugemResult implements Serializable {

	private static final long serialVersionUID           = -7465929960308567132L;
	
	/**
	 * Only 200 marks success; two separate codes, 516 and 520, both name an already existing jugem
	 * id.
	 */
	public static final int   RESULT_CODE_SUCCESSFUL                       = 200;
	public static final int   RESULT_CODE_JUGEM_ID_OR_PASSWORD_IS_WRONG    = 506;
	public static final int   RESULT_CODE_ID_DOES_NOT_EXISTS               = 507;
	public static final int   RESULT_CODE_DB_CONNECTION_ERROR              = 502;
	public static final int   RESULT_CODE_SUB_DOMAIN_ALREADY_EXISTS        = 522;
	public static final int   RESULT_CODE_JUGEM_ID_ALREADY_EXISTS          = 516;
	public static final int   RESULT_CODE_JUGEM_ID_ALREADY_EXISTS_2        = 520;
	public static final int   RESULT_CODE_SUB_DOMAIN_ALREADY_EXISTS_SYSTEM = 521;
	public static final int   RESULT_CODE_TWITTER_ID_DOES_NOT_EXISTS       = 511;
	public static final int   RESULT_CODE_ID_JUGEM_SERVER_TOO_BUSY         = 514;

	/**
	 * Starts at 0, which matches none of the constants, so a result whose code was never set reads
	 * as neither success nor a known error.
	 */
	private int      code          = 0;
	private String   message       = null;
	/**
	 * Typed as Object, so each caller casts it to whatever the operation stored; it stays null
	 * when nothing was stored.
	 */
	private Object   resultObject = null;
	
	public void setCode(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}
	public Object getResultObject() {
		return resultObject;
	}
	
}
