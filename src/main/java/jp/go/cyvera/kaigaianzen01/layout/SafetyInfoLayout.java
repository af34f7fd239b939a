/*
 * Shows hs/hs.xml from the app's files directory in the safety-info WebView. initWebView looks up
 * the WebView, applies CommonLayout's shared settings and loads the file; loadContent loads the
 * same path again, without clearing the cache, when reloadContent posts it.
 */
package jp.go.cyvera.kaigaianzen01.layout;

import android.app.Activity;
import android.os.Handler;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.SafetyInfoPageActivity;
import jp.go.cyvera.kaigaianzen01.common.AppLog;

/**
 * WebView設定及び画面遷移を行うクラス。
 *
 * <p>WebViewの設定及び遷移先のhtmlのファイルを開きます。</p>
 *
 */
public class SafetyInfoLayout extends CommonLayout{
    public SafetyInfoLayout(SafetyInfoPageActivity activity, Handler handler){
        super(activity);
        this.handler = handler;
    }

    @Override
    public void initWebView() {
        beforeInit();
        this.webView = activity.findViewById(R.id.webview_safe);
        super.initWebView();

        AppLog.logWarning("getFilesDir():", "" + activity.getFilesDir());

        // ファイル読み込み
        webView.loadUrl("file://" + activity.getFilesDir() + "/data/xml_data/hs/hs.xml");
    }

    @Override
    public void loadContent(Activity activity) {
        // The path is built from this.activity, so the activity argument has no effect on what is
        // loaded.
        webView.loadUrl("file://" + this.activity.getFilesDir() + "/data/xml_data/hs/hs.xml");
    }

    @Override
    public void notifyHidden() {
        onHidden();
    }

    @Override
    int getHeaderId() {
        return R.id.safety_info_header;
    }
}
