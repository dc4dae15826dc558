package jp.co.alvelor.jugem.api;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.SetupBlogParameters;
import jp.co.alvelor.jugem.api.converter.ConvertException;

/**
 * Client contract for the blog service; every call returns a JugemResult whose code and result
 * object carry the outcome, while transport, auth, parse and maintenance failures arrive as
 * checked exceptions.
 */
public interface Jugem {
	
	public JugemResult setupBlog(SetupBlogParameters params) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	/**
	 * Checks that the id and password pair is accepted; the returned code distinguishes a wrong
	 * password from an unknown id.
	 */
	public JugemResult hasID(String jugemId, String password) throws ConvertException, JugemException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	public JugemResult updateNickname(String jugemId, String password, String nickname) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult updateUserDescription(String jugemId, String password, String description) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult updateBlogName(String jugemId, String password, String blogName) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult updateBlogDescription(String jugemId, String password, String description) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * Both old and new passwords are passed, so the caller must still hold the old one to
	 * authenticate.
	 */
	public JugemResult changePassword(String jugemId, String oldPassword, String newPassword) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * Takes no password, unlike the other per-user calls.
	 */
	public JugemResult getCategories(String jugemId) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult addNewCategory(String jugemId, String password, String categoryName) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult postNewEntry(String jugemId, String password, Entry entry) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult updateEntry(String jugemId, String password, Entry entry) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult deleteEntry(String jugemId, String password, int entryId) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * Results come back a page at a time; the caller chooses the page number and the entry state
	 * to filter by.
	 */
	public JugemResult getAllEntries(String jugemId, String password, EntryState state, int pageNumber) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult getEntry(String jugemId, String password, int entryId) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	public JugemResult uploadImage(String jugemId, String password, String fileName, byte[] data) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * Needs no jugem id or password, so it is not tied to any stored user.
	 */
	public JugemResult getMoblogEntries(int pageNumber) throws ConvertException, JugemException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult getUserInformation(String jugemId) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException;
	/**
	 * The meaning of type is fixed by the service, not by this interface.
	 */
	public JugemResult uploadTweet(String jugemId, String password, int type, String tweet) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult hasTwitterId(String jugemId, String password) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	/**
	 * Stores an already issued Twitter access token and secret for the account; deleteTwitterToken
	 * removes it.
	 */
	public JugemResult setTwitterxAuthToken(String jugemId, String password, String accessToken, String accessSecret) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	public JugemResult deleteTwitterToken(String jugemId, String password) throws ConvertException, ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException, JugemException;
	
}
