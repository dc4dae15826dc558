/*
 * Binds movie search results to a list, splitting rows into two view types by whether the Movie
 * has a URL: URL-less items reuse or inflate the see-more layout, others show thumbnail and title.
 */
package jp.co.alvelor.jugem.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alvelor.jugem.app.R;
import jp.co.alvelor.jugem.app.bean.Movie;

/**
 * 動画検索結果のアダプタ. URLのない動画は「もっと見る」行として表示します。
 */
public class MovieAdapter extends ArrayAdapter<Movie> {

	private static final int VIEW_TYPE_MOVIE = 0;
	private static final int VIEW_TYPE_MORE = 1;

	private int resourceId = 0;
	private LayoutInflater inflater = null;

	public MovieAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.resourceId = resourceId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two types from getItemViewType, so a recycled see-more view is only passed
		// back for a see-more position.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getUrl() == null ? VIEW_TYPE_MORE : VIEW_TYPE_MOVIE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Movie movie = getItem(position);
		if (movie.getUrl() == null) {
			// Nothing in the see-more layout depends on the item, so a recycled view is returned
			// as is.
			return convertView != null ? convertView : inflater.inflate(R.layout.see_more_item, null);
		}
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(resourceId, null);
		}
		// Both branches set the image, so a recycled row never keeps the previous movie's
		// thumbnail.
		ImageView thumbnail = (ImageView)view.findViewById(R.id.image_video_thumb);
		// A thumbnail that failed to download leaves the placeholder in place.
		if (movie.getImage() != null) {
			thumbnail.setImageBitmap(movie.getImage());
		} else {
			thumbnail.setImageResource(R.drawable.icon_jugem);
		}
		((TextView)view.findViewById(R.id.text_video_title)).setText(movie.getTitle());
		return view;
	}
}
