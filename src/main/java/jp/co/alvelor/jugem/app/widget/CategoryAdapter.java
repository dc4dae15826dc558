/*
 * Binds categories to list rows, reusing recycled views, naming the id-0 row from a string
 * resource and showing the check mark only on the category of the entry passed in; the
 * add-category row gets its own background and text color.
 */
package jp.co.alvelor.jugem.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.alvelor.jugem.api.bean.Category;
import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.app.CategoryActivity;
import jp.co.alvelor.jugem.app.R;

/**
 * カテゴリ一覧のアダプタ. 編集中のエントリのカテゴリにチェックを付けます。
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

	/**
	 * May be null, in which case no row is checked.
	 */
	private Entry entry = null;
	private int resourceId = 0;
	private LayoutInflater inflater = null;

	public CategoryAdapter(Entry entry, Context context, int resourceId) {
		super(context, resourceId);
		this.entry = entry;
		this.resourceId = resourceId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the layout's root size values are not applied against
			// the list.
			view = inflater.inflate(resourceId, null);
		}
		Category category = getItem(position);
		TextView nameText = (TextView)view.findViewById(R.id.text_category_name);
		// Id 0 is the "no category" row, which carries no name of its own.
		if (category.getId() == 0) {
			nameText.setText(R.string.label_no_category);
		} else {
			nameText.setText(category.getName());
		}
		// The entry is read on every redraw, so a choice made in CategoryActivity shows at once.
		boolean selected = (entry != null && entry.getCategoryId() == category.getId());
		view.findViewById(R.id.image_category_select).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		// Background and text color are set on every bind, so a recycled add-category view does
		// not keep its colors on an ordinary row.
		view.setBackgroundResource(category.getId() == CategoryActivity.ADD_CATEGORY_ID ? R.color.list_background_addcategory : R.color.white);
		nameText.setTextColor(getContext().getResources().getColor(category.getId() == CategoryActivity.ADD_CATEGORY_ID ? R.color.list_addcategory : R.color.text_black));
		return view;
	}
}
