/*
 * Parses a raw JSON response string into a JugemResult: code and message are read first, and only
 * on the success code is the top-level object passed to the converter registered for the requested
 * mode. The constructor registers eight modes. For other modes, such as SetupBlog or DeleteEntry,
 * and for any non-success code, the result object stays unset.
 */
package jp.co.alvelor.jugem.api.converter;

import java.util.HashMap;
import java.util.Map;

import jp.co.alvelor.jugem.api.bean.JugemResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterManager {
	
	/**
	 * Mode-to-converter table; one converter instance per mode, reused by every convert call.
	 */
	private Map<ConvertMode, ApiConverter> converters = null;
	
	private static final String JSON_KEY_RESULT_CODE = "code";

	private static final String JSON_KEY_RESULT_MESSAGE = "message";
	
	public ConverterManager() {
		converters = new HashMap<ConvertMode, ApiConverter>();
		converters.put(ConvertMode.HasID, new HasIDConverter());
		converters.put(ConvertMode.UserInformation, new UserInformationConverter());
		converters.put(ConvertMode.Entry, new EntryConverter());
		converters.put(ConvertMode.Entries, new EntriesConverter());
		converters.put(ConvertMode.Category, new CategoryConverter());
		converters.put(ConvertMode.UploadImage, new UploadImageConverter());
		converters.put(ConvertMode.NewEntry, new NewEntryConverter());
		converters.put(ConvertMode.HasTwitterID, new HasTwitterIDConverter());
	}
	
	
	/**
	 * A second put for the same mode replaces the earlier converter, including the defaults.
	 */
	public void addConverter(ConvertMode mode, ApiConverter converter) {
		converters.put(mode, converter);
	}
	
	public JugemResult convert(ConvertMode mode, String str) throws ConvertException {
		
		JugemResult ret = new JugemResult();
				
		// A body that is not JSON, or that lacks code or message, raises ConvertException before
		// any converter runs.
		try {
			JSONObject jsonObj = new JSONObject(str);
			
			ret.setCode(jsonObj.getInt(JSON_KEY_RESULT_CODE));
			ret.setMessage(jsonObj.getString(JSON_KEY_RESULT_MESSAGE));
			
			if ( ret.getCode() == JugemResult.RESULT_CODE_SUCCESSFUL) {
				
				ApiConverter conv = converters.get(mode); 
				if ( conv != null) {					
					ret.setResultObject(conv.convert(jsonObj));
				}
				
			}
		} catch (JSONException e) {
			throw new ConvertException(e);
		}
	
		return ret;
	}

}
