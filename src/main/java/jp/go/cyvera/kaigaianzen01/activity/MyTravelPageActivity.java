/*
 * Travel-registration list screen: it builds its web-view layout before BaseActivity's shared
 * start-up and marks the top page for reload while it is not in front. Each resume passes the
 * current intent to onNewIntent. There, an isUpdateList extra rebuilds the regist XML copies and
 * reloads the content. Key-downs close an open web modal, and OK results for two request codes
 * close the screen.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.common.AppLog;
import jp.go.cyvera.kaigaianzen01.common.FileUtils;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.common.RegistrationDatabase;
import jp.go.cyvera.kaigaianzen01.layout.MyTravelLayout;

public class MyTravelPageActivity extends BaseActivity {

	/*
	 * アクティビティの初期化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// レイアウトを設定
		setContentView(R.layout.my_travel_page);

		// レイアウトオブジェクト生成
		layout = new MyTravelLayout(this, uiHandler);

		// WebViewの設定を行う
		layout.initWebView();

		super.onCreate(savedInstanceState);

		PreferenceStore store = new PreferenceStore();
		store.setReloadTopPage(this, true);
		store.setTopPageForeground(this, false);
	}

	/*
	 * アクティビティのイベント
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		boolean isUpdateList = intent.getBooleanExtra("isUpdateList", false);
		if (isUpdateList) {
			// 渡航登録一覧データの更新
			updateRegistFiles();
			layout.loadContent(this);
			// Setting the extra back to false on the intent stops a later pass over the same
			// intent from repeating the update.
			intent.putExtra("isUpdateList", false);
		}
	}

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

		// Re-reads the launching intent on each resume, so an update request is acted on there.
		onNewIntent(getIntent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TopPageActivity.MOVE_TOP_RESULT_CODE:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		default:
			// do nothing
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While a modal is open, any key-down, Back included, is consumed and closes the modal
		// through page script instead of reaching the activity.
		if (layout != null && event.getAction() == KeyEvent.ACTION_DOWN && layout.isModalOpen()) {
			layout.getWebView().loadUrl("javascript:closeModal()");
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 渡航登録先のxmlファイルを更新する
	 */
	private void updateRegistFiles() {
		// 渡航情報の操作クラスを生成
		RegistrationDatabase registDb = new RegistrationDatabase();

		// Any failure is logged and swallowed, so loadContent then shows whatever regist files are
		// present.
		try {
			// 登録情報のxmlを読み込み
			ArrayList<String> registlist = registDb.getRegistList(this);

			// 渡航登録先一覧をクリアする
			FileUtils.cleanRegistFiles(this);

			// ファイルをコピー
			FileUtils.copyHsXmlFiles(registlist, this, "regist");

		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

}
