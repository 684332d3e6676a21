/*
 * Installs, updates and configures two game client folders before launch. Each public ensure
 * method first builds a missing client from a local unpacked tree, a bundled zip or a downloaded
 * zip. It then calls syncUpdates, which gets an MD5 list from the public site, a local copy of
 * that site, or a local MD5.SUM file, and replaces only the files whose hashes differ. Finally
 * writeLaunchEndpoints writes the server host and port that the client reads. All feedback goes
 * through the Progress callback, and Config.purgeLeakedLocalhostMarker runs both before and after
 * each sync.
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

/**
 * Holds only static methods. No state is shared between calls apart from what is on disk.
 */
public final class Updater {

    /**
     * Receives both per-file download percentages from downloadFile and overall percentages from
     * syncUpdates, so successive progress values can go down as well as up.
     */
    public interface Progress {
        void status(String message);

        void progress(int percent);
    }

    /**
     * Checks the old client, repairs it, syncs updates, writes settings.ini and checks again.
     * Every failure throws with Config.payloadStatus() appended, so the caller can show the user
     * what was found.
     */
    public static void ensureOldClient(Progress p) throws Exception {
        Config.purgeLeakedLocalhostMarker();
        File root = Config.oldClientDir();
        if (!oldClientComplete(root)) {
            p.status("Old ClassicKBD files incomplete — repairing install...");
            bootstrapOld(root, p);
        }
        // A bootstrap source can finish without error and still lack a required file, for example
        // a zip with no conf/client data. This second check turns that case into a clear error
        // before any network sync.
        if (!oldClientComplete(root)) {
            throw new Exception(
                    "Old ClassicKBD is missing required cache/config files under Client_Old\\conf\\client\\.\n"
                            + "Delete the Client_Old folder and try Play again with the full launcher package extracted.\n"
                            + Config.payloadStatus());
        }
        p.status("Checking Old ClassicKBD for updates...");
        syncUpdates(Config.oldMd5Url(), Config.oldBaseUrl(), Config.localOldUpdatesDir(), root, p);
        Config.purgeLeakedLocalhostMarker();
        writeLaunchEndpoints(root, true);
        if (!oldClientComplete(root)) {
            throw new Exception("Old ClassicKBD client is incomplete after update.\n" + Config.payloadStatus());
        }
    }

