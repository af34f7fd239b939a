/*
 * Home screen: it builds its layout, runs BaseActivity's shared start-up, shows a one-time
 * registration notice, may open the guidance screen, and starts the XML update. Each start
 * registers with the SNS service using the stored token while the registered flag is unset. Each
 * resume marks the top page as in front. Key-downs and modalFinish close an open web modal through
 * page script.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.SnsRegistrationCallback;
import jp.go.cyvera.kaigaianzen01.common.AppConfig;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.common.VersionComparer;
import jp.go.cyvera.kaigaianzen01.layout.TopPageLayout;

public class TopPageActivity extends BaseActivity {
    /**
     * The request code with which AppWebViewClient opens a screen from a page, and that the
     * screens compare their results against.
     */
    public static final int MOVE_TOP_RESULT_CODE = 1;

    // プリファレンスを操作するやつ
    PreferenceStore settings = new PreferenceStore();

    private boolean initialized = false;

    /*
     * アクティビティの初期化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // レイアウトを設定
        setContentView(R.layout.top_page);

        // レイアウトオブジェクト生成
        layout = new TopPageLayout(this, uiHandler, getApplicationContext());

        // WebViewの設定を行う
        layout.initWebView();

        super.onCreate(savedInstanceState);


        // The flag is cleared right after the dialog is requested, so the notice appears once per
        // time the flag is set.
        if (settings.isShowMsg(this)) {
            titleKey = "resist_tabiresi_title";
            HashMap<String ,String> map = messageBuilder.buildMessages(titleKey, this);
            layout.runLoader(this, this, map, titleKey);

            // 表示フラグをオフにする
            settings.setShowMsg(this, false);
        }

        // ガイダンスのバージョンが1.5より古い場合はガイダンス画面を起動
        Intent intent = new Intent();
        AppConfig appConfig = new AppConfig();
        if(VersionComparer.isOlderVersion(settings.getGuidanceVersion(this),"1.5")) {
            // The target class name is assembled as the package, then ".activity.", then the
            // configured guidance activity name.
            intent.setClassName(appConfig.getAppPackage(this), appConfig.getAppPackage(this) + ".activity."+appConfig.getGuidanceActivity());
            startActivity(intent);
        }
        // xmlデータ取得開始
        startGetFile();
    }

    /*
     * アクティビティのイベント
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Repeats on every start while the registered flag reads false.
        if (!settings.isRegistSns(this)) {
            // SNSの登録済みフラグがなければ登録を行う
            new SnsRegistrationCallback(this).registerWithSns(settings.getToken(this));
        }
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

        // The top page's dialogs show only while it is in front.
        settings.setTopPageForeground(this, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (layout != null && event.getAction() == KeyEvent.ACTION_DOWN && layout.isModalOpen()) {
            layout.getWebView().loadUrl("javascript:closeModal()");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void modalFinish() {
        // Same modal close as dispatchKeyEvent, but without a key event and with an extra null
        // check on the web view.
        if (layout != null && layout.getWebView() != null && layout.isModalOpen()) {
            layout.getWebView().loadUrl("javascript:closeModal()");
        }
    }

    @Override
    public void onClick(View v) {

    }

}
