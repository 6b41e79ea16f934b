/*
 * Extracts zip or 7z archives by streaming each non-directory entry through extractEntry with one
 * shared 1 MiB buffer. extractEntry resolves the target path, skips entries whose canonical path
 * falls outside the output directory, creates missing parent folders via createParent and copies
 * the bytes. Both entry points log start and end times and catch IOException, print it and return
 * normally, so callers cannot tell success from failure and a partly extracted tree may remain.
 */
package com.unity3d.hookplayer;

import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {

    /**
     * renames maps an archive entry name to a replacement relative path; it is consulted only when
     * output is an existing directory.
     */
    public static void Extractile7Z(String zFullPath, String output,HashMap<String,String> renames)
    {
        Log.d("Unzip", "解压>" + zFullPath + ">" + Calendar.getInstance().getTimeInMillis());
        try (SevenZFile sevenZFile = SevenZFile.builder().setFile(zFullPath).get()) {
            byte[] buffer = new byte[1048576];
            SevenZArchiveEntry entry;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // Each entry's stream is read to its end inside extractEntry before
                    // getNextEntry is called again.
                    extractEntry(entry.getName(), sevenZFile.getInputStream(entry), output, renames, buffer);
                }
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.out.println("un7z fail!");
        }
        Log.d("Unzip", "解压完成>" + zFullPath + Calendar.getInstance().getTimeInMillis());
    }

    public static void ExtractileZip(String src, String output,HashMap<String,String> renames) {
        Log.d("Unzip", "解压>" + src + ">" + Calendar.getInstance().getTimeInMillis());
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(src))) {
            byte[] buffer = new byte[1048576];
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    continue;
                }

                // The ZipInputStream itself is passed; its read returns -1 at the end of the
                // current entry, so extractEntry copies just that entry and getNextEntry moves on.
                extractEntry(szName, zipInputStream, output, renames, buffer);
            }
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.out.println("unzip fail!");
        } catch (IOException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.out.println("unzip fail!");
        }
        Log.d("Unzip", "解压完成>" + src + Calendar.getInstance().getTimeInMillis());
    }

    /**
     * When output is not an existing directory, every entry is written to the output path itself,
     * and FileOutputStream truncates it each time, so with several entries the last one wins.
     */
    private static void extractEntry(String szName, InputStream in, String output, HashMap<String,String> renames, byte[] buffer) throws IOException
    {
        String target = output;
        boolean intoDirectory = false;
        if (new File(output).isDirectory())
        {
            target = output + File.separator + szName;
            intoDirectory = true;
            if(renames!=null){
                if(renames.containsKey(szName)){
                    target = output+File.separator+renames.get(szName);
                }
            }
        }

        Log.d("Unzip","输出目录>"+target);
        File file = new File(target);
        // Canonicalising resolves ".." segments and symlinks, so an entry "../x" under output
        // "/data/out" becomes "/data/x", fails the prefix test below and is skipped.
        String canonicalPath = file.getCanonicalPath();
        if(intoDirectory) {
            String base = new File(output).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/out2/a" from passing a prefix
            // test against "/data/out".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!canonicalPath.startsWith(base)) {
                Log.d("Unzip", "跳过>" + szName);
                return;
            }
            createParent(canonicalPath);
        }
        OutputStream os = new FileOutputStream(canonicalPath);
        int read;
        // Copies until read reports the end; the input stream belongs to the caller and is left
        // open, only os is closed here.
        while ((read = in.read(buffer)) > 0) {
            os.write(buffer, 0, read);
        }
        os.flush();
        os.close();
    }

    /**
     * Recurses to the first existing ancestor, then creates folders on the way back down, so
     * "a/b/c/file" makes a, then b, then c; mkdir's result is not checked.
     */
    private static void createParent(String dst)
    {
        File file = new File(dst);
        File fileParent = file.getParentFile();

        if(fileParent!=null&&!fileParent.exists()){
            createParent(fileParent.getPath());
            fileParent.mkdir();
        }
    }
}