    /**
     * Every one of the ten paths must be a regular file under root, so a directory with one of
     * these names counts as missing. Forward slashes are converted to the platform separator
     * before the check.
     */
    private static boolean oldClientComplete(File root) {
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
            if (!new File(root, rel.replace('/', File.separatorChar)).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bootstraps only when the jar or the Cache entry is absent. After updating, only the jar is
     * verified; other client files are left to the MD5 sync.
     */
    public static void ensureNewClient(Progress p) throws Exception {
        Config.purgeLeakedLocalhostMarker();
        File root = Config.newClientDir();
        File jar = new File(root, "ClassicKBD_Client.jar");
        File cache = new File(root, "Cache");
        if (!jar.exists() || !cache.exists()) {
            bootstrapNew(root, p);
        }
        p.status("Checking New ClassicKBD for updates...");
        syncUpdates(Config.newMd5Url(), Config.newBaseUrl(), Config.localNewUpdatesDir(), root, p);
        Config.purgeLeakedLocalhostMarker();
        writeLaunchEndpoints(root, false);
        if (!new File(root, "ClassicKBD_Client.jar").exists()) {
            throw new Exception("New ClassicKBD client is missing.\n" + Config.payloadStatus());
        }
    }

    /**
     * Tries sources in this order: unpacked local tree, bundled local zip, primary URL, then one
     * fallback URL. The local branches return before any temp file is created. Any remote or
     * extraction failure is wrapped in an exception that explains the expected package layout.
     */
    private static void bootstrapOld(File root, Progress p) throws Exception {
        File localTree = Config.localOldClientTree();
        if (localTree != null) {
            p.status("Installing Old ClassicKBD from local distribution...");
            copyDirectory(localTree, root, p);
            return;
        }
        File localZip = Config.localOldBootstrapZip();
        if (localZip != null) {
            p.status("Installing Old ClassicKBD from launcher package...");
            extractZip(localZip, root, p);
            return;
        }
        p.status("Downloading Old ClassicKBD client (first time)...");
        File zip = File.createTempFile("ckbd-old-", ".zip");
        try {
            try {
                downloadFile(Config.oldBootstrapZip(), zip, p);
            } catch (Exception first) {
                p.status("Trying fallback Old client package...");
                downloadFile(Config.oldBootstrapFallback(), zip, p);
            }
            p.status("Extracting Old ClassicKBD client...");
            extractZip(zip, root, p);
        } catch (Exception remoteFail) {
            throw new Exception(
                    "Could not install Old ClassicKBD.\n"
                            + "Website unreachable and payload/old-client.zip was not found beside the launcher.\n"
                            + Config.payloadStatus()
                            + "\n\nExtract the FULL ClassicKBD_Launcher.zip so Launch.bat, the jar, and payload\\ are in the same folder.\n\n"
                            + "Details: " + remoteFail.getMessage(),
                    remoteFail);
        } finally {
            // Runs on success and on failure, so the temporary zip never outlives the call.
            zip.delete();
        }
    }

    /**
     * Same flow as bootstrapOld, but with no unpacked-tree option and no fallback URL.
     */
    private static void bootstrapNew(File root, Progress p) throws Exception {
        File localZip = Config.localNewBootstrapZip();
        if (localZip != null) {
            p.status("Installing New ClassicKBD from launcher package...");
            extractZip(localZip, root, p);
            return;
        }
        p.status("Downloading New ClassicKBD client (first time)...");
        File zip = File.createTempFile("ckbd-new-", ".zip");
        try {
            downloadFile(Config.newBootstrapZip(), zip, p);
            p.status("Extracting New ClassicKBD client...");
            extractZip(zip, root, p);
        } catch (Exception remoteFail) {
            throw new Exception(
                    "Could not install New ClassicKBD.\n"
                            + "Website unreachable and payload/new-client.zip was not found beside the launcher.\n"
                            + Config.payloadStatus()
                            + "\n\nExtract the FULL ClassicKBD_Launcher.zip so Launch.bat, the jar, and payload\\ are in the same folder.\n\n"
                            + "Details: " + remoteFail.getMessage(),
                    remoteFail);
        } finally {
            zip.delete();
        }
    }

    /**
     * Returns true only when at least one file was replaced. It returns false when everything is
     * current, or when no list could be obtained but an installed client jar exists. List entries
     * whose paths fail isAllowedUpdatePath are skipped silently.
     */
    private static boolean syncUpdates(String md5Url, String baseUrl, File localUpdatesDir, File clientRoot, Progress p)
            throws Exception {
        List<String[]> entries = null;
        boolean fromLocal = false;
        String downloadBase = baseUrl;

        try {
            entries = fetchMd5Remote(md5Url);
        } catch (Exception ignored) {
            entries = null;
        }
        // Public site failed: try the same feed on a locally hosted copy of the website
        if (entries == null || entries.isEmpty()) {
            // If md5Url does not contain Config.website(), replace returns an equal string and the
            // local-website attempt is skipped.
            String localMd5 = md5Url.replace(Config.website(), Config.localWebsite());
            String localBase = baseUrl.replace(Config.website(), Config.localWebsite());
            if (!localMd5.equals(md5Url)) {
                try {
                    p.status("Public site unreachable — using local website feed...");
                    entries = fetchMd5Remote(localMd5);
                    // The download base switches only after the local list loads, so the files
                    // later come from the same host as the list.
                    downloadBase = localBase;
                } catch (Exception ignored) {
                    entries = null;
                }
            }
        }
        // Used only when both web attempts gave nothing. Setting fromLocal makes every needed file
        // come from localUpdatesDir, with no network access.
        if ((entries == null || entries.isEmpty()) && localUpdatesDir != null) {
            File localMd5 = new File(localUpdatesDir, "MD5.SUM");
            if (localMd5.exists()) {
                p.status("Using local update files...");
                entries = fetchMd5File(localMd5);
                fromLocal = true;
            }
        }

        if (entries == null || entries.isEmpty()) {
            // Either client jar is enough here, so a root holding rscd.jar or the new client jar
            // launches as it is.
            if (clientLooksPlayable(clientRoot)) {
                p.status("Couldn't reach update server — launching installed client.");
                p.progress(100);
                return false;
            }
            throw new Exception(
                    "Could not reach the update website and no local update files were found.\n"
                            + "Make sure you extracted the full ClassicKBD_Launcher.zip (including the payload folder).");
        }

        List<String[]> needed = new ArrayList<>();
        // A file is needed when it is missing or its hash differs. The comparison ignores case
        // because md5 returns lowercase hex while the list may use uppercase.
        for (String[] entry : entries) {
            String sum = entry[0];
            String rel = entry[1];
            if (!isAllowedUpdatePath(rel)) {
                continue;
            }
            File local = resolveUpdateDest(clientRoot, rel);
            // Each listed file that exists is read in full on every run to hash it.
            String localSum = local.exists() ? md5(local) : null;
            if (localSum == null || !localSum.equalsIgnoreCase(sum)) {
                needed.add(entry);
            }
        }

        if (needed.isEmpty()) {
            Config.purgeLeakedLocalhostMarker();
            p.status("You are up to date.");
            p.progress(100);
            return false;
        }

        // Second pass: replaces each needed file in list order and reports its position, such as
        // "(2/5)".
        for (int i = 0; i < needed.size(); i++) {
            String rel = needed.get(i)[1];
            p.status("Updating " + rel + " (" + (i + 1) + "/" + needed.size() + ")");
            File dest = resolveUpdateDest(clientRoot, rel);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            if (fromLocal) {
                File src = resolveUpdateSrc(localUpdatesDir, rel);
                if (src == null || !src.exists()) {
                    throw new Exception("Missing local update file: " + rel);
                }
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                // When a remote download fails, tries the same URL on the local website, then a
                // copy in localUpdatesDir. If neither works, it rethrows the original remote
                // error.
                try {
                    downloadFile(resolveUpdateUrl(downloadBase, rel), dest, p);
                } catch (Exception remoteFail) {
                    boolean copied = false;
                    String remoteUrl = resolveUpdateUrl(downloadBase, rel);
                    String localFileUrl = remoteUrl.replace(Config.website(), Config.localWebsite());
                    if (!localFileUrl.equals(remoteUrl)) {
                        try {
                            p.status("Retrying " + rel + " via local website...");
                            downloadFile(localFileUrl, dest, p);
                            copied = true;
                        } catch (Exception ignored) {
                            copied = false;
                        }
                    }
                    if (!copied && localUpdatesDir != null) {
                        File src = resolveUpdateSrc(localUpdatesDir, rel);
                        if (src != null && src.exists()) {
                            p.status("Remote failed — copying local " + rel);
                            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            copied = true;
                        }
                    }
                    if (!copied) {
                        throw remoteFail;
                    }
                }
            }
            // After the launcher script is replaced, the purge runs again right away, not only at
            // the end of the loop.
            if ("../Launch.bat".equals(rel.replace('\\', '/')) || "Launch.bat".equals(rel.replace('\\', '/'))) {
                Config.purgeLeakedLocalhostMarker();
            }
            // Overall progress scales with finished files. With 3 needed files, after the second
            // one (2 * 100.0 / 3) = 66.67, which is truncated to 66.
            p.progress((int) ((i + 1) * 100.0 / needed.size()));
        }
        Config.purgeLeakedLocalhostMarker();
        p.status("Updates installed.");
        p.progress(100);
        return true;
    }

    /**
     * Normalizes backslashes and repeatedly strips a leading "./". The launcher script is the only
     * path allowed outside the client folder. For example, "./../x" becomes "../x" and is
     * rejected, "a/../../x" is rejected because it contains "/../", and "C:/x" is rejected because
     * of its colon.
     */
    private static boolean isAllowedUpdatePath(String rel) {
        if (rel == null || rel.isEmpty()) {
            return false;
        }
        String n = rel.replace('\\', '/');
        while (n.startsWith("./")) {
            n = n.substring(2);
        }
        if ("../Launch.bat".equals(n) || "Launch.bat".equals(n)) {
            return true;
        }
        // Reject anything that could escape the client folder
        return !n.startsWith("../") && !n.contains("/../") && !n.startsWith("/") && !n.contains(":");
    }

    /**
     * Both spellings of the launcher script map to the launcher directory. Every other path
     * resolves under clientRoot.
     */
    private static File resolveUpdateDest(File clientRoot, String rel) {
        String n = rel.replace('\\', '/');
        if ("../Launch.bat".equals(n) || "Launch.bat".equals(n)) {
            return new File(Config.launcherDir(), "Launch.bat");
        }
        return new File(clientRoot, n.replace('/', File.separatorChar));
    }

    /**
     * For the launcher script, prefers a copy in the parent of localUpdatesDir and otherwise uses
     * the launcher directory's own copy. Returns null only when no local updates folder exists.
     */
    private static File resolveUpdateSrc(File localUpdatesDir, String rel) {
        if (localUpdatesDir == null) {
            return null;
        }
        String n = rel.replace('\\', '/');
        if ("../Launch.bat".equals(n) || "Launch.bat".equals(n)) {
            File parent = localUpdatesDir.getParentFile();
            if (parent != null) {
                File direct = new File(parent, "Launch.bat");
                if (direct.isFile()) {
                    return direct;
                }
            }
            return new File(Config.launcherDir(), "Launch.bat");
        }
        return new File(localUpdatesDir, n.replace('/', File.separatorChar));
    }

    /**
     * No slash is inserted, so downloadBase must end with one. For example, a base ending in
     * "/updates/" plus "lib/a.jar" gives ".../updates/lib/a.jar". The launcher script always comes
     * from Config.downloads(), even when the local feed is in use.
     */
    private static String resolveUpdateUrl(String downloadBase, String rel) {
        String n = rel.replace('\\', '/');
        if ("../Launch.bat".equals(n) || "Launch.bat".equals(n)) {
            return Config.downloads() + "Launch.bat";
        }
        return downloadBase + n;
    }

    /**
     * Either jar counts for either client root.
     */
    private static boolean clientLooksPlayable(File clientRoot) {
        return new File(clientRoot, "rscd.jar").exists()
                || new File(clientRoot, "ClassicKBD_Client.jar").exists();
    }

    /**
     * Runs after every sync, so endpoint files delivered by an update are always overwritten with
     * the host and port from Config.
     */
    public static void writeLaunchEndpoints(File root, boolean oldWorld) throws Exception {
        if (oldWorld) {
            writeOldSettings(root);
        } else {
            writeNewEndpoint(root, Config.newHost(), Config.NEW_PORT);
        }
    }

    /**
     * Rewrites the whole file with CRLF line endings on each run. The host comes from
     * Config.oldHost() and the port from Config.OLD_PORT.
     */
    private static void writeOldSettings(File root) throws Exception {
        File settings = new File(root, "settings.ini");
        String content =
                "server=" + Config.oldHost() + "\r\n"
                        + "port=" + Config.OLD_PORT + "\r\n"
                        + "config_dir=conf/client\r\n"
                        + "media_dir=media\r\n"
                        + "movie_fps=5\r\n\r\n"
                        + "client_width=512\r\n"
                        + "client_height=334\r\n";
        Files.write(settings.toPath(), content.getBytes("UTF-8"));
    }

    /**
     * Creates Cache if it is missing, then writes the host and port as separate files with no
     * trailing newline.
     */
    private static void writeNewEndpoint(File root, String host, String port) throws Exception {
        File cache = new File(root, "Cache");
        cache.mkdirs();
        Files.write(new File(cache, "ip.txt").toPath(), host.getBytes("UTF-8"));
        Files.write(new File(cache, "port.txt").toPath(), port.getBytes("UTF-8"));
    }

    /**
     * The separator is "?" when the URL has no query yet and "&" otherwise, so "MD5.SUM" becomes
     * "MD5.SUM?t=<millis>". Any non-200 status throws, which makes syncUpdates fall back to its
     * next source.
     */
    private static List<String[]> fetchMd5Remote(String md5Url) throws Exception {
        // Timestamp parameter defeats intermediate caches
        String bust = md5Url.indexOf('?') >= 0 ? "&" : "?";
        HttpURLConnection conn = open(md5Url + bust + "t=" + System.currentTimeMillis());
        try {
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new Exception("HTTP " + code);
            }
            return readMd5Stream(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static List<String[]> fetchMd5File(File md5File) throws Exception {
        // The stream is closed by readMd5Stream's finally block.
        return readMd5Stream(new FileInputStream(md5File));
    }

    /**
     * Each trimmed line must hold 32 hash characters, a two-character separator and at least one
     * path character, so anything shorter than 35 is skipped. The path starts at index 34 and has
     * its slashes normalized and one leading slash removed. For example, "<32 hex>  /lib/x.jar"
     * yields the path "lib/x.jar".
     */
    private static List<String[]> readMd5Stream(InputStream in) throws Exception {
        List<String[]> out = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() < 35) {
                    continue;
                }
                // Lines look like "<32 hex digits>  <path>"
                String sum = line.substring(0, 32);
                String path = line.substring(34).trim().replace('\\', '/');
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                out.add(new String[]{sum, path});
            }
        } finally {
            reader.close();
        }
        return out;
    }

    /**
     * Writes to "<dest>.part" and moves it over dest only after a complete read, so a failed
     * transfer leaves the previous file in place. When the server sends no length, total is not
     * positive, and both progress reporting and the length check are skipped.
     */
    private static void downloadFile(String url, File dest, Progress p) throws Exception {
        HttpURLConnection conn = open(url);
        File part = new File(dest.getPath() + ".part");
        try {
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new Exception("Download failed (" + code + "): " + url);
            }
            long total = conn.getContentLengthLong();
            dest.getParentFile().mkdirs();
            InputStream in = new BufferedInputStream(conn.getInputStream());
            FileOutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                long read = 0;
                while ((n = in.read(buf)) >= 0) {
                    out.write(buf, 0, n);
                    read += n;
                    if (total > 0) {
                        // For example, 4096 bytes read of 16384 reports 25.
                        p.progress((int) (read * 100 / total));
                    }
                }
                // A stream that ends early, without an error, is caught here by comparing against
                // the announced length.
                if (total > 0 && read != total) {
                    throw new Exception("Download incomplete (" + read + " of " + total + " bytes): " + url);
                }
            } finally {
                out.close();
                in.close();
            }
            try {
                Files.move(part.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception replaceFail) {
                part.delete();
                throw new Exception(
                        "Could not replace " + dest.getName()
                                + " — close any running game client using that file, then click Play again.\n"
                                + replaceFail.getMessage(),
                        replaceFail);
            }
        } finally {
            conn.disconnect();
            // Removes any leftover partial file after an HTTP error, a short read or a failed
            // move.
            if (part.exists()) {
                part.delete();
            }
        }
    }

