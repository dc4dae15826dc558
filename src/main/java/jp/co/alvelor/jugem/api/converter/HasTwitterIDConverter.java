/*
 * Reads the "record" object and copies its screen_name into a HasTwitterIDResult as the Twitter
 * id; a null or absent screen_name leaves it unset, and a missing record raises ConvertException.
 */
package jp.co.alvelor.jugem.api.converter;

import jp.co.alvelor.jugem.api.bean.HasTwitterIDResult;

import org.json.JSONException;
import org.json.JSONObject;

public class HasTwitterIDConverter implements ApiConverter{

	public Object convert(JSONObject jsonObj) throws ConvertException {

		try {

			JSONObject recordObj = jsonObj.getJSONObject("record");
			
			HasTwitterIDResult hasTwitterIdResult = new HasTwitterIDResult();
			
			if ( recordObj.isNull("screen_name") == false ) {
				hasTwitterIdResult.setTwitterId(recordObj.getString("screen_name"));
			}
			
			return hasTwitterIdResult;
			
		} catch ( JSONException e) {
			throw new ConvertException(e);
		}
	}
	

}
