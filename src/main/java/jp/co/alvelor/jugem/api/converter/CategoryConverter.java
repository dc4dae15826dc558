/*
 * Builds a list of Category beans from the "categories" array of a response, taking each element's
 * category_id and name in array order.
 */
package jp.co.alvelor.jugem.api.converter;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryConverter implements ApiConverter {

	public Object convert(JSONObject jsonObj) throws ConvertException {

		List<Category> categoryList = new ArrayList<Category>();
		
		// A missing "categories" key, or any element lacking category_id or name, fails the whole
		// call with ConvertException, so no partial list is returned; an empty array gives an
		// empty list.
		try {
			JSONArray categoryJSONArray = jsonObj.getJSONArray("categories");
			if ( categoryJSONArray.length() > 0  ) {
				for (int i = 0; i < categoryJSONArray.length(); i++) {
					
					JSONObject categoryObj = categoryJSONArray.getJSONObject(i);
					Category category = new Category();
					
					category.setId(categoryObj.getInt("category_id"));
					category.setName(categoryObj.getString("name"));
					
					categoryList.add(category);
				}				
			}
		} catch (JSONException e) {
			throw new ConvertException(e);
		}
		
		return categoryList;
	}

}
