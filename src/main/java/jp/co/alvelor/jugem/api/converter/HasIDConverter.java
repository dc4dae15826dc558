/*
 * Reads the "record" object and copies its domain into a HasIDResult; a null or absent domain
 * leaves it unset, while a missing record raises ConvertException.
 */
package jp.co.alvelor.jugem.api.converter;

import jp.co.alvelor.jugem.api.bean.HasIDResult;

import org.json.JSONException;
import org.json.JSONObject;

public class HasIDConverter implements ApiConverter{

	public Object convert(JSONObject jsonObj) throws ConvertException {

		try {

			JSONObject recordObj = jsonObj.getJSONObject("record");
			
			HasIDResult hasIdResult = new HasIDResult();
			
			if ( recordObj.isNull("domain") == false ) {
				hasIdResult.setDomain(recordObj.getString("domain"));
			}
			
			return hasIdResult;
			
		} catch ( JSONException e) {
			throw new ConvertException(e);
		}
	}
	

}
