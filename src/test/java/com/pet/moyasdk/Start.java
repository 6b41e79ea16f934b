package com.pet.moyasdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

/**
 * The program's start under Robolectric (README): Android creates MOApplication, then the launcher activity comes up
 * with the server stand-in running, and the Unity game's and the player's part is played from a file of lines:
 *   mvn -q test -Dtest=Start -Dscript=examples/start.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // the device's storage that examples/helpers.txt writes to, empty at each start as on a new install
        Path storage = Paths.get("target/helpers");
        // Walks in reverse order so files are deleted before the directories holding them, which
        // must be empty to go.
        if (Files.exists(storage)) Files.walk(storage).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        Files.createDirectories(storage);
        GameRun run = GameRun.start();
        // The script path comes from -Dscript, defaulting to examples/start.txt.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/start.txt")))) {
            run.exec(line);
        }
    }
}
