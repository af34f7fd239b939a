package jp.go.cyvera.kaigaianzen01.common;

/**
 * ログ出力実装クラス
 * 
 */

public class AppLog {

	/**
	 * ログ出力
	 * @param msg
	 */
	public static void log(String msg) {
	}
	
	/**
	 * ログ（デバッグ）出力
	 * @param tag タグ
	 * @param msg 説明文
	 */
	public static void logDebug(String tag, String msg) {
	}
	
	/**
	 * ログ（情報）出力
	 * @param tag タグ
	 * @param msg 説明文
	 */
	public static void logInfo(String tag, String msg) {
	}
	
	/**
	 * ログ（警告）出力
	 * @param tag タグ
	 * @param msg 説明文
	 */
	public static void logWarning(String tag, String msg) {	
	}
		
	/**
	 * ログ（エラー）出力
	 * @param tag タグ
	 * @param msg 説明文
	 * @param tr スローアブル
	 */
	public static void logError(String tag, String msg, Throwable tr) {	
	}

	/**
	 * 例外の出力
	 * @param ex 例外
	 */
	public static void logException(Throwable ex) {
	}
	
	/**
	 * スローアブルの表示
	 * @param tr スローアブル
	 */
	public static void logThrowable(Throwable tr) {
	}
	
}
