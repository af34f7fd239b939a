/*
 * Starts a GPS lookup and, when it ends, refreshes the files kept for the device's position.
 * startLocationCheck runs a GpsLocationThread with locationCallback and marks the GPS task as in
 * progress. The callback turns a location into tile codes, trims the list, pads the codes to
 * three-digit file names, clears the old GPS files and copies the matching files under "gps".
 * Timeout and error take the same path with no location, so each outcome ends with
 * messageCallback.onComplete and the in-progress flag set back to false.
 */
package jp.go.cyvera.kaigaianzen01.download;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.go.cyvera.kaigaianzen01.MapPositionResolver;
import jp.go.cyvera.kaigaianzen01.MyFirebaseMessagingService.CompletionListener;
import jp.go.cyvera.kaigaianzen01.activity.BaseActivity.LocationCallback;
import jp.go.cyvera.kaigaianzen01.common.AppConfig;
import jp.go.cyvera.kaigaianzen01.common.AppLog;
import jp.go.cyvera.kaigaianzen01.common.FileUtils;
import jp.go.cyvera.kaigaianzen01.common.GpsLocationThread;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

// 現在地から該当するコードのファイルを用意するクラス
public class LocationReporter extends Activity {

    PreferenceStore preferenceStore = new PreferenceStore();

    private CompletionListener messageCallback;
    private Context context;

    public LocationReporter(CompletionListener callback, Context context) {
        this.messageCallback = callback;
        this.context = context;
    }

    public void startLocationCheck(){
        GpsLocationThread thread = new GpsLocationThread(context, this, locationCallback);

        try {
            thread.start();
            // The flag is set only after start() returns; if start() throws, the flag is written
            // false instead.
            preferenceStore.setGpsTaskMidstream(context, true);

        } catch (Exception e) {
            AppLog.logException(new Throwable());
            preferenceStore.setGpsTaskMidstream(context, false);
        }
    }

    public LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationReceived(Location location) {

            // A null location, as passed on timeout or error, skips all file work but still
            // reports completion below.
            if (location != null) {
                AppLog.log("Latitude : "+ location.getLatitude());
                AppLog.log("Longitude : " + location.getLongitude());

                List<Integer> codeList = resolveTileCodes(context, location); // 座標からタイルコードを特定する
                ArrayList<String> codeFileList = toFileNames(codeList); // タイルコードをファイル名に変換する

                try {
                    // Old GPS files are cleared before the copy; a failure here is only logged and
                    // the copy still runs.
                    FileUtils.clearGpsFiles(context);
                } catch (Exception e){
                    AppLog.logException(new Throwable());
                }

                try {
                    FileUtils.copyHsXmlFiles(codeFileList, context, "gps");
                } catch (IOException e) {
                    AppLog.logException(e);
                }
            }
            AppLog.log("gps_onGetonGetCurrentPositionConplete");
            // messageCallback is called on every path, with or without a location, so it must be
            // set before the thread finishes.
            messageCallback.onComplete();

            preferenceStore.setGpsTaskMidstream(context, false);
        }

        // 位置情報なしで完了として扱う
        @Override
        public void onLocationTimeout() {
            locationCallback.onLocationReceived(null);

            preferenceStore.setGpsTaskMidstream(context, false);
        }

        // 位置情報なしで完了として扱う
        @Override
        public void onLocationError() {
            AppLog.log("gps_onTimeOutError");
            locationCallback.onLocationReceived(null);

            preferenceStore.setGpsTaskMidstream(context, false);
        }

        // 緯度・経度からタイルコードを取得する
        public List<Integer> resolveTileCodes(Context context, Location location){

            MapPositionResolver resolver = new MapPositionResolver(context);

            // The arguments go longitude first, then latitude.
            List<Integer> codeList = resolver.getCodesForLatLon(location.getLongitude(), location.getLatitude());

            AppConfig config = new AppConfig();
            // Lists shorter than getItemCodeLength() are kept as they are; otherwise codes are
            // dropped from the end until one fewer than that length remain. With a length of 5,
            // seven codes become four, five codes also become four, and four codes stay untouched.
            if (codeList.size() >= config.getItemCodeLength()){
                while (codeList.size() > config.getItemCodeLength() - 1 ) {
                    codeList.remove(codeList.size() - 1);
                }
                AppLog.log("" + codeList.size());
            }
            return codeList;
        }

        // タイルコードをファイル名文字列に変換する
        // 1桁・2桁のコードは先頭を0で埋めて3桁にする
        public ArrayList<String> toFileNames(List<Integer> codeList){

            ArrayList<String> fileNames = new ArrayList<>();
            for (int i=0; i < codeList.size(); i++){

                String tileCode = String.valueOf(codeList.get(i));
                // Padding only reaches three digits: 7 becomes "007" and 42 becomes "042", while
                // 123 or 1234 are kept unchanged.
                switch(tileCode.length()){
                    case 1:
                        tileCode = "00" + tileCode;
                        break;
                    case 2:
                        tileCode = "0" + tileCode;
                        break;
                    default:
                        break;
                }
                fileNames.add(tileCode);
            }
            return fileNames;
        }
    };

    /**
     * Replaces the listener that locationCallback notifies on completion.
     */
    public void setCallback(CompletionListener callback){
        messageCallback = callback;
    }
}
