/*
 * Acts as a static hub for the app's activities. It keeps references to the main, edit, entry-list
 * and preview activities, which their setters register, and forwards refresh requests only to
 * those that are registered. It also keeps one shared progress dialog, maps API exceptions to
 * error dialogs, checks sign-up values, makes MD5 hex strings and posts notifications. User,
 * category, entry, draft and settings calls are handed to singleton managers. setMainActivity must
 * run first, or getString returns null and setCurrentTabIndex throws.
 */
package jp.co.alvelor.jugem.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.alvelor.jugem.api.AuthenticationException;
import jp.co.alvelor.jugem.api.ConnectException;
import jp.co.alvelor.jugem.api.JugemException;
import jp.co.alvelor.jugem.api.JugemMaintenanceException;
import jp.co.alvelor.jugem.api.ResponseException;
import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.Category;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.api.converter.ConvertException;
import jp.co.alvelor.jugem.app.CategoryManager;
import jp.co.alvelor.jugem.app.DraftManager;
import jp.co.alvelor.jugem.app.EditActivity;
import jp.co.alvelor.jugem.app.EntryListActivity;
import jp.co.alvelor.jugem.app.EntryManager;
import jp.co.alvelor.jugem.app.JugemPreferenceActivity;
import jp.co.alvelor.jugem.app.MainActivity;
import jp.co.alvelor.jugem.app.PreviewActivity;
import jp.co.alvelor.jugem.app.R;
import jp.co.alvelor.jugem.app.UserSettingsManager;
import jp.co.alvelor.jugem.app.bean.UserSettings;
import jp.co.alvelor.jugem.app.database.UserSettingsDao;

public class JUGEMUtil {
  public static final String API_RESULT_KEY_RESULT = "jugem_result";
  public static final String API_RESULT_KEY_POST_MODE = "post_mode";
  public static final String API_RESULT_KEY_POSTED_ENTRY = "posted_entry";
  public static final String API_RESULT_KEY_DELETED_ENTRY = "deleted_entry";
  public static final String API_RESULT_KEY_NEW_PASSWORD = "new_password";
  public static final String API_RESULT_KEY_NEW_USER_NICKNAME = "new_user_nickname";
  public static final String API_RESULT_KEY_NEW_USER_DESCRIPTION = "new_user_description";
  public static final String API_RESULT_KEY_NEW_BLOG_NAME = "new_blog_name";
  public static final String API_RESULT_KEY_NEW_BLOG_DESCRIPTION = "new_blog_description";
  public static final String API_RESULT_KEY_SETUP_BLOG_PARAMS = "setup_blog_params";
  public static final String API_RESULT_KEY_FROM_ACTION_NAME = "from_action_name";
  public static final String API_RESULT_KEY_EXCEPTION = "exception";
  public static final String API_RESULT_KEY_NEW_CATEGORY = "add_category";
  public static final String API_RESULT_KEY_SAVED_DRAFT = "saved_draft";
  public static final String API_RESULT_KEY_CONTEXT = "application_context";
  public static final String API_RESULT_KEY_POST_DATE = "post_date";
  public static final String URL_JUGEM_INFO_BLOG = "http://info.jugem.jp";

  public static final String URL_TERMS_OF_USE = "http://jugem.jp/support/rule.php";

  public static final int MAX_ENTRY_SIZE = 30;
  public static final int MAX_DRAFT_SIZE = 10;
  public static final int MAX_USER_COUNT = 5;

  public static final String BUNDLE_KEY_USER = "user";

  /**
   * These tab positions are the values passed to setCurrentTabIndex.
   */
  public static final int TAB_INDEX_EDIT = 0;
  public static final int TAB_INDEX_ENTRY_LIST = 1;
  public static final int TAB_INDEX_PREVIEW = 2;
  public static final int TAB_INDEX_SETTINGS = 3;

  /**
   * Only one progress dialog is tracked, and showing a new one first closes the one before it.
   */
  private static ProgressDialog progressDialog = null;

  /**
   * These static fields keep the registered activity instances until a setter replaces them.
   */
  private static MainActivity mainActivity = null;
  private static EditActivity editActivity = null;
  private static EntryListActivity entryListActivity = null;
  private static PreviewActivity previewActivity = null;
  private static Entry previewEntry = null;
  /**
   * Each manager singleton is fetched once, when the class loads.
   */
  private static UserManager userManager = UserManager.getInstance();
  private static CategoryManager categoryManager = CategoryManager.getInstance();
  private static EntryManager entryManager = EntryManager.getInstance();
  private static DraftManager draftManager = DraftManager.getInstance();
  private static UserSettingsManager userSettingsManager = UserSettingsManager.getInstance();

  /**
   * The length bounds are inclusive, so 6 to 13 characters pass.
   */
  private static final int MIN_SIGNUP_VALUE_LENGTH = 6;

