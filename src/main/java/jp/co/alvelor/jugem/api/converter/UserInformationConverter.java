/*
 * Builds a User from the "user" and "blog" objects of a response and attaches a BlogInformation
 * built from the blog object. The user's name is required and is stored through setJugemId; every
 * other field is copied only when present and non-null. Both descriptions have CRLF pairs replaced
 * by HTMLUtil.LINE_SEPARATOR.
 */
package jp.co.alvelor.jugem.api.converter;

import jp.co.alvelor.jugem.api.bean.BlogInformation;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.HTMLUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInformationConverter implements ApiConverter {
	
	private static final String JSON_KEY_USER = "user";

	private static final String JSON_KEY_USER_NAME = "name";	

	private static final String JSON_KEY_USER_FULL_NAME = "full_name";	

	private static final String JSON_KEY_USER_DESCRIPTION = "description";	

	private static final String JSON_KEY_BLOG = "blog";	

	private static final String JSON_KEY_BLOG_NAME = "name";	
	
	private static final String JSON_KEY_BLOG_DOMAIN = "domain";
	
	private static final String JSON_KEY_BLOG_DESCRIPTION = "description";	
	
	private static final String JSON_KEY_BLOG_PLAN = "plan_id";	
		
	public Object convert(JSONObject jsonObj) throws ConvertException {
		

		try {
			// A missing user or blog object, or a missing user name, aborts with ConvertException,
			// and any user fields already read are dropped.
			JSONObject userObj = jsonObj.getJSONObject(JSON_KEY_USER);
			
			User user = new User();
			user.setJugemId(userObj.getString(JSON_KEY_USER_NAME));
			
			if ( userObj.isNull(JSON_KEY_USER_FULL_NAME) == false ) {
				user.setFullName(userObj.getString(JSON_KEY_USER_FULL_NAME));
			}
			
			if ( userObj.isNull(JSON_KEY_USER_DESCRIPTION) == false ) {
				String userDescription = userObj.getString(JSON_KEY_USER_DESCRIPTION);
				// Only CRLF pairs match; a bare \n is left as is.
				userDescription = userDescription.replaceAll("\r\n", HTMLUtil.LINE_SEPARATOR);
				user.setDescription(userDescription);
			}
			
			JSONObject blogInfoObj = jsonObj.getJSONObject(JSON_KEY_BLOG);
			
			BlogInformation blogInfo = new BlogInformation();
			
			if ( blogInfoObj.isNull(JSON_KEY_BLOG_NAME) == false ) {
				blogInfo.setName(blogInfoObj.getString(JSON_KEY_BLOG_NAME));
			}
			
			// The blog's domain is stored on the User, not on the BlogInformation.
			if ( blogInfoObj.isNull(JSON_KEY_BLOG_DOMAIN) == false ) {
				user.setDomain(blogInfoObj.getString(JSON_KEY_BLOG_DOMAIN));
			}
			
			if ( blogInfoObj.isNull(JSON_KEY_BLOG_DESCRIPTION) == false ) {
				String blogDescription = blogInfoObj.getString(JSON_KEY_BLOG_DESCRIPTION);
				blogDescription = blogDescription.replaceAll("\r\n", HTMLUtil.LINE_SEPARATOR);
				blogInfo.setDescription(blogDescription);
			}
			
			// When present, plan_id must be numeric; otherwise getInt raises JSONException, which
			// fails the whole conversion.
			if ( blogInfoObj.isNull(JSON_KEY_BLOG_PLAN) == false ) {
				blogInfo.setPlanId(blogInfoObj.getInt(JSON_KEY_BLOG_PLAN));
			}
			user.setBlogInformation(blogInfo);
			
			return user;
		} catch (JSONException e) {
			throw new ConvertException(e);
		}
	}

}
