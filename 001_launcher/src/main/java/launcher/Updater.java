/*
 * Installs and updates the game's old and new clients, then writes the server endpoint files each
 * client reads at launch. The public ensure methods run the same sequence: check the install,
 * bootstrap it if files are missing, sync it against an MD5.SUM manifest, then write the endpoint
 * settings. Bootstrapping prefers a local source and downloads a zip only when none is found.
 * Syncing compares each manifest hash with the installed file and replaces only the files that
 * differ. Manifest paths and zip entry names pass through resolveInside, so nothing is written
 * outside the target directory. Status text and percent values go to a caller-supplied Progress
 * callback.
 */
package launcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Bootstraps installs and syncs updates via MD5.SUM manifests (website, payload, or optional local dir). */
public final class Updater {

    /**
     * Callback for reporting progress to the caller. Percent values are computed from 0 to 100 for
     * each download, and separately for each sync pass.
     */
    public interface Progress {
        void status(String message);
        void progress(int percent);
    }

    /**
     * Checks completeness before the sync and again after it. A failed sync or bootstrap therefore
     * surfaces as an exception here instead of a launch with missing files.
     */
    public static void ensureOldClient(Progress cb) throws Exception {
        File dir = Config.oldClientDir();
        if (!oldClientComplete(dir)) {
            cb.status("Old ClassicKBD files incomplete — repairing install...");
            bootstrapOld(dir, cb);
        }
        if (!oldClientComplete(dir)) {
            throw new Exception(
                "Old ClassicKBD is missing required cache/config files under Client_Old\\conf\\client\\.\n"
                + "Delete the Client_Old folder and try Play again with the full launcher package extracted.\n"
                + Config.payloadStatus());
        }
        cb.status("Checking Old ClassicKBD for updates...");
        // The settings are written after the sync, so a settings.ini delivered by the manifest is
        // always replaced by the generated one.
        syncUpdates(Config.oldMd5Url(), Config.oldBaseUrl(), Config.localOldUpdatesDir(), dir, cb);
        writeOldSettings(dir);
        if (!oldClientComplete(dir)) {
            throw new Exception("Old ClassicKBD client is incomplete after update.\n" + Config.payloadStatus());
        }
    }

