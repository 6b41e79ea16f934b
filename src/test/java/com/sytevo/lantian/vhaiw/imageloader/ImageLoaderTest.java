/*
 * Asks ImageLoader for one bitmap and one drawable by name, both of which must succeed from a cold
 * start. It then calls dealWithImages twice. Finally it compares the private imageInfos list, read
 * by reflection, with the number of entries in the imageName.json array in the assets.
 */
package com.sytevo.lantian.vhaiw.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The packed images of the assets: extracted on the first ask, and the index read once. A plain Application, so
 * that no SDK start extracts them first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {
    @Test
    public void firstAskExtractsTheImagesOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(ImageLoader.getBitmap(context, "dmsdk_facebook_activity_bg"));
        assertNotNull(ImageLoader.getDrawable(context, "mosdk_fw_bg"));

        // The repeated call is deliberate: if the index were read again and appended, imageInfos
        // would hold more entries than the JSON array and the size check would fail.
        ImageLoader.getInstance().dealWithImages(context);
        ImageLoader.getInstance().dealWithImages(context);
        int indexed;
        try (InputStream in = context.getAssets().open("imageName.json")) {
            indexed = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).length();
        }
        // imageInfos is private, so it is opened with setAccessible before reading it from the
        // singleton.
        Field infos = ImageLoader.class.getDeclaredField("imageInfos");
        infos.setAccessible(true);
        assertEquals(indexed, ((List<?>) infos.get(ImageLoader.getInstance())).size());
    }
}
