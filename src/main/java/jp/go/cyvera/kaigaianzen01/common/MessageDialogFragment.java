/*
 * Shows a non-cancelable alert dialog for a dialog id and reports its button presses to a
 * DialogClickListener. A caller gets the title, message and type for an id from buildMessages and
 * passes them to showDialog. showDialog creates a fresh fragment through newInstance, attaches the
 * listener and adds the fragment with a transaction. When the dialog is built, the arguments
 * Bundle supplies the texts, the id picks the button layout and type "1" adds a cancel button. The
 * id is also recorded in ActivityRouter, and each button calls the listener before it dismisses.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.HashMap;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.DialogClickListener;

/**
 * メッセージダイアログ
 *
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * Set through setListener and not stored in the arguments Bundle. A fragment the system
     * recreates from its arguments takes its activity instead.
     */
    private DialogClickListener listener = null;

    /**
     * インスタンス生成
     *
     * @param title ダイアログバータイトル
     * @param message メッセージ本文
     * @param type ダイアログバーの種類
     * @param id ダイアログバーの種類
     */
    public static MessageDialogFragment newInstance(String title, String message, String type, String id) {
        // The strings go into the arguments Bundle so they survive the system recreating the
        // fragment.
        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("type", type);
        args.putString("id", id);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ダイアログ表示文言生成
     *
     * @param dialogId ダイアログ識別コード
     * @param ctx 処理呼び出し元のコンテキスト
     * @return タイトル、メッセージ本文、種別
     */
    public HashMap<String, String> buildMessages(String dialogId, Context ctx) {
        // An id with no case returns three empty strings, so the dialog shows no title or message.
        String title = "";
        String message = "";
        String type = "";

        switch (dialogId) {
        case "resist_complete":
            title = ctx.getString(R.string.resist_complete_title);
            message = ctx.getString(R.string.resist_complete);
            // In onCreateDialog's default branch, type "0" gives a single OK button and "1" adds
            // キャンセル.
            type = "0";
            break;
        case "resist_delete_complete":
            title = ctx.getString(R.string.resist_delete_complete_title);
            message = ctx.getString(R.string.resist_delete_complete);
            type = "0";
            break;
        case "resist_complete_failed_push":
            title = ctx.getString(R.string.check_title);
            message = ctx.getString(R.string.resist_complete_failed_push);
            type = "0";
            break;
        case "resist_error":
            title = ctx.getString(R.string.resist_error_title);
            message = ctx.getString(R.string.resist_error);
            type = "0";
            break;
        case "resist_limit":
            title = ctx.getString(R.string.resist_error_title);
            message = ctx.getString(R.string.resist_limit);
            type = "0";
            break;
        case "resist_complete_error":
            title = ctx.getString(R.string.resist_error_title);
            message = ctx.getString(R.string.error_general_msg);
            type = "0";
            break;
        case "resist_fail_push":
            title = ctx.getString(R.string.check_title);
            message = ctx.getString(R.string.resist_fail_push);
            type = "0";
            break;
        case "resist_delete_complete_error":
            title = ctx.getString(R.string.resist_delete_error_title);
            message = ctx.getString(R.string.error_general_msg);
            type = "0";
            break;
        case "gps_off_msg_title":
            title = ctx.getString(R.string.gps_off_msg_title);
            message = ctx.getString(R.string.gps_off_msg);
            type = "0";
            break;
        case "gps_get_location_fail_title":
            title = ctx.getString(R.string.gps_get_location_fail_title);
            message = ctx.getString(R.string.gps_get_location_fail_msg);
            type = "0";
            break;
        case "gps_get_over_title":
            title = ctx.getString(R.string.gps_get_over_title);
            message = ctx.getString(R.string.gps_get_over_msg);
            type = "0";
            break;
        case "error_general_title":
            title = ctx.getString(R.string.error_general_title);
            message = ctx.getString(R.string.error_general_msg);
            type = "0";
            break;
        case "resist_tabiresi_title":
            title = ctx.getString(R.string.resist_tabiresi_title);
            message = ctx.getString(R.string.resist_tabiresi_msg);
            // Only this id gets type "1", but onCreateDialog builds its two buttons from the id
            // case rather than from type.
            type = "1";
            break;
        case "not_pdf_viewer":
            title = ctx.getString(R.string.not_pdf_viewer_title);
            message = ctx.getString(R.string.not_pdf_viewer_msg);
            type = "0";
            break;
        case "get_failed_file":
            title = ctx.getString(R.string.get_failed_file_title);
            message = ctx.getString(R.string.get_failed_file);
            type = "0";
            break;
        case "network_error":
            title = ctx.getString(R.string.check_title);
            message = ctx.getString(R.string.network_error);
            // This case sets no type, so type stays "" and the dialog shows OK only.
            break;
        }

        // The keys title, message and type are the ones showDialog reads back.
        HashMap<String, String> returnMap = new HashMap<String, String>();
        returnMap.put("title", title);
        returnMap.put("message", message);
        returnMap.put("type", type);
        return returnMap;
    }

    /**
     * ダイアログ生成
     *
     * @param activity アクティビティ
     * @param listener 変化を通知する先のリスナー
     * @param msgMap タイトル、メッセージ本文、種別
     * @param id ダイアログ識別コード
     */
    public void showDialog(Activity activity, DialogClickListener listener, HashMap<String, String> msgMap, String id) {
        // The new fragment is what gets shown; the instance this method runs on only builds the
        // texts and shows it.
        MessageDialogFragment newFragment = MessageDialogFragment.newInstance(msgMap.get("title"), msgMap.get("message"), msgMap.get("type"), id);
        newFragment.setListener(listener);
        // Because the dialog is not cancelable, back presses and outside touches don't close it;
        // only a button does.
        newFragment.setCancelable(false);

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // The fragment is added with no container and no tag, since a DialogFragment displays
        // itself as a dialog window.
        ft.add(newFragment, null);
        // commitAllowingStateLoss lets the add run after the activity has saved its state, but
        // then the add can be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * setter
     *
     * @param listener 変化を通知する先のリスナー
     */
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * メッセージダイアログ生成
     *
     * @param savedInstanceState 状態復元用
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String type = getArguments().getString("type");
        String id = getArguments().getString("id");
        // A listener set through setListener takes priority; otherwise the host activity is used
        // if it implements the interface.
        if (listener == null && getActivity() instanceof DialogClickListener) {
            listener = (DialogClickListener) getActivity();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // resist_tabiresi_title gets its button labels from resources, and every other id goes
        // through the default branch.
        switch (id) {
            case "resist_tabiresi_title":
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.resist_tabiresi_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface propertyPromptDialog, int id) {
                        // The listener is called before dismiss.
                        listener.doPositiveClick();
                        dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.resist_tabiresi_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface propertyPromptDialog, int id) {
                        listener.doNegativeClick();
                        dismiss();
                    }
                });
                break;
            default:
                builder.setTitle(title);
                builder.setMessage(message);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.doPositiveClick();
                        dismiss();
                    }
                });

                // Only type "1" adds a negative button; "0" and "" give OK alone.
                if (type.equals("1")) {
                    builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listener.doNegativeClick();
                            dismiss();
                        }
                    });
                }
        }

        // メッセージダイアログ種類を記録
        ActivityRouter.setCurrentDialogId(id);
        // The id is recorded every time the dialog is built, including when the system recreates
        // it.
        return builder.create();
    }
}
