/*
 * Contract for turning a parsed JSON response into a result object.
 */
package jp.co.alvelor.jugem.api.converter;

import org.json.JSONObject;

public interface ApiConverter {

	public Object convert(JSONObject jsonObj) throws ConvertException;

}
