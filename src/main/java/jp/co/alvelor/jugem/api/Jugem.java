/*
 * Declares the client contract for a blog service account: setting up a blog, checking
 * credentials, editing profile and blog fields, managing categories and entries, uploading images,
 * and linking or unlinking a Twitter account. Every operation returns a JugemResult, whose code,
 * message and result object carry the outcome. Most methods take the account's jugemId and
 * password on each call, so callers pass credentials every time rather than logging in once.
 */
package jp.co.alvelor.jugem.api;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.SetupBlogParameters;
import jp.co.alvelor.jugem.api.converter.ConvertException;

public interface Jugem {
	
	/**
	 * Unlike the others, setupBlog takes one parameter object instead of an id and password, and
	 * it does not declare JugemException; its failures come through ConvertException or the
	 * connect, authentication, response and maintenance exceptions.
	 */
	public JugemResult setupBlog(SetupBlogParameters params) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	public JugemResult hasID(String jugemId, String password) throws ConvertException, JugemException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	public JugemResult updateNickname(String jugemId, String password, String nickname) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult updateUserDescription(String jugemId, String password, String description) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult updateBlogName(String jugemId, String password, String blogName) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult updateBlogDescription(String jugemId, String password, String description) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * The current password takes the place where other methods take password, and newPassword is
	 * the replacement; a locally stored copy, such as the one UserManager.updatePassword writes,
	 * has to be changed separately after success.
	 */
	public JugemResult changePassword(String jugemId, String oldPassword, String newPassword) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * Needs only the jugemId, with no password, as getUserInformation does; getMoblogEntries takes
	 * no account at all, only a count.
	 */
	public JugemResult getCategories(String jugemId) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult addNewCategory(String jugemId, String password, String categoryName) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult postNewEntry(String jugemId, String password, Entry entry) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult updateEntry(String jugemId, String password, Entry entry) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * Names the entry by its int id, as getEntry and uploadTweet do, rather than by an Entry
	 * object as postNewEntry and updateEntry do.
	 */
	public JugemResult deleteEntry(String jugemId, String password, int entryId) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * The caller chooses how many entries come back and the entry state to filter by.
	 */
	public JugemResult getAllEntries(String jugemId, String password, EntryState state, int count) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * getEntry, getUserInformation and setupBlog are the only three operations that do not declare
	 * JugemException.
	 */
	public JugemResult getEntry(String jugemId, String password, int entryId) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	public JugemResult uploadImage(String jugemId, String password, String fileName, byte[] data) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult getMoblogEntries(int count) throws ConvertException, JugemException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	public JugemResult getUserInformation(String jugemId) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	/**
	 * Asks the service to tweet the entry, naming the terminal it was posted from.
	 */
	public JugemResult uploadTweet(String jugemId, String password, int entryId, String terminal) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * hasTwitterId, setTwitterxAuthToken and deleteTwitterToken all act on the Twitter link of the
	 * account named by jugemId and password.
	 */
	public JugemResult hasTwitterId(String jugemId, String password) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * Links a Twitter account by its id and password, which the service exchanges for a token;
	 * deleteTwitterToken removes it.
	 */
	public JugemResult setTwitterxAuthToken(String jugemId, String password, String twitterId, String twitterPass) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult deleteTwitterToken(String jugemId, String password) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	
}
