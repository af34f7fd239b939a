package jp.go.cyvera.kaigaianzen01;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.g.h;
import com.google.firebase.iid.FirebaseInstanceId;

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
        // This only attaches a listener; the token arrives after this method has returned.
        FirebaseInstanceId.a().d().a(new com.google.android.gms.g.c<com.google.firebase.iid.a>()
        {
            @Override
            public void a(h<com.google.firebase.iid.a> task) {
                // On failure the error is logged and no token is read.
                if (!task.b()) {   //非同期処理成功か
                    AppLog.logError("FCMRegister", "getInstanceId failed", task.e());
                    return;
                }
                com.google.firebase.iid.a resultToken = task.d();
                String token = resultToken.a();
                // The token is only logged here, not stored or sent.
                AppLog.logWarning("FCMRegister", "device token:" + token);
            }
        });
        // Returns true whatever the token request's outcome.
        return Boolean.valueOf(true);
    }
}
