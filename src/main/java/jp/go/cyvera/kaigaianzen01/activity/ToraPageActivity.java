/*
 * Opens the tora page with the same order as the info page: layout object and WebView first, then
 * BaseActivity.onCreate. It then sets the reload-top-page preference and clears the
 * top-page-foreground one.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import android.os.Bundle;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.layout.ToraPageLayout;

public class ToraPageActivity extends BaseActivity {

    /*
     * アクティビティの初期化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // レイアウトを設定
        setContentView(R.layout.tora_page);

        // レイアウトオブジェクト生成
        layout = new ToraPageLayout(this, uiHandler);
        // WebViewの設定を行う
        layout.initWebView();

        // Deferred until layout is set, since the base class setup comes after the WebView is
        // configured.
        super.onCreate(savedInstanceState);

        PreferenceStore store = new PreferenceStore();
        store.setReloadTopPage(this, true);
        store.setTopPageForeground(this, false);
    }
}
