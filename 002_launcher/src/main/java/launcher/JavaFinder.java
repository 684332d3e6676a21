package launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chooses the java that runs the game clients: the runtime bundled beside the launcher when
 * present, else the java of the JVM running the launcher.
 */
public final class JavaFinder {
    /**
     * Group 1 is the first quoted number, group 2 the optional second: "1.8.0_412" gives 1 and 8,
     * "17.0.21" gives 17 and 0.
     */
    private static final Pattern VERSION = Pattern.compile("version \"(\\d+)(?:\\.(\\d+))?");

    /**
     * runtime/bin/java.exe (Windows) or runtime/bin/java in the launcher folder; null when neither
     * exists.
     */
    private static File bundledJava() {
        // java.exe is tried first, so it wins when both files exist.
        File bin = new File(Config.launcherDir(), "runtime/bin");
        File exe = new File(bin, "java.exe");
        if (exe.isFile()) return exe;
        File plain = new File(bin, "java");
        return plain.isFile() ? plain : null;
    }

    public static boolean hasBundledRuntime() {
        return bundledJava() != null;
    }

    public static String javaCommand() {
        File bundled = bundledJava();
        if (bundled != null) return bundled.getAbsolutePath();
        // With no bundled runtime, the java of the JVM running the launcher is used.
        return new File(System.getProperty("java.home"), "bin/java").getAbsolutePath();
    }

    /**
     * The JVM arguments every client gets; maxHeapMb caps the heap.
     */
    public static List<String> baseJvmArgs(int maxHeapMb) {
        List<String> args = new ArrayList<String>();
        args.add("-Xmx" + maxHeapMb + "m");
        return args;
    }

    /**
     * Runs "javaExe -version" and reads the major version from what it prints: "1.8.0_412" is 8,
     * "17.0.21" is 17.
     */
    public static int majorVersion(String javaExe) throws Exception {
        // java -version prints to stderr, hence the merge. Lines that don't match, such as a
        // JAVA_TOOL_OPTIONS notice, are skipped.
        Process proc = new ProcessBuilder(javaExe, "-version").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = VERSION.matcher(line);
                if (m.find()) {
                    // A number too large for an int throws NumberFormatException.
                    int first = Integer.parseInt(m.group(1));
                    // Up to Java 8 the major version is the second number, after "1."
                    return first == 1 && m.group(2) != null ? Integer.parseInt(m.group(2)) : first;
                }
            }
        } finally {
            // Runs even when a matching line returned early, so the reader is closed and the
            // process waited for in every case.
            reader.close();
            proc.waitFor();
        }
        // Reached when no line matched, including when the output is empty.
        throw new Exception("Could not read the Java version from: " + javaExe + " -version");
    }

    public static String statusLine() {
        if (hasBundledRuntime()) {
            return "Java: bundled runtime (" + javaCommand() + ")";
        }
        return "Java: " + javaCommand() + " (no bundled runtime)";
    }

    private JavaFinder() {}
}
