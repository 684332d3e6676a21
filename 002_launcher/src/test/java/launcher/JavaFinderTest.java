/*
 * Checks which java JavaFinder picks and how it reads the major version, with Config pointed at an
 * empty temporary folder and a shell script that prints what java -version would.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaFinderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bundledRuntimeIsChosenOverTheRunningJava() throws Exception {
        LauncherFolder folder = new LauncherFolder(tmp);
        String running = new File(System.getProperty("java.home"), "bin/java").getAbsolutePath();
        // The fresh folder has no runtime/bin, so javaCommand falls back to java.home/bin/java.
        assertFalse(JavaFinder.hasBundledRuntime());
        assertEquals(running, JavaFinder.javaCommand());

        // The symlink counts as a file because isFile follows it to the running java.
        folder.bundleRuntime();
        assertTrue(JavaFinder.hasBundledRuntime());
        assertEquals(new File(folder.dir, "runtime/bin/java").getAbsolutePath(), JavaFinder.javaCommand());
    }

    /** A "java" that prints the given -version line to stderr, as java does. */
    private String fakeJava(String versionLine) throws Exception {
        File script = tmp.newFile();
        // The first stderr line has no version in quotes, so the pattern skips it; majorVersion
        // reads stderr because it merges that into stdout. Needs /bin/sh.
        Files.write(script.toPath(), ("#!/bin/sh\necho 'Picked up JAVA_TOOL_OPTIONS: -Xss1m' >&2\n"
                + "echo '" + versionLine + "' >&2\n").getBytes("UTF-8"));
        script.setExecutable(true);
        return script.getAbsolutePath();
    }

    @Test
    public void majorVersionIsReadFromJavaVersionOutput() throws Exception {
        // For "1.8.0_412" the first number is 1, so the second, 8, is taken; for "17.0.21" the
        // first number, 17, is returned.
        assertEquals(8, JavaFinder.majorVersion(fakeJava("java version \"1.8.0_412\"")));
        assertEquals(17, JavaFinder.majorVersion(fakeJava("openjdk version \"17.0.21\" 2026-10-20")));
    }
}
