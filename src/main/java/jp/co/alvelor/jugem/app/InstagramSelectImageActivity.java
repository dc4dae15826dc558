/*
 * Lets the user pick one of their Instagram photos and returns an HTML img tag for it to the
 * calling activity. onCreate sizes thumbnails from the screen width, reads the user's Instagram
 * token and starts a worker thread that posts the image list to instagramRequestHandler. The
 * handler lays the thumbnails out two per row and downloads each in the background. Tapping one
 * opens a size dialog, whose choice builds the tag, sets RESULT_OK and finishes. onPause cancels
 * the latest download and closes the progress dialog.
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
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.InstagramData;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.bean.UserSettings;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.InstagramImageRequestThread;

public class InstagramSelectImageActivity extends Activity {
    /**
     * instagramの画像一覧・画像タグ受け渡し用のキー.
     */
    public static final String BUNDLE_KEY_INSTAGRAM_IMAGE_LIST = "instagram_image_list";
    public static final String BUNDLE_KEY_INSTAGRAM_IMAGE_TAG = "instagram_image_tag";

    public static final int INSTAGRAM_IMAGE_MAX = 20;

    /**
     * メニュー選択.
     */
    public static final int MENU_INDEX_INSTAGRAM_SIZE_LARGE = 0;
    public static final int MENU_INDEX_INSTAGRAM_SIZE_MIDDLE = 1;
    public static final int MENU_INDEX_INSTAGRAM_SIZE_SMALL = 2;

    /**
     * Analytics
     */
    private Tracker tracker = null;

    private User currentUser = null;
    private UserSettings userSettings = null;              // instagram のトークンを参照するために必要
    /**
     * Pixel size passed to each DownloadTask; onCreate sets it before the request thread starts.
     */
    private int thumbSize = 0;

    /**
     * Holds only the most recently started download, which is the one onPause cancels.
     */
    private DownloadTask task = null;

    /**
     * Returned under BUNDLE_KEY_INSTAGRAM_IMAGE_TAG; it keeps its earlier value if the dialog
     * reports an index outside the three menu constants.
     */
    private String imageTag = null;

    private Handler instagramRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.containsKey(BUNDLE_KEY_INSTAGRAM_IMAGE_LIST)) {
                final List<InstagramData> imageList = (ArrayList<InstagramData>) data.getSerializable(BUNDLE_KEY_INSTAGRAM_IMAGE_LIST);
                int tableCount = 0;
                // One row per pair plus one: 5 images give 3 rows (0-1, 2-3, 4), while 4 images
                // also give 3 rows, with the last left empty.
                final TableRow[] tableRow = new TableRow[imageList.size() / 2 + 1];
                for (int i = 0; i < tableRow.length; i++) {
                    tableRow[i] = new TableRow(InstagramSelectImageActivity.this);
                    ((TableLayout) findViewById(R.id.table_instagram)).addView(tableRow[i]);
                }

                for (int i = 0; i < imageList.size(); i++) {
                    // Each listener captures its own num, so a tap selects that image's data.
                    final int num = i;
                    ImageView imageView = new ImageView(InstagramSelectImageActivity.this);
                    // 画像の余白を設定.
                    imageView.setPadding(10, 10, 10, 10);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImageSelectDialog(imageList.get(num));
                        }
                    });

                    // 画像を背景で表示
                    task = new DownloadTask(InstagramSelectImageActivity.this, imageView, thumbSize);
                    task.execute(imageList.get(i).getThumbUrl());


                    try {
                        tableRow[tableCount].addView(imageView);
                        // The row index advances after each odd position, which places images 2k
                        // and 2k+1 in row k.
                        if (i % 2 == 1) {
                            tableCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_imagelist);

        // Google Analytics
        tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
        tracker.setStartSession(true);
        tracker.trackView("/InstagramSelectImageActivity");

        // ヘッダを変更.
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        TextView headerTitle = (TextView) header.findViewById(R.id.text_header_title);
        headerTitle.setText(R.string.header_instagram_image_select);

        JUGEMUtil.showProgressDialog(R.string.message_please_wait, true, this);

        // 画面幅からサムネイルサイズを算出し、ユーザ情報と画像一覧を取得.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();

        int displayWidth = disp.getWidth();
        // Subtracts 70 pixels and halves the rest for two columns: a 720-pixel-wide display gives
        // (720 - 70) / 2 = 325.
        thumbSize = (displayWidth - 70) / 2;

        currentUser = JUGEMUtil.getCurrentUser(this);
        userSettings = JUGEMUtil.getUserSettings(currentUser.getJugemId(), this);
        // The thread posts the list under BUNDLE_KEY_INSTAGRAM_IMAGE_LIST; a message without that
        // key leaves the grid empty.
        new InstagramImageRequestThread(userSettings.getInstagramToken(), instagramRequestHandler, this).start();
    }

    /**
     * 選択画像サイズ指定ダイアログを表示
     *
     * @param data データ
     */
    private void showImageSelectDialog(final InstagramData data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_image_size);
        builder.setItems(R.array.image_size_instagram, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in image_size_instagram. Large and middle both declare
                // 612 by 612 but use the standard and low URLs; small uses the thumbnail URL at
                // 150 by 150.
                switch (which) {
                    case MENU_INDEX_INSTAGRAM_SIZE_LARGE:
                        imageTag = "<img src=\"" + data.getStandardUrl() + "\" alt=\"\" width=\"612\" height=\"612\" class=\"pict\" />";
                        tracker.trackEvent("instagram", "image_select", "learge", 1L);
                        break;
                    case MENU_INDEX_INSTAGRAM_SIZE_MIDDLE:
                        imageTag = "<img src=\"" + data.getLowUrl() + "\" alt=\"\" width=\"612\" height=\"612\" class=\"pict\" />";
                        tracker.trackEvent("instagram", "image_select", "middle", 1L);
                        break;
                    case MENU_INDEX_INSTAGRAM_SIZE_SMALL:
                        imageTag = "<img src=\"" + data.getThumbUrl() + "\" alt=\"\" width=\"150\" height=\"150\" class=\"pict\" />";
                        tracker.trackEvent("instagram", "image_select", "small", 1L);
                        break;
                }

                // The tag goes back to the caller in the result intent, and the screen closes
                // right after a choice.
                Intent intent = new Intent();
                intent.putExtra(BUNDLE_KEY_INSTAGRAM_IMAGE_TAG, imageTag);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 画像取得前に画面を離れた場合はタスクが未生成
        if (task != null) {
            task.cancel(false);
        }
        // Closes the dialog opened in onCreate, which the request handler does not close.
        JUGEMUtil.closeProgressDialog(this);
    }
}