  private static final int MAX_SIGNUP_VALUE_LENGTH = 13;

  /**
   * Allows lowercase letters, digits and hyphens, but the first and last characters cannot be
   * hyphens and the value needs at least three characters. For example, "ab-c1" matches, while
   * "-abc" and "abc-" do not.
   */
  private static final Pattern DEFAULT_FORMAT_PATTERN = Pattern.compile("^[0-9a-z]+[0-9a-z-]+[0-9a-z]$");

  /**
   * Holds the same expression as the default pattern, but in its own field used only for
   * passwords.
   */
  private static Pattern passwordPattern = Pattern.compile("^[0-9a-z]+[0-9a-z-]+[0-9a-z]$");

  private static final String NOTIFICATION_CONTENT_TITLE_JUGEM = "JUGEM";
  /**
   * Resolves through the main activity, so it returns null until setMainActivity has been called.
   */
  public static String getString(int resId) {
    if (mainActivity != null) {
      return mainActivity.getString(resId);
    }
    return null;
  }

  public static void setPreviewEntry(Entry entry) {
    previewEntry = entry;
  }

  public static Entry getPreviewEntry() {
    return previewEntry;
  }

  /**
   * The exception itself becomes the result object, so callers must check its type.
   */
  public static JugemResult createExceptionResult(Exception e) {
    JugemResult result = new JugemResult();
    result.setResultObject(e);
    return result;
  }

  public static void setMainActivity(MainActivity activity) {
    mainActivity = activity;
  }

  public static void setEditActivity(EditActivity activity) {
    editActivity = activity;
  }

  /**
   * Throws NullPointerException if no main activity is registered.
   */
  public static void setCurrentTabIndex(int tabIndex) {
    mainActivity.setCurrentTabIndex(tabIndex);
  }

  /**
   * Both resource-id overloads turn the id into text through the given activity before the shared
   * dialog is built.
   */
  public static void showProgressDialog(int messageId, boolean cancelable, Activity activity) {
    showProgressDialog(activity.getText(messageId).toString(), cancelable, activity);
  }

  public static void showProgressDialog(int messageId, Activity activity) {
    showProgressDialog(activity.getText(messageId).toString(), false, activity);
  }

  public static void notify(int resId, Context context) {
    notify(context.getString(resId), context);
  }

  /**
   * Builds an auto-cancelling notification whose tap target is a VIEW intent with no data.
   */
  public static void notify(String tickerText, Context context) {

    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = new Notification(R.drawable.notification_jugem, tickerText, System.currentTimeMillis());
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    Intent intent = new Intent("android.intent.action.VIEW");
    // Request code 0 and no flags are used for the PendingIntent.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, 0, intent, 0);
    notification.setLatestEventInfo(context.getApplicationContext(), NOTIFICATION_CONTENT_TITLE_JUGEM, tickerText, pendingIntent);

    // Posting and then cancelling under the same id removes the notification from the status bar
    // right away, and each call reuses that id.
    notificationManager.notify(R.string.app_name, notification);
    notificationManager.cancel(R.string.app_name);
  }

  /**
   * Any earlier dialog is closed first so the static field never loses track of a dialog that is
   * still showing. The title-bar spinner is turned on along with it.
   */
  public static void showProgressDialog(String message, boolean cancelable, Activity activity) {
    closeProgressDialog(activity);
    activity.setProgressBarIndeterminateVisibility(true);
    progressDialog = new ProgressDialog(activity);
    progressDialog.setCancelable(cancelable);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage(message);
    progressDialog.show();
  }

