/*
 * Shows info.xml from the app's files directory in the info WebView. initWebView looks up the
 * WebView, applies CommonLayout's shared settings and loads the file; loadContent loads the same
 * path again when reloadContent posts it.
 */
package jp.go.cyvera.kaigaianzen01.layout;

import android.app.Activity;
import android.os.Handler;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.InfoPageActivity;
import jp.go.cyvera.kaigaianzen01.common.AppLog;

/**
 * WebView設定及び画面遷移を行うクラス。
 *
 * <p>WebViewの設定及び遷移先のhtmlのファイルを開きます。</p>
 *
 */
public class InfoPageLayout extends CommonLayout{
    public InfoPageLayout(InfoPageActivity activity, Handler handler){
        super(activity);
        this.handler = handler;
    }

    @Override
    public void initWebView() {
        beforeInit();
        this.webView = activity.findViewById(R.id.webview_info);
        super.initWebView();

        AppLog.logWarning("getFilesDir():", "" + activity.getFilesDir());

        // ファイル読み込み
        webView.loadUrl("file://" + activity.getFilesDir() + "/data/xml_data/info.xml");
    }

    @Override
    public void loadContent(Activity activity) {
        // Uses this.activity, not the parameter, so the path always comes from the activity given
        // to the constructor.
        webView.loadUrl("file://" + this.activity.getFilesDir() + "/data/xml_data/info.xml");
    }

    @Override
    public void notifyHidden() {
        onHidden();
    }

    @Override
    int getHeaderId() {
        return R.id.header_info;
    }
}
