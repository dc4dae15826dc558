/*
 * Keeps the app's saved blog accounts in a lazily loaded list backed by a SQLite table reached
 * through UserDao, and tracks which account is the default and which is current. Lookups load the
 * list from the database on first use or after clear. Writes go to the database first and are then
 * mirrored into the list, except updateUser, which changes only the list. The single instance from
 * getInstance is shared, so every caller sees the same cached list and current user.
 */
package jp.co.alvelor.jugem.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.database.UserDao;
import jp.co.alvelor.jugem.app.util.DBUtil;

public class UserManager {
	
	private static UserManager instance = null;
	
	/**
	 * Null means not loaded; each accessor that finds it null reloads every row through
	 * initUserList.
	 */
	private List<User> userList = null;
	private User currentUser = null;
	private UserComparator userComparator = null;
	
	private UserManager() {
		userComparator = new UserComparator();
	}
	
	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}
	
	private void getUserListFromDB(UserDao userDao) {
		userList = userDao.findAll();
	}
	
	public void clear() {
		userList.clear();
		userList = null;
	}
	
	/**
	 * Opens the database, reads all users and closes it again, so no connection is held between
	 * calls.
	 */
	private void initUserList(Context context) {
		SQLiteDatabase db = DBUtil.getDatabase(context);
		UserDao userDao = new UserDao(db);
		getUserListFromDB(userDao);
		db.close();
	}
	
	public int getCount(Context context) {
		if (userList == null) {
			initUserList(context);
		}
		return userList.size();
	}
	
	public List<User> getUserList(Context context) {
		if (userList == null) {
			initUserList(context);
		}
		// Sorts the cached list in place and returns that same list, so the caller's view and a
		// later userList.get(0) both follow this order.
		Collections.sort(userList, userComparator);
		return userList;
	}
	
	public User getDefaultUser(Context context) {
		if (userList == null) {
			initUserList(context);
		}
		if (userList == null || !(userList.size() > 0)) {
			return null;
		}
		for (User user : userList) {
			if (user.isDefault()) {
				return user;
			}
		}
		return null;
	}
	
	public User getUser(String jugemId, Context context) {
		if (userList == null) {
			initUserList(context);
		}
		
		if (jugemId == null || jugemId.length() == 0) {
			return null;
		}
		
		for (int i = 0; i < userList.size(); i++) {
			User user = userList.get(i);
			if (user.getJugemId().equals(jugemId)) {
				return user;
			}
		}
		return null;
	}
	
	public String getPassword(String jugemId, Context context) {
		User user = getUser(jugemId, context);
		return (user != null) ? user.getPassword() : null;
	}
	
	public void add(User user, Context context) {
			
		// The first account ever added becomes the default; getCount also loads the list here, so
		// the append branch below is the one that normally runs.
		if (getCount(context) == 0) {
			user.setDefault(true);
		}
		
		SQLiteDatabase db = DBUtil.getDatabase(context);
		UserDao userDao = new UserDao(db);
		userDao.insert(user);
		db.close();
		
		if (userList == null) {
			initUserList(context);
		} else {
			userList.add(user);
		}
	}
	
	public void updatePassword(String jugemId, String newPassword, Context context) {
		
		if (userList == null) {
			initUserList(context);
		}
		
		User user = getUser(jugemId, context);
		user.setPassword(newPassword);
		
		SQLiteDatabase db = DBUtil.getDatabase(context);
		UserDao userDao = new UserDao(db);
		userDao.update(user);
		db.close();
	}
	
	public void delete(String jugemId, Context context) {
		
		SQLiteDatabase db = DBUtil.getDatabase(context);
		UserDao userDao = new UserDao(db);
		userDao.delete(jugemId);
		db.close();
		
		User deleteUser = getUser(jugemId, context);
		userList.remove(deleteUser);
		if (currentUser != null && currentUser.getJugemId().equals(jugemId)) {
			currentUser = null;
		}
		
		// The new default is whatever sits first in the cached list; if getUserList has sorted it,
		// that is the smallest remaining jugemId.
		if (deleteUser.isDefault() && (userList.size() > 0)) {
			User nextDefaultUser = userList.get(0);
			setDefault(nextDefaultUser.getJugemId(), context);
		}
	}
	
	public void setDefault(String jugemId, Context context) {
		
		SQLiteDatabase db = DBUtil.getDatabase(context);
		UserDao userDao = new UserDao(db);
		userDao.setDefault(jugemId);
		db.close();
		
		// Mirrors the database change so that only the user whose id matches stays marked default
		// in the cache.
		for (User user : userList) {
			user.setDefault(user.getJugemId().equals(jugemId));
		}
	}
	
	public void setCurrent(User user) {
		currentUser = user;
	}
	
	/**
	 * Falls back to the default account when none was set, and keeps that choice until setCurrent
	 * or delete clears it.
	 */
	public User getCurrentUser(Context context) {
		if (currentUser == null) {
			currentUser = getDefaultUser(context);
		}
		return currentUser;
	}
	
	public boolean updateUser(User updateUser, Context context) {
		
		User user = getUser(updateUser.getJugemId(), context);
		if (user == null) {
			return false;
		}
		
		// Only the cached copy is replaced and the database row is left as it is; the replacement
		// inherits the cached default flag and password, so incoming data cannot change either.
		updateUser.setDefault(user.isDefault());
		updateUser.setPassword(user.getPassword());
		userList.remove(user);
		userList.add(updateUser);
		
		if (currentUser.getJugemId().equals(updateUser.getJugemId())) {
			currentUser = updateUser;
		}
		return true;
	}
	
	public boolean exists(String jugemId, Context context) {
		
		if (userList == null) {
			initUserList(context);
		}
		
		for (User user : userList) {
			if (user.getJugemId().equals(jugemId)) {
				return true;
			}
		}
		return false;
	}
	
	private class UserComparator implements Comparator<User> {
		@Override
		public int compare(User user1, User user2) {
			
			// Booleans are compared as the strings "true" and "false": for a default user1 and a
			// non-default user2, "true".compareTo("false") is 116 - 102 = 14, negated to -14, so
			// user1 sorts first; ties fall back to jugemId in ascending string order.
			String default1 = String.valueOf(user1.isDefault());
			String default2 = String.valueOf(user2.isDefault());

			// true, false の順番
			int ret = -default1.compareTo(default2);
			if (ret == 0) {
				ret = user1.getJugemId().compareTo(user2.getJugemId());
			}
			return ret;
		}
	}
	
}
