/*
 * Shows toranomaki.html and keeps a SeekBar and the page's current page number in step in both
 * directions. Moving the bar calls the page's pushToraPageNum with a one-based number. The page
 * reports back through ToraJsBridge.popToraPageNum, which moves the bar, and it can close the
 * activity through pageGoBack.
 */
package jp.go.cyvera.kaigaianzen01.layout;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.ToraPageActivity;


public class ToraPageLayout extends CommonLayout {
    private SeekBar seekBar;

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param handler ハンドラ
     */
    public ToraPageLayout(ToraPageActivity activity, Handler handler){
        super(activity);
        this.handler = handler;
        this.seekBar = activity.findViewById(R.id.seekbar_tora);
    }

    @Override
    public void initWebView() {
        beforeInit();

        this.webView = activity.findViewById(R.id.webview_tora);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new ToraJsBridge(), "android");

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient());

        // Set before the listener is attached, so this starting position sends no page number to
        // the page.
        this.seekBar.setProgress(this.seekBar.getMax());
        this.seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress is zero-based and page numbers one-based: progress 0 sends page
                        // 1, and a bar with max 9 covers pages 1 to 10. fromUser is ignored, so a
                        // setProgress from popToraPageNum that changes the value also calls back
                        // into the page.
                        int pageNum = seekBar.getProgress() + 1;
                        webView.loadUrl("javascript:pushToraPageNum(" + pageNum  + ");");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );

        super.initWebView();

        // Loaded after super.initWebView, so the android bridge and the shared settings are in
        // place when the page's scripts run.
        webView.loadUrl("file://" + activity.getFilesDir() + "/data/xml_data/toranomaki.html");

    }

    @Override
    public void loadContent(Activity activity) {
        webView.clearCache(true);
        webView.loadUrl("file://" + this.activity.getFilesDir() + "/data/xml_data/toranomaki.html");
    }

    // WebViewのJavaScriptから画面戻りとページ番号を受け取る
    private class ToraJsBridge {
        @JavascriptInterface
        public void pageGoBack(){
            // Lets the page's own back control close this screen.
            activity.finish();
        }

        @JavascriptInterface
        public void popToraPageNum(int pageNum){
            // Reverses the listener's +1 to give zero-based progress; SeekBar clamps values
            // outside 0 to max.
            seekBar.setProgress(pageNum - 1);
        }
    }
}
