/*
 * A full-screen editor for an entry's body and its continuation ("sequel") text, inserting HTML
 * markup for formatting, links, images, maps and embedded videos at the cursor of whichever of the
 * two fields is showing. The entry arrives as a serializable extra. The same extra key carries it
 * back with RESULT_OK when the save button or the back key is pressed. Images from the gallery or
 * camera are decoded and downscaled, then passed through a static bitmap to EditImageActivity,
 * JPEG-encoded and uploaded on an ImageUploadThread. The upload result comes back to
 * imageUploadHandler, which inserts the img tag, or a map link when the image was fetched by the
 * location callback. The auto line break flag is read from user settings on resume and written
 * back on pause and whenever the user confirms a change.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.ImageInformation;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.bean.UserSettings;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.ImageUploadThread;

/**
 * The activity registers itself as the LocationListener for one-off map requests, so the listener
 * callbacks below run on this instance.
 */
public class EditEntryBodyActivity extends Activity implements LocationListener {
	
	public static final String EXTRA_KEY_EDIT_IMAGE     = "edit_image";
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * how to handle the returned data.
	 */
	private static final int REQUEST_GALLERY            = 1;
	private static final int REQUEST_CAMERA             = 2;
	private static final int REQUEST_INSTAGRAM          = 3;
	private static final int REQUEST_VIDEO_SEARCH       = 4;
	private static final int REQUEST_EDIT_IMAGE         = 5;
	
	/**
	 * These indices must follow the item order in R.array.menu_entry_image, because the dialog
	 * reports the position of the tapped item.
	 */
	private static final int MENU_INDEX_LOCAL_IMAGE     = 0;
	private static final int MENU_INDEX_CAMERA          = MENU_INDEX_LOCAL_IMAGE + 1;
	private static final int MENU_INDEX_INSTAGRAM       = MENU_INDEX_CAMERA + 1;
	
	/**
	 * Must follow the item order in R.array.menu_font_size.
	 */
	private static final int MENU_INDEX_FONT_SIZE_LARGE = 0;
	private static final int MENU_INDEX_FONT_SIZE_SMALL = MENU_INDEX_FONT_SIZE_LARGE + 1;
	
	/**
	 * Must follow the item order in R.array.menu_font_colors (red, yellow, green, blue).
	 */
	private static final int MENU_INDEX_FONT_COLOR_RED = 0;
	private static final int MENU_INDEX_FONT_COLOR_YELLOW = MENU_INDEX_FONT_COLOR_RED + 1;
	private static final int MENU_INDEX_FONT_COLOR_GREEN = MENU_INDEX_FONT_COLOR_YELLOW + 1;
	private static final int MENU_INDEX_FONT_COLOR_BLUE = MENU_INDEX_FONT_COLOR_GREEN + 1;
	
	/**
	 * Holds the decoded photo while EditImageActivity is open; when that activity returns OK,
	 * whatever bitmap this field then holds is compressed and uploaded.
	 */
	public static Bitmap uploadImageBitmap              = null;
	
	private Tracker tracker                             = null;
	
	private User user                                   = null;
	private UserSettings userSettings                   = null;
	
	/**
	 * The entry being edited; its description and sequel are overwritten from the two fields just
	 * before it is returned.
	 */
	private Entry tmpEntry                              = null;
	private EditText bodyEditText                       = null;
	private EditText sequelEditText                     = null;
	private Button bodyBtn                              = null;
	private Button sequelBtn                            = null;
	/**
	 * Shared by the link dialog and the two-tag insert; insertTagToDescription re-reads them from
	 * the EditText before use, so they only hold the most recent reading.
	 */
	private int selectionStart                          = 0;
	private int selectionEnd                            = 0;
	/**
	 * Target file handed to the camera app; it is read back when the camera result arrives.
	 */
	private File cameraTmpFile                          = null;
	private CheckBox autoBreakBtn                       = null;
	/**
	 * While true, programmatic check changes on the auto-break box are ignored by
	 * AutoBreakOnCheckedChangeListener, so setAutoBreak does not open the caution dialog.
	 */
	private boolean invalidAutoBreakCheck               = false;
	/**
	 * Built lazily on the first user toggle and reused afterwards.
	 */
	private AlertDialog autoBreakCautionDialog          = null;
	private PopupWindow settingPopupWindow              = null;
	/**
	 * Confirmed auto-break value; it is restored from user settings in onResume and persisted in
	 * onPause and by the dialog buttons.
	 */
	private boolean autoBreakFlg                        = false;
	
