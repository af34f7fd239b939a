/*
 * Downloads one URL to a file on a background thread and tries a fallback URL when the primary
 * cannot be opened. The connection, streams and target file live in fields shared by openStream,
 * the copy loop and closeStreams, so a successful openStream must come before the copy. The
 * DownloadCallback is called from doInBackground, on the worker thread: onFileReady with savedPath
 * after a full copy, and onDone after a failure or cancellation. Subclasses can override
 * onProgress and handleResult, which AsyncTask runs on the UI thread.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import jp.go.cyvera.kaigaianzen01.download.XmlUpdater.DownloadCallback;

public class FileDownloadTask extends AsyncTask<String,Void,Boolean> {

    protected String primaryUrl;
    protected String fallbackUrl;
    protected URL url;
    protected URLConnection urlConnection;
    protected InputStream inputStream;
    protected BufferedInputStream bufferedInput;
    protected FileOutputStream fileOutput;
    protected File targetFile;
    /**
     * This path is reported to the listener on success. The file actually written is targetFile.
     */
    protected String savedPath;
    private final String logTag = "AsyncFileDownload";
    protected DownloadCallback listener;
    public final int bufferSize = 1024;

    public FileDownloadTask(String primaryUrl, String fallbackUrl, File targetFile, String savedPath, DownloadCallback listener) {
        this.primaryUrl = primaryUrl;
        this.fallbackUrl = fallbackUrl;
        this.targetFile = targetFile;
        this.savedPath = savedPath;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... urls) {

        try {
            openStream(primaryUrl);
        }catch(IOException e){
            try {
                openStream(fallbackUrl);
            }catch(IOException e2){
                // Both URLs failed: the listener gets onDone, and cancelling makes the isCancelled
                // check below return false before any copying.
                notifyListener(false);
                cancel(true);
                AppLog.logWarning(logTag, e2.toString());
            }
        }

        if (isCancelled()) return false;

        if (bufferedInput != null) {
            try {
                // ダウンロードした内容をファイルへ書き込む
                final byte[] buffer = new byte[this.bufferSize];
                while (true) {

                    int readBytes = bufferedInput.read(buffer);

                    if (readBytes == -1) {
                        break;
                    }

                    // Cancellation is checked only after each chunk is written. Breaking here
                    // still closes the streams, and the truncated file is reported through onDone.
                    fileOutput.write(buffer, 0, readBytes);

                    // 非同期処理のキャンセル
                    if (isCancelled()) {
                        break;
                    }
                }

                this.closeStreams();
                notifyListener(!isCancelled());

            } catch (Exception e) {
                try {
                    this.closeStreams();
                } catch (IOException e2) {
                }
                notifyListener(false);
                AppLog.logWarning(logTag, e.toString());
                return false;
            }
        } else {
            AppLog.logWarning(logTag, "bufferedInputStream is null");
        }

        return true;
    }

    protected void openStream(String url) throws IOException{
        this.url = new URL(url);
        this.urlConnection = this.url.openConnection();
        // The 5000 ms read timeout applies to each read, and the connect timeout is 60000 ms. For
        // HTTP, an error status makes getInputStream throw, which counts as a failed URL.
        this.urlConnection.setReadTimeout(5000);
        this.urlConnection.setConnectTimeout(60000);
        this.inputStream = urlConnection.getInputStream();
        this.bufferedInput = new BufferedInputStream(this.inputStream,this.bufferSize);
        // The output file is opened last, so it is created or truncated only after the input
        // stream has opened.
        this.fileOutput = new FileOutputStream(this.targetFile);
    }

    private void closeStreams() throws IOException{
        // Flushes and closes the file before the input; the input is closed only if closing the
        // file does not throw.
        this.fileOutput.flush();
        this.fileOutput.close();
        this.bufferedInput.close();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        onProgress(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    protected void onProgress(Void... values){

    }

    protected void handleResult(Boolean result){

    }

    /**
     * Called only from doInBackground, so the callback runs on the background thread. A null
     * listener drops the result.
     */
    private void notifyListener(boolean status){
        if(this.listener != null){
            if(status){
                this.listener.onFileReady(this.savedPath);
            } else {
                this.listener.onDone();
            }
        }
    }

}
