/*
 * Lets the current JUGEM user link a Twitter account or remove the link, showing either an input
 * form or the linked id. Each server call runs on its own worker thread and is answered through
 * one of three Handlers. Each handler reads a message Bundle holding either a "jugem_result"
 * JugemResult or an "exception". A lookup of the linked id runs on every resume and after each
 * successful save, and its handler decides which layout is visible. The delete flow ends in its
 * own handler, and all three handlers share currentUser, the two layouts and the tracker.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import jp.co.alvelor.jugem.api.bean.HasTwitterIDResult;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.DeleteTwitterTokenThread;
import jp.co.alvelor.jugem.app.workers.HasTwitterIdThread;
import jp.co.alvelor.jugem.app.workers.TwitterxAuthTokenThread;

public class TwitterSettingsActivity extends Activity 
{
	private Tracker tracker = null;
	
	/**
	 * Set in onCreate, which runs before onResume; every worker thread started here reads the
	 * JUGEM id and password from it.
	 */
	private User currentUser = null;
	
	/**
	 * settingLayout holds the input form and deleteLayout the linked-id view; each handler branch
	 * that sets visibility shows one and hides the other.
	 */
	private LinearLayout settingLayout = null;
	
	private LinearLayout deleteLayout = null;
	
	/**
	 * True when the launching intent sets the extra; a successful lookup then finishes the
	 * activity and clears the flag.
	 */
	private boolean fromPostActivity = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// ユーザ情報取得
		JUGEMUtil.showProgressDialog(R.string.message_now_requesting_user_information, this);
		// Runs on every resume, so the visible layout is fetched from the server again each time
		// the screen returns.
		new HasTwitterIdThread(currentUser.getJugemId(), currentUser.getPassword(), hasTwitterIdHandler).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_setting);
		
        // Get the tracker object
        tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
        // Set start session true
        tracker.setStartSession(true);
        // Send a screen view
        tracker.trackView("/TwitterSettingsActivity");
        
        // Without extras, fromPostActivity stays false, and getBoolean also yields false when the
        // key is absent.
        Bundle bundle = getIntent().getExtras();
    	if (bundle != null) {
    		fromPostActivity = bundle.getBoolean("extra_key_from_post_activity");
    	}

		RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.header);
		TextView headerTitle = (TextView)headerLayout.findViewById(R.id.text_header_title);
		headerTitle.setText(R.string.header_twitter_settings);
		
		currentUser = JUGEMUtil.getCurrentUser(this);
		
		settingLayout = (LinearLayout)findViewById(R.id.twitter_setting_layout);
		deleteLayout = (LinearLayout)findViewById(R.id.twitter_delete_layout);
		
		final EditText twitterIDEditText = (EditText)findViewById(R.id.edit_setup_twitter_id);
		final EditText passwordEditText = (EditText)findViewById(R.id.edit_setup_twitter_password);
		
		Button btnSetup = (Button)findViewById(R.id.button_save);
		btnSetup.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				String twitterId = twitterIDEditText.getText().toString();
				// The trimmed values are checked for emptiness and sent.
				if(twitterId != null)
					twitterId = twitterId.trim();
				String password = passwordEditText.getText().toString();
				if(password != null)
					password = password.trim();
				// Empty or whitespace-only input shows an error dialog and starts no request.
				if (JUGEMUtil.isNullOrEmpty(twitterId) || JUGEMUtil.isNullOrEmpty(password)) {
					JUGEMUtil.showErrorDialog(
							R.string.dialog_title_error,
							R.string.message_please_input_twitter_id_or_password,
							TwitterSettingsActivity.this);
				} else {
					// This progress dialog stays up through the follow-up lookup after a
					// successful save; twitterxAuthHandler closes it only on a failure code.
					JUGEMUtil.showProgressDialog(R.string.message_saving, TwitterSettingsActivity.this);
					new TwitterxAuthTokenThread(
							currentUser.getJugemId(),
							currentUser.getPassword(), 
							twitterId,
							password,
							twitterxAuthHandler).start();
				}
			}
		});
		
		Button deleteBtn = (Button)findViewById(R.id.button_delete);
		deleteBtn.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TwitterSettingsActivity.this);
				builder.setTitle(R.string.dialog_title_twitter_setting_unset);
				builder.setMessage(R.string.message_twitter_setting_unset);
				// Only the positive button starts the delete; the negative button just dismisses
				// the dialog.
				builder.setPositiveButton(R.string.label_unset, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new DeleteTwitterTokenThread(currentUser.getJugemId(),
								currentUser.getPassword(), deleteTwitterTokenHandler).start();
					}
				});
				builder.setNegativeButton(R.string.label_cancel, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so this handler runs on the
	 * main looper and may touch views directly.
	 */
	private Handler twitterxAuthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// An exception's error dialog also closes the progress dialog.
			if (bundle.containsKey("jugem_result")) {
				JugemResult result = (JugemResult)bundle.get("jugem_result");
				switch(result.getCode()) {
				case JugemResult.RESULT_CODE_SUCCESSFUL:
					Toast.makeText(TwitterSettingsActivity.this, R.string.message_twitter_id_registered, Toast.LENGTH_LONG).show();
					// On success the progress dialog is left open and the link is looked up again;
					// hasTwitterIdHandler then switches layouts and closes the dialog.
					new HasTwitterIdThread(
						currentUser.getJugemId(),
						currentUser.getPassword(), hasTwitterIdHandler).start();
					break;
				default:
					JUGEMUtil.closeProgressDialog(TwitterSettingsActivity.this);
					Toast.makeText(TwitterSettingsActivity.this, R.string.message_twitter_id_or_password_is_wrong_error, Toast.LENGTH_LONG).show();
					break;
				}
			} else if (bundle.containsKey("exception")) {
				JUGEMUtil.showErrorDialogByException((Exception) bundle.getSerializable("exception"), TwitterSettingsActivity.this);
			}
		}
	};

	/**
	 * Handles the DeleteTwitterTokenThread reply: only a success code brings back the setup form,
	 * and any other code leaves the layouts as they are. The progress dialog is closed for every
	 * message.
	 */
	private Handler deleteTwitterTokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("jugem_result")) {
				JugemResult result = (JugemResult)bundle.get("jugem_result");
				switch(result.getCode()) {
				case JugemResult.RESULT_CODE_SUCCESSFUL:
					Toast.makeText(TwitterSettingsActivity.this, R.string.pref_summary_twitter_settings, Toast.LENGTH_LONG).show();
					settingLayout.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
					tracker.trackEvent("twitter_settings", "delete", "settings", 1L);
					break;
				default:
					break;
				}
			}
			JUGEMUtil.closeProgressDialog(TwitterSettingsActivity.this);
		}
	};

	/**
	 * hasTwitterIdのレスポンスを受け取るハンドラー
	 */
	private Handler hasTwitterIdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("jugem_result")) {
				JugemResult result = (JugemResult)bundle.get("jugem_result");
				switch(result.getCode()) {
				// A success code means an id is linked: the delete layout is shown with the id
				// taken from the HasTwitterIDResult in the result object.
				case JugemResult.RESULT_CODE_SUCCESSFUL:
					settingLayout.setVisibility(View.GONE);
					deleteLayout.setVisibility(View.VISIBLE);
					HasTwitterIDResult hasTwitterIdResult = (HasTwitterIDResult)result.getResultObject();
					
					TextView twitterIdTextView = (TextView)findViewById(R.id.text_twitter_id);
					twitterIdTextView.setText(hasTwitterIdResult.getTwitterId());
					
					// For a launch from the post screen, the first successful lookup ends the
					// activity, including the lookup made on the first resume; clearing the flag
					// stops later messages from calling finish again.
					if(fromPostActivity) {
						TwitterSettingsActivity.this.finish();
						fromPostActivity = false;
					}
					tracker.trackEvent("twitter_settings", "setup", "settings", 1L);
					break;
				// Any other code, like an exception below, is treated as no linked id and shows
				// the setup form.
				default:
					settingLayout.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
					break;
				}
			} else if(bundle.containsKey("exception")) {
				settingLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.GONE);
			}
			// Closing here covers the dialog opened in onResume and the one kept open after a
			// successful save.
			JUGEMUtil.closeProgressDialog(TwitterSettingsActivity.this);
		}
	};
}