    /**
     * Copies recursively and overwrites existing files; extra files already in dest are kept.
     * listFiles returns null when src is not a readable directory, and the copy then stops
     * quietly. The count is kept per directory, so status appears every 50 files within one
     * folder.
     */
    private static void copyDirectory(File src, File dest, Progress p) throws Exception {
        dest.mkdirs();
        File[] children = src.listFiles();
        if (children == null) {
            return;
        }
        int count = 0;
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target, p);
            } else {
                target.getParentFile().mkdirs();
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                count++;
                if (count % 50 == 0) {
                    p.status("Copying local client... (" + count + " files)");
                }
            }
        }
    }

    /**
     * Extracts every entry, overwriting existing files, after checking that its canonical path
     * stays inside destDir. Status is reported every 25 files.
     */
    private static void extractZip(File zip, File destDir, Progress p) throws Exception {
        destDir.mkdirs();
        String destPath = destDir.getCanonicalPath();
        // The trailing separator stops a sibling folder whose name begins with the target's name
        // from passing the prefix test.
        String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            int count = 0;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName().replace('\\', '/');
                // Strip the archive's top-level folder
                if (name.startsWith("ClassicKBDv12.2/")) {
                    name = name.substring("ClassicKBDv12.2/".length());
                }
                // The stripped top-level folder entry itself becomes empty and is skipped.
                if (name.isEmpty()) {
                    continue;
                }
                File out = new File(destDir, name.replace('/', File.separatorChar));
                String outPath = out.getCanonicalPath();
                // For example, with destPath ending in "root", an entry resolving into "root2\x"
                // does not start with "root\" and is rejected.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPrefix)) {
                    throw new Exception("Archive entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(out);
                    try {
                        int n;
                        // On a ZipInputStream, read returns -1 at the end of the current entry, so
                        // this loop copies only this entry.
                        while ((n = zis.read(buf)) >= 0) {
                            fos.write(buf, 0, n);
                        }
                    } finally {
                        fos.close();
                    }
                    count++;
                    if (count % 25 == 0) {
                        p.status("Extracting... (" + count + " files)");
                    }
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Produces 32 lowercase hex characters. "%02x" formats each byte as unsigned, so byte -1 gives
     * "ff" and byte 10 gives "0a".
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
     * Only configures the connection; the request is sent when the caller calls getResponseCode.
     * Caching is disabled on the client side and requested off from servers through the headers.
     */
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(Config.CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(Config.READ_TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        conn.setUseCaches(false);
        conn.setDefaultUseCaches(false);
        conn.setRequestProperty("Cache-Control", "no-cache, no-store");
        conn.setRequestProperty("Pragma", "no-cache");
        conn.setRequestProperty("User-Agent", "ClassicKBD-Launcher/" + Config.LAUNCHER_VERSION);
        return conn;
    }
}
