/*
 * Builds, in a TemporaryFolder, the files a user unpacks: payload zips, a bundled runtime link and
 * a runnable client jar, with Config pointed at the folder on construction. Tests then call
 * Updater and ClientRunner against it and read what they wrote with read and waitForLog. Recorder
 * collects the statuses and the latest percent an update reports.
 */
package launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.TemporaryFolder;

/**
 * A launcher folder as a user gets it, made in a temporary folder; Config is pointed at it as if the
 * launcher jar lay there.
 */
final class LauncherFolder {
    /**
     * The nine files the old payload holds besides rscd.jar; PlayTest checks that each is
     * installed, and leaving one out makes ensureOldClient fail.
     */
    static final String[] OLD_REQUIRED = {
        "lib/xstream.jar", "lib/xpp3.jar",
        "conf/client/NPCs.rscd", "conf/client/Items.rscd", "conf/client/Objects.rscd",
        "conf/client/Sprites.rscd", "conf/client/data/config85.jag",
        "conf/client/data/media58.jag", "conf/client/data/models36.jag"
    };

    final File dir;

    LauncherFolder(TemporaryFolder tmp) throws Exception {
        // The name is fixed, so each TemporaryFolder takes only one LauncherFolder: newFolder
        // throws if the folder already exists.
        dir = tmp.newFolder("launcher");
        Field cached = Config.class.getDeclaredField("cachedLauncherDir");
        cached.setAccessible(true);
        cached.set(null, dir);
    }

    /** payload/old-client.zip under its ClassicKBDv12.2/ top folder, less the files named. */
    void oldPayload(String... leftOut) throws Exception {
        // LinkedHashMap keeps insertion order, so rscd.jar is the first zip entry; removing a name
        // that isn't there does nothing.
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("ClassicKBDv12.2/rscd.jar", clientJar());
        for (String rel : OLD_REQUIRED) {
            // Each file holds "payload " plus its path, for example "payload
            // conf/client/Items.rscd"; update tests build checksums that match or differ from
            // these bytes.
            files.put("ClassicKBDv12.2/" + rel, ("payload " + rel).getBytes("UTF-8"));
        }
        for (String rel : leftOut) {
            files.remove("ClassicKBDv12.2/" + rel);
        }
        zip(file("payload/old-client.zip"), files);
    }

    /**
     * Unlike the old payload, the entries sit at the zip's top level; without the client jar only
     * Cache/data.txt is packed.
     */
    void newPayload(boolean withClientJar) throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        if (withClientJar) files.put("ClassicKBD_Client.jar", clientJar());
        files.put("Cache/data.txt", "payload data".getBytes("UTF-8"));
        zip(file("payload/new-client.zip"), files);
    }

    /** runtime/bin/java: a link to the java running the tests. */
    void bundleRuntime() throws Exception {
        // createSymbolicLink throws if the link already exists or the file system can't make
        // links; file() creates runtime/bin first.
        Files.createSymbolicLink(file("runtime/bin/java").toPath(),
                new File(System.getProperty("java.home"), "bin/java").toPath());
    }

    /** A file under the launcher folder, its parent folders made. */
    File file(String rel) {
        File f = new File(dir, rel);
        // The mkdirs result is ignored, so an existing parent folder is fine.
        f.getParentFile().mkdirs();
        return f;
    }

    /** An executable jar of the test client (org.lorrelia.client.mudclient). */
    static byte[] clientJar() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "org.lorrelia.client.mudclient");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes, manifest);
        jar.putNextEntry(new JarEntry("org/lorrelia/client/mudclient.class"));
        // The class is taken from the test classpath; if it is missing, in is null and the read
        // below throws.
        InputStream in = LauncherFolder.class.getResourceAsStream("/org/lorrelia/client/mudclient.class");
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            jar.write(buf, 0, n);
        }
        in.close();
        jar.close();
        return bytes.toByteArray();
    }

    static void zip(File target, Map<String, byte[]> files) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            out.putNextEntry(new ZipEntry(e.getKey()));
            out.write(e.getValue());
        }
        out.close();
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Waits up to 30 s for a log file to hold the text; returns what it holds. */
    static String waitForLog(File log, String text) throws Exception {
        // A 30000 ms deadline; the last content is returned even without the text, so the caller's
        // assertion shows what was logged.
        long end = System.currentTimeMillis() + 30000;
        String content = "";
        while (System.currentTimeMillis() < end) {
            content = log.isFile() ? read(log) : "";
            if (content.contains(text)) break;
            Thread.sleep(100);
        }
        return content;
    }

    /** Keeps what the updater reports. */
    static final class Recorder implements Updater.Progress {
        final List<String> statuses = new ArrayList<String>();
        /**
         * -1 until the first progress call; each later call overwrites it, so only the latest
         * value is kept.
         */
        int percent = -1;

        @Override
        public void status(String message) {
            statuses.add(message);
        }

        @Override
        public void progress(int percent) {
            this.percent = percent;
        }
    }
}
