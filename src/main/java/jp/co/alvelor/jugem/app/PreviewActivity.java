/*
 * Shows, in a WebView, either an HTML preview of the entry stored in JUGEMUtil or, when none is
 * stored, the user's blog page. onCreate chooses the layout by whether an entry is stored, keeps
 * it in previewEntry, registers the activity with JUGEMUtil and sets up the WebView. onResume
 * calls loadData each time the screen resumes. For an entry, loadData builds HTML from the body
 * and the continuation at the chosen font size. For the blog, it runs UserInformationRequestThread
 * and, when the domain is empty, HasIDRequestThread, then loads the domain's URL; the progress
 * dialog opened by loadData is closed in onPageFinished.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.HasIDResult;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;
import jp.co.alvelor.jugem.app.workers.HasIDRequestThread;
import jp.co.alvelor.jugem.app.workers.UserInformationRequestThread;

/**
 * 記事またはブログのプレビュー画面を表示する.
 */
public class PreviewActivity extends Activity {

    /** Analytics */
    private Tracker tracker = null;

    private static final String GET_PARAM_APP = "smartphone_app=android";

    /** プレビュー対象View */
    private WebView webView = null;

    /** プレビュー対象の記事データ */
    private Entry previewEntry = null;

    /** プレビュー表示タイプを選択するボタン */
    private ImageButton spPreviewBtn = null;
    private ImageButton pcPreviewBtn = null;

    /** プレビュー画面のフォントサイズ [em] */
    private double previewFontEm = 1.0;

    // ////////////////////////////////////////////////////////
    // Activityライフサイクル
    // ////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Analyticsのセッション開始 */
        tracker = GoogleAnalytics.getInstance(this.getApplicationContext()).getTracker("UA-XXXXXXXX-X");
        tracker.setStartSession(true);
        tracker.trackView("/PreviewActivity");

