/*
 * Runs the blog-entry editing screen: it shows an Entry's title, body, sequel, category and date,
 * and hands the Entry to other activities to edit the body, pick a category, set the date, preview
 * or post it. Before each hand-off, createEntry copies the on-screen text into the shared entry
 * field. When a child activity returns, onActivityResult takes back the Entry and redraws it
 * through setEntry. A public post goes through PostActivity, while a closed post or a draft save
 * runs on EntryPostThread or DraftSaveThread and reports back through postHandler or
 * draftSaveHandler. The isPosted flag makes the next onRestart or onResume clear the form, and in
 * the standalone position a finished post or draft closes the screen instead.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;


import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.bean.UserSettings;
import jp.co.alvelor.jugem.app.util.HTMLUtil;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.DraftSaveThread;
import jp.co.alvelor.jugem.app.workers.EntryPostThread;

public class EditActivity extends Activity  {
	
	/**
	 * Request code
	 */
	private static final int REQUEST_DATE = 1;
	/**
	 * Together with REQUEST_DATE, these codes are matched in onActivityResult, so each must stay
	 * distinct for a result to be read from the right extra key.
	 */
	private static final int REQUEST_CATEGORY = 2;
	private static final int REQUEST_DESCRIPTION = 3;
	private static final int REQUEST_POST = 4;
	
	/*
	 * Intent extra
	 */
	public static final String EXTRA_KEY_POSITION = "extra_key_position";
	/**
	 * Values for EXTRA_KEY_POSITION: ALONE makes a finished post or draft close this screen and
	 * changes the back-key dialog title, while TAB keeps the screen open and clears the form
	 * instead.
	 */
	public static final String EXTRA_VALUE_POSITION_TAB = "tab";
	public static final String EXTRA_VALUE_POSITION_ALONE = "alone";
	
	public static final String EXTRA_KEY_EDIT_MODE = "extra_key_edit_mode";
	public static final String EXTRA_KEY_ENTRY = "extra_key_entry";
	/**
	 * Each of these keys carries a serialized Entry to a child activity, and onActivityResult
	 * reads the returned Entry back under the same key it was sent with.
	 */
	public static final String EXTRA_KEY_SET_DATE = "extra_key_set_date";
	public static final String EXTRA_KEY_SELECT_CATEGORY = "extra_key_select_category";
	public static final String EXTRA_KEY_WRITE_DESCRIPTION = "extra_key_write_description";
	public static final String EXTRA_KEY_POST_ENTRY = "extra_key_post_entry";
	
	/**
	 * Public static flag shared by all instances; when it is set, onRestart finishes a standalone
	 * screen and resets it, while a tab screen leaves it untouched.
	 */
	public static boolean isFinishFlg = false;
	
	private Tracker tracker = null;
	
	/**
	 * EditText
	 */
	private EditText titleEditText = null;
	/**
	 * Body and sequel are only displayed here; the body is edited in EditEntryBodyActivity, which
	 * opens when the scroll area is tapped.
	 */
	private TextView bodyEditText = null;
	
	
	/*
	 * TextView
	 */	
	private TextView categoryText = null;
	private TextView dateText = null;
	
	/**
	 * 続き
	 */
	private TextView sequelEditText = null;
	/**
	 * Shown only when the entry has a sequel; tapping it reveals sequelEditText and restyles the
	 * button.
	 */
	private Button showSequelBtn = null;
	
	/**
	 * 記事入力促進テキスト
	 */
	private TextView descriptionHintText = null;
	
	/*
	 * ExtraParameter
	 */
	private String position = EXTRA_VALUE_POSITION_TAB;
	/**
	 * These defaults apply when the Intent has no extras; Update changes the header title, and
	 * Draft makes a successful post remove the draft.
	 */
	private EditMode editMode = EditMode.New;
	/**
	 * The Entry being edited; createEntry writes the typed text into it, and child activities
	 * replace it with the copy they return.
	 */
	private Entry entry = null;
	
	/**
	 * 現在ログイン中ユーザ
	 */
	private User user = null;
	
	/**
	 * ユーザ設定情報
	 */
	private UserSettings userSettings = null;
	
	/**
	 * 自動改行フラグ
	 */
	private boolean autoBreakFlg = false;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// A standalone screen closes if isFinishFlg was raised; otherwise, coming back after a
		// post or draft save clears the form so the next entry starts empty.
		if (EXTRA_VALUE_POSITION_ALONE.equals(position) && isFinishFlg) {
			finish();
			isFinishFlg = false;
		}else if(isPosted) {
			//投稿後復帰の場合
			clear();
			isPosted = false;
		}
	}
	
	/**
	 * 全ての項目に値を設定します。
	 */
	public void setEntry(Entry entry) {
		// Only redraws the views from the given Entry and does not assign the entry field, so
		// callers set that first.
		titleEditText.setText(entry.getTitle());
		String description = entry.getDescription();
		bodyEditText.setText(description);
		String sequel = entry.getSequel();
		// A non-empty sequel starts hidden behind showSequelBtn, which reveals it on tap.
		if (sequel != null && sequel.length() > 0) {
			sequelEditText.setText(sequel);
			sequelEditText.setVisibility(View.GONE);
			showSequelBtn.setVisibility(View.VISIBLE);
			showSequelBtn.setText(R.string.label_show_entry_sequel);
			showSequelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_show_sequel));
		}else {
			sequelEditText.setText(null);
			showSequelBtn.setVisibility(View.GONE);
		}
		// The writing hint shows only while both the description and the sequel are empty.
		if(description.length() == 0 && sequel.length() == 0) {
			descriptionHintText.setVisibility(View.VISIBLE);
		}else {
			descriptionHintText.setVisibility(View.GONE);
		}
		categoryText.setText(entry.getCategoryName());
		// A null category name falls back to the no-category label.
		if (entry.getCategoryName() == null) {
			categoryText.setText(R.string.label_no_category);
		}
		Date date = entry.getCreateOn();
		// A missing creation date displays the current time, but the Entry itself is not changed
		// here.
		if (date == null) {
			date = new Date();
		}
		// Month and day print without zero padding, while hours, minutes and seconds are always
		// two digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
		dateText.setText(sdf.format(date));
		// Moves focus onto a separate helper view, so no input field keeps it after the redraw.
		TextView tmpFocusTextView = (TextView)findViewById(R.id.text_focus_change);
		tmpFocusTextView.requestFocus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		User currentUser = JUGEMUtil.getCurrentUser(this.getApplicationContext());
		// Switches to the currently logged-in user if it changed while the screen was away, then
		// reloads that user's settings so auto line breaks follow the latest choice.
		if(!user.getJugemId().equals(currentUser.getJugemId())) {
			user = currentUser;
		}
		
		userSettings = JUGEMUtil.getUserSettings(user.getJugemId(), this);
		autoBreakFlg = userSettings.getAutoBreakFlg();
		// After a post or draft save the form is cleared; otherwise the kept entry is redrawn, or
		// on first show a fresh one is built from the still-empty fields.
		if (isPosted) {
			//投稿後復帰の場合
			clear();
			isPosted = false;
		}else if(entry != null) {
			setEntry(entry);
		}else {
			entry = createEntry();
			setEntry(entry);
		}
	}

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_edit);
        // A single tracker, used by every listener and handler below for screen and event hits.
        tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-XXXXXXXX-X");
        tracker.setStartSession(true);
        tracker.trackView("/EditActivity");
        JUGEMUtil.setEditActivity(this);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
        	// If extras exist without this key, getString yields null, which every position check
        	// treats like the tab position.
        	position = extras.getString(EXTRA_KEY_POSITION);
        	editMode = (EditMode) extras.getSerializable(EXTRA_KEY_EDIT_MODE);
        	entry = (Entry) extras.getSerializable(EXTRA_KEY_ENTRY);
        }
        
        user = JUGEMUtil.getCurrentUser(this);
        
        TextView headerTitleView = (TextView) findViewById(R.id.text_header_title);
        switch(editMode) {
        case Update:
        	headerTitleView.setText(R.string.header_edit_entry);
        	break;
        default:
        	headerTitleView.setText(R.string.header_new_entry);
        }
        
        titleEditText = (EditText)findViewById(R.id.edit_entry_title);
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                // Enter is consumed on both key down and key up, so it never reaches the
                // single-line title; only the up event hides the keyboard and saves the title into
                // the entry.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                	if (event.getAction() == KeyEvent.ACTION_UP) {
                		InputMethodManager imm = (InputMethodManager)getSystemService(
            				Context.INPUT_METHOD_SERVICE);
                		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                		entry = createEntry(); 
                	}
                    handled = true;
                }
                return handled;
			}
		});
        
        // bodyEditText
        ScrollView scrollView = (ScrollView) findViewById(R.id.layout_entry_description);
        // The listener returns false so the ScrollView still scrolls; it only watches whether a
        // touch ended without dragging.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Records the touch-down height that each ACTION_MOVE is measured against.
					y = event.getY();
					isMove = false;
					break;
				case MotionEvent.ACTION_UP:
					// A tap rather than a drag saves the current fields and opens
					// EditEntryBodyActivity; its reply comes back as REQUEST_DESCRIPTION.
					if (!isMove) {
						entry = createEntry();
						Intent writeIntent = new Intent(EditActivity.this, EditEntryBodyActivity.class);
				        writeIntent.putExtra(EXTRA_KEY_WRITE_DESCRIPTION, entry);
				        EditActivity.this.startActivityForResult(writeIntent, REQUEST_DESCRIPTION);
						tracker.trackEvent("edit_entry", "body", "", 1L);
					}
					isMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// A move counts as a drag once it is more than 100 px up or down from the
					// touch-down point.
					if (y-event.getY() > 100 || y-event.getY() < -100){
					    isMove = true;
					}
					break;
				}
				return false;
			}
		});
        bodyEditText = (TextView)findViewById(R.id.entry_body);
        sequelEditText = (TextView) findViewById(R.id.entry_sequel);
        descriptionHintText = (TextView) findViewById(R.id.text_description_hint);
        showSequelBtn = (Button) findViewById(R.id.button_show_sequal);
        showSequelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sequelEditText.setVisibility(View.VISIBLE);
				showSequelBtn.setText(R.string.title_more);
				showSequelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sequel_bubble));
			}
		});
        
        /*
         * 設定
         */
        categoryText = (TextView) findViewById(R.id.text_category);
        LinearLayout categoryLayout = (LinearLayout) findViewById(R.id.layout_category);
        categoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry is refreshed from the fields first, so text typed so far survives the
				// round trip through CategoryActivity.
				entry = createEntry();
				Intent categoryIntent = new Intent(EditActivity.this, CategoryActivity.class);
		        categoryIntent.putExtra(EXTRA_KEY_SELECT_CATEGORY, entry);
				EditActivity.this.startActivityForResult(categoryIntent, REQUEST_CATEGORY);
				tracker.trackEvent("edit_entry", "category", "", 1L);
			}
		});
        dateText = (TextView) findViewById(R.id.text_date);
        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.layout_date);
        dateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				entry = createEntry();
				Intent intent = new Intent(EditActivity.this, DateActivity.class);
				intent.putExtra(EXTRA_KEY_SET_DATE, entry);
				// DateActivity also receives the edit mode along with the entry.
				intent.putExtra(EXTRA_KEY_EDIT_MODE, editMode);
				EditActivity.this.startActivityForResult(intent, REQUEST_DATE);
				tracker.trackEvent("edit_entry", "post_date", "", 1L);
			}
		});
        
        /**
         * 記事の公開設定
         */
        final RadioGroup entryStateRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_entry_state);
        
        /**
         * 投稿ボタン
         */
        Button btnPost  = (Button) findViewById(R.id.button_post);
        btnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				entry = createEntry();
				// checkEntry shows an error dialog and stops here when the title or body is empty.
				if(checkEntry(entry)) {
					// Public posts go through PostActivity, while closed ones ask whether to post
					// closed or save as a draft; any other checked id does nothing.
					switch(entryStateRadioGroup.getCheckedRadioButtonId()) {
					case R.id.radio_public :
						Intent intent = new Intent(EditActivity.this, PostActivity.class);
				        intent.putExtra(EXTRA_KEY_POST_ENTRY, entry);
				        intent.putExtra(EXTRA_KEY_EDIT_MODE, editMode);
				        EditActivity.this.startActivityForResult(intent, REQUEST_POST);
						// Raised as soon as PostActivity starts, so returning clears the form; a
						// RESULT_OK reply carrying an Entry drops it again in onActivityResult.
						isPosted = true;
						tracker.trackEvent("edit_entry", "post", "public", 1L);
						break;
					case R.id.radio_close :
						
						AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
				        builder.setTitle(R.string.dialog_title_post_entry);
				        builder.setMessage(R.string.message_post_close_entry_or_post_draft);
				        builder.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
				            @Override
							public void onClick(DialogInterface dialog, int which) {
			                	JUGEMUtil.showProgressDialog(R.string.message_please_wait, EditActivity.this);
			                	// The entry is marked Close and sent on EntryPostThread, and
			                	// postHandler later closes the progress dialog and handles the
			                	// outcome.
			                	entry.setState(EntryState.Close);
			                	new EntryPostThread(entry, postHandler, EditActivity.this).start();
			                }
			            });
				        builder.setNeutralButton(R.string.label_draft_02, new DialogInterface.OnClickListener() {
				        	@Override
							public void onClick(DialogInterface dialog, int which) {
			                	JUGEMUtil.showProgressDialog(R.string.message_please_wait, EditActivity.this);
			                	
			                	// DEFAULT_DRAFT_ID marks an entry not yet saved as a draft. Such a
			                	// new draft is refused once MAX_DRAFT_SIZE are stored, while an
			                	// existing draft may still be overwritten.
			                	int currentDraftSize = DraftManager.getInstance().getCount(entry.getJugemId(), EditActivity.this);
			                	//上限数の下書きが保存されている状態での下書きの新規保存は許可しない
			                	if (entry.getDraftId() == Entry.DEFAULT_DRAFT_ID && currentDraftSize == JUGEMUtil.MAX_DRAFT_SIZE) {
			                		JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_too_many_drafts_error, EditActivity.this);
			                	}else {
				                	entry.setState(EntryState.Draft);
				                	// The draft's modification time is stamped before
				                	// DraftSaveThread runs, and draftSaveHandler receives its
				                	// completion.
				                	entry.setDraftModifyOn(new Date());
				                	JUGEMUtil.showProgressDialog(R.string.message_please_wait, EditActivity.this);
				                	new DraftSaveThread(entry, draftSaveHandler, EditActivity.this).start();
			                	}
			                }
			            });
				        // Cancel has no listener, so it only dismisses the dialog.
				        builder.setNegativeButton(R.string.label_cancel, null);
				        builder.create().show();
						break;
					}
				}
			}
		});
        
        /**
         * プレビューボタン
         */
        Button btnPreview  = (Button) findViewById(R.id.button_preview);
        btnPreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				entry = createEntry();
				if(checkEntry(entry)) {
					// Preview receives the entry through JUGEMUtil rather than an Intent extra and
					// returns no result.
					JUGEMUtil.setPreviewEntry(entry);
					Intent intent = new Intent(EditActivity.this, PreviewActivity.class);
			        EditActivity.this.startActivity(intent);
			        tracker.trackEvent("edit_entry", "preview", "", 1L);
				}
			}
		});

        /**
         * 削除ボタン
         */
        ImageButton allDeleteBtn = (ImageButton)findViewById(R.id.button_all_delete);
        allDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
                builder.setTitle(R.string.dialog_title_destroy_entry);
                builder.setMessage(R.string.message_destroy_editing_entry);
                builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry object is kept, but clear blanks its text and category and
                        // resets its date.
                        clear();
                        tracker.trackEvent("edit_entry", "clear", "", 1L);
                    }
                });
                builder.setNegativeButton(R.string.label_cancel, null);
                builder.create().show();
            }
        });
    }
	
	/**
	 * Returns true only when both title and description are non-empty; otherwise it shows one
	 * error dialog, checking the title first, and the sequel is not checked.
	 */
	private boolean checkEntry(Entry entry) {
		if (entry.getTitle() == null || entry.getTitle().length() == 0) {
			JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_input_entry_title, this);
		}else if (entry.getDescription() == null || entry.getDescription().length() == 0){
			JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_please_input_entry_description, this);
		}else {
			return true;
		}
		return false;
	}
	
    /**
     * 投稿用Entryを取得します。
     */
    private Entry createEntry() {
    	// Reuses the current entry when there is one, so values set elsewhere, such as category,
    	// state or ids, survive; only the user id, title, description and sequel are overwritten.
    	User currentUser = JUGEMUtil.getCurrentUser(this);
    	String title = titleEditText.getText().toString();
    	String description = bodyEditText.getText().toString();
    	String sequel = sequelEditText.getText().toString();
    	// With auto-break on, line separators in the body and sequel become break tags; an empty
    	// body skips this even if the sequel has text.
    	if (description.length() > 0 && autoBreakFlg) {
    		description = HTMLUtil.replaceLineSeparatorToBreakTag(description);
        	sequel = HTMLUtil.replaceLineSeparatorToBreakTag(sequel);
    	}
    	
    	Entry retEntry = null;
    	if (entry == null) {
    		retEntry = new Entry();
    	}else {
    		retEntry = entry;
    	}
        retEntry.setJugemId(currentUser.getJugemId());
        retEntry.setTitle(title);
        retEntry.setDescription(description);
        retEntry.setSequel(sequel);
        // The creation time is stamped only once, so later saves keep the first timestamp.
        if (retEntry.getCreateOn() == null) {
            retEntry.setCreateOn(new Date());
        }
        return retEntry;
    }

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Only the back key's down event is intercepted: it opens a confirm dialog and returns
		// true so the key has no effect yet.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			// 戻るの動き実装
				case KeyEvent.KEYCODE_BACK:
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					 // Only the dialog title differs between the standalone and tab positions.
					 if(EXTRA_VALUE_POSITION_ALONE.equals(this.position)) {
						 builder.setTitle(R.string.dialog_title_return_to_entry_list);
						 builder.setMessage(R.string.message_destroy_editing_entry);
				     }else {
				    	 builder.setTitle(R.string.dialog_title_destroy_entry);
				    	 builder.setMessage(R.string.message_destroy_editing_entry);
				     }
					 builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
				            @Override
							public void onClick(DialogInterface dialog, int which) {
				            	EditActivity.this.clear();
				            	// On OK the form is cleared, then the stored down event and a
				            	// matching up event go straight to super, so this override does
				            	// not reopen the dialog.
				            	EditActivity.this.innerDispatchKeyEvent(event);
				            	EditActivity.this.innerDispatchKeyEvent(KeyEvent.changeAction(event, KeyEvent.ACTION_UP));
				            }
				        });
					 builder.setNegativeButton(R.string.label_cancel, null);
					 builder.create().show();
					 return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
    /**
     * Calls Activity.dispatchKeyEvent directly, bypassing the back-key interception above.
     */
    private boolean innerDispatchKeyEvent(final KeyEvent event) {
    	return super.dispatchKeyEvent(event);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// The body view is made focusable again on every return from a child activity.
		bodyEditText.setFocusable(true);
		bodyEditText.setFocusableInTouchMode(true);
		
		// Non-OK results and replies without extras leave the form as it was.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				switch (requestCode) {
				case REQUEST_DATE:
					entry = (Entry)extras.getSerializable(EXTRA_KEY_SET_DATE);
					setEntry(entry);
					break;
				case REQUEST_CATEGORY:
					entry = (Entry)extras.getSerializable(EXTRA_KEY_SELECT_CATEGORY);
					setEntry(entry);
					break;
				case REQUEST_DESCRIPTION:
					entry = (Entry)extras.getSerializable(EXTRA_KEY_WRITE_DESCRIPTION);
					setEntry(entry);
					break;
				case REQUEST_POST:
					entry = (Entry)extras.getSerializable(EXTRA_KEY_POST_ENTRY);
					setEntry(entry);
					// A post that returned RESULT_OK keeps the form, so the clearing flag is
					// dropped.
					isPosted = false;
					break;
				}
			}
		}
	}
	
	/**
	 * 投稿完了フラグ
	 */
	private boolean isPosted = false;
	
	/**
	 * 入力領域を削除します。
	 */
	private void clear() {
		// Requires entry to be set: the fields are blanked, category and date are reset on the
		// current entry, and createEntry then copies the empty texts into it.
		titleEditText.setText(null);
		bodyEditText.setText(null);
		sequelEditText.setText(null);
		showSequelBtn.setVisibility(View.GONE);
		descriptionHintText.setVisibility(View.VISIBLE);
		entry.setCategoryId(0);
		categoryText.setText(R.string.label_no_category);
		entry.setCreateOn(new Date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
		dateText.setText(sdf.format(new Date()));
		entry = createEntry();
	}
	
	/**
	 * Receives EntryPostThread's reply, whose Bundle holds a jugem_result, an exception or
	 * neither; each case closes the progress dialog first.
	 */
	private Handler postHandler = new Handler() {
    	
    	public void handleMessage(Message msg) {
    		JUGEMUtil.closeProgressDialog(EditActivity.this);
    		Bundle data = msg.getData();
    		if (data.containsKey("jugem_result")) {
    			JugemResult entryPostResult = (JugemResult) data.get("jugem_result");
        		switch (entryPostResult.getCode()) {
        		case JugemResult.RESULT_CODE_SUCCESSFUL:
        			Entry postedEntry = (Entry) data.getSerializable("posted_entry");
        			EditMode postedMode = (EditMode) data.getSerializable("post_mode");
        			// An Update replaces the listed entry, while every other mode inserts the
        			// posted entry at the top of the list.
        			switch (postedMode) {
        			case Update :
        				JUGEMUtil.replaceEntryToEntryList(postedEntry);
        				break;
        			case Draft :
        			case New:
        			default:
        				JUGEMUtil.insertEntryToEntryList(postedEntry, 0);
        			}
        			
        			// When the screen was editing a draft, that draft is removed once it is
        			// posted.
        			if(editMode == EditMode.Draft) {
        				JUGEMUtil.removeDraft(postedEntry);
        			}
        			JUGEMUtil.setCurrentTabIndex(JUGEMUtil.TAB_INDEX_ENTRY_LIST);
        			JUGEMUtil.notify(R.string.message_entry_posted, EditActivity.this);
        			if (EXTRA_VALUE_POSITION_ALONE.equals(position)) {
        				EditActivity.this.finish();
        			}else {
        				EditActivity.this.clear();
        				EditActivity.this.entry.setEntryId(-999);
        			}
        			// Set so that the next onRestart or onResume clears the form again.
        			isPosted = true;
        			tracker.trackEvent("edit_entry", "post", "close", 1L);
        			break;
        		// Wrong credentials get their own message asking the user to check the password.
        		case JugemResult.RESULT_CODE_JUGEM_ID_OR_PASSWORD_IS_WRONG:
        			Toast.makeText(EditActivity.this, EditActivity.this.getString(R.string.message_failed_to_post_entry)
        					+ "\n" + EditActivity.this.getString(R.string.message_please_check_password), Toast.LENGTH_SHORT).show();
        			break;
        		default:
        			// Other codes append the numeric result code in brackets to the failure
        			// message.
        			Toast.makeText(EditActivity.this, EditActivity.this.getString(R.string.message_failed_to_post_entry)
        					+ " [" + entryPostResult.getCode() + "]", Toast.LENGTH_SHORT).show();
        		}
    		}else if(data.containsKey("exception")) {
    			Exception e = (Exception) data.getSerializable("exception");
    			JUGEMUtil.showErrorDialogByException(e, EditActivity.this);
    		}else {
    			Toast.makeText(EditActivity.this, R.string.message_failed_to_post_entry, Toast.LENGTH_SHORT).show();
    		}
    	}
    };
    
    /**
     * 下書き保存ハンドラ
     */
    private Handler draftSaveHandler = new Handler() {
    	
    	// The message is not inspected, so any reply is treated as a successful save before the
    	// draft list and the tab are refreshed.
    	public void handleMessage(Message msg) {
    		JUGEMUtil.closeProgressDialog(EditActivity.this);
			if (EXTRA_VALUE_POSITION_ALONE.equals(position)) {
				EditActivity.this.finish();
			}else {
				EditActivity.this.clear();
			}
			isPosted = true;
			DraftManager.getInstance().clear();
			JUGEMUtil.refreshDraftList();
			JUGEMUtil.setCurrentTabIndex(JUGEMUtil.TAB_INDEX_ENTRY_LIST);
			JUGEMUtil.notify(R.string.message_save_draft, EditActivity.this);
		tracker.trackEvent("edit_entry", "post", "draft", 1L);
    	}
    };
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * Touch state kept across events by the scroll-area listener; isMove is set once a move passes
     * the threshold and is reset on both down and up.
     */
    boolean isMove = false;
    boolean isDown = false;
    /**
     * Vertical touch-down position in pixels that each later move is compared with.
     */
    float y = 0.0f;
}
