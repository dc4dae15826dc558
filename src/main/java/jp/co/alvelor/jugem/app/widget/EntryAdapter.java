/*
 * Feeds the article list: an Entry with a date label becomes a month heading, any other becomes a
 * row with date, weekday, future mark, title and delete button. getItemViewType sorts positions
 * into those two kinds, which lets getView reuse a recycled view of the right kind, and isEnabled
 * keeps headings from being clicked. Delete goes through confirmDelete, which removes drafts at
 * once and sends other entries to DeleteEntryThread with the given handler.
 */
package jp.co.alvelor.jugem.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.R;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.DeleteEntryThread;

/**
 * 記事一覧のアダプタ. 日付ラベルだけを持つエントリは月の見出し行として表示します。
 */
public class EntryAdapter extends ArrayAdapter<Entry> {

	private static final int VIEW_TYPE_ENTRY = 0;
	private static final int VIEW_TYPE_DATE_LABEL = 1;

	private Handler deleteHandler = null;
	private Activity activity = null;
	private int resourceId = 0;
	private LayoutInflater inflater = null;

	public EntryAdapter(Handler deleteHandler, Activity activity, Context context, int resourceId) {
		super(context, resourceId);
		this.deleteHandler = deleteHandler;
		this.activity = activity;
		this.resourceId = resourceId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of view types getItemViewType returns, or list recycling breaks.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getDateLabel() != null ? VIEW_TYPE_DATE_LABEL : VIEW_TYPE_ENTRY;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Required false because isEnabled differs by row.
		return false;
	}

	/**
	 * Month headings cannot be clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == VIEW_TYPE_ENTRY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Entry entry = getItem(position);
		if (entry.getDateLabel() != null) {
			// A recycled view here is always a heading, since getItemViewType gives headings their
			// own type.
			View labelView = convertView != null ? convertView : inflater.inflate(R.layout.entry_date_label, null);
			((TextView)labelView.findViewById(R.id.text_entry_date_label)).setText(entry.getDateLabel());
			return labelView;
		}
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(resourceId, null);
		}
		Date date = entry.getCreateOn();
		TextView dateText = (TextView)view.findViewById(R.id.entry_date);
		TextView weekText = (TextView)view.findViewById(R.id.entry_week);
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// M/d has no padding, so 5 March gives 3/5; SimpleDateFormat uses the default locale,
			// so EEE is a localized weekday.
			dateText.setText(new SimpleDateFormat("M/d").format(date));
			weekText.setText(new SimpleDateFormat("EEE").format(date));
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// Saturday and Sunday get their own colors, other days black; the color is set on each
			// bind so recycled rows lose old tints.
			int weekColor = (dayOfWeek == Calendar.SATURDAY) ? R.color.list_saturday
					: (dayOfWeek == Calendar.SUNDAY) ? R.color.list_sunday : R.color.text_black;
			weekText.setTextColor(getContext().getResources().getColor(weekColor));
		} else {
			// Cleared rather than left, so a recycled row does not show another entry's date.
			dateText.setText("");
			weekText.setText("");
		}
		// An entry dated after now is published later; it gets the future mark.
		view.findViewById(R.id.entry_future).setVisibility(
				date != null && date.after(new Date()) ? View.VISIBLE : View.GONE);
		((TextView)view.findViewById(R.id.entry_title)).setText(entry.getTitle());

		// A new listener on each bind ties the button to this position's entry, not to the entry
		// the recycled view last showed.
		view.findViewById(R.id.button_entry_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(entry);
			}
		});
		return view;
	}

	/**
	 * 削除確認のダイアログを表示し、承認されたら記事または下書きを削除します。
	 */
	private void confirmDelete(final Entry entry) {
		// Drafts are removed directly with no progress dialog or thread; other entries go to the
		// service with the current user's id and stored password.
		final boolean isDraft = (entry.getState() == EntryState.Draft);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(isDraft ? R.string.dialog_title_delete_draft : R.string.dialog_title_delete_entry);
		builder.setMessage(isDraft ? R.string.message_delete_draft : R.string.message_delete_entry);
		builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isDraft) {
					JUGEMUtil.removeDraft(entry);
				} else {
					User user = JUGEMUtil.getCurrentUser(activity);
					JUGEMUtil.showProgressDialog(R.string.message_please_wait, activity);
					new DeleteEntryThread(user.getJugemId(), user.getPassword(), entry, deleteHandler).start();
				}
			}
		});
		// A null listener makes cancel just close the dialog.
		builder.setNegativeButton(R.string.label_cancel, null);
		builder.create().show();
	}
}
