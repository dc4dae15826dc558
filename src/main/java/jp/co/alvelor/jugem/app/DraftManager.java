/*
 * A process-wide singleton that caches a list of draft entries in memory and keeps it in step with
 * the database through DraftDao. getDraftList loads the list on first use, and later calls return
 * the same list object. save, update and delete change the cached list when it is present, then
 * each opens its own database via DBUtil and closes it after the single DAO call. clear drops the
 * cache, so the next getDraftList reloads from the database.
 */
package jp.co.alvelor.jugem.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.app.database.DraftDao;
import jp.co.alvelor.jugem.app.util.DBUtil;

public class DraftManager {
	
	/** singleton instance */
	private static DraftManager instance = null;
	
	/** List of Entry */
	private List<Entry> draftList = null;
	
	/** Comparator for sorting */
	private DraftComparator draftComparator = null;

	/**
	 * Constructor.
	 */
	private DraftManager() {
		this.draftComparator = new DraftComparator();
	}
	
	/**
	 * Get singleton instance.
	 */
	public static synchronized DraftManager getInstance() {
		// Synchronized lazy creation, so concurrent first calls create only one instance.
		if (instance == null) {
			instance = new DraftManager();
		}
		return instance;
	}
	
	/**
	 * Get draft list.
	 */
	public List<Entry> getDraftList(String jugemId, Context context) {
		// The cache is not keyed by jugemId: a non-empty list is returned whatever id is passed.
		// Only a null or empty list causes a reload, so an empty result is queried again on every
		// call.
		if (this.draftList == null || this.draftList.size() == 0) {
			SQLiteDatabase database = DBUtil.getDatabase(context);
			DraftDao draftDao = new DraftDao(database, context);
			this.draftList = draftDao.findByJugemId(jugemId);
			database.close();
		}
		
		return this.draftList;
	}
	
	/**
	 * Get count.
	 */
	public int getCount(String jugemId, Context context) {
		return this.getDraftList(jugemId, context).size();
	}
	
	/**
	 * Save entry to the local db.
	 */
	public long save(Entry draft, Context context) {
		// Inserting at 0 and then sorting keeps the list newest-first by draftCreateOn; the new
		// draft stays in front unless another draft has a later time.
		if (this.draftList != null) {
			// Set created date.
			draft.setDraftCreateOn(new Date());
			
			// Add to list.
			this.draftList.add(0, draft);
			
			// Sort list. (sort draft list)
			Collections.sort(this.draftList, this.draftComparator);
			
			// debug -----------------------------------------------
			Log.v("save", draft.getDraftCreateOn() + "");
			// debug -----------------------------------------------
		}
		
		SQLiteDatabase database = DBUtil.getDatabase(context);
		DraftDao draftDao = new DraftDao(database, context);
		long insertResult = draftDao.insert(draft);
		database.close();
		
		return insertResult;
	}
	
	/**
	 * Update entry.
	 */
	public int update(Entry draft, Context context) {
		// The draft is located by both draftId and jugemId; -1 means it is not cached, and in that
		// case only the database row is updated.
		int innerIndex = this.getListIndex(draft);
		if (innerIndex != -1) {
			this.draftList.set(innerIndex, draft);
		}
		
		SQLiteDatabase database = DBUtil.getDatabase(context);
		DraftDao draftDao = new DraftDao(database, context);
		int updateResult = draftDao.update(draft);
		database.close();
		
		return updateResult;
	}
	
	/**
	 * Get list index.
	 */
	private int getListIndex(Entry draft) {
		if (this.draftList != null && this.draftList.size() > 0) {
			for (int i = 0; i < this.draftList.size(); i++) {
				Entry innerDraft = this.draftList.get(i);
				if (innerDraft.getDraftId() == draft.getDraftId()
						&& innerDraft.getJugemId().equals(draft.getJugemId())) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Delete entry.
	 */
	public int delete(Entry draft, Context context) {
		
		// Remove from list.
		if (this.draftList != null) {
			// Matching drafts are removed from the cache before the database row is deleted.
			for (int i = 0; i < this.draftList.size(); i++) {
				Entry tmpDraft = this.draftList.get(i);
				if (tmpDraft.getJugemId().equals(draft.getJugemId()) 
						&& tmpDraft.getDraftId() == draft.getDraftId()) {
					this.draftList.remove(tmpDraft);
				}
			}
		}
		
		SQLiteDatabase database = DBUtil.getDatabase(context);
		DraftDao draftDao = new DraftDao(database, context);
		int deleteResult = draftDao.delete(draft);
		database.close();
		
		return deleteResult;
	}
	
	/**
	 * Delete record.
	 */
	public int delete(String jugemId, Context context) {
		// Deletes every draft row for jugemId in the database only; the cached list is not
		// touched.
		SQLiteDatabase database = DBUtil.getDatabase(context);
		DraftDao draftDao = new DraftDao(database, context);
		int deleteResult = draftDao.delete(jugemId);
		database.close();
		
		return deleteResult;
	}
	
	/**
	 * Remove draft list.
	 */
	public void clear() {
		if(this.draftList != null) {
			// Setting the field to null, not just emptying it, makes the next getDraftList reload
			// from the database.
			this.draftList.clear();
			this.draftList = null;
		}
	}

	/**
	 * Entry comparator.
	 *
	 */
	private class DraftComparator implements Comparator<Entry> {
		@Override
		public int compare(Entry e1, Entry e2) {
			
			// Desc
			return -e1.getDraftCreateOn().compareTo(e2.getDraftCreateOn());
		}
	}

}
