package jp.co.alvelor.jugem.api.converter;

/**
 * The service's answer was not the JSON the converter expects.
 */
public class ConvertException extends Exception {

	private static final long serialVersionUID = 2896372934107352104L;

	/**
	 * Wraps the parser's failure as its cause and adds no message.
	 */
	public ConvertException(Throwable cause) {
		super(cause);
	}
	
}
