package jp.co.alvelor.jugem.api;

/**
 * The blog service answered with an HTTP error status (404 or 500), or its answer could not be read.
 */
public class ResponseException extends Exception {

	private static final long serialVersionUID = -1264630215593361120L;

	public ResponseException(int statusCode, String message) {
		// The message is the status then the text, e.g. "404 Not Found".
		super(statusCode + " " + message);
	}
	
	/**
	 * Used when the answer cannot be read, so no status code is kept.
	 */
	public ResponseException(Throwable cause) {
		super(cause);
	}
	
}
