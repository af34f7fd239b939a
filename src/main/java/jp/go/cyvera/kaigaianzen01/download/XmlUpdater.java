/*
 * Fetches data updates from the server, applies them, and records which files are current.
 * startUpdate first unpacks the bundled data.zip when the stored asset version is older than
 * "2.9.11". If a network is available, it then starts FileDownloadTask downloads of
 * ImportantNotices.json and of either xml.zip (first start) or update.xml, all reporting to
 * zipCallback. zipCallback reads the update map and either takes every listed file, when no
 * last-update records exist, or registers the map in RegistrationDatabase to find the changed
 * files. Those files download in parallel into listCallback, which parses each one and counts
 * pendingCount down; at zero, finishUpdate records the new state unless a file failed.
 */
package jp.go.cyvera.kaigaianzen01.download;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import jp.go.cyvera.kaigaianzen01.activity.BaseActivity.FileGetCallback;
import jp.go.cyvera.kaigaianzen01.common.AppConfig;
import jp.go.cyvera.kaigaianzen01.common.AppLog;
import jp.go.cyvera.kaigaianzen01.common.FileDownloadTask;
import jp.go.cyvera.kaigaianzen01.common.FileUnzipper;
import jp.go.cyvera.kaigaianzen01.common.FileUtils;
import jp.go.cyvera.kaigaianzen01.common.NetworkChecker;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.common.RegistrationDatabase;
import jp.go.cyvera.kaigaianzen01.common.UpdateTimeTracker;
import jp.go.cyvera.kaigaianzen01.common.VersionComparer;
import jp.go.cyvera.kaigaianzen01.common.XmlDataReader;

// 更新情報を取得するクラス
public class XmlUpdater {

    /**
     * The primary and backup base URLs are built from the same address; downloadFiles passes both
     * to each FileDownloadTask.
     */
    private final String xmlBaseUrl = AppConfig.serverUrl("https://www.anzen.cyvera.go.jp/xml/");
    private final String xmlBaseUrlBackup = AppConfig.serverUrl("https://www.anzen.cyvera.go.jp/xml/");
    private final String siteUrl = AppConfig.serverUrl("https://www.anzen.cyvera.go.jp");

    private FileGetCallback listener;
    private Context context;

    /**
     * Holds the update map from the last readUpdateMap call; keys are server paths such as
     * "cn/<name>", "hs/<name>" or "list.js", used both for the download URL and the local path.
     */
    private Map<String, String> fileList = new HashMap<String, String>();
    private Map<String, String> pendingFiles = new HashMap<String, String>();

    /**
     * Counts the downloads still outstanding in the current batch; it is set from the map size
     * before downloadFiles starts and counted down in listCallback.
     */
    private int pendingCount = 0;

    private Map<String, String> localFiles = new HashMap<String, String>();
    private Map<String, String> extraFiles = new HashMap<String, String>();

    private NetworkChecker networkChecker = new NetworkChecker();

    private UpdateTimeTracker updateTimeTracker = new UpdateTimeTracker();
    private PreferenceStore preferenceStore = new PreferenceStore();

    /**
     * Allows one re-download of update.xml after zipCallback throws; it is cleared on first use
     * and never set back.
     */
    private boolean retryAllowed = true;

    // いずれかのファイルの処理に失敗した場合、処理を中止する
    boolean failed = false;

    public interface DownloadCallback {
        public void onFileReady(String file);
        public void onDone();
    }

    public DownloadCallback listCallback = new DownloadCallback() {
        @Override
        public void onFileReady(String file) {
            XmlDataReader reader = new XmlDataReader();

            String filePath = "";
            try {
                // The key is mapped back to where downloadFiles saved it: "cn/a.xml" becomes
                // data/xml_data/cn/tmp_a.xml, while "hs/b.xml" and "list.js" are used under
                // data/xml_data/ as they are.
                String[] pathAndFile = file.split("/");
                if (file.startsWith("cn")) {
                    filePath = context.getFilesDir() + "/data/xml_data/cn/tmp_" + pathAndFile[1];
                } else {
                    filePath = context.getFilesDir() + "/data/xml_data/" + file;
                }
                // The two list scripts are only stored; every other file must parse as XML data,
                // or the batch is marked failed.
                if (!file.equals("list.js") && !file.equals("id-list.js")) {
                    reader.parseAll(filePath);
                }

            } catch (Exception e) {
                // 処理できなかったファイルを削除し、失敗として記録する
                FileUtils.deleteFile(filePath);
                failed = true;
            }

            // The count drops on success and on failure alike, so the last file to arrive decides
            // the result: with three files the count goes 2, 1, 0, and only at 0 is either the
            // error reported or finishUpdate run.
            pendingCount--;
            if (pendingCount > 0) {
                AppLog.log("down_" + file);
            } else {
                if (failed) {
                    listener.onFileAccessError();
                } else {
                    finishUpdate();
                }
            }
        }
        @Override
        public void onDone() {
            // リクエストや保存でエラーが発生した場合
            if (listener != null) {
                // The listener is dropped after the first error, so later onDone calls from the
                // same batch stay silent.
                listener.onFileAccessError();
                listener = null;
            }
        }
    };

