/*
 * Reports whether the device has an active network that is connected, using the system
 * ConnectivityManager.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通信状態の確認
 */
public class NetworkChecker {

	/**
	 * 通信可能か判定する
	 *
	 * @param context 処理呼び出し元のコンテキスト
	 * @return 接続済みのネットワークがあれば true
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as offline; AppHost.noNetwork produces exactly that case in
		// tests.
		return info != null && info.isConnected();
	}
}
