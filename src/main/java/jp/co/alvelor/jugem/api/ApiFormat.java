package jp.co.alvelor.jugem.api;

/**
 * Chooses the response format an API call asks for.
 */
public enum ApiFormat {
	JSON,	// JSON形式で取得
	XML,	// XML形式で取得
}
