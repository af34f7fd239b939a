/*
 * Launch screen that shows the splash layout and, half a second after each resume, opens
 * TopPageActivity and finishes itself. It clears both top-page preference flags. A pause cancels
 * the pending hand-over, so the top page opens only if the splash stays resumed for the full
 * delay.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.common.AppLog;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

public class SplashActivity extends Activity {
    // Holds the delayed hand-over, so that a pause can take it back.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug("measurement: app start", String.valueOf(System.currentTimeMillis()));
        super.onCreate(savedInstanceState);

        // タイトルバーを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // レイアウトを設定
        setContentView(R.layout.splash);

        PreferenceStore settings = new PreferenceStore();
        settings.setReloadTopPage(this, false);
        settings.setTopPageForeground(this, false);
    }

    /*
     * アクティビティのイベント
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending task and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new delayed task is posted on every resume, and a pause removes it.
        // 0.5秒後にトップ画面を開く
        handler.postDelayed(new OpenTopPageTask(), 500);
    }

    /**
     * Builds the intent from the application context and finishes afterwards, so Back does not
     * return to the splash.
     */
    class OpenTopPageTask implements Runnable {
        public OpenTopPageTask() {

        }

        @Override
        public void run() {
            // インテントの生成
            Intent intent = new Intent(getApplicationContext(), TopPageActivity.class);
            // 画面遷移
            startActivity(intent);
            // スプラッシュ画面を閉じる
            finish();

        }
    }

}
