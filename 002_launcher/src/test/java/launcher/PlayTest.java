/*
 * Runs each Play job the way the window does: Updater installs the client from the payload, then
 * ClientRunner writes the server endpoint and starts a real process. The started program is the
 * mudclient class packed by LauncherFolder.clientJar, which prints its working folder and
 * arguments; the tests wait for that line in client_out.log.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The two Play jobs as the window runs them: install, update, write the endpoint, start. */
public class PlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playOldInstallsFromPayloadAndStartsTheClient() throws Exception {
        LauncherFolder folder = new LauncherFolder(tmp);
        folder.oldPayload();
        // The bundled runtime is needed because, as the last test expects, the old client is
        // refused on a java newer than 8 without one.
        folder.bundleRuntime();
        LauncherFolder.Recorder progress = new LauncherFolder.Recorder();

        Updater.ensureOldClient(progress);
        ClientRunner.launchOld();

        File root = Config.oldClientDir();
        assertTrue(progress.statuses.contains("Installing Old ClassicKBD from launcher package..."));
        for (String rel : LauncherFolder.OLD_REQUIRED) {
            assertTrue(rel, new File(root, rel).isFile());
        }
        String settings = LauncherFolder.read(new File(root, "settings.ini"));
        // settings.ini must begin with the server and port lines, each ended by CRLF, with port
        // 43594 for the old client.
        assertTrue(settings, settings.startsWith("server=" + Config.REMOTE_HOST + "\r\nport=43594\r\n"));
        String log = LauncherFolder.waitForLog(new File(root, "client_out.log"), "client started");
        // The logged line proves the client ran in the install folder, compared by canonical path,
        // with settings.ini as its one argument.
        assertEquals("client started in " + root.getCanonicalPath() + " with [settings.ini]", log.trim());
    }

    @Test
    public void playNewInstallsFromPayloadAndStartsTheClient() throws Exception {
        LauncherFolder folder = new LauncherFolder(tmp);
        folder.newPayload(true);

        Updater.ensureNewClient(new LauncherFolder.Recorder());
        ClientRunner.launchNew();

        File root = Config.newClientDir();
        assertEquals(Config.REMOTE_HOST, LauncherFolder.read(new File(root, "Cache/ip.txt")));
        // The new client takes port 43595, and each file holds just the value with no trailing
        // newline.
        assertEquals("43595", LauncherFolder.read(new File(root, "Cache/port.txt")));
        String log = LauncherFolder.waitForLog(new File(root, "client_out.log"), "client started");
        assertEquals("client started in " + root.getCanonicalPath() + " with []", log.trim());
    }

    @Test
    public void oldClientIsRefusedOnJavaNewerThan8WithoutBundledRuntime() throws Exception {
        // Skipped on Java 8 or older, where there is nothing to refuse.
        Assume.assumeTrue(JavaFinder.majorVersion(JavaFinder.javaCommand()) > 8);
        LauncherFolder folder = new LauncherFolder(tmp);
        folder.oldPayload();
        Updater.ensureOldClient(new LauncherFolder.Recorder());
        try {
            ClientRunner.launchOld();
            fail("the old client was started on a Java newer than 8");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Old ClassicKBD needs Java 8"));
        }
        // The refusal must come before any process starts, so no log file exists.
        assertFalse(new File(Config.oldClientDir(), "client_out.log").exists());
    }
}