    /**
     * Shared by xml.zip, update.xml and ImportantNotices.json. The notices file is only stored;
     * xml.zip and update.xml each re-read the update map.
     */
    public DownloadCallback zipCallback = new DownloadCallback() {
        @Override
        public void onFileReady(String file) {
            // The notices file needs no processing once saved; returning here keeps it from
            // re-reading the update map.
            if ("ImportantNotices.json".equals(file)) {
                return;
            }

            if ("xml.zip".equals(file)){
                // ZIPファイルを展開する
                String fileName = context.getFilesDir() + "/" + file;
                String extractionTarget = context.getFilesDir() + "/data/xml_data/";
                // The archive is expanded into data/xml_data/ with the same "cn" and "tmp_" pair
                // that downloadFiles uses for cn files.
                FileUnzipper.unzip(context, fileName, extractionTarget, "cn", "tmp_");
            }

            XmlDataReader reader = new XmlDataReader();
            try {
                fileList = reader.readUpdateMap(context);

                RegistrationDatabase db = new RegistrationDatabase();

                if (fileList != null) {
                    // With no last-update records, every file in the map is needed: after
                    // update.xml each one is downloaded, while after xml.zip no download starts
                    // and finishUpdate runs at once.
                    if (db.isLastUpdateEmpty(context)) {
                        pendingFiles = reader.readUpdateMap(context);
                        pendingCount = pendingFiles.size();

                        if(!"xml.zip".equals(file)) {
                            downloadFiles(pendingFiles);
                        }
                        else{
                            finishUpdate();
                        }
                    } else {
                        // Otherwise the map is registered and only the changed files are fetched.
                        loadLocalFiles();
                    }
                }

                // Cleared by xml.zip or update.xml once it gets here without an exception.
                if (preferenceStore.isFirstStartZip(context)) {
                    preferenceStore.setFirstStartZip(context, false);
                }

            } catch (Exception e) {
                // The first exception re-requests update.xml, whose result comes back to this
                // callback; a second exception reports an error. Nothing is reported while
                // listener is null.
                AppLog.logException(new Throwable());
                if (listener != null) {
                    if (retryAllowed) {
                        retryAllowed = false;
                        downloadUpdateInfo();
                    } else {
                        listener.onFileAccessError();
                    }
                }
            }
        }
        @Override
        public void onDone() {
            // Unlike listCallback, this keeps the listener, so a failed notices download and a
            // failed update download can each report an error.
            if (listener != null) {
                listener.onFileAccessError();
            }
        }
    };

    public XmlUpdater(Context context, FileGetCallback listener) {
        this.context  = context;
        this.listener = listener;
    }

    /**
     * Starts one download per key without waiting; completion is tracked only through pendingCount
     * in listCallback, so the count must be set before this is called.
     */
    private void downloadFiles(Map<String, String> fileList) {

        File dir = context.getFilesDir();
        File cnFolder = new File(dir.getAbsolutePath() + "/data/xml_data/cn");
        File hsFolder = new File(dir.getAbsolutePath() + "/data/xml_data/hs");
        File rootFolder = new File(dir.getAbsolutePath() + "/data/xml_data/");
        ArrayList<String> fileKeys = new ArrayList<>();

        for (Map.Entry<String, String> entry : fileList.entrySet()) {
            fileKeys.add(entry.getKey());
        }

        // 該当しないキーは直前の保存先をそのまま使う
        File destinationFolder = context.getFilesDir();

        for(int i = 0; i < fileKeys.size(); i++){

            String fileName;

            // A key without "/" is used whole as the file name, so "list.js" stays "list.js"; for
            // "x/y" only "y" is kept.
            String[] dirAndName = fileKeys.get(i).split("/");
            if(dirAndName.length < 2){
                fileName = dirAndName[0];
            }
            else {
                fileName = dirAndName[1];
            }

            switch (dirAndName[0]) {
                case "cn":
                    destinationFolder = cnFolder;
                    // cn files are saved with a tmp_ prefix, which listCallback expects when it
                    // builds the path to parse.
                    fileName = ("tmp_" + fileName);
                    break;
                case "hs":
                    destinationFolder = hsFolder;
                    break;
                case "list.js":
                case "id-list.js":
                    destinationFolder = rootFolder;
                    break;
                default:
                    break;
            }

            File targetFile = new File(destinationFolder, fileName);
            // The URL keeps the whole key, so the server paths mirror the local folders.
            String dataUrl = xmlBaseUrl + fileKeys.get(i);
            String backupUrl = xmlBaseUrlBackup + fileKeys.get(i);

            new FileDownloadTask(dataUrl, backupUrl, targetFile, fileKeys.get(i), listCallback).execute();
        }
    }
    private void downloadZip() {
        File dir = context.getFilesDir();

        File zipFolder = new File(dir.getAbsolutePath());
        File zipFile = new File(zipFolder, "xml.zip");

        // onFileListSkipped is called for every download started here, in downloadUpdateInfo and
        // in downloadNotices, so a normal start sends it twice and a retry sends it once more.
        if (listener !=null) listener.onFileListSkipped();

        // The same URL serves as both primary and backup.
        new FileDownloadTask(xmlBaseUrl + "xml.zip", xmlBaseUrl + "xml.zip", zipFile, "xml.zip", zipCallback).execute();
    }

