/*
 * Shows a paged list of video search results for the word passed in the "SEARCH_WORD" extra and
 * returns the chosen video's URL to the caller. Each page is fetched by a
 * YoutubeMovieRequestThread, which reports back through videoRequestHandler. addVideoItem appends
 * at most 20 results, adds a URL-less "more" row after a full page, and advances startIndex by 20.
 * Tapping the more row requests the next page from startIndex, and tapping a video finishes with
 * RESULT_OK and its URL. A progress dialog opens before each request, and the handler closes it on
 * both success and failure.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvelor.jugem.app.bean.Movie;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.widget.MovieAdapter;
import jp.co.alvelor.jugem.app.workers.YoutubeMovieRequestThread;

/**
 * 動画検索
 * 
 */
public class MovieActivity extends Activity {

	/**
	 * The handler treats a message whose bundle lacks this key as a failed search.
	 */
	public static final String BUNDLE_KEY_YOUTUBE_VIDEO_LIST = "youtube_video_list";

	/** GA Tracker */
	private Tracker tracker = null;

	private ListView videoListView = null;
	/** 動画アダプタ */
	private MovieAdapter videoAdapter = null;
	/** 動画開始位置 */
	private int startIndex = 1;
	/** 検索ワード */
	private String searchWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバー削除
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_movie);

		// GA Tracker取得
		tracker = GoogleAnalytics.getInstance(getApplicationContext())
				.getTracker("UA-00000000-0");
		tracker.setStartSession(true);
		tracker.trackView("/MovieActivity");

		// 画面表示時プログレスを表示:
		JUGEMUtil.showProgressDialog(R.string.message_please_wait, this);

		// 検索ワードを格納
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras the search word stays "", and the header and the request use it as
			// is.
			searchWord = extras.getString("SEARCH_WORD");
		}
		// ヘッダーを表示
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		TextView headerTitle = (TextView) header
				.findViewById(R.id.text_header_title);
		headerTitle.setText(getString(R.string.header_movie) + " [" + searchWord
				+ "]");

		// 動画一覧取得
		videoAdapter = new MovieAdapter(this, R.layout.movie_item);
		videoListView = (ListView) findViewById(R.id.list_video);
		// The empty view is shown whenever the adapter holds no rows, for example after a first
		// page with no results.
		videoListView.setEmptyView(findViewById(R.id.video_list_empty));
		videoListView.setAdapter(videoAdapter);
		videoListView.setOnItemClickListener(new OnVideoItemClickListener());
		// 最初の20件を取得
		new YoutubeMovieRequestThread(searchWord, startIndex, videoRequestHandler,
				this).start();

	}

	/**
	 * 動画ListViewのアイテムクリックイベントリスナ
	 */
	private class OnVideoItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Movie videoData = videoAdapter.getItem(position);
			// An item with a null URL is the "more" row; tapping it fetches the next page from the
			// current startIndex.
			if (videoData.getUrl() == null) {
				// 続き読み込みアイテム
				JUGEMUtil.showProgressDialog(R.string.message_please_wait,
						MovieActivity.this);
				new YoutubeMovieRequestThread(searchWord, startIndex,
						videoRequestHandler, MovieActivity.this).start();
			} else {
				// 動画を選択した場合、選択結果を返す
				startEntryActivity(videoData);
			}
		}
	}

	/**
	 * 動画の選択時に呼び出され、選択した動画のURLを結果として返して終了する
	 * @param videoData 選択した動画オブジェクト
	 */
	private void startEntryActivity(Movie videoData) {
		// The URL goes back under "video_data" with RESULT_OK, and finish returns control to the
		// activity that started this one.
		Intent intent = new Intent();
		intent.putExtra("video_data", videoData.getUrl());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 動画検索ハンドラ
	 */
	private Handler videoRequestHandler = new Handler() {
		/*
		 * (非 Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the activity on the main thread, so this runs there and
			// may update the adapter and views directly.
			Bundle data = msg.getData();
			if (data.containsKey(BUNDLE_KEY_YOUTUBE_VIDEO_LIST)) {
				// 動画一覧を反映
				List<Movie> videoList = (ArrayList<Movie>) data
						.getSerializable(BUNDLE_KEY_YOUTUBE_VIDEO_LIST);
				addVideoItem(videoList);
			} else {
				// エラー処理
				Toast toast = Toast.makeText(MovieActivity.this,
						getString(R.string.message_failed_to_video_search),
						Toast.LENGTH_LONG);
				toast.show();
			}
			// The progress dialog is closed on both the success and the failure path, so each
			// request's dialog is closed once.
			JUGEMUtil.closeProgressDialog(MovieActivity.this);
		}
	};

	/**
	 * 動画リストを生成します。
	 * @param videoList 取得した動画リスト
	 */
	private void addVideoItem(List<Movie> videoList) {
		// startIndex still at 1 means the first page, which replaces everything; later pages only
		// remove the trailing "more" row before appending.
		if (startIndex == 1) {
			videoAdapter.clear();
		} else {
			// 「もっと見る」を削除
			Movie moreVideo = videoAdapter.getItem(videoAdapter.getCount() - 1);
			if (moreVideo.getUrl() == null) {
				videoAdapter.remove(moreVideo);
			}
		}

		if (videoList != null && videoList.size() > 0) {
			for (int i = 0; i < videoList.size(); i++) {
				// At most 20 results are appended, however many the list holds.
				if (i == 20) {
					break;
				}
				videoAdapter.add(videoList.get(i));
			}
			// A page of 20 or more results is taken to mean more may follow. For example, 20
			// results on the first page give 20 rows plus "more" and move startIndex from 1 to 21;
			// a second page of 7 removes "more", adds 7 rows and no new "more", and moves
			// startIndex to 41.
			if (videoList.size() >= 20) {
				// 「もっと見る」を追加
				Movie videoData = new Movie();
				videoAdapter.add(videoData);
			}
			if (startIndex == 1) {
				// The list scrolls to the top only for the first page; later pages keep the user's
				// scroll position.
				videoListView.setSelection(0);
			}
			// 次のページ情報を設定
			startIndex += 20;
		}
	}
}
