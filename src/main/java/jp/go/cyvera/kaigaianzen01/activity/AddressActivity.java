/*
 * Address screen: it builds its web-view layout, then hands over to BaseActivity's shared
 * start-up, which needs that layout. It also marks the top page for reload and records that the
 * top page is no longer in front. Each start tells the layout it has been hidden, and an OK result
 * under the top-page request code closes this screen.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.layout.AddressLayout;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    /*
     * アクティビティの初期化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // レイアウトを設定
        setContentView(R.layout.address_page);

        // レイアウトオブジェクト生成
        layout = new AddressLayout(this, uiHandler);
        // WebViewの設定を行う
        layout.initWebView();

        // Must come after layout is assigned, since BaseActivity.onCreate calls
        // layout.reloadContent.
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

        // An OK result closes this screen as well.
        if (requestCode == TopPageActivity.MOVE_TOP_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

}
