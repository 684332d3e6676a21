/*
 * Holds the launcher's fixed settings (site URLs, ports, timeouts, client folder names) and
 * resolves paths relative to the launcher's own folder. launcherDir finds that folder once, from
 * the jar, from a class folder, or from the working directory, and caches it; every folder,
 * payload and local-lookup helper builds on it. Host selection honours a localhost override read
 * from an environment variable or system property, while the website and download URLs always
 * point at the remote site. The local lookup helpers return the first candidate that exists, or
 * null.
 */
package launcher;

import java.io.File;
import java.net.URL;

public final class Config {
    public static final String TITLE = "ClassicKBD Launcher";
    public static final String STAGE = "Pre-Alpha";
    public static final String STAGE_NOTICE =
        "New ClassicKBD is Pre-Alpha - subject to character wipes and breaking changes.";

    public static final String REMOTE_WEBSITE = "https://game-server.example";
    public static final String LOCAL_WEBSITE = "http://127.0.0.1:8080";

    /**
     * WEBSITE and DOWNLOADS are fixed to the remote site when the class loads, so the localhost
     * switch never affects them.
     */
    public static final String WEBSITE = REMOTE_WEBSITE;
    public static final String DOWNLOADS = REMOTE_WEBSITE + "/downloads/";

    public static final double LAUNCHER_VERSION = 12.34;

    public static final String OLD_DIR_NAME = "Client_Old";
    public static final String NEW_DIR_NAME = "Client_New";

    public static final String REMOTE_HOST = "game-server.example";
    public static final String LOCAL_HOST = "127.0.0.1";
    public static final String OLD_PORT = "43594";
    public static final String NEW_PORT = "43595";

    public static final String OLD_MD5_URL =
        REMOTE_WEBSITE + "/downloads/old/MD5.SUM";
    public static final String OLD_BASE_URL =
        REMOTE_WEBSITE + "/downloads/old/";
    public static final String OLD_BOOTSTRAP_ZIP =
        REMOTE_WEBSITE + "/ClassicKBD_Client_Distribution_v12.2.1.zip";
    public static final String OLD_BOOTSTRAP_FALLBACK =
        REMOTE_WEBSITE + "/ClassicKBD_Client_Distribution_Updated.zip";

    public static final String NEW_MD5_URL =
        REMOTE_WEBSITE + "/downloads/new/MD5.SUM";
    public static final String NEW_BASE_URL =
        REMOTE_WEBSITE + "/downloads/new/";
    public static final String NEW_BOOTSTRAP_ZIP =
        REMOTE_WEBSITE + "/ClassicKBD_New_Client.zip";

    public static final int CONNECT_TIMEOUT_MS = 3500;
    public static final int READ_TIMEOUT_MS = 45000;

    /**
     * The environment variable accepts "1" or "true" in any case, and the system property accepts
     * only "true" in any case; unset or any other value means remote.
     */
    public static boolean useLocalhost() {
        if ("1".equals(System.getenv("CLASSICKBD_LOCALHOST"))
                || "true".equalsIgnoreCase(System.getenv("CLASSICKBD_LOCALHOST"))) {
            return true;
        }
        if ("true".equalsIgnoreCase(System.getProperty("classickbd.localhost"))) {
            return true;
        }
        return false;
    }

