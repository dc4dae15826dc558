/*
 * Names the two HTTP request methods, GET and POST.
 */
package jp.co.alvelor.jugem.api;

public enum RequestMethod {
	GET,
	POST;
}
