/*
 * Unpacks images from one packed asset into private files and serves them as bitmaps or drawables
 * by original name. loadImageInfo reads the image list from the imageName.json asset.
 * dealWithImages then walks totalImage.total in list order, writes each image to a private file,
 * and maps the original name to the stored name in fileNames. getBitmap and getDrawable trigger
 * this on first use and look up the name with ".png" appended. Flags on the single shared instance
 * mark each step done so it runs once.
 */
package com.sytevo.lantian.vhaiw.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader {

    /**
     * Created eagerly; the static getters reach the shared state only through this instance.
     */
    private final static ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    private HashMap<String, String> fileNames = new HashMap<>();
    private List<ImageInfo> imageInfos = new ArrayList<>();
    private boolean imagesLoaded = false;
    private boolean imagesDealt = false;

    private ImageLoader() {
    }


    /**
     * Reads the asset into one string, parses it as a JSON array, and keeps one ImageInfo per
     * entry in order. An entry missing a key is skipped. A read or parse failure leaves
     * imagesLoaded false, so the next call tries again. A null context does nothing.
     */
    void loadImageInfo(Context context) {
        if (imagesLoaded) {
            Log.i("DLImageTool", "dealWithInagedFile: mIsImageInforLoaded == true");
            return;
        }

        if (context == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        AssetManager assetManager = null;
        try {
            assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("imageName.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsString = sb.toString();
        if (jsString == null || jsString.length() == 0) {
            Log.i("DLImageTool", "jsString == null");
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    String originName = object.getString("originName");
                    String uuidName = object.getString("uuidName");
                    int size = object.getInt("size");
                    int prefix = object.getInt("preFixSize");
                    Log.i("DLImageTool", object.toString());
                    ImageInfo imageInfo = new ImageInfo(originName, uuidName, size, prefix);
                    imageInfos.add(imageInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Set even when some entries were skipped, so the list is never read again.
            imagesLoaded = true;
        }
    }


    /**
     * Synchronized so two threads cannot unpack at once. List order must match the packed layout,
     * because each offset follows from the sizes and prefixes before it. For example, entries
     * (prefix 4, size 100) then (prefix 8, size 50) read bytes 4–103 and 112–161. On an
     * IOException the flag stays false, and the next call starts over.
     */
    synchronized void dealWithImages(Context context) {
        if (!imagesLoaded) {
            loadImageInfo(context);
        }

        if (imagesDealt) {
            Log.i("DLImageTool", "dealWithInagedFile: mIsImageDealed == true");
            return;
        }

        try {
            DataInputStream is = new DataInputStream(context.getAssets().open("totalImage.total"));

            if (imageInfos != null) {
                // Each image is stored in the packed asset after a prefix of padding bytes
                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageInfo imageInfo = imageInfos.get(i);
                    int prefix = imageInfo.getPreFixSize();
                    int size = imageInfo.getSize();
                    is.skipBytes(prefix);
                    byte[] b = new byte[size];
                    is.readFully(b);
                    String uuid = imageInfo.getUuidName();
                    // MODE_PRIVATE overwrites a file of the same name, so a repeated unpack
                    // replaces earlier output.
                    FileOutputStream fos = context.openFileOutput(uuid, Context.MODE_PRIVATE);
                    fos.write(b);
                    fos.close();
                    String originName = imageInfo.getOriginName();
                    fileNames.put(originName, uuid);
                }
            }

            is.close();
            imagesDealt = true;
            Log.i("DLImageTool", "dealWithInagedFile success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isImagesDealt() {
        return imagesDealt;
    }

    /**
     * The key is the name plus ".png", so callers pass "icon" for the entry "icon.png". Returns
     * null when nothing was unpacked or the file cannot be opened.
     */
    public static Bitmap getBitmap(Context context, String originName) {
        if (!getInstance().isImagesDealt()) {
            getInstance().dealWithImages(context);
        }

        if (getInstance().fileNames == null || getInstance().fileNames.isEmpty()) {
            return null;
        }

        String fileName = getInstance().fileNames.get(originName + ".png");

        try {
            FileInputStream fis = context.openFileInput(fileName);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup as getBitmap, with the decoded bitmap wrapped in a BitmapDrawable.
     */
    public static Drawable getDrawable(Context context, String originName) {
        if (!getInstance().isImagesDealt()) {
            getInstance().dealWithImages(context);
        }

        if (getInstance().fileNames == null || getInstance().fileNames.isEmpty()) {
            return null;
        }

        String fileName = getInstance().fileNames.get(originName + ".png");

        Bitmap bitmap;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
            return new BitmapDrawable(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
