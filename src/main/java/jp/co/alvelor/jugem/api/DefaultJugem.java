/*
 * Implements the Jugem interface as a blocking HTTP client for the blog service API. Each public
 * method puts its inputs either into a GET query URL or into a form-encoded POST to the single
 * URL_API endpoint, where the operation is named by the api field. Every call goes through the
 * request overloads into requestJSON. requestJSON opens a fresh HttpClient, maps the 401, 404, 500
 * and 503 statuses to the library's exceptions, returns the body as text and shuts the client
 * down. The text then goes to the ConverterManager built in the constructor, with one ConvertMode
 * per operation, to become a JugemResult. Most POST calls start from createBasePair, which
 * supplies the jugem_id and password fields.
 */
package jp.co.alvelor.jugem.api;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.SetupBlogParameters;
import jp.co.alvelor.jugem.api.converter.ConvertException;
import jp.co.alvelor.jugem.api.converter.ConvertMode;
import jp.co.alvelor.jugem.api.converter.ConverterManager;
import jp.co.alvelor.jugem.api.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * このライブラリのデフォルト実装クラスです。
 * 
 */
public class DefaultJugem implements Jugem {

	/* ************************************************
	 * 定数
	 ************************************************* */

	/* URL関連 */
	private static final String URL_REPLACE_TARGET_JUGEM_ID = "__JUGEM_ID__";
	/**
	 * Literal tokens that URL_ENTRIES holds where the user ID and entry count belong, so both must
	 * be replaced with real values before that template is sent.
	 */
	private static final String URL_REPLACE_TARGET_NUM = "__NUM__";

	/**
	 * Single endpoint for every POST call; the operation is chosen by the api form field rather
	 * than by the path, so POST requests differ only in their field lists.
	 */
	private static final String URL_API = "https://api.blogservice.example/";
	/**
	 * These GET URLs already carry api in the query string and end in an open parameter, so
	 * callers append the value by plain string concatenation with no escaping; a null value
	 * becomes the text null, and an ID must already be URL-safe.
	 */
	private static final String URL_USER_INFORMATION = "https://api.blogservice.example/?api=GetUserInformation&jugem_id=";
	private static final String URL_HASID = "https://api.blogservice.example/?api=HasID&jugem_id=";
	private static final String URL_ENTRIES = "https://api.blogservice.example/?api=GetEntries&jugem_id="
			+ URL_REPLACE_TARGET_JUGEM_ID + "&num=" + URL_REPLACE_TARGET_NUM;
	private static final String URL_MOBLOG = "https://api.blogservice.example/?api=Moblog&num=";
	private static final String URL_CATEGORIES = "https://api.blogservice.example/?api=GetCategories&jugem_id=";

	/* リクエストデータキー関連 */
	private static final String REQUEST_KEY_API = "api";
	private static final String REQUEST_KEY_ENTRIES_IMAGE_SIZE_TYPE = "image_size_type";
	private static final String REQUEST_KEY_ENTRIES_NUM = "num";
	private static final String REQUEST_KEY_ENTRIES_STATE = "state";
	private static final String REQUEST_KEY_ENTRY_ID = "entry_id";
	private static final String REQUEST_KEY_JUGEM_ID = "jugem_id";
	/**
	 * Several constants share one wire name: LOCAL_IMAGE_NAME, NEW_BLOG_NAME, NEW_USER_NICKNAME
	 * and CATEGORY_NAME are all name, and the description and state keys repeat likewise. Each
	 * request adds only one of them, so no body carries a key twice.
	 */
	private static final String REQUEST_KEY_LOCAL_IMAGE_NAME = "name";
	private static final String REQUEST_KEY_IMAGE_BASE64 = "image";
	private static final String REQUEST_KEY_PASSWORD = "password";
	private static final String REQUEST_KEY_SEQUEL = "sequel";
	private static final String REQUEST_KEY_TITLE = "title";
	private static final String REQUEST_KEY_NEW_PASSWORD = "new_password";
	private static final String REQUEST_KEY_NEW_BLOG_NAME = "name";
	private static final String REQUEST_KEY_NEW_BLOG_DESCRIPTION = "description";
	private static final String REQUEST_KEY_NEW_USER_NICKNAME = "name";
	private static final String REQUEST_KEY_NEW_USER_DESCRIPTION = "description";
	private static final String REQUEST_KEY_DESCRIPTION = "description";
	private static final String REQUEST_KEY_STATE = "state";
	private static final String REQUEST_KEY_CATEGORY_NAME = "name";
	private static final String REQUEST_KEY_CATEGORY_ID = "category_id";
	private static final String REQUEST_KEY_DATE = "create_on";
	private static final String REQUEST_KEY_SUBDOMAIN = "jugem_account";
	private static final String REQUEST_KEY_EMAIL = "email";
	private static final String REQUEST_KEY_SEX = "sex";
	private static final String REQUEST_KEY_BIRTH = "birth";
	private static final String REQUEST_KEY_TERMINAL = "termial";
	private static final String REQUEST_KEY_TWITTER_ID = "twitter_user_id";
	private static final String REQUEST_KEY_TWITTER_PASSWORD = "twitter_pass";

