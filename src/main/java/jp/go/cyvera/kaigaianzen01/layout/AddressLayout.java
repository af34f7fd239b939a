/*
 * Shows an address passed in through the launching Intent in the address WebView. initWebView must
 * run first: it looks up the WebView, applies the shared settings from CommonLayout, then loads
 * the Intent's "address" extra. loadContent repeats the same load when CommonLayout.reloadContent
 * posts it. Both loads go through isLoadable, which passes any non-file URL and limits file URLs
 * to the asset folder or the app's files directory.
 */
package jp.go.cyvera.kaigaianzen01.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.AddressActivity;
import jp.go.cyvera.kaigaianzen01.common.AppLog;

/**
 * WebView設定及び画面遷移を行うクラス。
 *
 * <p>WebViewの設定及び遷移先のhtmlのファイルを開きます。</p>
 *
 */
public class AddressLayout extends CommonLayout{
    public AddressLayout(AddressActivity activity, Handler handler){
        super(activity);
        this.handler = handler;
    }

    @Override
    public void initWebView() {
        beforeInit();
        this.webView = activity.findViewById(R.id.webview_address);
        super.initWebView();

        AppLog.logWarning("getFilesDir():", "" + activity.getFilesDir());

        // ファイル読み込み
        Intent delegateIntent = activity.getIntent();
        String address = delegateIntent.getStringExtra("address");
        if (isLoadable(address)) {
            webView.loadUrl(address);
        }
    }

    @Override
    public void loadContent(Activity activity) {
        Intent delegateIntent = this.activity.getIntent();
        String address = delegateIntent.getStringExtra("address");
        if (isLoadable(address)) {
            webView.loadUrl(address);
        }
    }

    /**
     * Only file URLs are checked; null and every other scheme return true. The path is made
     * canonical before the prefix test so that ".." steps and links are resolved: for example, a
     * path under the files directory that ends in "/../shared_prefs/x" resolves outside it and
     * returns false. Adding File.separator to the base keeps a sibling directory such as "files2"
     * from matching "files".
     */
    private boolean isLoadable(String address) {
        if (address == null) {
            return true;
        }
        Uri uri = Uri.parse(address);
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return true;
        }
        String path = uri.getPath();
        // A file URL with no path part cannot be checked, so it is refused.
        if (path == null) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            if (target.startsWith("/android_asset/")) {
                return true;
            }
            String base = this.activity.getFilesDir().getCanonicalPath() + File.separator;
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void notifyHidden() {
        onHidden();
    }

    @Override
    int getHeaderId() {
        return R.id.header_address;
    }
}