  /**
   * Can be called when no dialog is open, and it always hides the title-bar spinner.
   */
  public static void closeProgressDialog(Activity activity) {
    activity.setProgressBarIndeterminateVisibility(false);
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  public static void showDialog(int titleId, int messageId, Activity activity) {
    showDialog(activity.getString(titleId), activity.getString(messageId), activity);
  }

  /**
   * Shows a plain dialog with no buttons, dismissed by back or an outside tap, after any progress
   * dialog is closed.
   */
  public static void showDialog(String title, String message, Activity activity) {
    closeProgressDialog(activity);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(true);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.create().show();
  }

  public static void showErrorDialog(int titleId, int messageId, Activity activity) {
    showErrorDialog(activity.getString(titleId), activity.getString(messageId), activity);
  }

  public static void showErrorDialog(String title, String message, Activity activity) {
    innerShowDialog(android.R.drawable.ic_dialog_alert, title, message, activity);
  }

  /**
   * Checks run from top to bottom, so each type listed before JugemException gets its own message
   * even if it extends it. E001 is conversion, E002 authentication and E003 response. The
   * JugemException branch and the final fallback show the same generic message.
   */
  public static void showErrorDialogByException(Exception e, Activity activity) {
    if (e instanceof ConnectException) {
      showErrorDialog(R.string.dialog_title_error, R.string.message_connection_error, activity);
    } else if (e instanceof ConvertException) {
      showErrorDialog(activity.getString(R.string.dialog_title_error),
          activity.getString(R.string.message_unexpected_error) + " [E001]", activity);
    } else if (e instanceof AuthenticationException) {
      showErrorDialog(activity.getString(R.string.dialog_title_error),
          activity.getString(R.string.message_unexpected_error) + " [E002]", activity);
    } else if (e instanceof ResponseException) {
      showErrorDialog(activity.getString(R.string.dialog_title_error),
          activity.getString(R.string.message_unexpected_error) + " [E003]", activity);
    } else if (e instanceof JugemMaintenanceException) {
      showErrorDialog(R.string.dialog_title_error,
          R.string.message_jugem_too_busy_or_maintenance_error, activity);
    } else if (e instanceof JugemException) {
      showErrorDialog(R.string.dialog_title_error,
          R.string.message_unexpected_error, activity);
    } else {
      showErrorDialog(R.string.dialog_title_error,
          R.string.message_unexpected_error, activity);
    }
  }

  /**
   * A null listener on the OK button means tapping it only dismisses the dialog.
   */
  private static void innerShowDialog(int iconResId, String title, String message, Activity activity) {
    closeProgressDialog(activity);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(true);
    builder.setIcon(iconResId);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.label_ok, null);
    builder.create().show();
  }

  /**
   * Returns the secure ANDROID_ID setting for the device.
   */
  public static String getDeviceId(Activity activity) {
    return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Bytes come from the platform default charset, and a null argument throws.
   */
  public static String md5(String str) {
    StringBuffer md5Str = new StringBuffer();
    byte[] strBytes = str.getBytes();
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(strBytes);
      byte[] tmp = md.digest();
      int bt;
      for (int i = 0; i < tmp.length; i++) {
        // Masking turns the signed byte into 0 to 255, and values below 16 get a leading zero. For
        // example, 0x0a becomes "0a", so the digest is always 32 lowercase hex characters.
        bt = tmp[i] & 0xff;
        if (bt < 16) {
          md5Str.append("0");
        }
        md5Str.append(Integer.toHexString(bt));
      }
    } catch (NoSuchAlgorithmException e) {
    }
    return md5Str.toString();
  }

  /**
   * Shows an error dialog and returns false on failure. Length is checked before format, so a
   * three-character "abc" gets the length message, not the format message.
   */
  public static boolean validJugemId(String jugemId, Activity activity) {
    return checkFormat(jugemId, MIN_SIGNUP_VALUE_LENGTH, MAX_SIGNUP_VALUE_LENGTH,
        R.string.dialog_title_error_jugem_id, R.string.message_signup_length_error,
        R.string.message_signup_format_error, DEFAULT_FORMAT_PATTERN, activity);
  }

  public static boolean validSubdomain(String subDomain, Activity activity) {
    return checkFormat(subDomain, MIN_SIGNUP_VALUE_LENGTH, MAX_SIGNUP_VALUE_LENGTH,
        R.string.dialog_title_error_subdomain, R.string.message_signup_length_error,
        R.string.message_signup_format_error, DEFAULT_FORMAT_PATTERN , activity);
  }

  /**
   * A null value throws.
   */
  private static boolean checkFormat(String value, int minLength, int maxLength, int dialogTitleResId,
      int lengthErrorMessageResId, int formatErrorMessageResId, Pattern pattern, Activity activity) {
    boolean valid = false;
    // For example, "abcdef" (6 characters) passes this check and a 14-character value fails it.
    if (value.length() < minLength || value.length() > maxLength) {
      showErrorDialog(dialogTitleResId, lengthErrorMessageResId, activity);
    } else {
      Matcher matcher = pattern.matcher(value);
      if (!matcher.matches()) {
        showErrorDialog(dialogTitleResId, formatErrorMessageResId, activity);
      } else  {
        valid = true;
      }
    }
    return valid;
  }

  /**
   * Repeats checkFormat inline, using the password title and passwordPattern, so a password is
   * also limited to lowercase letters, digits and inner hyphens. A null password throws.
   */
  public static boolean validPassword(String password, Activity activity) {
    boolean valid = false;
    if (password.length() < MIN_SIGNUP_VALUE_LENGTH || password.length() > MAX_SIGNUP_VALUE_LENGTH) {
      showErrorDialog(R.string.dialog_title_error_password,
          R.string.message_signup_length_error, activity);
    } else {
      Matcher matcher = passwordPattern.matcher(password);
      if (!matcher.matches()) {
        showErrorDialog(R.string.dialog_title_error_password,
            R.string.message_signup_format_error, activity);
      } else  {
        valid = true;
      }
    }
    return valid;
  }