	/* API名 */
	private static final String API_NAME_NEW_ENTRY = "NewEntry";
	private static final String API_NAME_UPDATE_ENTRY = "UpdateEntry";
	private static final String API_NAME_GET_ENTRY = "GetEntry";
	private static final String API_NAME_DELETE_ENTRY = "DeleteEntry";
	private static final String API_NAME_GET_ALL_ENTRIES = "GetAllEntriesWithImage";
	private static final String API_NAME_UPDATE_USER_PASSWORD = "UpdateUserPassword";
	private static final String API_NAME_UPDATE_BLOG_NAME = "UpdateBlogName";
	private static final String API_NAME_UPDATE_BLOG_DESCRIPTION = "UpdateBlogDescription";
	private static final String API_NAME_UPDATE_NICKNAME = "UpdateUserName";
	private static final String API_NAME_UPDATE_USER_DESCRIPTION = "UpdateUserDescription";
	private static final String API_NAME_UPLOAD_IMAGE = "UploadImage";
	private static final String API_NAME_ADD_CATEGORY = "AddCategory";
	private static final String API_NAME_SETUP_BLOG = "SetupBlog";
	private static final String API_NAME_HAS_ID = "HasID";
	private static final String API_NAME_POST_TWITTER = "TweetEntry";
	private static final String API_NAME_HAS_TWITTER_ID = "HasTwitterID";
	private static final String API_NAME_TWITTER_XAUTH_TOKEN = "SetTwitterXAuthToken";
	private static final String API_NAME_DELETE_TWITTER_TOKEN = "DeleteTwitterOAuthToken";

	/* ************************************************
	 * メンバ変数
	 ************************************************* */

	private ApiFormat apiFormat = ApiFormat.JSON;
	/**
	 * Assigned by the constructor on every path through its switch; each public method calls
	 * convert on it after the HTTP step.
	 */
	private ConverterManager converterManager = null;

	/* ************************************************
	 * リクエスト実行関連のメソッド
	 ************************************************* */
	/**
	 * リクエストを実行します。
	 * 
	 * @param url
	 * 
	 * @return
	 * @throws ConnectException
	 * @throws AuthenticationException
	 * @throws ResponseException
	 * @throws JugemMaintenanceException
	 */
	private String request(String url) throws ConnectException, AuthenticationException, ResponseException,
			JugemMaintenanceException {

		// GET path with no form data, so requestJSON builds only an HttpGet for the full URL.
		return request(url, null, RequestMethod.GET);
	}

	/**
	 * リクエストを実行します。
	 * 
	 * @param url
	 * @param postData
	 * 
	 * @return
	 * @throws ConnectException
	 * @throws AuthenticationException
	 * @throws ResponseException
	 * @throws JugemMaintenanceException
	 */
	private String request(String url, List<NameValuePair> postData) throws ConnectException, AuthenticationException,
			ResponseException, JugemMaintenanceException {

		// POST path used by every form-based operation; requestJSON encodes the list into the
		// body.
		return request(url, postData, RequestMethod.POST);
	}

	/**
	 * リクエストを実行します。
	 * 
	 * @param url
	 * @param postData
	 * @param method
	 * 
	 * @return
	 * @throws ConnectException
	 * @throws AuthenticationException
	 * @throws ResponseException
	 * @throws JugemMaintenanceException
	 */
	private String request(String url, List<NameValuePair> postData, RequestMethod method) throws ConnectException,
			AuthenticationException, ResponseException, JugemMaintenanceException {

		// Switching on an enum throws NullPointerException if apiFormat is null, though the
		// constructor's own switch would already have failed on such a value.
		switch (apiFormat) {
		case XML:
			// XML機能は無いのでJSONとして扱う

		default:
			// XML falls through into this branch, so every format is sent the same way and the
			// converter receives the raw response text.
			return requestJSON(url, method, postData);
		}
	}

