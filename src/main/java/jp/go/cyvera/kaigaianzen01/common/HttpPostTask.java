/*
 * Sends one form-style POST on a background thread and hands the response body to a listener.
 * Callers add parameters and set a listener before calling execute. doInBackground builds the body
 * with buildBody and sends it with postRequest, then onPostExecute passes the bytes to onResult on
 * the UI thread. A failure at any step becomes null, which onResult turns into onFailure.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpPostTask extends AsyncTask<Void,Void,byte[]> {

    private String endpoint;
    private HashMap<String, String> params;
    public interface ResponseListener {
        public void onFailure();

        public void onSuccess(byte[] buffer);
    }
    private ResponseListener listener;

    public HttpPostTask (String endpoint){
        this.endpoint = endpoint;
        this.listener = null;
        this.params = new HashMap<String, String>();
    }

    public void addParam(String key,String value){
        this.params.put(key,value);
    }

    public void setListener(ResponseListener listener){
        this.listener = listener;
    }

    /**
     * A zero-length response still counts as success; only null means failure. With no listener
     * set, the result is dropped.
     */
    protected void onResult(byte[] buffer) {
        if(this.listener!=null){
            if(buffer!=null){
                this.listener.onSuccess(buffer);
            } else {
                this.listener.onFailure();
            }
        }
    }

    /**
     * Overridable step between doInBackground and the request, so a subclass can change how the
     * request is made.
     */
    protected byte[] runRequest(Void... params){
        return postRequest(buildBody());
    }

    @Override
    protected byte[] doInBackground(Void... params){
        return runRequest(params);
    }

    /**
     * Joins entries as key=value with '&' between them: {a=1, b=2} gives "a=1&b=2", though HashMap
     * order may put b first. Keys and values are written as given, in the default charset via
     * getBytes. With no parameters the body is empty, and it is still sent.
     */
    private byte[] buildBody(){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] request = null;
        try {
            int i = 1;
            Iterator<Map.Entry<String, String>> it = this.params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                outputStream.write((entry.getKey() + "=" + entry.getValue()).getBytes());
                // The counter puts '&' after every pair but the last: with 2 entries i is 1 and
                // then 2, so only the first pair is followed by '&'.
                if (i < this.params.size()) {
                    outputStream.write("&".getBytes());
                }
                i++;
            }
            request = outputStream.toByteArray();

        }catch (Exception e){
            e.printStackTrace();
            request = null;
        }finally{
            try{ outputStream.close(); }catch(Exception e){}
        }
        return request;
    }

    @Override
    protected void onPostExecute(byte[] buffer){
        this.onResult(buffer);
    }

    private byte[] postRequest(byte[] request){

        if(request == null) return null;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        HttpURLConnection con = null;
        InputStream in = null;
        try {

            URL u = new URL(this.endpoint);
            con = (HttpURLConnection) u.openConnection();
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.connect();
            OutputStream os = con.getOutputStream();
            os.write(request);
            os.close();

            // The whole body is read into memory in 10 KB chunks. An HTTP error status makes
            // getInputStream throw, and the catch then returns null.
            int size = 10 * 1024;
            byte[] buf = new byte[size];
            in = con.getInputStream();
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    break;
                }
                outputStream.write(buf, 0, len);
            }

            return outputStream.toByteArray();

        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            // Each close has its own try, so a null stream or connection left by an early failure
            // does not stop the others from closing.
            try{in.close();}catch(Exception e){}
            try{con.disconnect();}catch(Exception e){}
            try{outputStream.close();}catch(Exception e){}
        }

    }

}