  public static boolean isNullOrEmpty(String str) {
    return str == null || str.length() == 0;
  }

  public static String getCategoryName(String jugemId, int categoryId) {
    return categoryManager.getCategoryName(jugemId, categoryId);
  }

  public static Category getCategory(String jugemId, int categoryId) {
    return categoryManager.getCategory(jugemId, categoryId);
  }

  public static List<Category> getCategoryList(String jugemId) throws JugemException {
    return categoryManager.getCategoryList(jugemId);
  }

  public static boolean containsJugemIdForCategory(String jugemId) {
    return categoryManager.containsJugemId(jugemId);
  }

  public static void deleteCategoryByJugemId(String jugemId){
    categoryManager.delete(jugemId);
  }

  public static User getCurrentUser(Context context) {
    return userManager.getCurrentUser(context);
  }

  public static User getDefaultUser(Context context) {
    return userManager.getDefaultUser(context);
  }

  public static User getUser(String jugemId, Context context) {
    return userManager.getUser(jugemId, context);
  }

  /**
   * Returns null when no user is stored for the id.
   */
  public static String getPassword(String jugemId, Context context) {
    User user = getUser(jugemId, context);
    return user != null ? user.getPassword() : null;
  }

  public static void setEntryListActivity(EntryListActivity activity) {
    entryListActivity = activity;
  }

  public static int removeDraft(Entry draft) {
    // Returns -1 when no list activity is registered, and otherwise returns whatever the
    // activity's removeDraft gives back.
    return entryListActivity != null ? entryListActivity.removeDraft(draft) : -1;
  }

  /**
   * Drafts and entries share one list activity, so this refreshes that same list.
   */
  public static void refreshDraftList() {
    if (entryListActivity != null) {
      entryListActivity.refreshEntryList();
    }
  }

  /**
   * Writes the same field as setEntryListActivity, so whichever setter runs last wins.
   */
  public static void setDraftListActivity(EntryListActivity activity) {
    entryListActivity = activity;
  }

  public static void insertEntryToEntryList(Entry entry, int index) {
    if (entryListActivity != null) {
      entryListActivity.insertEntry(entry, index);
    }
  }

  public static void replaceEntryToEntryList(Entry entry) {
    if (entryListActivity != null) {
      entryListActivity.replaceEntry(entry);
    }
  }

  public static void refreshEntryList() {
    if (entryListActivity != null) {
      entryListActivity.refreshEntryList();
    }
  }

  /**
   * Removes the account's data from each manager in turn: user, settings, entries, drafts, then
   * categories.
   */
  public static void deleteUser(String jugemId, Context context) {
    userManager.delete(jugemId, context);
    userSettingsManager.delete(jugemId, context);
    entryManager.delete(jugemId);
    draftManager.delete(jugemId, context);
    categoryManager.delete(jugemId);
  }

  public static void setPreviewActivity(PreviewActivity entryPreviewActivity) {
    previewActivity = entryPreviewActivity;
  }

  public static void loadPreviewData() {
    if (previewActivity != null) {
      previewActivity.loadData();
    }
  }

  public static void clearEntryList() {
    if (entryListActivity != null) {
      entryListActivity.clearEntryList();
    }
  }

  /**
   * Clears the shared list exactly as clearEntryList does.
   */
  public static void clearDraftList() {
    if (entryListActivity != null) {
      entryListActivity.clearEntryList();
    }
  }

  public static String getApplicationVersion(Context context) {
    PackageManager packageManager = context.getPackageManager();
    String version = "Not Found.";
    try {
      // Looks up the version by a fixed package name and returns "Not Found." if that package is
      // not installed.
      PackageInfo info = packageManager.getPackageInfo("jp.co.alvelor.jugem.app", 0);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // no op
    }
    return version;
  }

  public static UserSettings getUserSettings(String jugemId, Context context) {
    return userSettingsManager.getUserSettings(jugemId, context);
  }

  public static int updateUserSettings(UserSettings userSettings, Context context) {
    return userSettingsManager.update(userSettings, context);
  }

  public static int updateAutoBreakFlg(String jugemId, boolean autoBreakFlg, Context context) {
    // The flag is stored as the string "1" or "0" in the auto-break column.
    return userSettingsManager.update(jugemId, UserSettingsDao.COLUMN_NAME_AUTO_BREAK_FLG, autoBreakFlg ? "1" : "0", context);
  }

  public static void startJugemPreference(Activity activity) {
    Intent jugemPrefIntent = new Intent(activity, JugemPreferenceActivity.class);
    // With CLEAR_TOP, if the preference activity is already in the task, the activities above it
    // finish and it comes to the front instead of a second copy starting.
    jugemPrefIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(jugemPrefIntent);
  }
}