    public static void purgeLeakedLocalhostMarker() {
        try {
            // Resolving this file calls launcherDir, so the first call here also fills the folder
            // cache.
            File marker = new File(launcherDir(), "USE_LOCALHOST");
            // If the delete fails, for example because the file is locked, deleteOnExit retries
            // when the JVM exits; any exception is swallowed so a launch never fails here.
            if (marker.isFile() && !marker.delete()) {
                marker.deleteOnExit();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The localhost override does not apply here; the local site is reachable only through
     * localWebsite.
     */
    public static String website() {
        return REMOTE_WEBSITE;
    }

    public static String localWebsite() {
        return LOCAL_WEBSITE;
    }

    public static String downloads() {
        return website() + "/downloads/";
    }

    /**
     * Built as website() + "/downloads/" + "old/MD5.SUM", which gives the same value as the
     * OLD_MD5_URL constant.
     */
    public static String oldMd5Url() {
        return downloads() + "old/MD5.SUM";
    }

    public static String oldBaseUrl() {
        return downloads() + "old/";
    }

    public static String oldBootstrapZip() {
        return website() + "/ClassicKBD_Client_Distribution_v12.2.1.zip";
    }

    public static String oldBootstrapFallback() {
        return website() + "/ClassicKBD_Client_Distribution_Updated.zip";
    }

    public static String newMd5Url() {
        return downloads() + "new/MD5.SUM";
    }

    public static String newBaseUrl() {
        return downloads() + "new/";
    }

    public static String newBootstrapZip() {
        return website() + "/ClassicKBD_New_Client.zip";
    }

    /**
     * useLocalhost is re-read on every call, so a property set while running takes effect on the
     * next lookup.
     */
    public static String oldHost() {
        return useLocalhost() ? LOCAL_HOST : REMOTE_HOST;
    }

    public static String newHost() {
        return useLocalhost() ? LOCAL_HOST : REMOTE_HOST;
    }

    /**
     * Set once by launcherDir and then reused; access goes through that synchronized method.
     */
    private static File cachedLauncherDir;

    public static synchronized File launcherDir() {
        if (cachedLauncherDir != null) return cachedLauncherDir;
        try {
            URL loc =
                Config.class.getProtectionDomain().getCodeSource().getLocation();
            if (loc != null) {
                // For a jar the code source is the jar file, and for an exploded build it is the
                // class output folder.
                File code = new File(loc.toURI());
                if (code.isFile()) {
                    cachedLauncherDir = code.getParentFile().getAbsoluteFile();
                    return cachedLauncherDir;
                }
                if (code.isDirectory()) {
                    // Running from a class folder: walk up a few levels looking for the launcher layout.
                    File d = code;
                    // Checks the class folder itself and then up to three parents, four folders in
                    // all, for a payload zip or the launcher jar.
                    for (int i = 0; i < 4 && d != null; i++) {
                        if (new File(d, "payload/old-client.zip").exists()
                                || new File(d, "ClassicKBD_Launcher.jar").exists()) {
                            cachedLauncherDir = d.getAbsoluteFile();
                            return cachedLauncherDir;
                        }
                        d = d.getParentFile();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // Also reached when the code source is missing or its URI cannot be turned into a File;
        // this fallback folder is not checked for existence.
        cachedLauncherDir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        return cachedLauncherDir;
    }

    public static File oldClientDir() {
        return new File(launcherDir(), OLD_DIR_NAME);
    }

    public static File newClientDir() {
        return new File(launcherDir(), NEW_DIR_NAME);
    }

    /**
     * Candidates are tried in order, sibling site folder first, then updates/old, then
     * payload/old; null comes back when none exists, so callers must handle it.
     */
    public static File localOldUpdatesDir() {
        return firstExisting(
                new File(launcherDir(), "../cabbage-website/downloads/old"),
                new File(launcherDir(), "updates/old"),
                new File(launcherDir(), "payload/old"));
    }

    public static File localNewUpdatesDir() {
        return firstExisting(
                new File(launcherDir(), "../cabbage-website/downloads/new"),
                new File(launcherDir(), "updates/new"),
                new File(launcherDir(), "payload/new"));
    }

    public static File localOldBootstrapZip() {
        return firstExisting(
                new File(launcherDir(), "payload/old-client.zip"),
                new File(launcherDir(), "../cabbage-website/ClassicKBD_Client_Distribution_v12.2.1.zip"),
                new File(launcherDir(), "../cabbage-website/ClassicKBD_Client_Distribution_Updated.zip"));
    }

    public static File localNewBootstrapZip() {
        return firstExisting(
                new File(launcherDir(), "payload/new-client.zip"),
                new File(launcherDir(), "../cabbage-website/ClassicKBD_New_Client.zip"));
    }

    /**
     * There is only one candidate, so the result is that folder if it exists, otherwise null.
     */
    public static File localOldClientTree() {
        return firstExisting(
                new File(launcherDir(), "../ClassicKBDv12.2/ClassicKBDv12.2"));
    }

    /**
     * Diagnostic text showing the resolved folder and whether each payload zip is present.
     */
    public static String payloadStatus() {
        File dir = launcherDir();
        File oldZip = new File(dir, "payload/old-client.zip");
        File newZip = new File(dir, "payload/new-client.zip");
        return "Launcher folder: " + dir.getAbsolutePath()
                + " | payload/old-client.zip=" + oldZip.exists()
                + " | payload/new-client.zip=" + newZip.exists();
    }

    public static boolean runningFromZipTemp() {
        String path = launcherDir().getAbsolutePath().toLowerCase();
        String temp = System.getProperty("java.io.tmpdir", "").toLowerCase();
        if (temp.length() > 0 && path.startsWith(temp)) return path.contains(".zip");
        // Used when tmpdir is empty or the path lies outside it: a \temp\ segment plus ".zip"
        // anywhere in the path still counts.
        return path.contains("\\temp\\") && path.contains(".zip");
    }

    /**
     * True when at least one of the two payload zips is present.
     */
    public static boolean hasPayload() {
        return new File(launcherDir(), "payload/old-client.zip").exists()
                || new File(launcherDir(), "payload/new-client.zip").exists();
    }

    private static File firstExisting(File... files) {
        for (File f : files) {
            if (f == null) continue;
            try {
                // Canonical form resolves ".." segments, so a match is returned as a clean
                // absolute path; if canonicalizing throws, the plain absolute path is tried
                // instead.
                File abs = f.getCanonicalFile();
                if (abs.exists()) return abs;
            } catch (Exception ignore) {
                File abs = f.getAbsoluteFile();
                if (abs.exists()) return abs;
            }
        }
        return null;
    }

    /**
     * The private constructor prevents instantiation, since every member is static.
     */
    private Config() {}
}
