/*
 * Screen for choosing the category of a blog entry passed in through the intent, and for adding a
 * new category to the current user's blog. Categories come from a per-account cache through
 * JUGEMUtil. When none are cached, a CategoryRequestThread fetches them and posts back to
 * categoryRequestHandler, which fills the adapter. Tapping a row updates the shared entry, while
 * tapping the last row opens a name dialog that starts an AddCategoryThread, whose result reaches
 * addCategoryHandler and on success reloads the list. The set button returns the entry to the
 * caller under the same extra key it arrived with.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;

import jp.co.alvelor.jugem.api.JugemException;
import jp.co.alvelor.jugem.api.bean.Category;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.widget.CategoryAdapter;
import jp.co.alvelor.jugem.app.workers.AddCategoryThread;
import jp.co.alvelor.jugem.app.workers.CategoryRequestThread;

public class CategoryActivity extends Activity {
	/**
	 * Id of the synthetic last row that opens the add dialog instead of selecting a category; it
	 * differs from the 0 used by the placeholder row.
	 */
	public final static int ADD_CATEGORY_ID = -999;
	
	private Tracker tracker = null;

	private User user = null;
	private ListView categoryList = null;
	private CategoryAdapter categoryAdapter = null;
	/**
	 * Entry being edited. The adapter and the click listener share this same object, so selections
	 * made here are what the set button returns.
	 */
	private Entry tmpEntry = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catgory);
		
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
		tracker.setStartSession(true);
		tracker.trackView("/CategoryActivity");

		RelativeLayout headerBar = (RelativeLayout)findViewById(R.id.header);
		TextView textTitle = (TextView)headerBar.findViewById(R.id.text_header_title);
		textTitle.setText(R.string.header_category);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			tmpEntry = (Entry)extras.getSerializable("extra_key_select_category");
		}
		user = JUGEMUtil.getCurrentUser(this);
		categoryAdapter = new CategoryAdapter(tmpEntry, this, R.layout.category_item);
		
		categoryList = (ListView)findViewById(R.id.list_category);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(new OnCategoryItemClickListener());

		setCategories(user);
		
		Button setCategoryBtn = (Button)findViewById(R.id.button_category);
		setCategoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends back the entry, with whatever category id was last tapped, under the key
				// it was received with, then closes the screen.
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_key_select_category", tmpEntry);
				data.putExtras(bundle);
				setResult(Activity.RESULT_OK, data);
				finish();
				tracker.trackEvent("category", "set", "", 1l);
			}
			
		});
	}

	/**
	 * Shows a progress dialog and fetches in the background only when no list is cached for the
	 * account. Otherwise it fills the adapter at once, and a JugemException on that path leaves
	 * the list as it was without any message.
	 */
	private void setCategories(User user) {
		if (!JUGEMUtil.containsJugemIdForCategory(user.getJugemId())) {
			JUGEMUtil.showProgressDialog(R.string.message_please_wait, CategoryActivity.this);
			new CategoryRequestThread(user.getJugemId(), categoryRequestHandler).start();
		} else {
			List<Category> categoryList;
			try {
				categoryList = JUGEMUtil.getCategoryList(user.getJugemId());
				addCategoryToList(categoryList);
			} catch (JugemException e) {
			}
		}
	}

	/**
	 * Rebuilds the rows as a placeholder with id 0, then every category in order, then the add
	 * row, so three categories give five rows. An empty list leaves the adapter empty, so no add
	 * row appears either.
	 */
	private void addCategoryToList(List<Category> categoryList) {
		categoryAdapter.clear();
		if(categoryList.size() > 0) {
			Category noSetCategory = new Category();
			noSetCategory.setId(0);
			categoryAdapter.add(noSetCategory);
			for (int i=0; i<categoryList.size(); i++) {
				Category category = categoryList.get(i);
				categoryAdapter.add(category);
			}
			Category addCategory = new Category();
			addCategory.setName(getString(R.string.label_add_category));
			addCategory.setId(ADD_CATEGORY_ID);
			categoryAdapter.add(addCategory);
		}
	}

    /**
     * Created on the main thread with the default constructor, so messages run on the main looper
     * and may touch views. The message content is ignored and the list is read again through
     * JUGEMUtil.
     */
    private Handler categoryRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	boolean categoryFailed = false;
        	User user = JUGEMUtil.getCurrentUser(CategoryActivity.this);
			try {
	        	List<Category> categoryList = JUGEMUtil.getCategoryList(user.getJugemId());
	        	if (categoryList != null) {
	        		addCategoryToList(categoryList);
	        	}
			} catch (JugemException e) {
				categoryFailed = true;
			}
        	
			// The dialog is closed on both success and failure, before any error toast.
			JUGEMUtil.closeProgressDialog(CategoryActivity.this);

        	if (categoryFailed) {
    			Toast.makeText(
    				CategoryActivity.this,
    				R.string.message_failed_to_get_categories,
    				Toast.LENGTH_SHORT).show();
			}
        }
    };

    /**
     * The worker's bundle carries either a jugem_result or an exception. A result code selects
     * between a reload, a busy message or a failure toast showing the code, and a bundle with
     * neither key gets the plain failure toast.
     */
    private Handler addCategoryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	JUGEMUtil.closeProgressDialog(CategoryActivity.this);

        	Bundle data = msg.getData();
        	if (data.containsKey("jugem_result")) {
        		JugemResult jugemResult = (JugemResult)data.getSerializable("jugem_result");
                switch (jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
    				reloadCategories();
    				Toast.makeText(
                		CategoryActivity.this,
                		R.string.message_add_new_category,
                		Toast.LENGTH_LONG).show();
    				tracker.trackEvent("category", "add", "", 1l);
    				break;
                    
        		case JugemResult.RESULT_CODE_ID_JUGEM_SERVER_TOO_BUSY:
        			Toast.makeText(
	        			CategoryActivity.this,
	        			R.string.message_jugem_too_busy_error,
	        			Toast.LENGTH_LONG).show();
        			break;
        			
        		default:
        			Toast.makeText(
	        			CategoryActivity.this,
	        			getString(R.string.message_failed_to_add_category) + " [" + jugemResult.getCode() + "]",
	        			Toast.LENGTH_LONG).show();
        			break;
        		}
        		
        	} else if (data.containsKey("exception")) {
        		Exception e = (Exception)data.getSerializable("exception");
        		JUGEMUtil.showErrorDialogByException(e, CategoryActivity.this);
        	} else {
    			Toast.makeText(
    				CategoryActivity.this,
    				R.string.message_failed_to_add_category,
    				Toast.LENGTH_LONG).show();
        	}
        }
    };
    
    public void reloadCategories() {
		User user = JUGEMUtil.getCurrentUser(this);
		// Clears the cached categories for the account, then runs setCategories again to rebuild
		// the rows.
		JUGEMUtil.deleteCategoryByJugemId(user.getJugemId());
		setCategories(user);
    }

    private class OnCategoryItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Rows are matched by id: the add row by ADD_CATEGORY_ID, and any other row, including
			// the id-0 placeholder, becomes the entry's category.
			Category category = categoryAdapter.getItem(position);
			if (category.getId() == ADD_CATEGORY_ID) {
				View categoryDialog = LayoutInflater
					.from(CategoryActivity.this)
					.inflate(R.layout.dialog_add_category_name, null);
				final EditText categoryEdit = (EditText)categoryDialog
					.findViewById(R.id.edit_category_name);

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CategoryActivity.this);
				dialogBuilder.setView(categoryDialog);
				dialogBuilder.setTitle(R.string.dialog_title_add_category);
				dialogBuilder.setPositiveButton(R.string.label_save,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The name is trimmed before the checks, so blank input does nothing
							// and the dialog just closes.
							String categoryName = categoryEdit.getText().toString();
							if (categoryName != null) {
								categoryName = categoryName.trim();
								if (categoryName.length() != 0) {
									User user = JUGEMUtil.getCurrentUser(CategoryActivity.this);
									List<Category> categoryList = null;
									try {
										categoryList = JUGEMUtil.getCategoryList(user.getJugemId());
									} catch (JugemException e) {
										Toast.makeText(
											CategoryActivity.this,
											R.string.message_failed_to_get_categories,
											Toast.LENGTH_LONG).show();
										return;
									}
									
									// Duplicates are rejected by exact, case-sensitive comparison
									// with the trimmed name; a failure to load the list also stops
									// the add.
									for (Category category: categoryList) {
										if (categoryName.equals(category.getName())) {
											Toast.makeText(
												CategoryActivity.this,
												R.string.message_category_already_exists_error,
												Toast.LENGTH_LONG).show();
											return;
										}
									}
									JUGEMUtil.showProgressDialog(R.string.message_now_add_new_category, CategoryActivity.this);
									// Credentials come from the user loaded in onCreate, while the
									// duplicate check above uses a freshly read current user.
									new AddCategoryThread(
										CategoryActivity.this.user.getJugemId(),
										CategoryActivity.this.user.getPassword(),
										categoryName,
										addCategoryHandler).start();
								}
							}
						}
					});
				dialogBuilder.setNegativeButton(R.string.label_cancel, null);
				
				final AlertDialog dialog = dialogBuilder.create();
				// Forces the soft keyboard open while the name field has focus and hides it when
				// focus leaves.
				categoryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						} else {
							InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
						} 
					}
				});
				dialog.show();
			} else {
				tmpEntry.setCategoryId(category.getId());
				// Redraws the rows so the adapter, which holds this same entry, can show the new
				// choice without rebuilding the data.
				categoryList.invalidateViews();
			}
		}	
    }
}