    /**
     * The install counts as complete only when all ten listed files exist as regular files.
     * Manifest paths use '/', so each one is converted to the platform separator before the check.
     */
    private static boolean oldClientComplete(File dir) {
        String[] required = {
            "rscd.jar",
            "lib/xstream.jar",
            "lib/xpp3.jar",
            "conf/client/NPCs.rscd",
            "conf/client/Items.rscd",
            "conf/client/Objects.rscd",
            "conf/client/Sprites.rscd",
            "conf/client/data/config85.jag",
            "conf/client/data/media58.jag",
            "conf/client/data/models36.jag"
        };
        for (String rel : required) {
            if (!new File(dir, rel.replace('/', File.separatorChar)).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bootstraps only when the jar or the Cache directory is missing. A bootstrap is not followed
     * by a recheck, so the only verification is the jar check after the sync.
     */
    public static void ensureNewClient(Progress cb) throws Exception {
        File dir = Config.newClientDir();
        File jar = new File(dir, "ClassicKBD_Client.jar");
        File cache = new File(dir, "Cache");
        if (!jar.exists() || !cache.exists()) {
            bootstrapNew(dir, cb);
        }
        cb.status("Checking New ClassicKBD for updates...");
        syncUpdates(Config.newMd5Url(), Config.newBaseUrl(), Config.localNewUpdatesDir(), dir, cb);
        writeNewEndpoint(dir, Config.newHost(), Config.NEW_PORT);
        if (!new File(dir, "ClassicKBD_Client.jar").exists()) {
            throw new Exception("New ClassicKBD client is missing.\n" + Config.payloadStatus());
        }
    }

    /**
     * Picks the first available source in this order: a local client tree, a local bootstrap zip,
     * the primary download, then the fallback download. Any download or extraction failure is
     * rethrown as one exception that keeps the original as its cause.
     */
    private static void bootstrapOld(File dir, Progress cb) throws Exception {
        File localClient = Config.localOldClientTree();
        if (localClient != null) {
            cb.status("Installing Old ClassicKBD from local distribution...");
            copyDirectory(localClient, dir, cb);
            return;
        }
        File localZip = Config.localOldBootstrapZip();
        if (localZip != null) {
            cb.status("Installing Old ClassicKBD from launcher package...");
            extractZip(localZip, dir, cb);
            return;
        }
        cb.status("Downloading Old ClassicKBD client (first time)...");
        File tmp = File.createTempFile("ckbd-old-", ".zip");
        try {
            // The fallback URL is tried for any exception from the primary download, whatever its
            // cause. Both downloads write to the same temp file.
            try {
                downloadFile(Config.oldBootstrapZip(), tmp, cb);
            } catch (Exception primary) {
                cb.status("Trying fallback Old client package...");
                downloadFile(Config.oldBootstrapFallback(), tmp, cb);
            }
            cb.status("Extracting Old ClassicKBD client...");
            extractZip(tmp, dir, cb);
        } catch (Exception e) {
            throw new Exception(
                "Could not install Old ClassicKBD.\n"
                + "Website unreachable and payload/old-client.zip was not found beside the launcher.\n"
                + Config.payloadStatus()
                + "\n\nExtract the FULL ClassicKBD_Launcher.zip so Launch.bat, the jar, and payload\\ are in the same folder.\n\n"
                + "Details: " + e.getMessage(), e);
        } finally {
            // Runs on success and on failure, so the temporary zip never outlives this call.
            tmp.delete();
        }
    }

    /**
     * Same flow as bootstrapOld, but without a local-tree option or a fallback URL.
     */
    private static void bootstrapNew(File dir, Progress cb) throws Exception {
        File localZip = Config.localNewBootstrapZip();
        if (localZip != null) {
            cb.status("Installing New ClassicKBD from launcher package...");
            extractZip(localZip, dir, cb);
            return;
        }
        cb.status("Downloading New ClassicKBD client (first time)...");
        File tmp = File.createTempFile("ckbd-new-", ".zip");
        try {
            downloadFile(Config.newBootstrapZip(), tmp, cb);
            cb.status("Extracting New ClassicKBD client...");
            extractZip(tmp, dir, cb);
        } catch (Exception e) {
            throw new Exception(
                "Could not install New ClassicKBD.\n"
                + "Website unreachable and payload/new-client.zip was not found beside the launcher.\n"
                + Config.payloadStatus()
                + "\n\nExtract the FULL ClassicKBD_Launcher.zip so Launch.bat, the jar, and payload\\ are in the same folder.\n\n"
                + "Details: " + e.getMessage(), e);
        } finally {
            tmp.delete();
        }
    }

    /** @return true if any file was updated */
    private static boolean syncUpdates(String md5Url, String baseUrl, File localUpdates, File clientDir, Progress cb) throws Exception {
        List<String[]> entries = null;
        boolean useLocalMd5 = false;
        // A failed remote fetch is treated the same as an empty manifest, so control falls through
        // to the local MD5.SUM.
        try {
            entries = fetchMd5Remote(md5Url);
        } catch (Exception e) {
            entries = null;
        }
        // The local manifest is read only when the remote one is unavailable or empty and a local
        // updates directory is configured. useLocalMd5 then makes every file come from that
        // directory.
        if ((entries == null || entries.isEmpty()) && localUpdates != null) {
            File localMd5 = new File(localUpdates, "MD5.SUM");
            if (localMd5.exists()) {
                cb.status("Using local update files...");
                entries = fetchMd5File(localMd5);
                useLocalMd5 = true;
            }
        }
        // When no manifest exists, an installed client is launched without updating and the method
        // returns false. The exception is thrown only when neither jar is present.
        if (entries == null || entries.isEmpty()) {
            if (clientLooksPlayable(clientDir)) {
                cb.status("Couldn't reach update server — launching installed client.");
                cb.progress(100);
                return false;
            }
            throw new Exception(
                "Could not reach the update website and no local update files were found.\n"
                + "Make sure you extracted the full ClassicKBD_Launcher.zip (including the payload folder).");
        }

        List<String[]> toDownload = new ArrayList<String[]>();
        for (String[] e : entries) {
            String remoteMd5 = e[0];
            String rel = e[1];
            // resolveInside runs before hashing, so a manifest path that escapes clientDir aborts
            // the whole sync.
            File target = resolveInside(clientDir, rel);
            String localMd5 = target.exists() ? md5(target) : null;
            // A missing file or any hash mismatch schedules a download. The comparison ignores
            // case, so uppercase hex in a manifest still matches the lowercase output of md5.
            if (localMd5 == null || !localMd5.equalsIgnoreCase(remoteMd5)) {
                toDownload.add(e);
            }
        }

        if (toDownload.isEmpty()) {
            cb.status("You are up to date.");
            cb.progress(100);
            return false;
        }

        for (int i = 0; i < toDownload.size(); i++) {
            String rel = toDownload.get(i)[1];
            cb.status("Updating " + rel + " (" + (i + 1) + "/" + toDownload.size() + ")");
            File target = resolveInside(clientDir, rel);
            target.getParentFile().mkdirs();
            if (useLocalMd5) {
                File localFile = resolveInside(localUpdates, rel);
                if (!localFile.exists()) {
                    throw new Exception("Missing local update file: " + localFile.getAbsolutePath());
                }
                // Local files are copied without checking their hash against the manifest.
                Files.copy(localFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                try {
                    downloadFile(baseUrl + rel, target, cb);
                } catch (Exception e) {
                    // For remote manifests, a failed download falls back to the same relative path
                    // under localUpdates, when that path exists. Otherwise the original download
                    // error is rethrown.
                    if (localUpdates == null) throw e;
                    File localFile = resolveInside(localUpdates, rel);
                    if (localFile.exists()) {
                        cb.status("Remote failed — copying local " + rel);
                        Files.copy(localFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        throw e;
                    }
                }
            }
            // Overall progress is the share of changed files finished. For example, the third of
            // four files gives (3 * 100.0) / 4 = 75. This overwrites the per-byte values that
            // downloadFile reports during each file.
            cb.progress((int) (((i + 1) * 100.0) / toDownload.size()));
        }
        cb.status("Updates installed.");
        cb.progress(100);
        return true;
    }

    /**
     * Returns true if either client's jar exists in the given directory.
     */
    private static boolean clientLooksPlayable(File dir) {
        return new File(dir, "rscd.jar").exists() || new File(dir, "ClassicKBD_Client.jar").exists();
    }

    /**
     * Rewrites only the endpoint files, with no install or sync, for whichever client is chosen by
     * oldWorld.
     */
    public static void writeLaunchEndpoints(File dir, boolean oldWorld) throws Exception {
        if (oldWorld) {
            writeOldSettings(dir);
        } else {
            writeNewEndpoint(dir, Config.newHost(), Config.NEW_PORT);
        }
    }

    /**
     * Builds the whole settings.ini with CRLF line endings and overwrites any existing file. The
     * host and port come from Config on every call.
     */
    private static void writeOldSettings(File oldClientDir) throws Exception {
        File settings = new File(oldClientDir, "settings.ini");
        String content =
            "server=" + Config.oldHost() + "\r\n" +
            "port=" + Config.OLD_PORT + "\r\n" +
            "config_dir=conf/client\r\n" +
            "media_dir=media\r\n" +
            "movie_fps=5\r\n" +
            "\r\n" +
            "client_width=512\r\n" +
            "client_height=334\r\n";
        Files.write(settings.toPath(), content.getBytes("UTF-8"));
    }

    /**
     * Writes the host and port as the entire contents of two files under Cache, with no trailing
     * newline. Cache is created first, because Files.write does not create parent directories.
     */
    private static void writeNewEndpoint(File newClientDir, String host, String port) throws Exception {
        File cache = new File(newClientDir, "Cache");
        cache.mkdirs();
        Files.write(new File(cache, "ip.txt").toPath(), host.getBytes("UTF-8"));
        Files.write(new File(cache, "port.txt").toPath(), port.getBytes("UTF-8"));
    }

    private static List<String[]> fetchMd5Remote(String urlStr) throws Exception {
        HttpURLConnection conn = open(urlStr);
        try {
            int code = conn.getResponseCode();
            // Any status other than 200 becomes an exception, which syncUpdates treats as having
            // no remote manifest.
            if (code != 200) throw new Exception("HTTP " + code);
            return readMd5Stream(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static List<String[]> fetchMd5File(File file) throws Exception {
        return readMd5Stream(new FileInputStream(file));
    }

    /**
     * Parses md5sum-style lines: 32 hash characters, two separator characters, then the path. For
     * example, "<32 hex digits>  lib\xpp3.jar" gives the pair {hash, "lib/xpp3.jar"}.
     */
    private static List<String[]> readMd5Stream(InputStream in) throws Exception {
        List<String[]> out = new ArrayList<String[]>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                // After trimming, a line needs at least 35 characters: 32 for the hash, 2 for the
                // separator and 1 for the path. Shorter lines, blank lines included, are skipped.
                if (line.length() < 35) continue;
                String md5 = line.substring(0, 32);
                String path = line.substring(34).trim();
                path = path.replace('\\', '/');
                // Leading slashes are removed so the path resolves relative to the client
                // directory rather than as an absolute path.
                if (path.startsWith("/")) path = path.substring(1);
                out.add(new String[] { md5, path });
            }
        } finally {
            r.close();
        }
        return out;
    }

    private static void downloadFile(String urlStr, File dest, Progress cb) throws Exception {
        HttpURLConnection conn = open(urlStr);
        try {
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new Exception("Download failed (" + code + "): " + urlStr);
            }
            // The length is -1 when the server sends none. In that case no per-byte progress is
            // reported and the completeness check is skipped.
            long len = conn.getContentLengthLong();
            dest.getParentFile().mkdirs();
            InputStream in = new BufferedInputStream(conn.getInputStream());
            FileOutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) >= 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (len > 0) {
                        // The byte count is multiplied by 100 as a long, so large files cannot
                        // overflow. For example, 4096 of 8192 bytes reports 50.
                        cb.progress((int) ((done * 100L) / len));
                    }
                }
                // A body shorter than the Content-Length raises an exception. The partial file
                // remains at dest.
                if (len > 0 && done != len) {
                    throw new Exception("Download incomplete (" + done + " of " + len + " bytes): " + urlStr);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Copies recursively and overwrites files that already exist. The copied counter belongs to
     * each call, so the status message fires every 50 files within a single directory rather than
     * across the whole tree.
     */
    private static void copyDirectory(File src, File dest, Progress cb) throws Exception {
        dest.mkdirs();
        File[] children = src.listFiles();
        // listFiles returns null when src is not a readable directory. That case copies nothing
        // and raises no error.
        if (children == null) return;
        int copied = 0;
        for (File f : children) {
            File target = new File(dest, f.getName());
            if (f.isDirectory()) {
                copyDirectory(f, target, cb);
            } else {
                target.getParentFile().mkdirs();
                Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                copied++;
                if (copied % 50 == 0) {
                    cb.status("Copying local client... (" + copied + " files)");
                }
            }
        }
    }

    private static void extractZip(File zip, File destDir, Progress cb) throws Exception {
        destDir.mkdirs();
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            int files = 0;
            while ((entry = zin.getNextEntry()) != null) {
                String name = entry.getName().replace('\\', '/');
                // Entries under this top-level folder are unpacked one level up, so files land
                // directly in destDir. The folder entry itself becomes an empty name and is
                // skipped below.
                if (name.startsWith("ClassicKBDv12.2/")) {
                    name = name.substring("ClassicKBDv12.2/".length());
                }
                if (name.isEmpty()) {
                    zin.closeEntry();
                    continue;
                }
                // An entry name that resolves outside destDir throws, which stops extraction
                // partway through.
                File out = resolveInside(destDir, name);
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(out);
                    try {
                        int n;
                        // On a ZipInputStream, read returns -1 at the end of the current entry, so
                        // this loop copies exactly one entry.
                        while ((n = zin.read(buf)) >= 0) {
                            fos.write(buf, 0, n);
                        }
                    } finally {
                        fos.close();
                    }
                    files++;
                    if (files % 25 == 0) {
                        cb.status("Extracting... (" + files + " files)");
                    }
                }
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Returns the digest as lowercase hex, two digits per byte. The 16 digest bytes give 32
     * characters, the same length the manifest parser expects.
     */
    public static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            md.update(buf, 0, n);
        }
        in.close();
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Builds the path, then compares canonical forms so that ".." and symbolic links are resolved
     * first. For example, with base /c/client, the path "../x" becomes /c/x and is rejected. The
     * trailing separator on the prefix keeps a sibling such as /c/client2 from passing.
     */
    private static File resolveInside(File base, String rel) throws Exception {
        File target = new File(base, rel.replace('/', File.separatorChar));
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new Exception("Invalid path outside of " + basePath + ": " + rel);
        }
        return target;
    }

    /**
     * Every HTTP request uses the Config timeouts, follows redirects and sends a fixed User-Agent
     * header.
     */
    private static HttpURLConnection open(String urlStr) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(Config.CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(Config.READ_TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("User-Agent", "ClassicKBD-Launcher/12.29");
        return conn;
    }
}
