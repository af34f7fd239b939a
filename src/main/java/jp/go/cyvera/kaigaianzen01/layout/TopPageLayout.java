/*
 * Runs the top page in its WebView and carries the favourites list from the page's JavaScript into
 * PreferenceStore. initWebView registers LocalStorageBridge as "android" and blocks long presses
 * and over-scroll, then applies the shared setup from CommonLayout. Unlike the other layouts it
 * loads nothing itself, so index.html appears only once loadContent is called. runLoader is
 * overridden so that a posted message dialog is shown only while PreferenceStore reports the top
 * page as being in the foreground.
 */
package jp.go.cyvera.kaigaianzen01.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.HashMap;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.BaseActivity;
import jp.go.cyvera.kaigaianzen01.activity.DialogClickListener;
import jp.go.cyvera.kaigaianzen01.activity.TopPageActivity;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.common.SafetyNotice;

/**
 * WebView設定及び画面遷移を行うクラス。
 *
 * <p>WebViewの設定及び遷移先のhtmlのファイルを開きます。</p>
 *
 */
public class TopPageLayout extends CommonLayout {
    private SafetyNotice pageState = new SafetyNotice();
    /**
     * Handed to the bridge, which passes it to PreferenceStore when saving favourites.
     */
    private Context context;

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param handler ハンドラ
     */
    public TopPageLayout(TopPageActivity activity, Handler handler, Context context){

        super(activity);
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void initWebView() {
        beforeInit();

        this.webView = activity.findViewById(R.id.webview_top);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new LocalStorageBridge(this.context), "android");

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


        // Called last, so the shared settings and AppWebViewClient are applied after the settings
        // above.
        super.initWebView();

    }

    @Override
    public void loadContent(Activity activity) {
        // Clearing the cache makes every load read index.html again from the files directory.
        webView.clearCache(true);
        webView.loadUrl("file://" + this.activity.getFilesDir() + "/data/xml_data/index.html");
    }

    @Override
    public void runLoader(final BaseActivity activity, final DialogClickListener listener, final HashMap<String, String> params, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore storage = new PreferenceStore();

                        // Checked when the posted task runs, not when runLoader is called; if the
                        // page is not in the foreground then, the dialog is dropped, not deferred.
                        boolean isForeground = storage.isTopPageForeground(activity);


                        if (isForeground) {
                            messageDialog.showDialog(activity, listener, params, type);
                        }

                    }
                });
            }
        }).start();
    }

    @Override
    int getHeaderId() {
        return R.id.header_top;
    }

    // WebViewのJavaScriptからお気に入り一覧を受け取り保存する
    private class LocalStorageBridge {
        private Context context;
        public ArrayList localStorageItems = new ArrayList<>();

        LocalStorageBridge(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void initializeLocalStorage(){
            localStorageItems = null;
        }

        @JavascriptInterface
        public void setLocalStorage(String favoritesJson){
            // Receives the favourites list as a JSON string and hands it to PreferenceStore
            // without parsing it here.
            PreferenceStore storage = new PreferenceStore();
            storage.saveFavoritesList(context, favoritesJson);
        }
    }

}
