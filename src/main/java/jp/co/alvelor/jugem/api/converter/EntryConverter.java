/*
 * Builds a single Entry bean from the top-level fields of a response, with both date formatters
 * created per call. Unlike the list converter, it also reads theme_id, entry_type and accept_cm.
 * It requires category_id and accept_tb, treats only sequel as optional, and keeps the
 * description's line breaks as received.
 */
package jp.co.alvelor.jugem.api.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryConverter implements ApiConverter {

	public Object convert(JSONObject jsonObj) throws ConvertException {
		
		SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		SimpleDateFormat modifyDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 

		
		try {	
			Entry entry = new Entry();
		
			entry.setEntryId(jsonObj.getInt("entry_id"));
			entry.setBlogId(jsonObj.getInt("blog_id"));
			entry.setCategoryId(jsonObj.getInt("category_id"));
			entry.setThemeId(jsonObj.getInt("theme_id"));
			entry.setUserId(jsonObj.getInt("user_id"));
			entry.setEntryType(jsonObj.getInt("entry_type"));
			entry.setTitle(jsonObj.getString("title"));
			entry.setDescription(jsonObj.getString("description"));
			if ( jsonObj.isNull("sequel") == false ) {
				entry.setSequel(jsonObj.getString("sequel"));
			}
			entry.setAcceptComment(jsonObj.getInt("accept_cm"));
			entry.setAcceptTrackBack(jsonObj.getInt("accept_tb"));
			// State 1 becomes Public; any other value becomes Close.
			entry.setState(( jsonObj.getInt("state") == 1 ? EntryState.Public : EntryState.Close));
			
			// A missing date key is not a ParseException, so it ends the call with
			// ConvertException instead of leaving the date unset.
			try {
				entry.setCreateOn(createDateFormat.parse(jsonObj.getString("create_on")));
			} catch (ParseException e) {
				// 変換できなかったら未設定のまま
			}
			
			try {
				entry.setModifyOn(modifyDateFormat.parse(jsonObj.getString("modify_on")));
			} catch (ParseException e) {
				// 変換できなかったら未設定のまま
			}
			
			entry.setLineBreak(jsonObj.getInt("line_break"));
		
			return entry;
			
		} catch (JSONException e) {
			throw new ConvertException(e);
		}
	}

}
