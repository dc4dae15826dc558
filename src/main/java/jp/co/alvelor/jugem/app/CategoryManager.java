/*
 * Process-wide cache of blog categories keyed by account id, filled on demand from the Jugem API.
 * getCategoryList fetches through requestCategories only when the id is absent. The lookup methods
 * search only what is already cached, and delete drops an entry so the next getCategoryList
 * fetches again.
 */
package jp.co.alvelor.jugem.app;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.alvelor.jugem.api.AuthenticationException;
import jp.co.alvelor.jugem.api.ConnectException;
import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.Jugem;
import jp.co.alvelor.jugem.api.JugemException;
import jp.co.alvelor.jugem.api.JugemMaintenanceException;
import jp.co.alvelor.jugem.api.ResponseException;
import jp.co.alvelor.jugem.api.bean.Category;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.converter.ConvertException;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

public class CategoryManager {

	private static CategoryManager instance = null;

	private Jugem jugem = null;
	/**
	 * Maps account id to the list returned by the API; a successful request replaces any earlier
	 * list for that id.
	 */
	private Map<String, List<Category>> categories = null;
	
	/**
	 * Lazily creates the single instance; synchronized so two first calls cannot build two
	 * managers.
	 */
	public synchronized static CategoryManager getInstance() {
		if (instance == null) {
			instance = new CategoryManager();
		}
		return instance;
	}

	private CategoryManager() {
		jugem = new DefaultJugem();
		categories = new HashMap<String, List<Category>>();
	}
	
	/**
	 * Linear search of the cached list that returns the first category with that id, or null when
	 * the id or the account is not cached. It never triggers a request.
	 */
	public Category getCategory(String jugemId, int categoryId) {
		if (categories.containsKey(jugemId)) {
			List<Category> categoryList = categories.get(jugemId);
			for (int i=0; i<categoryList.size(); i++) {
				Category category = categoryList.get(i);
				if (category.getId() == categoryId) {
					return category;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 when nothing matches; categoryName must be non-null because equals is called on
	 * it.
	 */
	public int getCategoryId(String jugemId, String categoryName) {
		if (categories.containsKey(jugemId)) {
			List<Category> categoryList = categories.get(jugemId);
			for (int i=0; i<categoryList.size(); i++) {
				Category category = categoryList.get(i);
				if (categoryName.equals(category.getName())) {
					return category.getId();
				}
			}
		}
		return -1;
	}

	public boolean containsJugemId(String jugemId) {
		return categories.containsKey(jugemId);
	}
	
	@SuppressWarnings("unchecked")
	public void requestCategories(String jugemId) throws JugemException {
		try {
			JugemResult categoryResult = jugem.getCategories(jugemId);
			// Only a successful code stores the result. Every other code throws a JugemException
			// carrying the localized failure message when one is available.
			switch (categoryResult.getCode()) {
			case JugemResult.RESULT_CODE_SUCCESSFUL:
					List<Category> categoryList = (List<Category>)categoryResult.getResultObject();
					categories.put(jugemId, categoryList);
				break;
				
			default:
				String errorMessage = JUGEMUtil.getString(R.string.message_failed_to_get_categories);
				if (errorMessage != null) {
					throw new JugemException(errorMessage);
				} else {
					throw new JugemException();
				}
			}
		} catch (ConvertException e) {
			throw new JugemException(e);
		} catch (ConnectException e) {
			throw new JugemException(e);
		} catch (AuthenticationException e) {
			throw new JugemException(e);
		} catch (ResponseException e) {
			throw new JugemException(e);
		} catch (JugemMaintenanceException e) {
			throw new JugemException(e);
		} catch (JugemException e) {
			throw e;
		}
	}
	
	public String getCategoryName(String jugemId, int categoryId) {
		Category category = getCategory(jugemId, categoryId);
		return category != null ? category.getName() : null;
	}
	
	public List<Category> getCategoryList(String jugemId) throws JugemException {
		if (!categories.containsKey(jugemId)) {
			requestCategories(jugemId);
		}
		return categories.get(jugemId);
	}

	public void delete(String jugemId) {
		if (categories.containsKey(jugemId)) {
			categories.remove(jugemId);
		}
	}
}
