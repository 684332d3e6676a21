/*
 * Checks where Updater takes updates from and which files it replaces. Tests build a site folder
 * holding MD5.SUM lists of checksums and relative paths, serve it over HTTP at
 * Config.localWebsite() or place it under updates/ in the launcher folder, and then check the
 * installed files, the paths requested and the statuses recorded. The server and the localhost
 * property are reset after each test.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Where updates come from and which files they replace. */
public class UpdateSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /** When set, the local website declares one byte more than each file it sends. */
    private boolean cutDownloads;

    @After
    public void stopServerAndSwitch() {
        // stop(0) ends at once and frees the port, so the next test can bind the same local
        // address.
        if (server != null) server.stop(0);
        // Clears the property set by the localhost test so later tests see the real host.
        System.clearProperty("classickbd.localhost");
    }

    /** Serves the folder site as the locally hosted copy of the website; keeps the paths asked for. */
    private List<String> serveLocalWebsite(final File site) throws Exception {
        // Synchronized because the server's handler threads add to the list while the test reads
        // it.
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        URI local = new URI(Config.localWebsite());
        server = HttpServer.create(new InetSocketAddress(local.getHost(), local.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                asked.add(path);
                File f = new File(site, path);
                byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                // With cutDownloads on, a 12-byte file is declared as 13 bytes, so the client sees
                // the stream end one byte short; MD5.SUM is always declared correctly so the
                // checksum list still loads.
                int declared = cutDownloads && !path.endsWith("MD5.SUM") ? body.length + 1 : body.length;
                // -1 tells HttpServer there is no body, used for 404s and empty files; 0 would
                // mean a chunked body.
                ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : declared);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return asked;
    }

    private static File write(File f, String content) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void localWebsiteCopyReplacesOnlyChangedFilesAndPlacesLaunchBat() throws Exception {
        LauncherFolder folder = new LauncherFolder(tmp);
        folder.oldPayload();
        File site = tmp.newFolder("site");
        File npcs = write(new File(site, "downloads/old/conf/client/NPCs.rscd"), "updated npcs");
        // Same bytes as the payload's Items.rscd, so its checksum matches the installed file and
        // it must not be downloaded.
        File items = write(new File(site, "downloads/old/conf/client/Items.rscd"), "payload conf/client/Items.rscd");
        File bat = write(new File(site, "downloads/Launch.bat"), "@echo off");
        File escape = write(new File(site, "downloads/escape.txt"), "outside");
        // The "../" entries resolve from downloads/old to downloads/: Launch.bat is expected in
        // the launcher folder, escape.txt neither fetched nor written.
        write(new File(site, "downloads/old/MD5.SUM"),
                Updater.md5(npcs) + "  conf/client/NPCs.rscd\n"
                        + Updater.md5(items) + "  conf/client/Items.rscd\n"
                        + Updater.md5(bat) + "  ../Launch.bat\n"
                        + Updater.md5(escape) + "  ../escape.txt\n");
        List<String> asked = serveLocalWebsite(site);
        LauncherFolder.Recorder progress = new LauncherFolder.Recorder();

        Updater.ensureOldClient(progress);

        File root = Config.oldClientDir();
        assertEquals("updated npcs", LauncherFolder.read(new File(root, "conf/client/NPCs.rscd")));
        assertEquals("@echo off", LauncherFolder.read(new File(folder.dir, "Launch.bat")));
        assertFalse(new File(folder.dir, "escape.txt").exists());
        // Exactly three requests, in order: the checksum list, the changed NPCs file and
        // Launch.bat; Items.rscd and escape.txt are never asked for.
        assertEquals("[/downloads/old/MD5.SUM, /downloads/old/conf/client/NPCs.rscd, /downloads/Launch.bat]",
                asked.toString());
        assertTrue(progress.statuses.contains("Updates installed."));
        assertEquals(100, progress.percent);
    }

    @Test
    public void downloadCutShortFailsAndKeepsTheInstalledFile() throws Exception {
        new LauncherFolder(tmp).oldPayload();
        File site = tmp.newFolder("site");
        File npcs = write(new File(site, "downloads/old/conf/client/NPCs.rscd"), "updated npcs");
        write(new File(site, "downloads/old/MD5.SUM"), Updater.md5(npcs) + "  conf/client/NPCs.rscd\n");
        cutDownloads = true;
        serveLocalWebsite(site);
        try {
            Updater.ensureOldClient(new LauncherFolder.Recorder());
            fail("a download cut short was installed");
        } catch (Exception expected) {
            // "updated npcs" is 12 bytes, declared as 13, hence the expected text.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Download incomplete (12 of 13 bytes)"));
        }
        // The failed download must leave the payload's copy in place.
        assertEquals("payload conf/client/NPCs.rscd",
                LauncherFolder.read(new File(Config.oldClientDir(), "conf/client/NPCs.rscd")));
    }

    @Test
    public void updatesFolderServesWhenNoWebsiteAnswers() throws Exception {
        LauncherFolder folder = new LauncherFolder(tmp);
        folder.newPayload(true);
        File data = write(folder.file("updates/new/Cache/data.txt"), "updated data");
        write(folder.file("updates/new/MD5.SUM"), Updater.md5(data) + "  Cache/data.txt\n");
        LauncherFolder.Recorder progress = new LauncherFolder.Recorder();

        Updater.ensureNewClient(progress);

        assertEquals("updated data", LauncherFolder.read(new File(Config.newClientDir(), "Cache/data.txt")));
        assertTrue(progress.statuses.contains("Using local update files..."));
    }

    @Test
    public void withNoUpdateSourceOnlyAnInstalledClientGoesOn() throws Exception {
        LauncherFolder folder = new LauncherFolder(tmp);
        folder.newPayload(true);
        LauncherFolder.Recorder progress = new LauncherFolder.Recorder();
        Updater.ensureNewClient(progress);
        assertTrue(progress.statuses.contains("Couldn't reach update server — launching installed client."));

        // Rewrites the new payload without its client jar and deletes the install, so no source
        // can provide a client and ensureNewClient must fail.
        folder.newPayload(false);
        deleteTree(Config.newClientDir());
        try {
            Updater.ensureNewClient(new LauncherFolder.Recorder());
            fail("a missing client was reported ready");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Could not reach the update website"));
        }

        // An old payload missing Sprites.rscd must fail the required-files check rather than
        // report ready.
        folder.oldPayload("conf/client/Sprites.rscd");
        try {
            Updater.ensureOldClient(new LauncherFolder.Recorder());
            fail("an incomplete old client was reported ready");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Old ClassicKBD is missing required"));
        }
    }

    @Test
    public void localhostSwitchWritesLoopbackHostAndRemovesMarker() throws Exception {
        LauncherFolder folder = new LauncherFolder(tmp);
        folder.oldPayload();
        folder.newPayload(true);
        File marker = write(folder.file("USE_LOCALHOST"), "");
        // Both the USE_LOCALHOST marker file and the system property are set; the test expects
        // loopback in both clients' settings and the marker deleted.
        System.setProperty("classickbd.localhost", "true");

        Updater.ensureOldClient(new LauncherFolder.Recorder());
        Updater.ensureNewClient(new LauncherFolder.Recorder());

        String settings = LauncherFolder.read(new File(Config.oldClientDir(), "settings.ini"));
        assertTrue(settings, settings.startsWith("server=127.0.0.1\r\n"));
        assertEquals("127.0.0.1", LauncherFolder.read(new File(Config.newClientDir(), "Cache/ip.txt")));
        assertFalse(marker.exists());
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        f.delete();
    }
}
