/*
 * Safety-information screen built on BaseActivity: it sets its layout and web view before the
 * shared start-up and logs a start timestamp. It also marks the top page for reload and records
 * that the top page is not in front. Starts notify the layout it is hidden, and an OK result under
 * the top-page request code finishes it. A key-down while a web modal is open closes the modal
 * instead.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.common.AppLog;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.layout.SafetyInfoLayout;

public class SafetyInfoPageActivity extends BaseActivity implements View.OnClickListener {

    /*
     * アクティビティの初期化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug("MainActivity_start", String.valueOf(System.currentTimeMillis()));

        // レイアウトを設定
        setContentView(R.layout.safety_information_page);

        // レイアウトオブジェクト生成
        layout = new SafetyInfoLayout(this, uiHandler);
        // WebViewの設定を行う
        layout.initWebView();

        // layout must already be set, as BaseActivity.onCreate uses it.
        super.onCreate(savedInstanceState);

        PreferenceStore store = new PreferenceStore();
        store.setReloadTopPage(this, true);
        store.setTopPageForeground(this, false);
    }

    /*
     * アクティビティのイベント
     */
    @Override
    protected void onStart() {
        super.onStart();

        layout.notifyHidden();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result closes this screen too.
        if (requestCode == TopPageActivity.MOVE_TOP_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key event is consumed, so Back closes the modal rather than this screen.
        if (layout != null && event.getAction() == KeyEvent.ACTION_DOWN && layout.isModalOpen()) {
            layout.getWebView().loadUrl("javascript:closeModal()");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
