/*
 * Caches entry lists per JUGEM id and fetches them from the blog API when they are missing.
 * getEntryList serves the cache and calls requestEntryList on a miss. That call asks for up to
 * MAX_ENTRY_SIZE entries in the given state, stamps each with the owner's id and stores the list.
 * A failed result drops the user's cached list and throws, and each API exception is rewrapped as
 * JugemException. The delete overloads remove either a whole user's list or a single entry from
 * it.
 */
package jp.co.alvelor.jugem.app;

import android.content.Context;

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
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.api.converter.ConvertException;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

public class EntryManager {

	/**
	 * インスタンス.
	 */
	private static EntryManager instance = null;

	/**
	 * Keyed only by jugemId, so there is one cached list per user whatever state was requested;
	 * getEntryList returns it without checking the state.
	 */
	private Map<String, List<Entry>> entries = null;

	private Jugem jugem = null;

	/**
	 * シングルトン用のプライベートコンストラクタ.
	 */
	private EntryManager() {
		
		jugem = new DefaultJugem();
		entries = new HashMap<String, List<Entry>>();
	}
	
	/**
	 * Lazily creates the single shared instance; the lock keeps two threads from creating two
	 * caches.
	 */
	public static synchronized EntryManager getInstance() {
		if (instance == null) {
			instance = new EntryManager();
		}
		
		return instance;
	}
	
	public void requestEntryList(String jugemId, EntryState entryState, Context context) throws JugemException {
		User user = JUGEMUtil.getUser(jugemId, context);
		try {
			// Fetches at most MAX_ENTRY_SIZE entries. EntryListActivity.insertEntry keeps to the same
			// limit.
			JugemResult jugemResult = jugem.getAllEntries(user.getJugemId(), user.getPassword(), entryState, JUGEMUtil.MAX_ENTRY_SIZE);
			switch (jugemResult.getCode()) {
			case JugemResult.RESULT_CODE_SUCCESSFUL:
				@SuppressWarnings("unchecked")
				List<Entry> entryList = (List<Entry>) jugemResult.getResultObject();
				if (entryList != null && entryList.size() > 0) {
				    for (Entry tmpEntry : entryList) {
						// Stamps the owner's id so that delete(Entry) can find the list this entry
						// belongs to.
						tmpEntry.setJugemId(jugemId);
					}
				}
				// On success the list, possibly null or empty, replaces any cached one.
				entries.put(jugemId, entryList);
				
				break;
			default:
				delete(jugemId);
				throw new JugemException(JUGEMUtil.getString(R.string.message_failed_to_get_entries));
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
			throw new JugemException(e);
		}
	}
	
	public List<Entry> getEntryList(String jugemId, EntryState entryState, Context context) throws JugemException {
		if (!entries.containsKey(jugemId)) {
			requestEntryList(jugemId, entryState, context);
		}
		return entries.get(jugemId);
	}
	
	public void delete(String jugemId) {
		if (entries.containsKey(jugemId)) {
			entries.remove(jugemId);
		}
	}
	
	public void delete(Entry entry) {
		if (entries.containsKey(entry.getJugemId())) {
			List<Entry> entryList = entries.get(entry.getJugemId());
			entryList.remove(entry);
		}
	}
}
