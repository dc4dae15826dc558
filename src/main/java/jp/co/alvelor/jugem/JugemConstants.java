/*
 * Holds the app's fixed strings: portal page URLs tagged with a shared query suffix, a bundle key,
 * API base URL parts, and the tracking and ad unit IDs.
 */
package jp.co.alvelor.jugem;

/**
 * アプリで使う定数を用意しておくクラス
 * 
 */
public class JugemConstants {
	
	/**
	 * Appended to each portal page URL so that every one of them carries the same query string.
	 */
	private static final String PORTAL_URL_REF = "?ref=android";
	
	public static final String PORTAL_URL_TOP = "http://blog.example/smartphone/" + PORTAL_URL_REF;
	public static final String PORTAL_URL_FOUR_FRAME_COMIC = "http://blog.example/smartphone/pages/omocoro_yonkoma.php" + PORTAL_URL_REF;
	public static final String PORTAL_URL_ENTERTAINMENT = "http://blog.example/smartphone/pages/omocoro_entertainment.php" + PORTAL_URL_REF;
	public static final String PORTAL_URL_NEW_ENTRIES = "http://blog.example/smartphone/pages/new_entries.php" + PORTAL_URL_REF;
	public static final String PORTAL_URL_NEWS = "http://blog.example/smartphone/pages/natalienews_all.php" + PORTAL_URL_REF;
	public static final String PORTAL_URL_BLOG_RANKING = "http://blog.example/smartphone/pages/blog_ranking.php" + PORTAL_URL_REF;
	public static final String PORTAL_URL_FORTUNE = "http://blog.example/smartphone/pages/fortune.php" + PORTAL_URL_REF;
	
	public static final String BUNDLE_KEY_URL = "bundle_url";
	
	/**
	 * Unlike the portal URLs, the API URLs get no query suffix.
	 */
	public static final String API_URL_PORTAL = "http://api.blog.example/";
	public static final String API_URL_USER_01 = "http://";
	public static final String API_URL_USER_02 = ".blog.example/api/rest/";	
	
	public static final String GOOGLE_ANALYTICS_TRACKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";
	public static final String ADMOB_UNIT_ID = "YOUR_ADMOB_UNIT_ID";
	
}
