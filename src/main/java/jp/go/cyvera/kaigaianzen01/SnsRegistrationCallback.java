/*
 * Registers an FCM token with the server's registration URL and records the outcome.
 * registerWithSns saves the token, posts it with option FCM through HttpPostTask and listens on
 * itself. onSuccess sets the registered flag from the reply, while onFailure only logs.
 */
package jp.go.cyvera.kaigaianzen01;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import jp.go.cyvera.kaigaianzen01.common.AppConfig;
import jp.go.cyvera.kaigaianzen01.common.AppLog;
import jp.go.cyvera.kaigaianzen01.common.HttpPostTask;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

public class SnsRegistrationCallback
        implements HttpPostTask.ResponseListener
{
    private Context context;
    public SnsRegistrationCallback(Context context)
    {
        this.context = context;
    }

    @Override
    public void onFailure()
    {
        // The registered flag is left unchanged here; onNewToken clears it before calling
        // registerWithSns.
        AppLog.log("fail");
    }

    public void registerWithSns(String regId)
    {
        // The token is saved before the request, so it is kept even if registration fails.
        new PreferenceStore().saveToken(this.context, regId);

        HttpPostTask connector = new HttpPostTask(new AppConfig().getRegistUrl());
        connector.addParam("token", regId);
        connector.addParam("option", "FCM");
        connector.setListener(this);
        connector.execute(new Void[0]);
    }

    @Override
    public void onSuccess(byte[] resultBytes) {
        PreferenceStore preferenceStorage = new PreferenceStore();
        try
        {
            String status = new String(resultBytes, "UTF-8");

            // Only a reply body of exactly "0" counts as registered; any other text, including "0"
            // with a trailing newline, clears the flag.
            if (status.equals("0"))
            {
                preferenceStorage.setRegistSns(this.context, true);
                AppLog.log("AWS SNS success");
            }
            else
            {
                preferenceStorage.setRegistSns(this.context, false);
                AppLog.log("AWS SNS fail");
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLog.log("fail");
        }
    }
}
