/*
 * Converts the "entries" array of a response into a list of Entry beans, one per element in array
 * order. Required fields are read directly, while category_id, sequel, accept_tb and image_url are
 * set only when present and non-null. Descriptions have CRLF pairs replaced by
 * HTMLUtil.LINE_SEPARATOR, and the two timestamps are parsed with different patterns.
 */
package jp.co.alvelor.jugem.api.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.app.util.HTMLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntriesConverter implements ApiConverter {

	private static final String JSON_KEY_ENTRIES = "entries";

	private static final String JSON_KEY_ENTRY_ID = "entry_id";	
	
	public Object convert(JSONObject jsonObj) throws ConvertException {
			
		List<Entry> entryList = new ArrayList<Entry>();
		
		try {
			
			JSONArray entryArray = jsonObj.getJSONArray(JSON_KEY_ENTRIES);
		
			
			if ( entryArray.length() > 0) {
				
				// Built once per call and reused for every element; they stay local because
				// SimpleDateFormat keeps mutable parse state. create_on uses dashes and colons,
				// modify_on a compact 14-digit form.
				SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				SimpleDateFormat modifyDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
				
				
				for (int i = 0; i < entryArray.length(); i++) {
					
					JSONObject entryObj = entryArray.getJSONObject(i);
					
					Entry entry = new Entry();
					
					entry.setEntryId(entryObj.getInt(JSON_KEY_ENTRY_ID));
					entry.setBlogId(entryObj.getInt("blog_id"));
					if ( entryObj.isNull("category_id") == false ) {
						entry.setCategoryId(entryObj.getInt("category_id"));
					}						
					entry.setUserId(entryObj.getInt("user_id"));
					entry.setTitle(entryObj.getString("title"));
					String description = entryObj.getString("description");
					// replaceAll matches only CRLF pairs, so "a\r\nb" becomes a, LINE_SEPARATOR,
					// b, while a lone \n is kept.
					description = description.replaceAll("\r\n", HTMLUtil.LINE_SEPARATOR);
					entry.setDescription(description);
					if ( entryObj.isNull("sequel") == false ) {
						entry.setSequel(entryObj.getString("sequel"));
					}	
					
					if ( entryObj.isNull("accept_tb") == false ) {
						entry.setAcceptTrackBack(entryObj.getInt("accept_tb"));	
					}
					// Only state 1 maps to Public; 0 or any other value gives Close.
					entry.setState(( entryObj.getInt("state") == 1 ? EntryState.Public : EntryState.Close));
					
					
					// Only ParseException is caught here; a missing create_on or modify_on key
					// still aborts the whole list through the JSONException handler.
					try {
						entry.setCreateOn(createDateFormat.parse(entryObj.getString("create_on")));
					} catch (ParseException e) {
						// 変換できなかったら未設定のまま
					}
					try {
						entry.setModifyOn(modifyDateFormat.parse(entryObj.getString("modify_on")));
					} catch (ParseException e) {
						// 変換できなかったら未設定のまま
					}
					entry.setLineBreak(entryObj.getInt("line_break"));
					
					if ( entryObj.isNull("image_url") == false ) {
						entry.setImageUrl(entryObj.getString("image_url"));
					}					
					
					entryList.add(entry);
				}			
			}
			
		} catch (JSONException e) {
			throw new ConvertException(e);
		}
		
		
		return entryList;
	}

}
