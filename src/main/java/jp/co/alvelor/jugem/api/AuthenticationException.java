package jp.co.alvelor.jugem.api;

/**
 * The blog service refused the request with HTTP 401.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 5838149073629013125L;

	/**
	 * The message is kept as given; no status code is stored.
	 */
	public AuthenticationException(String message) {
		super(message);
	}
	
}
