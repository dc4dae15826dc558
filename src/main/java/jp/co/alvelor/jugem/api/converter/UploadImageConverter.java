/*
 * Copies the "image" object of an upload response into an ImageInformation bean. Each field is set
 * only when its key is present and non-null, so absent fields keep the bean's defaults.
 */
package jp.co.alvelor.jugem.api.converter;

import jp.co.alvelor.jugem.api.bean.ImageInformation;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageConverter implements ApiConverter {

	private static final String JSON_KEY_IMAGE = "image";
	private static final String JSON_KEY_FILE_NAME = "filename";
	private static final String JSON_KEY_IMAGE_URL = "url";
	private static final String JSON_KEY_IMAGE_SIZE = "size";
	private static final String JSON_KEY_IMAGE_WIDTH = "width";
	private static final String JSON_KEY_IMAGE_HEIGHT = "height";
	private static final String JSON_KEY_IMAGE_MIME_TYPE = "mime_type";
	
	public Object convert(JSONObject jsonObj) throws ConvertException {
		
		try {
			
			// Without an "image" object the call fails with ConvertException.
			JSONObject imageObj = jsonObj.getJSONObject(JSON_KEY_IMAGE);
			
			ImageInformation imageInfo = new ImageInformation();
			
			if ( imageObj.isNull(JSON_KEY_FILE_NAME) == false ) {
				imageInfo.setFileName(imageObj.getString(JSON_KEY_FILE_NAME));
			}
			if ( imageObj.isNull(JSON_KEY_IMAGE_URL) == false ) {
				imageInfo.setUrl(imageObj.getString(JSON_KEY_IMAGE_URL));
			}
			
			// size, width and height are read as strings and then parsed, so "640" becomes 640; a
			// non-numeric value throws NumberFormatException, which escapes the JSONException
			// handler unwrapped.
			if ( imageObj.isNull(JSON_KEY_IMAGE_SIZE) == false ) {
				imageInfo.setSize(Integer.parseInt(imageObj.getString(JSON_KEY_IMAGE_SIZE)));
			}
			
			if ( imageObj.isNull(JSON_KEY_IMAGE_WIDTH) == false ) {
				imageInfo.setWidth(Integer.parseInt(imageObj.getString(JSON_KEY_IMAGE_WIDTH)));
			}
			
			if ( imageObj.isNull(JSON_KEY_IMAGE_HEIGHT) == false ) {
				imageInfo.setHeight(Integer.parseInt(imageObj.getString(JSON_KEY_IMAGE_HEIGHT)));
			}
			
			if ( imageObj.isNull(JSON_KEY_IMAGE_MIME_TYPE) == false ) {
				imageInfo.setMimeType(imageObj.getString(JSON_KEY_IMAGE_MIME_TYPE));
			}
			
			return imageInfo;
		} catch (JSONException e) {
			throw new ConvertException(e);
		}
	}

}