        /** レイアウトの選択 */
        previewEntry = JUGEMUtil.getPreviewEntry();
        // A null entry selects the blog layout, which has forward, back and reload buttons but no
        // SP/PC buttons, so spPreviewBtn and pcPreviewBtn stay null on that path.
        if (previewEntry != null) {
            // ////////////////////////////////////////////////////////
            // 新規投稿 or 編集
            // ////////////////////////////////////////////////////////
            setContentView(R.layout.entry_preview);

            /** SPプレビューボタン */
            spPreviewBtn = (ImageButton) findViewById(R.id.button_preview_sp);
            // The mode codes 0 and 1 are the two cases handled in setOnClickPreviewTypeButton.
            setOnClickPreviewTypeButton(0, spPreviewBtn);

            /** PCプレビューボタン */
            pcPreviewBtn = (ImageButton) findViewById(R.id.button_preview_pc);
            setOnClickPreviewTypeButton(1, pcPreviewBtn);

            /** プレビュー画面を閉じるボタン */
            Button returnBtn = (Button) findViewById(R.id.button_preview_return);
            returnBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // ////////////////////////////////////////////////////////
            // ブログプレビュー
            // ////////////////////////////////////////////////////////
            setContentView(R.layout.activity_blog_preview);

            /** ヘッダー */
            RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
            TextView title = (TextView) header.findViewById(R.id.text_header_title);
            title.setText(R.string.header_blog_preview);

            /** 進む */
            ImageButton nextBtn = (ImageButton) findViewById(R.id.button_web_next);
            nextBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // webView is assigned later in onCreate; these listeners only run on a click,
                    // after onCreate has returned.
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            });

            /** 戻る */
            ImageButton backBtn = (ImageButton) findViewById(R.id.button_web_back);
            backBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });

            /** リロード */
            ImageButton reloadBtn = (ImageButton) findViewById(R.id.button_web_refresh);
            reloadBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Web更新
                    webView.reload();
                }
            });
        }

        /** プレビュー画面へゲッター用にインスタンスを保持させる */
        JUGEMUtil.setPreviewActivity(this);

        /** WebViewの準備 */
        webView = (WebView) findViewById(R.id.preview_webview);
        // The custom client closes the progress dialog each time a page finishes loading.
        webView.setWebViewClient(new EntryPreviewWebViewClient());
        webView.setVerticalScrollbarOverlay(true);
        // With JavaScript on, scripts in the entry HTML or on the blog page run in the preview.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        // loadData runs on every resume, including the first, so each return to this screen
        // rebuilds the preview with the current font size.
        super.onResume();

        /** データのロード */
        loadData();
    }

    @Override
    protected void onPause() {
        // History, cache and the rendered view are cleared on every pause, so the next onResume
        // reloads from nothing.
        super.onPause();

        /** WebViewのクリア */
        webView.clearHistory();
        // Passing true also deletes the WebView's disk cache, not just its memory cache.
        webView.clearCache(true);
        webView.clearView();
    }

    // ////////////////////////////////////////////////////////
    // プライベートメソッド
    // ////////////////////////////////////////////////////////
    /**
     * プレビュー表示タイプ(SP/PC)を切替えるボタンの設定を行う.
     * 
     * @param previewMode
     *            プレビューモード (0: SP, 1: PC)
     * @param button
     *            プレビュー表示タイプのボタン
     */
    private void setOnClickPreviewTypeButton(final int previewMode, ImageButton button) {
        // Each button gets its own listener with previewMode captured. Both handled modes set the
        // colours and icons of both buttons, so exactly one appears selected.
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only 0 and 1 are handled; any other value changes nothing but still reloads.
                switch (previewMode) {
                case 0:
                    // スマートホンプレビュー
                    spPreviewBtn.setBackgroundColor(getResources().getColor(R.color.deep_blue));
                    spPreviewBtn.setImageResource(R.drawable.icon_sp_on);
                    pcPreviewBtn.setBackgroundColor(getResources().getColor(R.color.white));
                    pcPreviewBtn.setImageResource(R.drawable.icon_pc_off);

                    // フォントサイズ
                    previewFontEm = 1.0;
                    break;
                case 1:
                    // PCプレビュー
                    spPreviewBtn.setBackgroundColor(getResources().getColor(R.color.white));
                    spPreviewBtn.setImageResource(R.drawable.icon_sp_off);
                    pcPreviewBtn.setBackgroundColor(getResources().getColor(R.color.deep_blue));
                    pcPreviewBtn.setImageResource(R.drawable.icon_pc_on);

                    // フォントサイズの設定
                    previewFontEm = 0.7;
                    break;
                }

                // データのリロード
                loadData();
            }
        });
    }

    // ////////////////////////////////////////////////////////
    // パブリックメソッド
    // ////////////////////////////////////////////////////////
    /**
     * プレビューをWebViewにロードする. <br>
     * プレビュー対象の記事が存在する場合は「本文」と「続き」からHTMLを構成してwebViewにロードし、<br>
     * 存在しない場合はユーザー情報を取得してブログをロードする.
     */
    public void loadData() {
        if (previewEntry != null) {
            // PROGRESS ON
            JUGEMUtil.showProgressDialog(R.string.message_loading, true, PreviewActivity.this);

            // For example, a body "A" and a continuation "B" give "A<br /><br />B"; a null or
            // empty continuation leaves the body as it is.
            String previewEntryHtml = previewEntry.getDescription();
            String previewEntrySequel = previewEntry.getSequel();
            if (previewEntrySequel != null && previewEntrySequel.length() > 0) {
                previewEntryHtml += "<br /><br />" + previewEntrySequel;
            }

            // previewFontEm is joined as a double, so the default gives "font-size: 1.0em". Images
            // are capped at 250px wide and keep their aspect ratio.
            String baseHtml = "<html><head><style>" + "body { font-size: " + previewFontEm + "em; }" + " img { max-width: 250px; height: auto; }"
                    + "</style></head><body>" + previewEntryHtml + "</body></html>";

            // プレビュー対象の記事を再度挿入しないようにnullをセット
            JUGEMUtil.setPreviewEntry(null);
            // The client's onPageFinished closes the progress dialog opened at the start of this
            // branch.
            webView.loadDataWithBaseURL(null, baseHtml, "text/html", "utf-8", null);
        } else {
            // PROGRESS ON
            JUGEMUtil.showProgressDialog(R.string.message_please_wait, true, PreviewActivity.this);

            /** ユーザー情報取得 */
            User user = JUGEMUtil.getCurrentUser(PreviewActivity.this);

            // ユーザー情報取得スレッド
            new UserInformationRequestThread(user.getJugemId(), userInformationHandler, PreviewActivity.this).start();
        }
    }

    /**
     * NoDataメッセージをWebViewに表示する.
     */
    private void loadNoData() {
        // A full-width table centres the no-data text. It loads like any other page, so
        // onPageFinished closes the progress dialog.
        String noDataHtml = "<table width=\"100%\" height=\"95%\"><tr><td align=\"center\" valign=\"center\">" + getString(R.string.message_no_data) + "</td></tr></table>";
        webView.loadDataWithBaseURL(null, noDataHtml, "text/html", "utf-8", null);
    }

    // ////////////////////////////////////////////////////////
    // 内部クラス
    // ////////////////////////////////////////////////////////
    /**
     * プレビュー表示用のWebViewに適用するWebViewClientクラス.
     * 
     */
    private class EntryPreviewWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs for every finished load, including the no-data page, and that is how the
            // dialogs opened in loadData get closed.
            super.onPageFinished(view, url);

            // PROGRESS OFF THREAD
            JUGEMUtil.closeProgressDialog(PreviewActivity.this);
        }
    }

    // ////////////////////////////////////////////////////////
    // Handler
    // ////////////////////////////////////////////////////////
    private Handler hasIdHandler = new Handler() {

        // Second step of the blog path, reached only when the current user has no domain. A
        // successful reply sets the domain on the User from getCurrentUser and loads that blog.
        public void handleMessage(Message msg) {
            Bundle result = msg.getData();
            if (result.containsKey("jugem_result")) {
                JugemResult jugemResult = (JugemResult) result.get("jugem_result");
                switch (jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    // ブログドメインの取得
                    HasIDResult hasIdResult = (HasIDResult) jugemResult.getResultObject();

                    // ユーザー情報のDomainにHasIdResult.getDomainをセットする
                    User user = JUGEMUtil.getCurrentUser(PreviewActivity.this);
                    user.setDomain(hasIdResult.getDomain());

                    // ////////////////////////////////////////////////////////
                    // ブログのロード
                    // ////////////////////////////////////////////////////////
                    webView.loadUrl("http://" + user.getDomain() + "?" + GET_PARAM_APP);
                    break;
                // Any other code shows the no-data page, whose load closes the progress dialog.
                default:
                    // その他のエラー
                    loadNoData();
                    break;
                }
            } else if (result.containsKey("exception")) {
                // 予想外の例外
                Exception exception = (Exception) result.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(exception, PreviewActivity.this);
            } else {
                // その他のエラー
                loadNoData();
            }
        }
    };

    private Handler userInformationHandler = new Handler() {

        // The dialog is left open here and closed by onPageFinished; a non-200 code loads the
        // no-data page, and an exception's error dialog closes it.
        public void handleMessage(Message msg) {
            // プログレスは、ブログがロードされるまで表示する

            Bundle result = msg.getData();
            // Unlike hasIdHandler, a bundle with neither key does nothing here, so the progress
            // dialog stays open.
            if (result.containsKey("jugem_result")) {
                // データの取得
                JugemResult jugemResult = (JugemResult) result.getSerializable("jugem_result");
                switch (jugemResult.getCode()) {
                case JugemResult.RESULT_CODE_SUCCESSFUL:
                    // ユーザー情報の取得
                    User user = JUGEMUtil.getCurrentUser(PreviewActivity.this);
                    String domain = user.getDomain();
                    // A null or empty domain falls back to HasIDRequestThread, whose reply goes to
                    // hasIdHandler.
                    if (domain == null || domain.length() == 0) {
                        // ユーザーのドメインが取得できなかった場合は、hasIdリクエストを利用して取得を試みる
                        HasIDRequestThread hasIDRequestThread = new HasIDRequestThread(user.getJugemId(), user.getPassword(), hasIdHandler);
                        hasIDRequestThread.start();
                    } else {
                        // ////////////////////////////////////////////////////////
                        // ブログのロード
                        // ////////////////////////////////////////////////////////
                        webView.loadUrl("http://" + domain + "?" + GET_PARAM_APP);
                    }
                    break;
                default:
                    // その他のエラー
                    loadNoData();
                    break;
                }
            } else if (result.containsKey("exception")) {
                // 予想外の例外
                Exception exception = (Exception) result.getSerializable("exception");
                JUGEMUtil.showErrorDialogByException(exception, PreviewActivity.this);
            }
        }

    };

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
