/*
 * Starts one of two game client installations as a separate Java process. Each launch method
 * checks that the client jar is in the client folder, removes a leftover localhost marker through
 * Config, and has Updater write endpoint settings into that folder. It then builds a java command
 * from JavaFinder's command and base JVM arguments and starts it with the client folder as its
 * working directory, appending stdout and stderr to log files there. The old client runs from an
 * explicit classpath and main class and must first pass a Java version check; the new client runs
 * as an executable jar.
 */
package launcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ClientRunner {
    public static void launchOld() throws Exception {
        File root = Config.oldClientDir();
        File jar = new File(root, "rscd.jar");
        if (!jar.exists()) throw new Exception("Old client missing: " + jar.getAbsolutePath());
        // The marker is removed before endpoints are written, and the same order is used in
        // launchNew.
        Config.purgeLeakedLocalhostMarker();
        Updater.writeLaunchEndpoints(root, true);

        String javaCmd = JavaFinder.javaCommand();
        // The Java check runs before any command is built, so an unsuitable runtime fails the
        // launch with a message instead of starting a process.
        ensureOldClientJavaOk(javaCmd);

        List<String> cp = new ArrayList<String>();
        cp.add("rscd.jar");
        // Each library is added only if it exists under lib, and missing ones are skipped
        // silently; the relative lib/ paths resolve because the working directory is set to root
        // below.
        String[] libs = {"xpp3.jar", "xstream.jar", "hex-string.jar", "jmf.jar", "mina.jar", "slf4j.jar"};
        File libDir = new File(root, "lib");
        for (String lib : libs) {
            if (new File(libDir, lib).exists()) cp.add("lib/" + lib);
        }

        // On Windows this gives a string such as rscd.jar;lib/xpp3.jar;lib/mina.jar, and ':' is
        // the separator on other platforms.
        String classpath = join(cp, File.pathSeparator);
        List<String> cmd = new ArrayList<String>();
        cmd.add(javaCmd);
        cmd.addAll(JavaFinder.baseJvmArgs(512));
        cmd.add("-cp");
        cmd.add(classpath);
        cmd.add("org.lorrelia.client.mudclient");
        // settings.ini is a relative argument, so the client reads it from the root working
        // directory.
        cmd.add("settings.ini");

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(root);
        // Appending, rather than overwriting, keeps output from earlier runs in the same logs.
        pb.redirectError(ProcessBuilder.Redirect.appendTo(new File(root, "client_error.log")));
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(root, "client_out.log")));
        // start returns without waiting, and the output goes to files, so the launcher does not
        // have to drain the child's streams.
        pb.start();
    }

    public static void launchNew() throws Exception {
        File root = Config.newClientDir();
        File jar = new File(root, "ClassicKBD_Client.jar");
        if (!jar.exists()) throw new Exception("New client missing: " + jar.getAbsolutePath());
        Config.purgeLeakedLocalhostMarker();
        Updater.writeLaunchEndpoints(root, false);

        String javaCmd = JavaFinder.javaCommand();

        List<String> cmd = new ArrayList<String>();
        cmd.add(javaCmd);
        cmd.addAll(JavaFinder.baseJvmArgs(1024));
        cmd.add("-jar");
        cmd.add(jar.getAbsolutePath());

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(root);
        pb.redirectError(ProcessBuilder.Redirect.appendTo(new File(root, "client_error.log")));
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(root, "client_out.log")));
        pb.start();
    }

    /**
     * A bundled runtime skips the check entirely; otherwise a detected major version of 8 or lower
     * passes, and 11 or 17, for example, throws with the Java path and JavaFinder's status line.
     */
    private static void ensureOldClientJavaOk(String javaExe) throws Exception {
        if (JavaFinder.hasBundledRuntime()) return;
        int major = JavaFinder.majorVersion(javaExe);
        if (major <= 8) return;
        throw new Exception("Old ClassicKBD needs Java 8, and this package has no "
                + "bundled runtime\\ folder.\n\n"
                + "Detected: Java " + major + " at:\n  " + javaExe + "\n\n"
                + "Fix: re-download the full ClassicKBD_Launcher.zip (includes runtime\\),\n"
                + "Extract All, then run Launch.bat again.\n\n"
                + JavaFinder.statusLine());
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) sb.append(sep);
            sb.append(parts.get(i));
        }
        return sb.toString();
    }
}
