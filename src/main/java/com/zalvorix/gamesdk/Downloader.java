/*
 * Resumable download that reports to Unity: a worker thread compares the local file length with
 * the server length, then requests the missing range and appends it to the file. Status goes to
 * the Unity object uObj's method func as strings "progress:current+max", "complete:current+max" or
 * "failed:message", with one progress message per chunk, so the receiver splits after the colon
 * and at the plus sign.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

// 断点下载

public class Downloader {

    public static void Download(Activity activity, String urlPath, String localPath, String uObj, String func) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RandomAccessFile file = null;
                    File f = new File(localPath);
                    // length() is 0 for a missing file, so a first run starts at byte 0 and the
                    // RandomAccessFile opened below creates the file.
                    long current = f.length();
                    int len = -1;
                    int max = GetURLFileSize(urlPath);
                    UnityPlayer.UnitySendMessage(uObj, func, "progress:" + current + "+" + max);
                    // Example: 1000 bytes local and server size 1000 sends "complete:1000+1000"
                    // and returns without a second connection; a size of -1 never takes this path.
                    if (max > 0 && current == max) {
                        UnityPlayer.UnitySendMessage(uObj, func, "complete:" + current + "+" + max);
                        return;
                    }
                    URL url = new URL(urlPath);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(6000);
                    urlConnection.setReadTimeout(6000);
                    urlConnection.setAllowUserInteraction(true);
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    // Example: 400 of 1000 bytes saved gives "bytes=400-1000", so only the tail is
                    // transferred.
                    urlConnection.setRequestProperty("Range", "bytes=" + current + "-" + max);

                    urlConnection.connect();
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    file = new RandomAccessFile(f, "rwd");
                    file.seek(current);
                    byte[] bytes = new byte[1024 * 1024];
                    while ((len = inputStream.read(bytes)) != -1) {
                        // current advances before the write, so each progress message counts the
                        // chunk about to be written.
                        current += len;
                        UnityPlayer.UnitySendMessage(uObj, func, "progress:" + current + "+" + max);
                        file.write(bytes, 0, len);
                    }
                    file.close();
                    inputStream.close();
                    UnityPlayer.UnitySendMessage(uObj, func, "complete:" + current + "+" + max);
                } catch (IOException e) {
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage(uObj, func, "failed:" + e.getMessage());

                }
            }
        }).start();
    }

    /**
     * Returns the Content-Length of a full GET that is never read; -1 when the header is absent,
     * the length exceeds the int range, or any exception occurs.
     */
    public static int GetURLFileSize(String fileURL) {
        int file_size = -1;
        try {
            URL url = new URL(fileURL);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestMethod("GET");
            urlc.setConnectTimeout(6000);
            urlc.setRequestProperty("Accept-Encoding", "identity");
            urlc.connect();
            file_size = urlc.getContentLength();
            urlc.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file_size;
    }
}
