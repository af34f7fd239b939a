/*
 * Shows regist/itemDetail.xml from the app's files directory in the my-travel WebView. initWebView
 * looks up the WebView, applies CommonLayout's shared settings and loads the file; loadContent
 * clears the WebView cache and then loads the same path when reloadContent posts it.
 */
package jp.go.cyvera.kaigaianzen01.layout;

import android.app.Activity;
import android.os.Handler;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.MyTravelPageActivity;
import jp.go.cyvera.kaigaianzen01.common.AppLog;

/**
 * WebView設定及び画面遷移を行うクラス。
 *
 * <p>WebViewの設定及び遷移先のhtmlのファイルを開きます。</p>
 *
 */
public class MyTravelLayout extends CommonLayout{
    public MyTravelLayout(MyTravelPageActivity activity, Handler handler){
        super(activity);
        this.handler = handler;
    }

    @Override
    public void initWebView() {
        beforeInit();
        this.webView = activity.findViewById(R.id.webview_my_travel);
        super.initWebView();

        AppLog.logWarning("getFilesDir():", "" + activity.getFilesDir());

        // ファイル読み込み
        webView.loadUrl("file://" + activity.getFilesDir() + "/data/xml_data/regist/itemDetail.xml");
    }

    @Override
    public void loadContent(Activity activity) {
        // Clearing the cache, which the first load in initWebView does not do, makes a reload read
        // the file again instead of a cached copy.
        webView.clearCache(true);
        webView.loadUrl("file://" + this.activity.getFilesDir() + "/data/xml_data/regist/itemDetail.xml");
    }

    @Override
    public void notifyHidden() {
        onHidden();
    }

    @Override
    int getHeaderId() {
        return R.id.header_my_travel;
    }
}
