/*
 * Holds the WebView setup and dialog handling shared by the page layouts, which subclass it and
 * override the page-specific hooks. Each subclass's initWebView assigns webView and then calls
 * this class's initWebView, which enables JavaScript, DOM storage and file access, installs
 * AppWebViewClient and registers the modalInterface bridge that keeps modalOpen in step with the
 * page. runLoader and reloadContent post their work to the Handler stored in handler.
 * reloadContent closes any progress dialog before calling the subclass's loadContent. The
 * constructor calls getHeaderId, so overrides run before the subclass's own fields are set and
 * must not depend on them.
 */
package jp.go.cyvera.kaigaianzen01.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.BaseActivity;
import jp.go.cyvera.kaigaianzen01.activity.DialogClickListener;
import jp.go.cyvera.kaigaianzen01.common.AppWebViewClient;
import jp.go.cyvera.kaigaianzen01.common.MessageDialogFragment;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

public class CommonLayout {
    protected Activity activity;
    protected WebView webView;
    private ProgressDialog progressDialog;
    /** モーダル画面表示中かどうかのフラグ */
    private boolean modalOpen = false;
    /**
     * Set by each subclass constructor right after super; runLoader and reloadContent post to it,
     * so it must be non-null before either is called.
     */
    Handler handler;
    MessageDialogFragment messageDialog = new MessageDialogFragment();
    private PreferenceStore storage;

    private LinearLayout header;

    public CommonLayout(Activity activity){
        this.activity = activity;
        storage = new PreferenceStore();
        // getHeaderId is overridable, so this looks up the subclass's header view; the base class
        // returns -1.
        this.header = activity.findViewById(getHeaderId());
    }

    /**
     * WebView初期化
     */
    public void initWebView() {
        // JavaScriptを許可する
        WebSettings webSettings = webView.getSettings();
        // Needs webView already assigned; every subclass calls this only after its own
        // findViewById.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // ファイルアクセスを許可
        webSettings.setAllowFileAccessFromFileURLs(true);

        // カスタマイズしたWebViewClient
        AppWebViewClient webViewClient = new AppWebViewClient(activity, activity);

        // WebView設定
        webView.setWebViewClient(webViewClient);
        // JavascriptInterface対応
        ShowModalInterface smi = new ShowModalInterface();
        // Page scripts call modalInterface.onShowModal and onCloseModal to flip modalOpen, which
        // isModalOpen then reports.
        webView.addJavascriptInterface(smi, "modalInterface");

        //WebViewDevTools
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }



    }

    /**
     * 各画面共通処理
     * 遷移先のhtmlファイルを開く
     * @param activity アクティビティ
     */
    public void loadContent(Activity activity) {
    }

    /**
     * 既定のタイトルとメッセージでプログレスダイアログを表示します。
     */
    public void showDefaultProgress(Context context) {

        showProgressDialog(
            context,
            context.getString(R.string.processed),
            context.getString(R.string.get_file_process)
        );
    }

    /**
     * プログレスダイアログを表示します。
     * @param message メッセージ
     */
    public void showProgressDialog(final Context context, String title, String message) {
        // プログレスダイアログ表示
        if (progressDialog == null) {
            // The dialog is built once and reused: a later call while one exists only shows it
            // again and ignores the new title and message, until dismissProgress clears the field.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    public void runLoader(final BaseActivity activity, final DialogClickListener listener, final HashMap<String, String> params, final String type) {

        // The thread does no work of its own; it only posts to handler, so the dialog is shown on
        // the handler's thread in the order tasks were posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        messageDialog.showDialog(activity, listener, params, type);

                    }
                });
            }
        }).start();
    }

    public void notifyHidden() {
        onHidden();
    }

    public void reloadContent(final Activity activity) {

        // Dismissing first closes any pending progress dialog before the page reloads; subclasses
        // build the reload path from this.activity, not from the argument passed here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        loadContent(activity);
                    }
                });
            }
        }).start();

    }

    /**
     * Subclasses return their header's resource ID; read once, from the constructor.
     */
    int getHeaderId() {
        return -1;
    }

    @SuppressWarnings("UnusedParameters")
    class ShowModalInterface {

        /**
         * JavaScriptからモーダル画面が開いたことを受け取ります。
         */
        @JavascriptInterface
        public void onShowModal() {
            // Called on the WebView's JavaScript bridge thread, not on the UI thread.
            modalOpen = true;
        }

        /**
         * JavaScriptからモーダル画面が閉じられたことを受け取ります。
         */
        @JavascriptInterface
        public void onCloseModal() {
            modalOpen = false;
        }
    }

    /**
     * WebView設定前の処理
     */
    protected void beforeInit() {}

    protected void onHidden() { }

    /**
     * プログレスダイアログを消します
     */
    public void dismissProgress() {
        // Nulling the field lets the next showProgressDialog build a fresh dialog with new text;
        // does nothing when no dialog exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * モーダル画面が表示中かどうかを返却します。
     * @return ブール値
     */
    public boolean isModalOpen() {
        return modalOpen;
    }

    public WebView getWebView() {
        return webView;
    }

}
