package jp.co.alvelor.jugem.api;

/**
 * The blog service is under maintenance (HTTP 503).
 */
public class JugemMaintenanceException extends Exception {

	private static final long serialVersionUID = 7205911306124863104L;

	public JugemMaintenanceException(int statusCode, String message) {
		// The message is the status then the text, e.g. "503 Maintenance".
		super(statusCode + " " + message);
	}
	
}
