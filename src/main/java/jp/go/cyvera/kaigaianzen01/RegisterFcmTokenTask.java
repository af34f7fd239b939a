/*
 * Requests the device's Firebase instance ID token from a background task and only logs it. When
 * the Firebase task completes, its listener logs either the token or the failure. doInBackground
 * delegates to registerToken, which returns at once.
 */
package jp.go.cyvera.kaigaianzen01;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import jp.go.cyvera.kaigaianzen01.common.AppLog;

public class RegisterFcmTokenTask
        extends AsyncTask<Void, Void, Boolean>
{
    private Context context;

    public RegisterFcmTokenTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... paramVarArgs)
    {
        return registerToken(paramVarArgs);
    }

    // 本処理
    protected Boolean registerToken(Void... paramVarArgs)
    {
        // The listener runs later, when Firebase finishes; nothing here stores or sends the token.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
        {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {   //非同期処理成功か
                    AppLog.logError("FCMRegister", "getInstanceId failed", task.getException());
                    return;
                }
                InstanceIdResult resultToken = task.getResult();
                String token = resultToken.getToken();
                AppLog.logWarning("FCMRegister", "device token:" + token);
            }
        });
        // Returned before the listener runs, so true does not mean a token was obtained.
        return Boolean.valueOf(true);
    }
}
