package jp.go.cyvera.kaigaianzen01.common;

import android.util.Log;

/**
 * ログ出力実装クラス
 * 
 */

public class AppLog {

	private static final String TAG = "kaigaianzen01";

	/**
	 * ログ出力
	 * @param msg
	 */
	public static void log(String msg) {
		Log.d(TAG, msg);
	}
	
	/**
	 * ログ（デバッグ）出力
	 * @param tag タグ
	 * @param msg 説明文
	 */
	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}
	
	/**
	 * ログ（情報）出力
	 * @param tag タグ
	 * @param msg 説明文
	 */
	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}
	
	/**
	 * ログ（警告）出力
	 * @param tag タグ
	 * @param msg 説明文
	 */
	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}
		
	/**
	 * ログ（エラー）出力
	 * @param tag タグ
	 * @param msg 説明文
	 * @param tr スローアブル
	 */
	public static void logError(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/**
	 * 例外の出力
	 * @param ex 例外
	 */
	public static void logException(Throwable ex) {
		Log.e(TAG, "exception", ex);
	}
	
	/**
	 * スローアブルの表示
	 * @param tr スローアブル
	 */
	public static void logThrowable(Throwable tr) {
		Log.e(TAG, "throwable", tr);
	}
	
}
