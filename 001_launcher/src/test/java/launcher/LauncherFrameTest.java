/*
 * Drives the launcher window on the event thread against temporary install folders, reading its
 * private fields by reflection and finding dialogs among the open windows. Each test points Config
 * at a fresh folder with launcherFolder, lays out what it needs with install, shows the frame with
 * open, and then reads the status label or waits for a dialog with dismissDialog. Clicks are
 * queued rather than awaited, so a modal dialog can't block the test thread. closeWindows disposes
 * every window after each test, and between cases inside one test, so a dialog can't leak into the
 * next check.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window against the install beside the launcher; needs a display (Xvfb will do). */
public class LauncherFrameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LauncherFrame frame;

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /** A launcher folder, Config pointed at it as if the jar lay there. */
    private File launcherFolder(String... path) throws Exception {
        File dir = tmp.newFolder(path);
        // Overwrites the private static cachedLauncherDir so Config answers with this folder;
        // being static, the value stays until the next call sets it again.
        Field cached = Config.class.getDeclaredField("cachedLauncherDir");
        cached.setAccessible(true);
        cached.set(null, dir);
        return dir;
    }

    /** payload/old-client.zip holding only rscd.jar, and runtime/bin/java when asked. */
    private static void install(File dir, boolean runtime) throws Exception {
        new File(dir, "payload").mkdirs();
        // One entry with no bytes is enough for the full-install test to see no warning, but not
        // for playing: the old Play button then fails for missing cache/config files.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "payload/old-client.zip")));
        zip.putNextEntry(new ZipEntry("ClassicKBDv12.2/rscd.jar"));
        zip.close();
        if (runtime) {
            new File(dir, "runtime/bin").mkdirs();
            // An empty file is enough, because JavaFinder.bundledJava only checks isFile, so this
            // counts as a bundled runtime though it cannot run.
            new File(dir, "runtime/bin/java").createNewFile();
        }
    }

    private void open() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Built and shown on the event thread; invokeAndWait returns only after
                // setVisible, so frame is set once open returns.
                frame = new LauncherFrame();
                frame.setVisible(true);
            }
        });
    }

    private Object field(String name) throws Exception {
        // getDeclaredField sees only fields declared on LauncherFrame itself, and throws
        // NoSuchFieldException if the field is renamed.
        Field f = LauncherFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(frame);
    }

    private String status() throws Exception {
        // A one-element array lets the anonymous Runnable hand the text back, since captured
        // locals must be final.
        final String[] text = new String[1];
        final JLabel label = (JLabel) field("statusLabel");
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                text[0] = label.getText();
            }
        });
        return text[0];
    }

    private void click(String button) throws Exception {
        final JButton b = (JButton) field(button);
        // Later, not and-wait: the click may open a modal dialog.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                b.doClick();
            }
        });
    }

    /**
     * Depth-first walk: a match that is itself a Container is both added and searched, so nested
     * matches are found too.
     */
    private static <T extends Component> List<T> components(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(components((Container) child, type));
        }
        return found;
    }

    /** The option pane of the dialog showing now, or null. */
    private static JOptionPane showingPane() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                // The first showing JDialog wins; get(0) throws if that dialog holds no
                // JOptionPane.
                return components(((JDialog) w).getContentPane(), JOptionPane.class).get(0);
            }
        }
        return null;
    }

    /** Waits for a dialog, closes it and returns its pane. */
    private static JOptionPane dismissDialog() throws Exception {
        // Polls 300 times at 100 ms, so a dialog has about 30 seconds to appear.
        for (int i = 0; i < 300; i++) {
            final JOptionPane pane = showingPane();
            if (pane != null) {
                // Disposal is queued and the pane returned at once; its message and type stay
                // readable after the dialog closes.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        SwingUtilities.getWindowAncestor(pane).dispose();
                    }
                });
                return pane;
            }
            Thread.sleep(100);
        }
        fail("no dialog was shown");
        return null;
    }

    /**
     * An empty task: when invokeAndWait returns, every event queued before it, such as work the
     * frame queued while opening, has run.
     */
    private static void flushEvents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Test
    public void windowOpensReadyWithStageNoticeServersAndWebsite() throws Exception {
        install(launcherFolder("launcher"), true);
        open();
        flushEvents();

        // Runs after flushEvents, so a warning the frame queued while opening would already be
        // showing.
        assertNull("no warning on a full install", showingPane());
        assertEquals("Ready. " + JavaFinder.statusLine(), status());
        boolean notice = false;
        for (JLabel label : components(frame.getContentPane(), JLabel.class)) {
            // |= keeps the flag true once any label matches.
            notice |= Config.STAGE_NOTICE.equals(label.getText());
        }
        assertTrue("stage notice shown", notice);
        assertTrue(((JButton) field("oldPlayButton")).isShowing());
        assertTrue(((JButton) field("newPlayButton")).isShowing());
        assertTrue(((JButton) field("websiteButton")).isShowing());
    }

    @Test
    public void installCheckTellsWhatIsMissing() throws Exception {
        launcherFolder("no-payload");
        open();
        // No flushEvents here; dismissDialog polls until the warning appears.
        JOptionPane pane = dismissDialog();
        assertEquals(JOptionPane.WARNING_MESSAGE, pane.getMessageType());
        assertTrue(String.valueOf(pane.getMessage()).startsWith("The payload folder is missing beside the launcher."));
        assertEquals("Extract the zip fully, then run Launch.bat from that folder.", status());
        // Closing the first warning's windows keeps showingPane from finding it again for the next
        // folder.
        closeWindows();

        // The folder sits under a path segment named like a zip file; the window is expected to
        // warn that it was opened from inside the zip.
        install(launcherFolder("Temp1_ClassicKBD_Launcher.zip", "ClassicKBD_Launcher"), true);
        open();
        assertTrue(String.valueOf(dismissDialog().getMessage()).startsWith("You opened the launcher from INSIDE the zip file."));
        closeWindows();

        install(launcherFolder("no-runtime"), false);
        open();
        // The Java literal holds a single backslash, so the message is expected to name runtime\
        // in Windows form.
        assertTrue(String.valueOf(dismissDialog().getMessage()).startsWith("This launcher is missing runtime\\"));
        assertEquals("WARNING: bundled Java runtime missing.", status());
    }

    @Test
    public void failedPlayShowsTheLaunchersMessageAndGivesTheButtonsBack() throws Exception {
        install(launcherFolder("launcher"), true);
        open();
        flushEvents();
        click("oldPlayButton");

        JOptionPane pane = dismissDialog();
        assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
        assertTrue(String.valueOf(pane.getMessage()).startsWith("Old ClassicKBD is missing required cache/config files"));
        // After a failed Play both play buttons must be enabled again.
        assertEquals("Failed — see message.", status());
        assertTrue(((JButton) field("oldPlayButton")).isEnabled());
        assertTrue(((JButton) field("newPlayButton")).isEnabled());
    }

    @Test
    public void websiteButtonShowsTheAddressWhenNoBrowserOpens() throws Exception {
        // Runs only where Desktop cannot browse, so the window falls back to a dialog instead of
        // starting a browser.
        Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        install(launcherFolder("launcher"), true);
        open();
        flushEvents();
        click("websiteButton");

        assertEquals("Open: " + Config.website(), dismissDialog().getMessage());
    }
}
