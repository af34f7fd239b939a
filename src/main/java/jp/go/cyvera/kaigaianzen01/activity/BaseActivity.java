/*
 * Shared base for the app's web-view screens: it owns the layout, the dialog builder and the two
 * callbacks that drive start-up. onCreate registers the FCM token and calls
 * fileGetListener.onFileListReady directly, which starts a GpsLocationThread that reports to
 * locationListener. A received location becomes a capped list of three-digit area codes, whose XML
 * files are copied into the gps data directory before the layout reloads. Each error path stores a
 * dialog key in titleKey, builds its messages and shows them through layout.runLoader, with this
 * activity as the dialog listener. Subclasses must assign layout before calling super.onCreate.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.go.cyvera.kaigaianzen01.MapPositionResolver;
import jp.go.cyvera.kaigaianzen01.RegisterFcmTokenTask;
import jp.go.cyvera.kaigaianzen01.common.ActivityRouter;
import jp.go.cyvera.kaigaianzen01.common.AppConfig;
import jp.go.cyvera.kaigaianzen01.common.AppLog;
import jp.go.cyvera.kaigaianzen01.common.FileUtils;
import jp.go.cyvera.kaigaianzen01.common.GpsLocationThread;
import jp.go.cyvera.kaigaianzen01.common.MessageDialogFragment;
import jp.go.cyvera.kaigaianzen01.common.PermissionHelper;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.download.XmlUpdater;
import jp.go.cyvera.kaigaianzen01.layout.CommonLayout;

public class BaseActivity extends Activity implements View.OnClickListener , DialogClickListener {
    /**
     * Assigned by each subclass before super.onCreate; onCreate and the callbacks here call into
     * it without a null check.
     */
    protected CommonLayout layout;
    // UIの処理を受け持つハンドラ
    final Handler uiHandler = new Handler();

    /**
     * Key of the latest dialog requested; each notice or error path overwrites it, then builds the
     * messages and shows the dialog under that key.
     */
    protected String titleKey;

    MessageDialogFragment messageBuilder = new MessageDialogFragment();

    /*
     * FCMトークン登録タスクを開始する
     */
    private void registerFcmToken() {
        (new RegisterFcmTokenTask(this)).execute();
    }

    /*
     * GPS情報取得
     */
    private GpsLocationThread locationTask;
    /**
     * Field-initialised with the activity, so it exists before onFileListReady passes it to
     * GpsLocationThread.
     */
    public LocationCallback locationListener = new LocationCallback() {

        @Override
        public void onLocationReceived(Location location) {

            AppLog.log("Latitude : "+location.getLatitude());
            AppLog.log("Longitude : "+location.getLongitude());
            MapPositionResolver resolver = new MapPositionResolver(BaseActivity.this);
            // Longitude is passed first here, latitude second.
            List<Integer> codeList = resolver.getCodesForLatLon(location.getLongitude(), location.getLatitude());
            AppConfig appconfig = new AppConfig();
            // With an item code length of 5, a list of 7 codes is cut to its first 4 and the
            // over-limit dialog is shown. A list of exactly 5 is also cut to 4, while 4 or fewer
            // pass untouched.
            if (codeList.size() >= appconfig.getItemCodeLength()) {
                while (codeList.size() > appconfig.getItemCodeLength() - 1) {
                    // リストの削除は一番後に入れた値から削除する
                    codeList.remove(codeList.size() - 1);
                }
                AppLog.log(String.valueOf(codeList.size()));
                titleKey = "gps_get_over_title";
                HashMap<String, String> map = messageBuilder.buildMessages(titleKey, BaseActivity.this);
                layout.runLoader(BaseActivity.this, BaseActivity.this, map, titleKey);
            }
            // 数値のリスト→3桁の文字列のリストに変換
            ArrayList<String> gpsNameList = new ArrayList<String>();
            // Codes under three digits are left-padded with zeros: 7 becomes 007 and 42 becomes
            // 042, while 123 or longer values are kept as they are.
            for (int i = 0; i < codeList.size(); i++) {
                String value = String.valueOf(codeList.get(i));
                switch (value.length()) {
                    case 1:
                        value = "00" + value;
                        break;
                    case 2:
                        value = "0" + value;
                        break;
                    default:
                        // do nothing
                        break;
                }
                gpsNameList.add(value);
            }

            // Old gps files go first so that only the current position's files are left; a failure
            // here is only logged and the copy still runs.
            try {
                // 前のgpsのファイルを削除しとく
                FileUtils.clearGpsFiles(BaseActivity.this);
            } catch (Exception e) {
                AppLog.logThrowable(e);
            }

            // そのリストを元にxmlファイルをコピー
            try {
                FileUtils.copyHsXmlFiles(gpsNameList, BaseActivity.this, "gps");
            } catch (IOException e) {
                // The copy error is reported by dialog, but control falls through to
                // reloadContent, so the screen still refreshes.
                titleKey = "error_general_title";
                HashMap<String, String> map = messageBuilder.buildMessages(titleKey, BaseActivity.this);
                layout.runLoader(BaseActivity.this, BaseActivity.this, map, titleKey);
            }
            layout.reloadContent(BaseActivity.this);
        }

        @Override
        public void onLocationError() {
            titleKey = "gps_get_location_fail_title";
            HashMap<String ,String> map = messageBuilder.buildMessages(titleKey, BaseActivity.this);
            layout.runLoader(BaseActivity.this, BaseActivity.this, map, titleKey);
            PreferenceStore settings = new PreferenceStore();
            settings.setGpsTaskMidstream(BaseActivity.this, false);
        }

        // Does nothing; onFileListReady calls it on API 23 and up when the request type is not 0.
        @Override
        public void onLocationTimeout() {
        }
    };

    /*
     * xmlデータを取得
     */
    public void startGetFile() {
        // Shows a progress indicator, then lets XmlUpdater report back through fileGetListener.
        layout.showDefaultProgress(this);
        XmlUpdater xmlUpdater = new XmlUpdater(this, fileGetListener);
        xmlUpdater.startUpdate();
    }

    /**
     * Field-initialised like locationListener; onCreate calls onFileListReady on it directly as
     * well as handing it to XmlUpdater.
     */
    public FileGetCallback fileGetListener = new FileGetCallback() {
        @Override
        public void onFileListReady() {
            AppLog.log("ファイル取得終了");
            AppLog.logDebug("measurement: onGetFile_end", String.valueOf(System.currentTimeMillis()));

            AppLog.logDebug("measurement: GetCurrentPositionTask_start", String.valueOf(System.currentTimeMillis()));
            locationTask = new GpsLocationThread(BaseActivity.this, BaseActivity.this, locationListener);
            locationTask.start();
            // On API 23 and up, request type 0 leads to a check that GPS is switched on, with a
            // notice when it is off; any other type goes to onLocationTimeout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (locationTask.getRequestType() == 0) {

                    boolean nowGpsState = PermissionHelper.isGpsEnabled(BaseActivity.this);
                    if (!nowGpsState) {
                        showGpsOffMessage();
                    }
                } else {
                    locationListener.onLocationTimeout();
                }
            }
        }

        @Override
        public void onNetworkError() {
            // 通信エラーの場合
            // ダイアログで通信に失敗したことを表示する。
            titleKey = "network_error";
            HashMap<String ,String> map = messageBuilder.buildMessages(titleKey, BaseActivity.this);
            layout.runLoader(BaseActivity.this, BaseActivity.this, map, titleKey);
        }

        @Override
        public void onFileAccessError() {
            AppLog.log("onFileAccessError");
            // A new Throwable is logged only to record the call stack at this point.
            AppLog.logThrowable(new Throwable());
            // アップデート対象のファイルアクセスに失敗した場合
            titleKey = "get_failed_file";
            HashMap<String ,String> map = messageBuilder.buildMessages(titleKey, BaseActivity.this);
            layout.runLoader(BaseActivity.this, BaseActivity.this, map, titleKey);
        }

        @Override
        public void onFileListSkipped() {
        }
    };

    private void showGpsOffMessage() {

        titleKey = "gps_off_msg_title";
        HashMap<String ,String> map = messageBuilder.buildMessages(titleKey, BaseActivity.this);
        layout.runLoader(BaseActivity.this, BaseActivity.this, map, titleKey);
        AppLog.logDebug("MainActivity_end", String.valueOf(System.currentTimeMillis()));
    }


    public interface FileGetCallback {
        public void onFileListReady();
        public void onNetworkError();
        public void onFileAccessError();
        public void onFileListSkipped();
    }

    public interface LocationCallback {
        public void onLocationReceived(Location location);

        public void onLocationError();

        public void onLocationTimeout();
    }

    /*
     * アクティビティのイベント
     */
    @Override
    protected void onStart() {
        super.onStart();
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

    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

    @Override
    public void doPositiveClick() {
        // ダイアログを出している処理IDを取得
        ActivityRouter.route(this, ActivityRouter.getCurrentDialogId());
    }

    @Override
    public void doNegativeClick() {
        // 何もしない。
    }

    /**
     * Runs the shared start-up before Activity.onCreate: FCM registration, the location start, a
     * content reload, and clearing the GPS-in-progress flag. On API 23 and up it also asks for
     * notification permission if that is not yet granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        registerFcmToken();
        // Invoked directly here, so the GPS thread starts during onCreate whether or not
        // startGetFile runs.
        fileGetListener.onFileListReady();
        layout.reloadContent(this);
        PreferenceStore store = new PreferenceStore();
        store.setGpsTaskMidstream(this,false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                        Manifest.permission.POST_NOTIFICATIONS
                };
                // 1000 is the request code under which the permission result comes back to this
                // activity.
                ActivityCompat.requestPermissions(this, permissions, 1000);
            }
        }
        super.onCreate(savedInstanceState);
    }
}