	/**
	 * JSONのリクエストを実行します。
	 * 
	 * @param url
	 * @param method
	 * @param postData
	 * 
	 * @return
	 * @throws ConnectException
	 * @throws AuthenticationException
	 * @throws ResponseException
	 * @throws JugemMaintenanceException
	 */
	private String requestJSON(String url, RequestMethod method, List<NameValuePair> postData)
			throws ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException {

		// A new client is created per call and shut down in the finally block below, so no
		// connection or cookie state carries over between requests.
		HttpClient client = new DefaultHttpClient();
		HttpResponse res = null;

		switch (method) {
		case POST:
			try {
				HttpPost post = new HttpPost(url);
				// A null or empty list sends a POST with no body at all. UTF-8 keeps non-ASCII
				// titles and descriptions intact through form encoding.
				if (postData != null && postData.size() > 0) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
					post.setEntity(entity);
				}
				// Transport failures land in the catches below. UnsupportedEncodingException and
				// ClientProtocolException both extend IOException, so the language requires them
				// to come before it. All three reach the caller as ConnectException.
				res = client.execute(post);
			} catch (UnsupportedEncodingException e) {
				throw new ConnectException(e);
			} catch (ClientProtocolException e) {
				throw new ConnectException(e);
			} catch (IOException e) {
				throw new ConnectException(e);
			}
			break;

		case GET:
		// Any RequestMethod other than POST is sent as GET, and postData is ignored here.
		default:
			HttpGet get = new HttpGet(url);
			try {
				res = client.execute(get);
			} catch (ClientProtocolException e) {
				throw new ConnectException(e);
			} catch (IOException e) {
				throw new ConnectException(e);
			}
			break;
		}

