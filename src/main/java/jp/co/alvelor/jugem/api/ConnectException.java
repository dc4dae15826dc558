package jp.co.alvelor.jugem.api;

/**
 * The request could not reach the blog service: an I/O or protocol failure.
 */
public class ConnectException extends Exception {

	private static final long serialVersionUID = -3157710213398651421L;

	/**
	 * Only wraps a cause, so the message is the cause's toString.
	 */
	public ConnectException(Throwable cause) {
		super(cause);
	}
	
}