    private void downloadUpdateInfo() {
        File dir = context.getFilesDir();

        File dataFolder = new File(dir.getAbsolutePath() + "/data/xml_data/");

        String dataUrl = xmlBaseUrl + "update.xml";
        String backupUrl = xmlBaseUrl + "update.xml";
        File updateFile = new File(dataFolder, "update.xml");

        if (listener !=null) listener.onFileListSkipped();

        new FileDownloadTask(dataUrl, backupUrl, updateFile, "update.xml", zipCallback).execute();
    }

    private void downloadNotices() {
        File dir = context.getFilesDir();

        File dataFolder = new File(dir.getAbsolutePath() + "/data/xml_data/");

        String dataUrl = siteUrl + "/ImportantNotices.json";
        File jsonFile = new File(dataFolder, "ImportantNotices.json");

        if (listener !=null) listener.onFileListSkipped();

        // No backup URL is given for the notices.
        new FileDownloadTask(dataUrl, null, jsonFile, "ImportantNotices.json", zipCallback).execute();
    }

    // 通信なしで作動する
    // アプリにバンドルされたデータを展開する
    private void unpackBundledData() {
        try {
            InputStream is = context.getResources().getAssets().open("data.zip");
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));

            FileUnzipper.extractAll(context, zis);
            FileUtils.copyAssetImage(context);

            // The version is saved only after extraction and the image copy succeed, and it
            // matches the version checked in startUpdate, so later starts skip the unpack; after a
            // failure it stays older and the next start tries again.
            preferenceStore.saveAssetsFolderVersion(context, "2.9.11");

        } catch (Exception e) {
            AppLog.logException(new Throwable());
            notifyListener();
        }
    }

    // 更新リストを登録し、必要なファイルを取得する
    private void loadLocalFiles() {

        RegistrationDatabase db = new RegistrationDatabase();

        db.insertUpdates(context, fileList);

        localFiles = db.getNewUpdatesByTime(context);
        extraFiles = db.getNewUpdatesByFilename(context);
        // When the two queries are merged, entries from the filename query replace time-query
        // entries with the same key.
        localFiles.putAll(extraFiles);

        if (localFiles.size() != 0) {
            // pendingFiles becomes the same map as localFiles, so finishUpdate saves the update
            // time for the files fetched in this batch.
            pendingFiles = localFiles;
            pendingCount = pendingFiles.size();
            downloadFiles(localFiles);
        } else {
            // ファイルの更新リクエストがなければ更新情報を破棄する
            db.clearUpdates(context);
        }
    }

    private void finishUpdate(){
        try {
            // A failure in the cn cleanup is only logged and does not stop the records from being
            // written.
            FileUtils.cleanCnEdits(context);
        }
        catch(Exception e){
            AppLog.logException(new Throwable());
        }

        if (!failed) {
            // すべてのファイルが成功したらアップデートリストを完結させる
            // なければ新規リストを保存する
            RegistrationDatabase db = new RegistrationDatabase();

            // With no last-update records, the whole update map becomes the baseline; otherwise
            // the fetched files update it and the pending update rows are cleared.
            if (db.isLastUpdateEmpty(context)) {
                if (fileList != null) {
                    db.insertLastUpdates(context, fileList);
                }
            } else {
                if (localFiles != null) {
                    db.updateLastUpdates(context, localFiles);
                    db.clearUpdates(context);
                }
            }

            // The update time is saved only while a listener is still attached.
            if (listener != null && pendingFiles != null) {
                try {
                    updateTimeTracker.saveLatestUpdate(context, pendingFiles);
                } catch (Exception e) {
                    AppLog.logException(new Throwable());
                    e.printStackTrace();
                }
            }
        }
    }

    public void startUpdate() {
        try {
            AppLog.logDebug("measurement: onGetFile_start", String.valueOf(System.currentTimeMillis()));
            // Runs synchronously before any download starts; a failure inside notifies the
            // listener, but the network update still goes ahead.
            if (VersionComparer.isOlderVersion(preferenceStore.getAssetsFolderVersion(context), "2.9.11")) {
                unpackBundledData();
            }

            if (networkChecker.isNetworkAvailable(context)) {
                // Notices and update info are both in flight at once, and both finish in
                // zipCallback, where only the update info goes on to the update map.
                downloadNotices();
                if (preferenceStore.isFirstStartZip(context)) {
                    downloadZip();
                } else {
                    downloadUpdateInfo();
                }
            } else {
                // Without a network no download starts, not even the notices.
                listener.onNetworkError();
            }
        } catch (Exception e) {
            AppLog.logException(new Throwable());
            notifyListener();
        }
    }

    /**
     * Does nothing once the listener is null, which listCallback.onDone sets after its first
     * error.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onFileAccessError();
        }
    }
}
