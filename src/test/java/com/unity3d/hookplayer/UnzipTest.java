package com.unity3d.hookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zip and 7z archives extracted into a folder: subfolders made, renames applied, entries pointing outside skipped. */
@RunWith(RobolectricTestRunner.class)
public class UnzipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final String[][] ENTRIES = {
            {"a.txt", "alpha"}, {"data/b.txt", "bravo"}, {"old.bin", "charlie"}, {"../evil.txt", "escape"}};

    @Test
    public void zipIsExtractedWithRenames() throws Exception {
        File archive = tmp.newFile("pack.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (String[] e : ENTRIES) {
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(e[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // The output folder is nested as tmp/zip/out, so an escaping entry would land in tmp/zip,
        // which the test can check.
        File out = tmp.newFolder("zip", "out");
        Unzip.ExtractileZip(archive.getPath(), out.getPath(), renames());
        checkExtracted(out);
    }

    @Test
    public void sevenZIsExtractedWithRenames() throws Exception {
        // Both archive formats use the same entries and the same checks, so both must follow the
        // same rules.
        File archive = tmp.newFile("pack.7z");
        try (SevenZOutputFile sevenZ = new SevenZOutputFile(archive)) {
            for (String[] e : ENTRIES) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(e[0]);
                sevenZ.putArchiveEntry(entry);
                sevenZ.write(e[1].getBytes(StandardCharsets.UTF_8));
                sevenZ.closeArchiveEntry();
            }
        }
        File out = tmp.newFolder("7z", "out");
        Unzip.Extractile7Z(archive.getPath(), out.getPath(), renames());
        checkExtracted(out);
    }

    private static HashMap<String, String> renames() {
        HashMap<String, String> renames = new HashMap<>();
        // Keys are entry names. The new name contains a folder that extraction has to create.
        renames.put("old.bin", "new/renamed.bin");
        return renames;
    }

    private static void checkExtracted(File out) throws Exception {
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("bravo", read(new File(out, "data/b.txt")));
        assertEquals("charlie", read(new File(out, "new/renamed.bin")));
        // A renamed entry must not also be written under its old name.
        assertFalse(new File(out, "old.bin").exists());
        // out's parent is where "../evil.txt" would end up.
        assertFalse(new File(out.getParentFile(), "evil.txt").exists());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
