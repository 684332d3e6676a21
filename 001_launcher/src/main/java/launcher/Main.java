package launcher;

/**
 * Launcher entry point; only passes args through to {@link LauncherFrame}.
 */
public final class Main {

    public static void main(String[] args) {
        // Startup is handed straight to LauncherFrame with the same arguments.
        LauncherFrame.main(args);
    }
}