		try {
			/* ステータスコードのチェック */
			int responseCode = res.getStatusLine().getStatusCode();

			// Only four statuses are mapped: 404 and 500 give ResponseException with the code, 401
			// gives AuthenticationException, and 503 gives JugemMaintenanceException. Every other
			// status, such as 400, 403 or 502, falls to default, and its body is returned like a
			// success for the converter to interpret.
			switch (responseCode) {
			case 404:
			case 500:
				throw new ResponseException(responseCode, res.getStatusLine().getReasonPhrase());

			case 401:
				throw new AuthenticationException(res.getStatusLine().getReasonPhrase());

			case 503:
				throw new JugemMaintenanceException(responseCode, res.getStatusLine().getReasonPhrase());

			default:
				break;
			}
			// The return expression is evaluated before the finally block runs, so the whole body
			// is read into a String before the connection manager is shut down.
			HttpEntity entity = res.getEntity();
			return EntityUtils.toString(entity);
		} catch (ParseException e) {
			// ParseException comes from an unparsable header while decoding, and IOException from
			// a failed read. In both cases a reply arrived but could not be read, so they become
			// ResponseException rather than ConnectException.
			throw new ResponseException(e);
		} catch (IOException e) {
			throw new ResponseException(e);
		} finally {
			// Also runs when a status exception is thrown, releasing the client even though no
			// body was read.
			client.getConnectionManager().shutdown();
		}

	}

	/* ************************************************
	 * パブリックメソッド
	 ************************************************* */
	/**
	 * コンストラクタ
	 */
	public DefaultJugem(ApiFormat format) {
		// Overwrites the JSON field default; a null format is stored and then throws
		// NullPointerException at the switch below.
		this.apiFormat = format;

		// Every case, XML included, builds the same ConverterManager, so conversion does not
		// depend on the chosen format.
		switch (apiFormat) {
		case XML:
		case JSON:
		default:
			converterManager = new ConverterManager();
			break;
		}
	}

	/**
	 * コンストラクタ
	 */
	public DefaultJugem() {
		// Delegates with JSON, giving the same state as passing ApiFormat.JSON explicitly.
		this(ApiFormat.JSON);
	}

	@Override
	public JugemResult setupBlog(SetupBlogParameters params) throws ConnectException, AuthenticationException,
			ResponseException, JugemMaintenanceException, ConvertException {

		// Builds its list by hand instead of through createBasePair, putting api first. The
		// password is the MD5 form taken from the parameters.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_SETUP_BLOG));
		postData.add(new BasicNameValuePair(REQUEST_KEY_JUGEM_ID, params.getJugemId()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_PASSWORD, params.getPasswordMD5()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_SUBDOMAIN, params.getSubDomain()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_EMAIL, params.getEmail()));
		// getSex() must be non-null, or getId() throws NullPointerException before any request is
		// made; the sex is sent as its numeric id in decimal text.
		postData.add(new BasicNameValuePair(REQUEST_KEY_SEX, String.valueOf(params.getSex().getId())));
		postData.add(new BasicNameValuePair(REQUEST_KEY_BIRTH, params.getBirthStr()));

		String responseStr = request(URL_API, postData);

		// 変換処理
		return converterManager.convert(ConvertMode.SetupBlog, responseStr);
	}

	@Override
	public JugemResult hasID(String jugemId, String passwordMD5) throws ConvertException, JugemException,
			ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException {

		// Posts to URL_API with api set to HasID; passwordMD5 goes under the ordinary password
		// key, as in every createBasePair call.
		List<NameValuePair> postData = createBasePair(jugemId, passwordMD5);

		postData.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_HAS_ID));
		String responseStr = request(URL_API, postData);

		// 変換処理
		return converterManager.convert(ConvertMode.HasID, responseStr);
	}

	@Override
	public JugemResult getMoblogEntries(int count) throws ConvertException, JugemException, ConnectException,
			AuthenticationException, ResponseException, JugemMaintenanceException {

		// count is concatenated unchecked: 20 yields num=20, and 0 or -1 are sent as they are for
		// the server to handle.
		String responseStr = request(URL_MOBLOG + count);

		// 変換処理
		return converterManager.convert(ConvertMode.Moblog, responseStr);
	}

	@Override
	public JugemResult getCategories(String jugemId) throws ConvertException, JugemException, ConnectException,
			AuthenticationException, ResponseException, JugemMaintenanceException {

		// jugemId ends the query string, so a null ID requests jugem_id=null.
		String responseStr = request(URL_CATEGORIES + jugemId);

		// 変換処理
		return converterManager.convert(ConvertMode.Category, responseStr);
	}

	@Override
	public JugemResult getEntry(String jugemId, String password, int entryId) throws ConvertException,
			ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException {
		List<NameValuePair> postData = createBasePair(jugemId, password);

		// entryId travels as decimal text, so 42 becomes entry_id=42.
		postData.add(new BasicNameValuePair(REQUEST_KEY_ENTRY_ID, String.valueOf(entryId)));
		postData.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_GET_ENTRY));

		String responseStr = request(URL_API, postData);

		// 変換処理
		return converterManager.convert(ConvertMode.Entry, responseStr);
	}

	@Override
	public JugemResult getAllEntries(String jugemId, String password, EntryState entryState, int count)
			throws ConvertException, JugemException, ConnectException, AuthenticationException, ResponseException,
			JugemMaintenanceException {
		List<NameValuePair> postData = createBasePair(jugemId, password);

		postData.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_GET_ALL_ENTRIES));
		postData.add(new BasicNameValuePair(REQUEST_KEY_ENTRIES_NUM, String.valueOf(count)));
		// entryState must be non-null for getValue(); its value goes under state, next to num
		// taken from count.
		postData.add(new BasicNameValuePair(REQUEST_KEY_ENTRIES_STATE, String.valueOf(entryState.getValue())));

		String responseStr = request(URL_API, postData);

		// 変換処理
		return converterManager.convert(ConvertMode.Entries, responseStr);
	}

	@Override
	public JugemResult postNewEntry(String jugemId, String password, Entry newEntry) throws ConvertException,
			ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException {

		// Sends every Entry field, sequel and create_on included; getState() must be non-null. If
		// getCreateOn returns an object, a null value is posted as the text null rather than left
		// out.
		List<NameValuePair> postData = createBasePair(jugemId, password);
		postData.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_NEW_ENTRY));
		postData.add(new BasicNameValuePair(REQUEST_KEY_TITLE, newEntry.getTitle()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_DESCRIPTION, newEntry.getDescription()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_SEQUEL, newEntry.getSequel()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_CATEGORY_ID, String.valueOf(newEntry.getCategoryId())));
		postData.add(new BasicNameValuePair(REQUEST_KEY_STATE, String.valueOf(newEntry.getState().getValue())));
		postData.add(new BasicNameValuePair(REQUEST_KEY_DATE, String.valueOf(newEntry.getCreateOn())));

		String responseStr = request(URL_API, postData);

		return converterManager.convert(ConvertMode.NewEntry, responseStr);
	}

	@Override
	public JugemResult updateEntry(String jugemId, String password, Entry entry) throws ConvertException,
			ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException {

		// Posts the same fields as postNewEntry plus entry_id, which picks the entry to change.
		// Every field of entry is sent; nothing here skips unchanged ones.
		List<NameValuePair> postData = createBasePair(jugemId, password);
		postData.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_UPDATE_ENTRY));
		postData.add(new BasicNameValuePair(REQUEST_KEY_TITLE, entry.getTitle()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_DESCRIPTION, entry.getDescription()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_SEQUEL, entry.getSequel()));
		postData.add(new BasicNameValuePair(REQUEST_KEY_CATEGORY_ID, String.valueOf(entry.getCategoryId())));
		postData.add(new BasicNameValuePair(REQUEST_KEY_STATE, String.valueOf(entry.getState().getValue())));
		postData.add(new BasicNameValuePair(REQUEST_KEY_ENTRY_ID, String.valueOf(entry.getEntryId())));
		postData.add(new BasicNameValuePair(REQUEST_KEY_DATE, String.valueOf(entry.getCreateOn())));

		String responseStr = request(URL_API, postData);

		return converterManager.convert(ConvertMode.UpdateEntry, responseStr);
	}

	@Override
	public JugemResult deleteEntry(String jugemId, String password, int entryId) throws ConvertException,
			ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException {
		// Only the credentials, api and entry_id are posted; the DeleteEntry converter interprets
		// the reply.
		List<NameValuePair> postData = createBasePair(jugemId, password);
		postData.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_DELETE_ENTRY));
		postData.add(new BasicNameValuePair(REQUEST_KEY_ENTRY_ID, String.valueOf(entryId)));

		String responseStr = request(URL_API, postData);

		return converterManager.convert(ConvertMode.DeleteEntry, responseStr);
	}

	@Override
	public JugemResult getUserInformation(String jugemId) throws ConnectException, AuthenticationException,
			ResponseException, JugemMaintenanceException, ConvertException {

		// GET without credentials; jugemId is appended exactly as in getCategories.
		String responseStr = request(URL_USER_INFORMATION + jugemId);

		// 変換処理
		return converterManager.convert(ConvertMode.UserInformation, responseStr);
	}

	@Override
	public JugemResult changePassword(String jugemId, String password, String newPasswordMD5) throws ConnectException,
			AuthenticationException, ResponseException, JugemMaintenanceException, ConvertException {

		// The current password goes under password via createBasePair and the new MD5 value under
		// new_password, so both travel in one body.
		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_UPDATE_USER_PASSWORD));
		post.add(new BasicNameValuePair(REQUEST_KEY_NEW_PASSWORD, newPasswordMD5));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.UpdatePassword, responseStr);
	}

	@Override
	public JugemResult updateBlogName(String jugemId, String password, String newBlogName) throws ConnectException,
			AuthenticationException, ResponseException, JugemMaintenanceException, ConvertException {

		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_UPDATE_BLOG_NAME));
		// The wire key is name, which nickname, category and image-name requests share; the api
		// value differs.
		post.add(new BasicNameValuePair(REQUEST_KEY_NEW_BLOG_NAME, newBlogName));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.UpdateBlogName, responseStr);
	}

	@Override
	public JugemResult updateBlogDescription(String jugemId, String password, String newBlogDescription)
			throws ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException,
			ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_UPDATE_BLOG_DESCRIPTION));
		// REQUEST_KEY_DESCRIPTION and REQUEST_KEY_NEW_BLOG_DESCRIPTION are both description, so
		// the general constant sends the same field.
		post.add(new BasicNameValuePair(REQUEST_KEY_DESCRIPTION, newBlogDescription));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.UpdateBlogDescription, responseStr);
	}

	@Override
	public JugemResult updateNickname(String jugemId, String password, String newNickname) throws ConnectException,
			AuthenticationException, ResponseException, JugemMaintenanceException, ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_UPDATE_NICKNAME));
		post.add(new BasicNameValuePair(REQUEST_KEY_NEW_USER_NICKNAME, newNickname));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.UpdateUserNickname, responseStr);
	}

	@Override
	public JugemResult updateUserDescription(String jugemId, String password, String newUserDescription)
			throws ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException,
			ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_UPDATE_USER_DESCRIPTION));
		// Uses the general description key, which has the same wire name as
		// REQUEST_KEY_NEW_USER_DESCRIPTION.
		post.add(new BasicNameValuePair(REQUEST_KEY_DESCRIPTION, newUserDescription));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.UpdateUserDescription, responseStr);
	}

	@Override
	public JugemResult uploadImage(String jugemId, String password, String localFileName, byte[] image)
			throws ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException,
			ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_UPLOAD_IMAGE));
		post.add(new BasicNameValuePair(REQUEST_KEY_LOCAL_IMAGE_NAME, localFileName));
		// The bytes are Base64-encoded into text and then form-encoded. Every 3 bytes become 4
		// characters, and each +, / or = is then percent-escaped, so the body grows by more than a
		// third.
		post.add(new BasicNameValuePair(REQUEST_KEY_IMAGE_BASE64, Base64.encodeBytes(image)));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.UploadImage, responseStr);
	}

	@Override
	public JugemResult addNewCategory(String jugemId, String password, String newCategoryName) throws ConnectException,
			AuthenticationException, ResponseException, JugemMaintenanceException, ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_ADD_CATEGORY));
		post.add(new BasicNameValuePair(REQUEST_KEY_CATEGORY_NAME, newCategoryName));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.AddCategory, responseStr);
	}

	@Override
	public JugemResult uploadTweet(String jugemId, String password, int entryId, String terminal)
			throws ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException,
			ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_POST_TWITTER));
		post.add(new BasicNameValuePair(REQUEST_KEY_ENTRY_ID, String.valueOf(entryId)));
		// terminal is passed through unchanged under REQUEST_KEY_TERMINAL, next to the entry_id of
		// the entry to tweet.
		post.add(new BasicNameValuePair(REQUEST_KEY_TERMINAL, terminal));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.TweetEntry, responseStr);
	}

	@Override
	public JugemResult hasTwitterId(String jugemId, String password) throws ConnectException, AuthenticationException,
			ResponseException, JugemMaintenanceException, ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		// Only the credentials and api are posted; the answer comes back through the HasTwitterID
		// converter.
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_HAS_TWITTER_ID));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.HasTwitterID, responseStr);
	}

	@Override
	public JugemResult setTwitterxAuthToken(String jugemId, String password, String twitterId, String twitterPass)
			throws ConnectException, AuthenticationException, ResponseException, JugemMaintenanceException,
			ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_TWITTER_XAUTH_TOKEN));
		// The Twitter credentials travel in the same form body as the blog credentials, to the
		// HTTPS URL_API.
		post.add(new BasicNameValuePair(REQUEST_KEY_TWITTER_ID, twitterId));
		post.add(new BasicNameValuePair(REQUEST_KEY_TWITTER_PASSWORD, twitterPass));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.TwitterxAuthToken, responseStr);
	}

	@Override
	public JugemResult deleteTwitterToken(String jugemId, String password) throws ConnectException,
			AuthenticationException, ResponseException, JugemMaintenanceException, ConvertException {
		List<NameValuePair> post = createBasePair(jugemId, password);
		// Only the credentials and api are posted, as in hasTwitterId, but with the
		// DeleteTwitterToken mode.
		post.add(new BasicNameValuePair(REQUEST_KEY_API, API_NAME_DELETE_TWITTER_TOKEN));

		String responseStr = request(URL_API, post);

		// 変換処理
		return converterManager.convert(ConvertMode.DeleteTwitterToken, responseStr);
	}

	/* ************************************************
	 * プライベートメソッド
	 ************************************************* */
	private List<NameValuePair> createBasePair(String jugemId, String password) {
		// Returns a fresh mutable ArrayList on each call, so callers append their own fields
		// without touching other requests. jugem_id always comes first, then password, and neither
		// value is checked for null.
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair(REQUEST_KEY_JUGEM_ID, jugemId));
		pair.add(new BasicNameValuePair(REQUEST_KEY_PASSWORD, password));
		return pair;
	}
}
