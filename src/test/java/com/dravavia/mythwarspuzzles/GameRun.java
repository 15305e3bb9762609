/*
 * Reads a calls file named by the calls system property and replays it, one call per line, against
 * a freshly started GameHost, so a game session can be driven by hand. Each line is split into a
 * method name and bar-separated arguments, echoed, passed to GameHost.call, and any return value
 * is printed. A failing call is reported and the loop moves on. Reading stops at the first call
 * after which the host has recorded an exit status.
 */
package com.dravavia.mythwarspuzzles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command: mvn -q test -Dtest=GameRun -Dcalls=FILE. Starts the backend stand-in and the
 * app, then makes the game's calls from FILE, one a line ("MethodName arg1 | arg2"), printing what
 * each returns and the replies the game gets. Not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameRun {

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "");
        GameHost host = GameHost.start();
        // With no file given, the host is still started, so the run only checks that the app comes
        // up.
        if (calls.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines beginning with # are skipped, so the calls file can carry
            // notes.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            // Spaces around each bar are dropped, and the -1 limit keeps trailing empty arguments:
            // "Pay a | b |" gives a, b and an empty string.
            String[] args = space < 0 ? new String[0] : line.substring(space + 1).split("\\s*\\|\\s*", -1);
            System.out.println("> " + line);
            try {
                Object result = host.call(name, args);
                if (result != null) {
                    System.out.println("= " + result);
                }
                // Once the app has ended its process no later call could be served, so the rest of
                // the file is skipped.
                if (host.exitStatus != null) {
                    System.out.println("= the app ended its process with status " + host.exitStatus);
                    return;
                }
            } catch (Exception e) {
                // The failing line is printed with its exception, and the loop goes on to the next
                // line.
                System.out.println("! " + line + ": " + e);
            }
        }
    }
}
