/*
 * Turns the id of a dialog that has just been answered into the next screen. One id opens a web
 * page in the browser, and the two registration-complete ids and the delete-complete id return to
 * the travel-list screen and close the current one. A static field also records which dialog id is
 * showing: MessageDialogFragment sets it each time it builds a dialog, and other code reads it
 * back. All state is static and shared across the process, so the recorded id is whichever dialog
 * was built last.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.go.cyvera.kaigaianzen01.activity.TopPageActivity;

/**
 * アクティビティ経路
 *
 * ダイアログの種類に応じた画面へ誘導。
 *
 */
public class ActivityRouter {
    /**
     * Last id passed to setCurrentDialogId; null until the first call.
     */
    private static String currentDialogId;
    /**
     * Supplies the package name, the list activity's simple class name and the request code used
     * below.
     */
    static AppConfig config = new AppConfig();

    /**
     * 現在表示しているダイアログバーの種類を取得する
     *
     * @return ダイアログバーの種類
     */
    public static String getCurrentDialogId() {
        return currentDialogId;
    }

    /**
     * 動作補正
     *
     * @param activity 画面クラス
     * @param dialogId ダイアログバーの種類
     */
    public static void route(Activity activity, String dialogId) {
        Intent intent = new Intent();

        // A switch on a String throws NullPointerException for a null dialogId; an id with no case
        // falls to default and no screen changes.
        switch (dialogId) {
        // 旅レジ対応外タイトルリンク
        case "resist_tabiresi_title":
            String url = "https://www.ezairyu.cyvera.go.jp/";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
            break;
        // 旅レジ登録完了
        case "resist_complete":
        case "resist_complete_failed_push":
            // The target class name is built as package + ".activity." + configured name, so
            // package p and name N give p.activity.N.
            intent.setClassName(config.getAppPackage(activity), config.getAppPackage(activity) + ".activity." + config.getMyTravelActivity());
            // CLEAR_TOP brings an existing list activity to the front and finishes the activities
            // above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isUpdateList", true);
            activity.startActivity(intent);
            // TopPageActivity is closed through its own modalFinish rather than a plain finish.
            if (activity instanceof TopPageActivity) {
                ((TopPageActivity)activity).modalFinish();
            } else {
                activity.finish();
            }
            break;
        // 旅レジ削除完了
        case "resist_delete_complete":
            intent.setClassName(config.getAppPackage(activity), config.getAppPackage(activity) + ".activity." + config.getMyTravelActivity());
            intent.putExtra("isUpdateList", true);
            // Unlike the registration cases, this one starts for a result with the configured
            // request code and sets no CLEAR_TOP flag.
            activity.startActivityForResult(intent, config.getDefaultFlag());
            activity.finish();
            break;
        default:
            break;
        }
    }

    /**
     * 現在表示しているダイアログバーの種類を設定
     *
     * @param id ダイアログバーの種類
     */
    public static void setCurrentDialogId(String id) {
        currentDialogId = id;
    }
}
