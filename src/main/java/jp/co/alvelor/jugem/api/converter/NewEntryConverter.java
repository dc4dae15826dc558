/*
 * Returns the id of a newly created entry as an Integer, read as a string from entry.entry_id.
 */
package jp.co.alvelor.jugem.api.converter;

import org.json.JSONException;
import org.json.JSONObject;

public class NewEntryConverter implements ApiConverter {
	
	public Object convert(JSONObject jsonObj) throws ConvertException {
			
		try {
			JSONObject entryObj = jsonObj.getJSONObject("entry");
			
			String entryId = entryObj.getString("entry_id");
			
			// A non-numeric id throws NumberFormatException, which is not wrapped.
			return new Integer(entryId);
		} catch (JSONException e) {
			throw new ConvertException(e);
		}
		
	}

}