	private LocationManager locationManager             = null;
	/**
	 * Last location fix; onLocationChanged sets it and the upload handler reads it to build the
	 * map link.
	 */
	private double latitude                             = 0.0;
	private double longitude                            = 0.0;
	/**
	 * Set once a map image upload is started, so the handler wraps the uploaded image in a map
	 * link; the handler clears it again after a successful upload.
	 */
	private boolean isMapImageFlg                       = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_body);
		
		// Keeps the soft keyboard shown and stretches the window to the full screen in both
		// directions.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;	//最大値表示
		params.height = WindowManager.LayoutParams.MATCH_PARENT; //最大値表示
		getWindow().setAttributes(params);
		
		/**
		 * [GoogleAnalytics]
		 */
		GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(getApplicationContext());
		tracker = gAnalytics.getTracker("UA-XXXXXXXX-X");
		// Starts an analytics session and records a view of this screen; the same tracker logs
		// each editing action below.
		tracker.setStartSession(true);
		tracker.trackView("/EditEntryBodyActivity");
		
		/**
		 * ユーザ取得
		 */
		user = JUGEMUtil.getCurrentUser(EditEntryBodyActivity.this);
		
		// The entry must arrive under this key. Its description must be non-null because equals is
		// called on it, while a null sequel is simply skipped.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	tmpEntry = (Entry)extras.getSerializable("extra_key_write_description");
        }
        
        //本文エリア設定
        bodyEditText = (EditText)findViewById(R.id.edit_entry_body);
        // Loads any existing text and puts the cursor at its end, so inserted tags land after the
        // current content by default.
        if (!tmpEntry.getDescription().equals("")) {
			bodyEditText.setText(tmpEntry.getDescription());
			bodyEditText.setSelection(tmpEntry.getDescription().length());
		}
        
        //続きエリア設定
        sequelEditText = (EditText) findViewById(R.id.edit_entry_sequel);
        if (tmpEntry.getSequel() != null) {
			sequelEditText.setText(tmpEntry.getSequel());
			sequelEditText.setSelection(tmpEntry.getSequel().length());
		}
        
        //タブレイアウト設定
        final RelativeLayout editBodyTabLayout = (RelativeLayout)findViewById(R.id.layout_edit_body_tab);
        
        //本文タブ設定
        bodyBtn = (Button)findViewById(R.id.button_description_body);
        // Shows the body field and hides the sequel. Visibility is what isEntryBodyFrameVisible
        // checks, so this tab decides where every later insert goes.
        bodyBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bodyEditText.setVisibility(View.VISIBLE);
				sequelEditText.setVisibility(View.GONE);
				
				editBodyTabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_tab_active));
				
				bodyEditText.requestFocus();
				
				tracker.trackEvent("edit_body", "popup", "description", 1L);
			}
		});
        
        //続きタブ設定
        sequelBtn = (Button)findViewById(R.id.button_description_sequel);
        // Shows the sequel field and hides the body, so later tag inserts target the sequel text.
        sequelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bodyEditText.setVisibility(View.GONE);
				sequelEditText.setVisibility(View.VISIBLE);
				
				editBodyTabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_tab_inactive));
				
				sequelEditText.requestFocus();
				
				tracker.trackEvent("edit_body", "popup", "sequel", 1L);
			}
		});
        
        //設定ボタン
        final ImageButton settingBtn = (ImageButton)findViewById(R.id.button_edit_body_setting);
        
        //編集画面で使う設定ポップアップ
		LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View settingPopupView = inflater.inflate(R.layout.popup_edit_body_setting,  null);
		
        // Popup holding the auto-break and tool-bar check boxes. It is focusable so its check
        // boxes can take input, and it uses the same always-visible keyboard mode as the window.
        settingPopupWindow = new PopupWindow(EditEntryBodyActivity.this);
		settingPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		settingPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		settingPopupWindow.setFocusable(true);
		settingPopupWindow.setContentView(settingPopupView);
		settingPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		//デバイスのサイズを取得する
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//設定ボタン
		settingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings button toggles the popup: a second tap closes it.
				if (settingPopupWindow.isShowing()) {
					settingPopupWindow.dismiss();
				} else {
					settingPopupWindow.showAsDropDown(settingBtn, 0, 0);
				}
			}
		});
		
		//自動改行設定ボタン
		autoBreakBtn = (CheckBox) settingPopupView.findViewById(R.id.button_auto_break);
		// Programmatic changes to this box go through setAutoBreak, whose guard flag keeps this
		// listener from reacting.
		autoBreakBtn.setOnCheckedChangeListener(new AutoBreakOnCheckedChangeListener());
		
		//装飾ツールボタン設定処理
		final LinearLayout toolView = (LinearLayout)findViewById(R.id.layout_tool);
		CheckBox toolBtn = (CheckBox)settingPopupView.findViewById(R.id.button_tool);
		// The tool bar starts visible, so the box starts checked. Setting it before attaching the
		// listener avoids a spurious event and an analytics hit.
		toolBtn.setChecked(true);
		toolBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					toolView.setVisibility(View.VISIBLE);
				} else {
					toolView.setVisibility(View.GONE);
				}
				
				// The popup closes after each toggle.
				settingPopupWindow.dismiss();
				
				tracker.trackEvent("edit_body", "popup", "tool", 1L);
			}
		});
		
		
		//ボタンイベントを設定
		ImageButton editButton = (ImageButton)findViewById(R.id.btn_bold);
		// Each of these buttons wraps the current selection in a fixed tag pair, or inserts an
		// empty pair at the cursor.
		editButton.setOnClickListener(new TagInsertOnClickListener("<strong>", "</strong>"));
		
		editButton = (ImageButton)findViewById(R.id.btn_italic);
		editButton.setOnClickListener(new TagInsertOnClickListener("<em>", "</em>"));
		
		editButton = (ImageButton)findViewById(R.id.btn_underline);
		editButton.setOnClickListener(new TagInsertOnClickListener("<u>", "</u>"));
		
		editButton = (ImageButton)findViewById(R.id.btn_strike);
		editButton.setOnClickListener(new TagInsertOnClickListener("<del>", "</del>"));
		
		editButton = (ImageButton)findViewById(R.id.btn_link);
		// Link insertion picks a dialog layout depending on whether text is selected in the
		// visible field.
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(EditEntryBodyActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(EditEntryBodyActivity.this);
				builder.setCancelable(true);
				builder.setTitle(R.string.dialog_title_anchor_tag);
				
				boolean isBody = isEntryBodyFrameVisible();
				EditText targetEditText = null;
				if (isBody) targetEditText = bodyEditText;
				else targetEditText = sequelEditText;
				
				//選択範囲の始めを取得
				selectionStart = targetEditText.getSelectionStart();
				selectionEnd = targetEditText.getSelectionEnd();
				
				// With a selection, the selected text becomes the link text, so only the URL is
				// asked for.
				if (selectionStart != selectionEnd) {
					//選択範囲がある場合はリンク先だけのダイアログ表示
					View view = inflater.inflate(R.layout.dialog_anchor, null);
					
					final EditText anchorUrlEdit = (EditText)view.findViewById(R.id.edit_anchor_url);
					builder.setView(view);
					builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The URL is put into the href exactly as typed. The two-tag insert
							// then wraps the selection as it stands when OK is pressed.
							String anchorTagStart = "<a href=\"" + anchorUrlEdit.getText().toString() + "\" target=\"_blank\">";
							String anchorTagEnd = "</a>";
							insertTagToDescription(anchorTagStart, anchorTagEnd);
						}
					});
					builder.setNegativeButton(R.string.label_cancel, null);

					AlertDialog dialog = builder.create();
					dialog.show();
					
					final Dialog anchorDialog = dialog;
					// The keyboard is shown while the URL field has focus and hidden when focus
					// leaves it.
					anchorUrlEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								anchorDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							} else {
								InputMethodManager inputMethodManager = (InputMethodManager)EditEntryBodyActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
						}
					});
					
				} else {
					//選択範囲がない場合はリンク先と文字列のダイアログ表示
					View view = inflater.inflate(R.layout.dialog_anchor_text, null);
					
					// Without a selection, both the URL and the visible link text are asked for,
					// and the whole anchor is inserted at the cursor.
					final EditText anchorUrlEdit = (EditText)view.findViewById(R.id.edit_anchor_url);
					final EditText anchorTextEdit = (EditText)view.findViewById(R.id.edit_anchor_text);
					
					builder.setView(view);
					builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String anchorTagStr = "<a href=\"" + anchorUrlEdit.getText().toString()
									+ "\" target=\"_blank\">"
									+ anchorTextEdit.getText().toString()
									+ "</a>";
							insertTagToDescription(anchorTagStr);
						}
					});
					builder.setNegativeButton(R.string.label_cancel, null);

					AlertDialog dialog = builder.create();
					dialog.show();
					
					final Dialog anchorDialog = dialog;
					anchorUrlEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								anchorDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							} else {
								InputMethodManager inputMethodManager = (InputMethodManager)EditEntryBodyActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
						}
					});
				}
			}
		});
		
		// Font size wraps the selection in a span whose font-size is large or small, depending on
		// the tapped item.
		editButton = (ImageButton)findViewById(R.id.btn_font_size);
		editButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditEntryBodyActivity.this);
				builder.setTitle(R.string.dialog_title_font_size);
				builder.setItems(R.array.menu_font_size,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The which value is the tapped item's position, matched against
								// the MENU_INDEX_FONT_SIZE constants.
								switch (which) {
								case MENU_INDEX_FONT_SIZE_LARGE:
									insertTagToDescription(
											"<span style=\"font-size:large;\">",
											"</span>");
									tracker.trackEvent("edit_body", "size", "large", 1L);
									break;
								case MENU_INDEX_FONT_SIZE_SMALL:
									insertTagToDescription(
											"<span style=\"font-size:small;\">",
											"</span>");
									tracker.trackEvent("edit_body", "size", "small", 1L);
									break;
								}
							}
						});
				builder.setNegativeButton(R.string.label_cancel, null);

				builder.create().show();
			}
		});

		// Color works like font size: a span with a fixed hex color wraps the selection.
		editButton = (ImageButton)findViewById(R.id.btn_colors);
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditEntryBodyActivity.this);
				builder.setTitle(R.string.dialog_title_color_of_character);
				builder.setItems(R.array.menu_font_colors,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case MENU_INDEX_FONT_COLOR_RED:
									insertTagToDescription("<span style=\"color:#FF0000\">", "</span>");
									tracker.trackEvent("edit_body", "color", "red", 1L);
									break;
								case MENU_INDEX_FONT_COLOR_YELLOW:
									insertTagToDescription("<span style=\"color:#FFFF00\">",
											"</span>");
									tracker.trackEvent("edit_body", "color", "yellow", 1L);
									break;
								case MENU_INDEX_FONT_COLOR_GREEN:
									insertTagToDescription("<span style=\"color:#008000\">",
											"</span>");
									tracker.trackEvent("edit_body", "color", "green", 1L);
									break;
								case MENU_INDEX_FONT_COLOR_BLUE:
									insertTagToDescription("<span style=\"color:#0000FF\">",
											"</span>");
									tracker.trackEvent("edit_body", "color", "blue", 1L);
									break;
								}
							}
						});
				builder.setNegativeButton(R.string.label_cancel, null);

				builder.create().show();
			}
		});
		
		// Offers three image sources: gallery, camera or Instagram. Gallery and camera results are
		// processed in onActivityResult, and the Instagram result is inserted there too.
		ImageButton btnAddImage = (ImageButton) findViewById(R.id.btn_add_image);
		btnAddImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditEntryBodyActivity.this);
				builder.setTitle(R.string.dialog_title_entry_image);
				builder.setItems(R.array.menu_entry_image,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case MENU_INDEX_LOCAL_IMAGE:
									// 端末内画像を参照する
									Intent intent = new Intent(
											Intent.ACTION_PICK);
									// Any image MIME type can be picked. The chosen item's URI
									// comes back as the result data.
									intent.setType("image/*");
									startActivityForResult(intent, REQUEST_GALLERY);
									break;
								case MENU_INDEX_CAMERA:
									// カメラを呼び出す
									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// 撮影画像の保存先を指定する
									File tmpDir = new File(Environment
											.getExternalStorageDirectory()
											.getPath() + "/JUGEM/");
									// mkdir creates only the last directory level. If it fails, a
									// toast is shown and the camera is not started.
									if (!tmpDir.exists()) {
										boolean isMake = tmpDir.mkdir();
										if (!isMake) {
											Toast.makeText(
													EditEntryBodyActivity.this,
													R.string.message_failed_to_ready_for_photo,
													Toast.LENGTH_SHORT)
													.show();
											return;
										}
									}
									// A millisecond timestamp gives each shot its own file name,
									// for example jugem_1700000000000.jpg. The camera writes the
									// full-size image there through EXTRA_OUTPUT.
									cameraTmpFile = new File(tmpDir, "jugem_"
											+ String.valueOf(System
													.currentTimeMillis()) + ".jpg");
									cameraIntent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(cameraTmpFile));

									startActivityForResult(cameraIntent,REQUEST_CAMERA);
									break;
								case MENU_INDEX_INSTAGRAM:
									
									// userSettings is loaded in onResume, which runs before any
									// click can reach here. An empty or missing token shows an
									// error instead of opening the picker.
									String instagramToken = userSettings.getInstagramToken();
									if (instagramToken == null || instagramToken.length() <= 0) {
										Toast.makeText(EditEntryBodyActivity.this, R.string.message_instagram_setting_dose_not_exists_error, Toast.LENGTH_LONG).show();
										return;
									}
									Intent instagramIntent = new Intent(EditEntryBodyActivity.this, InstagramSelectImageActivity.class);
									startActivityForResult(instagramIntent, REQUEST_INSTAGRAM);
									break;
								}
							}
						});
				builder.setNegativeButton(R.string.label_cancel, null);
				builder.create().show();
			}
		});
		
		//保存ボタン
        Button saveBtn = (Button)findViewById(R.id.button_description_save);
        // Copies both fields into the entry and returns it under the same key it arrived with.
        // Back-key handling in dispatchKeyEvent does the same.
        saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				tmpEntry.setDescription(bodyEditText.getText().toString());
				tmpEntry.setSequel(sequelEditText.getText().toString());
				
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_key_write_description", tmpEntry);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				
				EditEntryBodyActivity.this.finish();
				
				tracker.trackEvent("edit_body", "save", "", 1L);
			}
		});
        
        //google map
        ImageButton btnAddMap = (ImageButton) findViewById(R.id.btn_add_map);
        // After confirmation, asks for location updates. The fix arrives in onLocationChanged,
        // which fetches and uploads a map image.
        btnAddMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditEntryBodyActivity.this);
				builder.setTitle(R.string.dialog_title_insert_map);
				builder.setMessage(R.string.message_insert_map);
				builder.setPositiveButton(R.string.label_get, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//位置情報を取得する（ネットワーク優先、なければGPS）
						locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
						
						if (locationManager != null) {
							JUGEMUtil.showProgressDialog(R.string.message_please_wait, true, EditEntryBodyActivity.this);
							// The network provider is tried first and GPS only if the network
							// provider is disabled. Zero time and distance make the first
							// available fix be delivered. If neither provider is enabled, the
							// progress dialog is closed at once.
							if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
								locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, EditEntryBodyActivity.this);
							} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, EditEntryBodyActivity.this);
							} else {
								JUGEMUtil.closeProgressDialog(EditEntryBodyActivity.this);
								Toast.makeText(EditEntryBodyActivity.this, R.string.message_failed_to_get_location, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(EditEntryBodyActivity.this, R.string.message_failed_to_get_location, Toast.LENGTH_LONG).show();
						}
					}
				});
				builder.setNegativeButton(R.string.label_cancel, null);
				builder.create().show();
			}
		});
        
        //add video
        ImageButton btnAddVideo = (ImageButton)findViewById(R.id.btn_add_video);
        // Asks for a search word and opens MovieActivity with it. The chosen video comes back as
        // REQUEST_VIDEO_SEARCH.
        btnAddVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LayoutInflater li = LayoutInflater.from(EditEntryBodyActivity.this);
				View view = li.inflate(R.layout.dialog_search_video, null);
				final EditText searchWord = (EditText) view.findViewById(R.id.edit_search_word);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(EditEntryBodyActivity.this);
				builder.setView(view);
				builder.setTitle(R.string.label_video);
				builder.setPositiveButton(R.string.label_search, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(EditEntryBodyActivity.this, MovieActivity.class);
						// The search word is passed under the extra key "SEARCH_WORD", even when
						// empty.
						intent.putExtra("SEARCH_WORD", searchWord.getText().toString());
						startActivityForResult(intent, REQUEST_VIDEO_SEARCH);
					}
				});
				builder.setNegativeButton(R.string.label_cancel, null);
				
				AlertDialog dialog = builder.create();
				dialog.show();
				
				final Dialog searchMovieDialog = dialog;
				searchWord.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							searchMovieDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						} else {
							InputMethodManager inputMethodManager = (InputMethodManager)EditEntryBodyActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});
			}
		});
        
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Settings are reloaded on every resume, so a change made elsewhere is picked up. The
		// check box is synced without triggering the caution dialog.
		userSettings = JUGEMUtil.getUserSettings(user.getJugemId(), EditEntryBodyActivity.this);
        autoBreakFlg = userSettings.getAutoBreakFlg();
        setAutoBreak(autoBreakFlg);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; cancelled or failed results are ignored for every request.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_GALLERY:
			case REQUEST_CAMERA:
				
				User currentUser = JUGEMUtil.getCurrentUser(EditEntryBodyActivity.this);
				
				UserSettings currentUserSettings = JUGEMUtil.getUserSettings(currentUser.getJugemId(), EditEntryBodyActivity.this);
				
				ContentResolver contentResolver = EditEntryBodyActivity.this.getContentResolver();
				Uri photoUri = null;
				ByteArrayOutputStream bufferStream = null;
				InputStream photoInputStream = null;
				
				try {
					
					// Opens the first stream for the gallery URI or the camera file. If the camera
					// file is unset, the stream stays null and the "failed to get image data"
					// toast is shown.
					switch (requestCode) {
					case REQUEST_GALLERY:
						photoUri = data.getData();
						photoInputStream = contentResolver.openInputStream(photoUri);
						break;
					case REQUEST_CAMERA:
						if (cameraTmpFile != null)
							photoInputStream = new FileInputStream(cameraTmpFile);
						break;
					}
					if (photoInputStream != null) {
						
						// 設定の画像幅に合わせた縮小後のサイズを求める
						int srcWidth, destWidth = 0;
						int srcHeight, destHeight = 0;
						float scale = 0;
						Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						// This first pass reads only the dimensions and consumes the stream, which
						// is why the stream is closed and reopened before the real decode.
						BitmapFactory.decodeStream(photoInputStream, null, options);

						srcWidth = options.outWidth;
						srcHeight = options.outHeight;

						destWidth = currentUserSettings.getImageSize().getWidth();
						// The scale makes the width match the user's image size setting and keeps
						// the aspect ratio. For example, a 1280x960 source with a setting width of
						// 640 gives a scale of 0.5 and destHeight 480.
						scale = destWidth / (float) srcWidth;
						destHeight = (int) (srcHeight * scale);

						options.inJustDecodeBounds = false;
						// A source wider than 640 is decoded at every second pixel in each
						// direction, so a 1280x960 source arrives as 640x480 before any further
						// scaling; a narrower one is decoded whole.
						options.inSampleSize = (srcWidth > 640) ? 2 : 1;

						// The second stream comes from the same source as the first: the URI for
						// the gallery and the temporary file for the camera.
						photoInputStream.close();
						// 画像を扱うストリームを作り直す
						switch (requestCode) {
						case REQUEST_GALLERY:
							photoInputStream = contentResolver
									.openInputStream(photoUri);
							tracker.trackEvent("edit_body", "image", "gallery", 1L);
							break;
						case REQUEST_CAMERA:
							photoInputStream = new FileInputStream(cameraTmpFile);
							tracker.trackEvent("edit_body", "image", "camera", 1L);
							break;
						}

						// This decode uses inSampleSize, so the bitmap is already halved in each
						// dimension when the source is wider than 640.
						Bitmap photoBitmap = BitmapFactory.decodeStream(
								photoInputStream, null, options);

						try {
							photoInputStream.close();
						} catch (IOException e) {
							// 握りつぶす
						}

						// Only sources wider than 640 are rescaled to destWidth x destHeight.
						// Narrower ones are copied at their decoded size.
						if (srcWidth > 640)
							photoBitmap = Bitmap.createScaledBitmap(photoBitmap,
									destWidth, destHeight, true);
						else
							photoBitmap = Bitmap.createBitmap(photoBitmap);

						// 回転画面に渡し、OKで戻ったらアップロードする
						uploadImageBitmap = photoBitmap;
						// The bitmap is left in the static field, and the upload starts only when
						// this editor returns with REQUEST_EDIT_IMAGE and RESULT_OK.
						startActivityForResult(new Intent(EditEntryBodyActivity.this, EditImageActivity.class), REQUEST_EDIT_IMAGE);
					} else {
						Toast.makeText(EditEntryBodyActivity.this,
								R.string.message_failed_to_get_image_data,
								Toast.LENGTH_SHORT).show();
					}
				} catch (FileNotFoundException e) {
					JUGEMUtil.showDialog(R.string.dialog_title_error,
							R.string.message_unexpected_error,
							EditEntryBodyActivity.this);
				} catch (IOException e) {
					JUGEMUtil.showDialog(R.string.dialog_title_error,
							R.string.message_unexpected_error,
							EditEntryBodyActivity.this);
				} finally {
					if (photoInputStream != null)
						try {
							photoInputStream.close();
						} catch (IOException e) {
						}
					if (bufferStream != null)
						try {
							bufferStream.close();
						} catch (IOException e) {
						}
				}

				break;
			/**
			 * rotated image
			 */
			case REQUEST_EDIT_IMAGE:
				// Settings are re-read here so that the current JPEG quality is used.
				currentUser = JUGEMUtil.getCurrentUser(EditEntryBodyActivity.this);
				currentUserSettings = JUGEMUtil.getUserSettings(currentUser.getJugemId(), EditEntryBodyActivity.this);
				// BitmapをJPG形式でArrayに保持（同時にサイズも落とす）
				bufferStream = new ByteArrayOutputStream();

				// Compresses whatever bitmap uploadImageBitmap holds at the user's JPEG quality
				// setting.
				uploadImageBitmap.compress(CompressFormat.JPEG, currentUserSettings.getImageQuality().getQuality(), bufferStream);

				// 画像をアップロードする
				JUGEMUtil.showProgressDialog(R.string.message_please_wait, EditEntryBodyActivity.this);
				// The file name is the current time to the millisecond, for example
				// 20240101_120000123.jpg. The upload thread reports to imageUploadHandler, which
				// closes the progress dialog and inserts the tag.
				new ImageUploadThread(currentUser.getJugemId(),
						currentUser.getPassword(), new SimpleDateFormat(
								"yyyyMMdd_HHmmssSSS").format(new Date())
								+ ".jpg", bufferStream.toByteArray(),
						imageUploadHandler).start();
				break;
			/**
			 * instagram image
			 */
			case REQUEST_INSTAGRAM:
				// The returned tag is inserted unchanged at the cursor; nothing is inserted when
				// it is missing.
				String instagramTag = data.getExtras().getString("instagram_image_tag");
				if (instagramTag != null)
					insertTagToDescription(instagramTag);
				tracker.trackEvent("edit_body", "image", "instagram", 1L);
				break;
			/**
			 * add movie
			 */
			case REQUEST_VIDEO_SEARCH:
				String movieUrl;
				// Only URLs containing "youtube" are handled; any other video URL returns without
				// inserting.
				if (data.getExtras().getString("video_data") != null) {
					movieUrl = data.getExtras().getString("video_data");
					Matcher youtubeMatcher = Pattern.compile("youtube").matcher(movieUrl);
					if (youtubeMatcher.find()) {
						
						// Capture group 1 of the first match is used as the eleven-character video
						// id in the embed URL.
						final Pattern pattern = Pattern.compile("[/?v=]([-a-zA-Z0-9_@-~]{11})");
						Matcher matcher = pattern.matcher(movieUrl);
						if (matcher.find()) {
							// Builds a fixed 560x315 embed frame. The class attribute is kept for
							// page-side resizing.
							String url = "<iframe " +
							"src=\"http://www.youtube.com/embed/" + matcher.group(1) + "\" " +
							"allowfullscreen=\"\" " 	+
							"frameborder=\"0\" " 		+
							"height=\"315\" " 			+
							"width=\"560\" " 			+
		             		"class=\"movieif_smartphone_resize\"" +
		             		"></iframe>";
		        		  
							insertTagToDescription(url);
						}
						
						tracker.trackEvent("edit_body", "movie", "", 1L);
					}
				}
				break;
			}
			break;
		}
	}
	
	
	/**
	 * 自動改行を内部的に設定する
	 */
	private void setAutoBreak(boolean autoBreakFlg) {
		// The guard is raised before setChecked and lowered after, so only user taps reach the
		// caution dialog. The order matters: setting the flag after setChecked would open the
		// dialog on every resume.
		invalidAutoBreakCheck = true;
		autoBreakBtn.setChecked(autoBreakFlg);
		invalidAutoBreakCheck = false;
	}

	
	/**
	 * タグを本文に挿入する
	 */
	private void insertTagToDescription(String tag) {
		
		// The target is whichever field is visible, which the tab buttons decide.
		EditText targetEditText;
		if (isEntryBodyFrameVisible()) {
			targetEditText = bodyEditText;
		} else {
			targetEditText = sequelEditText;
		}
		String tmpBody = targetEditText.getText().toString();
		// In an empty field the tag becomes the whole text, with the cursor after it.
		if (tmpBody == null || tmpBody.length() == 0) {
			targetEditText.setText(tag);
			targetEditText.setSelection(tag.length());
		} else {
			// Only the selection start is used: with text selected, the tag goes in front of the
			// selection and the selected text stays. For example, inserting "<br>" into "abc" at 1
			// gives "a<br>bc" with the cursor at 5.
			int selectionStart = targetEditText.getSelectionStart();
			StringBuffer tmpBuf = new StringBuffer(tmpBody);
			tmpBuf.insert(selectionStart, tag);
			targetEditText.setText(tmpBuf);
			targetEditText.setSelection(tag.length() + selectionStart);
		}
	}
	
	/**
	 * タグを本文に挿入する
	 */
	private void insertTagToDescription(String startTag, String endTag) {
		
		// Picks the visible field, the same way as the single-tag version.
		EditText targetEditText;
		if (isEntryBodyFrameVisible()) {
			targetEditText = bodyEditText;
		} else {
			targetEditText = sequelEditText;
		}
		
		String tmpBody = targetEditText.getText().toString();
		// An empty field gets the empty pair, with the cursor placed between the two tags, ready
		// for typing.
		if (tmpBody == null || tmpBody.length() == 0) {
			targetEditText.setText(startTag + endTag);
			targetEditText.setSelection(startTag.length());
		} else {
			// The selection is read again here, so a value stored earlier by the link dialog is
			// replaced before use.
			selectionStart = targetEditText.getSelectionStart();
			selectionEnd = targetEditText.getSelectionEnd();
			
			StringBuffer tmpBuf = new StringBuffer(tmpBody);
			
			// With no selection, an empty pair goes in at the cursor. For example, "<em>" and
			// "</em>" in "abc" at 1 give "a<em></em>bc" with the cursor at 5.
			if (selectionStart == selectionEnd) {
				tmpBuf.insert(selectionStart, startTag + endTag);
				targetEditText.setText(tmpBuf);
				targetEditText.setSelection(selectionStart + startTag.length());
			} else {
				
				int tmpStart = selectionStart;
				int tmpEnd = selectionEnd;
				
				// The start can exceed the end after a backward selection, so the two are swapped
				// to get the lower and upper bounds.
				if (tmpStart > tmpEnd) {
					tmpStart = selectionEnd;
					tmpEnd = selectionStart;
				}
				
				// After startTag is inserted, the selection has moved right by startTag's length,
				// so the end tag goes at tmpStart + startTag.length() + selectionLength. For
				// example, "abcdef" with 2..4 selected and "<b>"/"</b>" gives "ab<b>cdef" and then
				// "ab<b>cd</b>ef", with the cursor at 5, before "c".
				int selectionLength = tmpEnd - tmpStart;
				tmpBuf.insert(tmpStart, startTag);
				tmpBuf.insert(tmpStart + startTag.length() + selectionLength, endTag);
				targetEditText.setText(tmpBuf);
				targetEditText.setSelection(tmpStart + startTag.length());
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Only the key-down of the back key is intercepted. It returns the edited entry with
		// RESULT_OK, like the save button, so leaving by back keeps the text.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			//戻るボタン
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				
				tmpEntry.setDescription(bodyEditText.getText().toString());
				tmpEntry.setSequel(sequelEditText.getText().toString());
				
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_key_write_description", tmpEntry);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				
				finish();
				// Returning true consumes the event, so the default back handling does not run
				// after finish.
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the confirmed flag each time the screen is left. The value changes only through
		// the caution dialog's buttons.
		JUGEMUtil.updateAutoBreakFlg(user.getJugemId(), autoBreakFlg, EditEntryBodyActivity.this);
	}
	
	
	/**
	 * 本文入力エリアか続き入力エリアかチェック
	 */
	private boolean isEntryBodyFrameVisible() {
		
		// The visibility of the body field, set by the tab buttons, decides which field receives
		// inserts.
		EditText bodyEditText = (EditText) findViewById(R.id.edit_entry_body);
		return (bodyEditText.getVisibility() == View.VISIBLE);
	}
	
	
	/**
	 * 本文・続きエリアに画像を挿入する
	 */
	private Handler imageUploadHandler = new Handler() {
		// A Handler created with no arguments binds to the looper of the thread that builds the
		// activity, so handleMessage runs on that thread and may touch the views.
		@Override
		public void handleMessage(Message msg) {
			//進捗ダイアログを閉じる
			JUGEMUtil.closeProgressDialog(EditEntryBodyActivity.this);
			
			Bundle data = msg.getData();
			// A result object and an exception are told apart by which key the bundle carries. A
			// bundle with neither gets a generic failure toast.
			if (data.containsKey("jugem_result")) {
				JugemResult jugemResult = (JugemResult)data.getSerializable("jugem_result");
				switch (jugemResult.getCode()) {
				case JugemResult.RESULT_CODE_SUCCESSFUL:
					//挿入用のコードを生成して反映
					ImageInformation imageInfo = (ImageInformation)jugemResult.getResultObject();
					// A normal upload inserts an img tag with the URL and size reported by the
					// server.
					if (!isMapImageFlg) {
						insertTagToDescription("<img src=\"" + imageInfo.getUrl()
							+ "\" alt=\"\" width=\"" + imageInfo.getWidth() + "\" height=\"" + imageInfo.getHeight()
							+ "\" class=\"pict\" />");

					} else {
						// For a map upload, the image links to a maps page at the coordinates
						// stored by onLocationChanged. The flag is then cleared, so the next
						// upload is treated as a normal image.
						insertTagToDescription("<a href=\"http://maps.google.co.jp/maps?f=q&hl=ja&ll=" + latitude + "," + longitude + "\"><img src=\"" + imageInfo.getUrl()
								+ "\" alt=\"\" width=\"" + imageInfo.getWidth() + "\" height=\"" + imageInfo.getHeight()
								+ "\" class=\"pict\" /></a>");
						isMapImageFlg = false;
						tracker.trackEvent("edit_body", "map", "", 1L);
					}
					//完了通知をする
					JUGEMUtil.notify(R.string.message_image_uploaded, EditEntryBodyActivity.this);
					break;
				// A busy server gets its own error dialog. Any other code is shown in a toast with
				// the numeric code in brackets.
				case JugemResult.RESULT_CODE_ID_JUGEM_SERVER_TOO_BUSY:
					JUGEMUtil.showErrorDialog(R.string.dialog_title_error, R.string.message_jugem_too_busy_error, EditEntryBodyActivity.this);
					break;
				default:
					Toast.makeText(EditEntryBodyActivity.this, getString(R.string.message_failed_to_upload_image) + " [" + jugemResult.getCode() + "]", Toast.LENGTH_SHORT).show();
					break;
				}
			} else if (data.containsKey("exception")) {
				// The exception travels as a serializable bundle value and is turned into an error
				// dialog.
				Exception exception = (Exception)data.getSerializable("exception");
				JUGEMUtil.showErrorDialogByException(exception, EditEntryBodyActivity.this);
			} else {
				Toast.makeText(EditEntryBodyActivity.this, R.string.message_failed_to_upload_image, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Every user toggle of the auto-break box opens a confirm dialog. The value the user picks in
	 * the dialog is set on the box and saved, whatever the tap itself did.
	 */
	private class AutoBreakOnCheckedChangeListener implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Calls from setAutoBreak run with the guard raised and do nothing here.
			if (!invalidAutoBreakCheck) {
				
				// The dialog is built once. Its buttons read autoBreakFlg when tapped, so reuse
				// always reflects the current state.
				if (autoBreakCautionDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(EditEntryBodyActivity.this);
					builder.setCancelable(true);
					builder.setTitle(R.string.dialog_title_auto_break_insert);
					builder.setMessage(R.string.message_auto_break_insert);
					builder.setPositiveButton(R.string.label_on,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ON checks the box through the guard, saves true right away
									// and closes the popup.
									setAutoBreak(true);
									autoBreakFlg = true;
									JUGEMUtil.updateAutoBreakFlg(user.getJugemId(), autoBreakFlg, EditEntryBodyActivity.this);
									
									settingPopupWindow.dismiss();
								}
							});
					builder.setNegativeButton(R.string.label_off,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// OFF does the same with false.
									setAutoBreak(false);
									autoBreakFlg = false;
									JUGEMUtil.updateAutoBreakFlg(user.getJugemId(), autoBreakFlg, EditEntryBodyActivity.this);
									
									settingPopupWindow.dismiss();
								}
							});
					
					// Cancelling sets the box back to the saved state.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									setAutoBreak(autoBreakFlg);
								}
							});
					
					autoBreakCautionDialog = builder.create();
				}
				// The dialog is shown again on each user toggle. Tracking happens when it opens,
				// not when a choice is made.
				autoBreakCautionDialog.show();
				
				tracker.trackEvent("edit_body", "popup", "auto_break", 1L);	
			}
		}
	};
	
	
	
	/**
	 * Click listener bound to one fixed tag pair. It logs an analytics event named after the tag,
	 * then wraps the selection through the two-tag insert.
	 */
	private class TagInsertOnClickListener implements View.OnClickListener {

		private String startTag = null;
		private String endTag = null;
		
		public TagInsertOnClickListener(String startTag, String endTag) {
			this.startTag = startTag;
			this.endTag = endTag;
		}

		@Override
		public void onClick(View v) {
			// The event is tracked on each click.
			if (endTag.equals("</a>")) {
				tracker.trackEvent("edit_body", "link", "", 1L);
			} else if (startTag.equals("<strong>")) {
				tracker.trackEvent("edit_body", "bold", "", 1L);
			} else if (startTag.equals("<u>")) {
				tracker.trackEvent("edit_body", "underline", "", 1L);
			} else if (startTag.equals("<em>")) {
				tracker.trackEvent("edit_body", "italic", "", 1L);
			} else if (startTag.equals("<del>")) {
				tracker.trackEvent("edit_body", "strike", "", 1L);
			}
			
			// Wraps the selection or inserts an empty pair, depending on the current selection.
			insertTagToDescription(startTag, endTag);
		}
	}
	
	
	
	/***************************************************
	 * Location API
	 **************************************************/
	@Override
	public void onLocationChanged(Location location) {
		
		// Called once a fix arrives. The coordinates are kept for the map link the upload handler
		// builds. The finally block removes the updates on every path, so only this first fix is
		// used.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		
		// Static map request: 300x300 at zoom 14, centered on the fix, with a red marker at the
		// same point.
		String imageSrc = "http://maps.google.co.jp/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=14&size=300x300&mobile=true&sensor=false&markers=size:mid|color:red|" + latitude + "," + longitude;
		try {
			URL url = new URL(imageSrc);
			
			InputStream mapStream = url.openStream();
			Bitmap mapBitmap = BitmapFactory.decodeStream(mapStream);
			mapStream.close();
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The downloaded map is re-encoded as PNG, which is lossless, so the quality argument
			// has no effect.
			mapBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			// Uploaded like a photo, but with a .png timestamp name. The handler closes the
			// progress dialog that was opened when updates were requested.
			new ImageUploadThread(user.getJugemId(), user.getPassword(), new SimpleDateFormat(
					"yyyyMMdd_HHmmssSSS").format(new Date()) + ".png", bos.toByteArray(), imageUploadHandler).start();
			// Marks the pending upload as a map, so the handler wraps the image in a map link.
			isMapImageFlg = true;
			
		} catch (MalformedURLException e) {
			// On a URL or network failure, the progress dialog opened before the request is closed
			// and a location failure toast is shown.
			JUGEMUtil.closeProgressDialog(EditEntryBodyActivity.this);
			Toast.makeText(EditEntryBodyActivity.this, R.string.message_failed_to_get_location, Toast.LENGTH_LONG).show();
			return ;
		} catch (IOException e) {
			JUGEMUtil.closeProgressDialog(EditEntryBodyActivity.this);
			Toast.makeText(EditEntryBodyActivity.this, R.string.message_failed_to_get_location, Toast.LENGTH_LONG).show();
			return ;
		} finally {
			//位置情報の取得を終了する
			if (locationManager != null)
				locationManager.removeUpdates(EditEntryBodyActivity.this);
		}
		
	}
	/**
	 * Provider state changes need no handling; the provider is chosen once, when updates are
	 * requested.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops updates if the activity is destroyed before a fix arrives, so the manager no
		// longer calls back into the finished activity.
		if (locationManager != null)
			locationManager.removeUpdates(EditEntryBodyActivity.this);
	}
	
}
