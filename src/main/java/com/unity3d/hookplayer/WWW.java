/*
 * Downloads a URL on a background thread, resuming into an optional local file and optionally
 * collecting the whole body in memory. Start first issues a separate GET to learn the length and
 * reports OnProgress(max, 0), opens the file at its current length, then requests the remaining
 * range and streams 1 MiB chunks into the file and the byte array. IProgress gets OnProgress per
 * chunk and one OnFinish; IResult gets OnFinish with the assembled bytes; any exception reports
 * false to both.
 */
package com.unity3d.hookplayer;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class WWW {
    /**
     * Both callbacks run on the download thread, not on the thread that called Start.
     */
    public interface IProgress
    {
        public void OnFinish(boolean success);
        public void OnProgress(long max, long current);
    }
    /**
     * data holds the whole file, including bytes already on disk before this run; it is null on
     * failure.
     */
    public interface IResult
    {
        public void OnFinish(boolean success, byte[] data);
    }
    private String urlPath;
    private String localPath;

    private IProgress progress;
    private IResult result;
    /**
     * path may be null or empty to skip writing to disk; either listener may be null.
     */
    public WWW(String url, String path, IProgress progress, IResult result){
        this.urlPath = url;
        this.localPath = path;
        this.progress = progress;
        this.result = result;
    }

    public void Start()
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("WWW","start download>"+urlPath);
                    // -1 when the length is unknown or the probe failed; that value then flows
                    // into the Range header, the progress reports and the result array size.
                    int maxlen = getURLFileSize(urlPath);
                    Log.d("WWW","size got>"+maxlen);
                    if( progress!= null){
                        progress.OnProgress(maxlen, 0);
                    }
                    long current = 0;
                    RandomAccessFile file = null;
                    if(localPath!=null && !localPath.isEmpty()){
                        File f = new File(localPath);
                        current = f.length();
                        // "rwd" writes file content to storage synchronously on each write;
                        // seeking to the end makes new bytes follow what an earlier run saved.
                        file = new RandomAccessFile(f,"rwd");
                        file.seek(current);
                    }

                    URL url = new URL(urlPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(false);
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(5000);
                    conn.setAllowUserInteraction(true);
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    // Example: 300 bytes on disk of a 1000-byte file gives "bytes=300-1000"; HTTP
                    // range ends are inclusive, so this names one byte past the last index, which
                    // servers clamp to the file end.
                    conn.setRequestProperty("Range", "bytes="+current+"-"+maxlen);
                    conn.connect( );

                    // When the file is already complete, the empty stream makes the copy loop end
                    // at once, though the connection was still opened above.
                    InputStream is = new BufferedInputStream(maxlen > 0 && current == maxlen ? new ByteArrayInputStream(new byte[0]) : conn.getInputStream());
                    byte[] outResult = null;
                    if(result != null){
                        // With result set and a length of -1, this allocation throws and the catch
                        // reports failure to both listeners.
                        outResult = new byte[maxlen];
                        // Preloads the bytes already on disk so the array matches the full file,
                        // not only this run's part.
                        if(file != null){file.seek(0); file.readFully(outResult, 0, (int)current);}
                    }

                    int len;
                    byte[] bytes = new byte[1048576];
                    while((len=is.read(bytes)) != -1){
                        if(file != null) file.write(bytes, 0, len);
                        // Copies at offset current before current advances, so the array position
                        // tracks the file position.
                        if(outResult!=null)System.arraycopy(bytes, 0, outResult, (int)current, len);
                        current += len;
                        if( progress!= null){
                            progress.OnProgress(maxlen, current);
                        }
                    }
                    if(file!=null){file.close();}
                    is.close();
                    if( progress!= null){
                        progress.OnFinish(true);
                    }
                    if(result != null) result.OnFinish(true, outResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    if( progress!= null){
                        progress.OnFinish(false);
                    }
                    if(result != null) result.OnFinish(false,null);
                }
            }
        });
        thread.start();
    }

    /**
     * Makes a full GET only to read Content-Length and disconnects without reading the body;
     * returns -1 if the header is missing, the length exceeds the int range, or the request
     * throws.
     */
    private static int getURLFileSize(String userURL) {
        int nFileLength = -1;
        try {
            URL url = new URL(userURL);
            HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
            httpConnection.setDoOutput(false);
            httpConnection.setRequestMethod("GET");
            httpConnection.setConnectTimeout(5000);
            httpConnection.setRequestProperty("Accept-Encoding", "identity");
            httpConnection.connect();
            nFileLength = httpConnection.getContentLength();
            httpConnection.disconnect();
        } catch  (Exception e) {
            e.printStackTrace();
        }
        return nFileLength;
    }
}
