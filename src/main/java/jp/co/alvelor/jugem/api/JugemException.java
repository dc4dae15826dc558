/*
 * Checked exception that most Jugem operations declare; its four constructors only pass message
 * and cause on to Exception.
 */
package jp.co.alvelor.jugem.api;

public class JugemException extends Exception {

	private static final long serialVersionUID = -659337502345273407L;
	
	public JugemException() {
		super();
	}
	
	public JugemException(String message) {
		super(message);
	}
	
	public JugemException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public JugemException(Throwable cause) {
		super(cause);
	}
	
}
