/*
 * Builds and runs the launcher's Swing window, which has a banner, two server cards with Play
 * buttons, and a strip holding a status line, a progress bar and a website button. The constructor
 * loads optional images from the classpath and builds content at a fixed 720x560 design size. It
 * then wraps that content in LetterboxPanel, which resizes it between 85% and 150% and centers it
 * on a dark fill. Pressing Play calls startPlay, which locks the buttons through setBusy and runs
 * Updater and then ClientRunner on a SwingWorker. Progress callbacks return to the event thread
 * through invokeLater, and done() unlocks the buttons and reports success or the failure.
 */
package launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Main launcher window. Loads artwork from resources/ on the classpath
 * (launcher_banner.png, launcher_bg.png, icons).
 */
public final class LauncherFrame extends JFrame {

    /**
     * Design size of the content in pixels; LetterboxPanel computes its scale against these, and
     * the constructor also uses them as the frame's minimum and preferred size.
     */
    static final int DESIGN_W = 720;
    static final int DESIGN_H = 560;
    /**
     * Upper bound on the scale, so the content grows to at most 1080x840 (720*1.5 by 560*1.5)
     * however large the window gets.
     */
    static final double MAX_SCALE = 1.5;

    static final Color BG_DEEP = new Color(7, 6, 5);
    static final Color LETTERBOX = new Color(18, 18, 20);
    static final Color PANEL = new Color(22, 18, 14);
    static final Color PANEL_EDGE = new Color(165, 124, 45);
    static final Color GOLD_BRIGHT = new Color(224, 192, 120);
    static final Color FIRE = new Color(255, 140, 0);
    static final Color TEXT = new Color(232, 228, 220);
    static final Color MUTED = new Color(176, 168, 152);
    static final Color CARD = new Color(28, 23, 18);
    /** Button fill: warm cream on dark UI (distinct from CARD). */
    static final Color BTN_BG = new Color(245, 242, 235);
    static final Color BTN_BG_HOVER = new Color(255, 250, 235);
    static final Color BTN_TEXT = Color.BLACK;

    /**
     * Tries the absolute classpath path first, then a path relative to this class's package. It
     * returns null when neither stream exists, when reading throws, or when ImageIO finds no
     * reader for the data, so every caller must handle null.
     */
    private static Image loadResource(String name) {
        try {
            InputStream in = LauncherFrame.class.getResourceAsStream("/launcher/resources/" + name);
            if (in == null) {
                in = LauncherFrame.class.getResourceAsStream("resources/" + name);
            }
            if (in == null) {
                return null;
            }
            try {
                return ImageIO.read(in);
            } finally {
                // Closing in finally releases the stream even when decoding throws; the outer
                // catch then turns that failure into null.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The three buttons are fields so setBusy can enable and disable them together; they are built
     * during field initialization, before the constructor body runs.
     */
    private final JButton oldPlayButton = themedButton("Play");
    private final JButton newPlayButton = themedButton("Play");
    private final JButton websiteButton = themedButton("Website");
    private final JLabel statusLabel = new JLabel("Ready. Click Play beside a server.");
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    /**
     * Read and written only on the event thread; startPlay checks it so a second Play click is
     * ignored while a worker is running.
     */
    private boolean busy;

    public LauncherFrame() {
        super("ClassicKBD Launcher  v12.29  ·  New Pre-Alpha");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // pack() uses this preferred size for the whole window, decorations included, so the area
        // inside the frame's insets is smaller than 720x560. LetterboxPanel therefore computes a
        // scale just under 1, floored at 0.85.
        setMinimumSize(new Dimension(DESIGN_W, DESIGN_H));
        setPreferredSize(new Dimension(DESIGN_W, DESIGN_H));
        getContentPane().setBackground(LETTERBOX);

        // Any of these four images may be null; the painting code and serverCard each have a
        // fallback for a missing image.
        final Image bgImage = loadResource("launcher_bg.png");
        final Image bannerImage = loadResource("launcher_banner.png");
        final Image oldLogo = loadResource("icon_old.png");
        final Image newLogo = loadResource("icon_new.png");

        // The window icon prefers the old-server logo and otherwise a separate icon; if both are
        // missing, no icon list is set and the platform default stays.
        Image windowIcon = oldLogo != null ? oldLogo : loadResource("launcher_icon.png");
        if (windowIcon != null) {
            List<Image> icons = new ArrayList<>();
            // Five scaled copies let the platform pick the closest size for title bars and task
            // lists instead of scaling one image itself.
            int[] sizes = {16, 32, 48, 64, 128};
            for (int i = 0; i < sizes.length; i++) {
                icons.add(windowIcon.getScaledInstance(sizes[i], sizes[i], Image.SCALE_SMOOTH));
            }
            setIconImages(icons);
        }

        // Each card logo falls back to the window icon, which can itself be null, in which case
        // serverCard leaves the card without an icon.
        JPanel content = buildContent(bgImage, bannerImage,
                oldLogo != null ? oldLogo : windowIcon,
                newLogo != null ? newLogo : windowIcon);
        content.setPreferredSize(new Dimension(DESIGN_W, DESIGN_H));
        content.setMinimumSize(new Dimension(DESIGN_W, DESIGN_H));
        content.setMaximumSize(new Dimension(
                (int) Math.round(DESIGN_W * MAX_SCALE),
                (int) Math.round(DESIGN_H * MAX_SCALE)));

        // The shell becomes the content pane, so the frame's resizing flows through
        // LetterboxPanel.layoutContainer to the content's bounds.
        LetterboxPanel shell = new LetterboxPanel(content, DESIGN_W, DESIGN_H, MAX_SCALE);
        setContentPane(shell);
        pack();
        // A null argument centers the already packed window on the screen.
        setLocationRelativeTo(null);

        // Queued rather than called directly: main calls setVisible right after this constructor
        // in the same event, so the check and any dialog run once the frame is showing.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                warnIfBadInstall();
            }
        });
    }

    /**
     * Assembles the root panel: the banner goes NORTH, the two server cards go CENTER, and the
     * status strip goes SOUTH.
     */
    private JPanel buildContent(Image bgImage, Image bannerImage, Image oldLogo, Image newLogo) {
        JPanel root = new JPanel(new BorderLayout(0, 0)) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Drawing on a copy keeps the rendering hint and paint changes off the shared
                // Graphics; the copy is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                if (bgImage != null) {
                    // The background is stretched to the panel's size without keeping its aspect
                    // ratio, then dimmed by a dark layer at alpha 150 of 255 so the text stays
                    // readable.
                    g2.drawImage(bgImage, 0, 0, getWidth(), getHeight(), null);
                    g2.setColor(new Color(7, 6, 5, 150));
                    g2.fillRect(0, 0, getWidth(), getHeight());
                } else {
                    g2.setPaint(new GradientPaint(0, 0, BG_DEEP,
                            0, getHeight(), new Color(20, 14, 10)));
                    g2.fillRect(0, 0, getWidth(), getHeight());
                }
                g2.setColor(PANEL_EDGE);
                // Two nested frame lines: the outer one is inset 1 px (width minus 3) and the
                // inner one 3 px (width minus 7), so both stay fully inside the panel.
                g2.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
                g2.setColor(new Color(79, 58, 32));
                g2.drawRect(3, 3, getWidth() - 7, getHeight() - 7);
                g2.dispose();
            }
        };
        // The empty border keeps child panels clear of the two painted frame lines.
        root.setBorder(new EmptyBorder(10, 12, 12, 12));
        root.setOpaque(true);
        root.setBackground(BG_DEEP);

        JPanel banner = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                if (bannerImage != null) {
                    g2.drawImage(bannerImage, 0, 0, getWidth(), getHeight(), null);
                    // The bottom 56 px of the banner fade from transparent to nearly opaque dark,
                    // giving the banner text a readable backdrop.
                    g2.setPaint(new GradientPaint(0, getHeight() - 56, new Color(0, 0, 0, 0),
                            0, getHeight(), new Color(7, 6, 5, 220)));
                    g2.fillRect(0, getHeight() - 56, getWidth(), 56);
                } else {
                    g2.setColor(PANEL);
                    g2.fillRect(0, 0, getWidth(), getHeight());
                }
                g2.setColor(PANEL_EDGE);
                g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                g2.dispose();
            }
        };
        // Width is the design width minus the root's 12 px left and right borders; the height of
        // 176 is what bannerText's 118 px top inset is sized against.
        banner.setPreferredSize(new Dimension(DESIGN_W - 24, 176));
        banner.setMinimumSize(new Dimension(200, 140));
        banner.setOpaque(false);

        JPanel bannerText = new JPanel(new GridLayout(2, 1, 0, 2));
        bannerText.setOpaque(false);
        // The 118 px top inset pushes the two text rows toward the bottom of the banner, over the
        // faded strip.
        bannerText.setBorder(new EmptyBorder(118, 18, 10, 18));
        JLabel subtitle = new JLabel(Config.STAGE_NOTICE);
        subtitle.setForeground(FIRE);
        subtitle.setFont(new Font("SansSerif", Font.BOLD, 12));
        subtitle.setHorizontalAlignment(SwingConstants.CENTER);
        JLabel helper = new JLabel("No Java install needed — bundled runtime. Play updates, then launches.");
        helper.setForeground(TEXT);
        helper.setFont(new Font("SansSerif", Font.PLAIN, 12));
        helper.setHorizontalAlignment(SwingConstants.CENTER);
        bannerText.add(subtitle);
        bannerText.add(helper);
        banner.add(bannerText, BorderLayout.SOUTH);

        // A two-row GridLayout gives both server cards equal height in whatever space the banner
        // and the south strip leave.
        JPanel servers = new JPanel(new GridLayout(2, 1, 8, 10));
        servers.setOpaque(false);
        servers.setBorder(new EmptyBorder(12, 4, 8, 4));
        // The boolean passed as true marks the old server; serverCard forwards it to startPlay,
        // which selects the matching Updater and ClientRunner calls.
        servers.add(serverCard("Old ClassicKBD",
                "Port 43594 · existing characters", oldPlayButton, true, oldLogo));
        servers.add(serverCard("New ClassicKBD · Pre-Alpha",
                "Port 43595 · subject to character wipes", newPlayButton, false, newLogo));

        progressBar.setStringPainted(true);
        progressBar.setValue(0);
        progressBar.setForeground(FIRE);
        progressBar.setBackground(new Color(18, 14, 10));
        progressBar.setBorder(BorderFactory.createLineBorder(PANEL_EDGE));
        // In the basic UI, the selection colors are the colors of the percent text: TEXT where it
        // lies over the empty track and BG_DEEP where it lies over the orange fill.
        progressBar.setUI(new BasicProgressBarUI() {
            @Override
            protected Color getSelectionBackground() {
                return TEXT;
            }

            @Override
            protected Color getSelectionForeground() {
                return BG_DEEP;
            }
        });

        statusLabel.setForeground(TEXT);
        statusLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        // Checks run in order (payload zip, then bundled runtime), and only the first failure is
        // shown; warnIfBadInstall may replace this text moments later.
        File oldZip = new File(Config.launcherDir(), "payload/old-client.zip");
        if (!oldZip.exists()) {
            statusLabel.setText("WARNING: payload missing beside jar. " + Config.payloadStatus());
        } else if (!JavaFinder.hasBundledRuntime()) {
            statusLabel.setText("WARNING: runtime\\ missing — re-download full launcher zip.");
        } else {
            statusLabel.setText("Ready. " + JavaFinder.statusLine());
        }

        JPanel south = new JPanel(new BorderLayout(8, 8));
        south.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(79, 58, 32)),
                new EmptyBorder(10, 12, 10, 12)));
        south.setBackground(PANEL);
        south.setOpaque(true);
        // The website button is wired here, while the Play buttons are wired in serverCard.
        websiteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openWebsite();
            }
        });
        JPanel webRow = new JPanel(new BorderLayout());
        webRow.setOpaque(false);
        webRow.add(websiteButton, BorderLayout.EAST);
        south.add(statusLabel, BorderLayout.NORTH);
        south.add(progressBar, BorderLayout.CENTER);
        south.add(webRow, BorderLayout.SOUTH);

        root.add(banner, BorderLayout.NORTH);
        root.add(servers, BorderLayout.CENTER);
        root.add(south, BorderLayout.SOUTH);
        return root;
    }

    /**
     * Holds the fixed-size launcher content, scales to fit, centers, letterboxes.
     */
    private static final class LetterboxPanel extends JPanel implements LayoutManager {
        /**
         * The single managed child; the panel is its own LayoutManager, so this field rather than
         * the add/remove callbacks decides what gets placed.
         */
        private final JComponentHost content;
        private final int designW;
        private final int designH;
        private final double maxScale;

        LetterboxPanel(JPanel content, int designW, int designH, double maxScale) {
            this.content = new JComponentHost(content);
            this.designW = designW;
            this.designH = designH;
            this.maxScale = maxScale;
            setLayout(this);
            setBackground(LETTERBOX);
            setOpaque(true);
            add(this.content);
        }

        /**
         * The preferred size is the design size plus insets, and minimumLayoutSize returns the
         * same value, so the layout never asks for less than the design size.
         */
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Insets in = parent.getInsets();
            return new Dimension(designW + in.left + in.right, designH + in.top + in.bottom);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        /**
         * No-op because the only child is tracked through the content field.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Resizes and centers the content. With 1000x700 available, the scale is min(1.5,
         * 1000/720=1.389, 700/560=1.25) = 1.25, giving 900x700 at x=50, y=0. With 600x450, the raw
         * scale 0.804 is raised to 0.85, giving 612x476 at x=-6, y=-13, so the edges are clipped.
         * Only bounds change; fonts and borders are not graphically scaled.
         */
        @Override
        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            int availW = parent.getWidth() - in.left - in.right;
            int availH = parent.getHeight() - in.top - in.bottom;
            double scale = Math.min(maxScale,
                    Math.min((double) availW / designW, (double) availH / designH));
            if (scale < 1.0) {
                // allow shrinking, but never below 85%
                scale = Math.max(0.85, scale);
            }
            int cw = (int) Math.round(designW * scale);
            int ch = (int) Math.round(designH * scale);
            int x = in.left + (availW - cw) / 2;
            int y = in.top + (availH - ch) / 2;
            content.setBounds(x, y, cw, ch);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Fills the whole panel with the letterbox color, so any area the content leaves
            // uncovered shows a solid margin.
            super.paintComponent(g);
            g.setColor(LETTERBOX);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Wraps the content panel so {@link LetterboxPanel} can size and center it.
     */
    private static final class JComponentHost extends JPanel {
        /**
         * A BorderLayout CENTER slot stretches the wrapped content to whatever bounds
         * LetterboxPanel gives this host.
         */
        JComponentHost(JPanel child) {
            super(new BorderLayout());
            setOpaque(false);
            add(child, BorderLayout.CENTER);
        }
    }

    /** Builds a button with the launcher's fixed colors and hover effect. */
    private static JButton themedButton(String text) {
        // Static, so the hover listener can only refer to the local button b, which the anonymous
        // class captures.
        JButton b = new JButton(text);
        // BasicButtonUI replaces the system look-and-feel button UI chosen in main, so the
        // background and border set below are what gets painted.
        b.setUI(new BasicButtonUI());
        b.setFont(new Font("SansSerif", Font.BOLD, 14));
        b.setForeground(BTN_TEXT);
        b.setBackground(BTN_BG);
        b.setFocusPainted(false);
        b.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(PANEL_EDGE),
                new EmptyBorder(6, 16, 6, 16)));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        b.setContentAreaFilled(true);
        b.setOpaque(true);
        b.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover highlighting applies only to enabled buttons, but mouseExited always
                // restores the normal look, so a button disabled while hovered does not keep its
                // orange border.
                if (b.isEnabled()) {
                    b.setBackground(BTN_BG_HOVER);
                    b.setForeground(BTN_TEXT);
                    b.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(FIRE),
                            new EmptyBorder(6, 16, 6, 16)));
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                b.setBackground(BTN_BG);
                b.setForeground(BTN_TEXT);
                b.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(PANEL_EDGE),
                        new EmptyBorder(6, 16, 6, 16)));
            }
        });
        return b;
    }

    /**
     * When not running from the zip temp folder and the payload exists, only the bundled runtime
     * is checked, and a warning appears only if it is missing. In every other case, one of two
     * messages is shown: the zip-temp explanation, or the missing-payload file list.
     */
    private void warnIfBadInstall() {
        if (!Config.runningFromZipTemp() && Config.hasPayload()) {
            if (!JavaFinder.hasBundledRuntime()) {
                String msg = "This launcher is missing runtime\\ (portable Java)."
                        + "\n\nPlayers should not need to install Java — re-download the full"
                        + "\nClassicKBD_Launcher.zip from the website and Extract All."
                        + "\n\n" + JavaFinder.statusLine();
                statusLabel.setText("WARNING: bundled Java runtime missing.");
                showThemedMessage(msg);
            }
            return;
        }
        String msg;
        if (Config.runningFromZipTemp()) {
            msg = "You opened the launcher from INSIDE the zip file."
                    + "\n\nWindows is running it from a temporary folder, so payload\\ is missing."
                    + "\n\nFix:"
                    + "\n1. Close this launcher"
                    + "\n2. Right-click ClassicKBD_Launcher.zip → Extract All..."
                    + "\n3. Open the extracted folder"
                    + "\n4. Double-click Launch.bat"
                    + "\n\n" + Config.payloadStatus();
        } else {
            msg = "The payload folder is missing beside the launcher."
                    + "\n\nExtract the FULL ClassicKBD_Launcher.zip so these are together:"
                    + "\n  Launch.bat"
                    + "\n  ClassicKBD_Launcher.jar"
                    + "\n  payload\\old-client.zip"
                    + "\n  payload\\new-client.zip"
                    + "\n  runtime\\bin\\java.exe"
                    + "\n\n" + Config.payloadStatus();
        }
        statusLabel.setText("Extract the zip fully, then run Launch.bat from that folder.");
        showThemedMessage(msg);
    }

    /**
     * UIManager.put changes global defaults, so the colors are set again before each dialog; they
     * also apply to any later option pane.
     */
    private void showThemedMessage(String msg) {
        UIManager.put("OptionPane.background", PANEL);
        UIManager.put("Panel.background", PANEL);
        UIManager.put("OptionPane.messageForeground", TEXT);
        JOptionPane.showMessageDialog(this, msg, "ClassicKBD Launcher", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Each call adds another action listener to the given button, so each Play button must pass
     * through here only once, which buildContent does.
     */
    private JPanel serverCard(String name, String description, JButton play, boolean oldServer, Image iconImage) {
        JPanel card = new JPanel(new BorderLayout(12, 4));
        card.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(PANEL_EDGE, 1),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(new Color(79, 58, 32), 1),
                        new EmptyBorder(12, 14, 12, 14))));
        card.setBackground(CARD);
        card.setOpaque(true);

        if (iconImage != null) {
            // A 52 px image inside a 56 px label leaves room for the 1 px line border and the 2 px
            // empty border.
            Image scaled = iconImage.getScaledInstance(52, 52, Image.SCALE_SMOOTH);
            JLabel icon = new JLabel(new ImageIcon(scaled));
            icon.setPreferredSize(new Dimension(56, 56));
            icon.setHorizontalAlignment(SwingConstants.CENTER);
            icon.setVerticalAlignment(SwingConstants.CENTER);
            icon.setOpaque(true);
            icon.setBackground(new Color(14, 12, 10));
            icon.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(PANEL_EDGE, 1),
                    new EmptyBorder(2, 2, 2, 2)));
            card.add(icon, BorderLayout.WEST);
        }

        JLabel nameLabel = new JLabel(name);
        nameLabel.setForeground(GOLD_BRIGHT);
        nameLabel.setFont(new Font("Serif", Font.BOLD, 16));
        JLabel desc = new JLabel(description);
        desc.setForeground(MUTED);
        desc.setFont(new Font("SansSerif", Font.PLAIN, 12));
        JPanel text = new JPanel(new GridLayout(2, 1, 0, 2));
        text.setOpaque(false);
        text.add(nameLabel);
        text.add(desc);
        // Fixed preferred size keeps both Play buttons the same size in the EAST slot regardless
        // of text.
        play.setPreferredSize(new Dimension(110, 38));
        play.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startPlay(oldServer);
            }
        });
        card.add(text, BorderLayout.CENTER);
        card.add(play, BorderLayout.EAST);
        return card;
    }

    /**
     * Any failure, such as Desktop being unsupported, a malformed URI, or no browser, falls back
     * to showing the address in a dialog.
     */
    private void openWebsite() {
        try {
            Desktop.getDesktop().browse(new URI(Config.website()));
        } catch (Exception ex) {
            showThemedMessage("Open: " + Config.website());
        }
    }

    /**
     * Called only on the event thread, from startPlay before the worker starts and from done()
     * after it finishes.
     */
    private void setBusy(boolean value) {
        busy = value;
        oldPlayButton.setEnabled(!value);
        newPlayButton.setEnabled(!value);
        websiteButton.setEnabled(!value);
    }

    /**
     * Runs on the event thread; the busy check together with setBusy(true) before the worker
     * starts stops overlapping updates or launches.
     */
    private void startPlay(final boolean oldServer) {
        if (busy) {
            return;
        }
        setBusy(true);
        progressBar.setValue(0);
        statusLabel.setText(oldServer ? "Preparing Old ClassicKBD..." : "Preparing New ClassicKBD...");

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Updater calls these from the worker thread, so each one posts its Swing change
                // to the event thread instead of touching the components directly.
                Updater.Progress progress = new Updater.Progress() {
                    @Override
                    public void status(final String message) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                statusLabel.setText(message);
                            }
                        });
                    }

                    @Override
                    public void progress(final int percent) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Clamps to 0..100 so an out-of-range percent from Updater cannot
                                // leave the bar's range.
                                progressBar.setValue(Math.max(0, Math.min(100, percent)));
                            }
                        });
                    }
                };

                // The client is ensured before launching; an exception from either step skips the
                // rest and reaches done() through get().
                if (oldServer) {
                    Updater.ensureOldClient(progress);
                    progress.status("Starting Old ClassicKBD...");
                    ClientRunner.launchOld();
                } else {
                    Updater.ensureNewClient(progress);
                    progress.status("Starting New ClassicKBD...");
                    ClientRunner.launchNew();
                }
                return null;
            }

            @Override
            protected void done() {
                // The buttons are unlocked before the result is checked, so they come back whether
                // the run succeeded or failed.
                setBusy(false);
                // get() rethrows any exception from doInBackground wrapped in an
                // ExecutionException, and an exception here skips the success text.
                try {
                    get();
                    statusLabel.setText("Client launched.");
                    progressBar.setValue(100);
                } catch (Exception ex) {
                    // Unwraps the wrapper so the dialog shows the real failure, using toString
                    // when that failure has no message.
                    Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                    statusLabel.setText("Failed — see message.");
                    // Same global dialog colors as showThemedMessage, but the dialog here is an
                    // error rather than a warning.
                    UIManager.put("OptionPane.background", PANEL);
                    UIManager.put("Panel.background", PANEL);
                    UIManager.put("OptionPane.messageForeground", TEXT);
                    JOptionPane.showMessageDialog(
                            LauncherFrame.this,
                            cause.getMessage() == null ? cause.toString() : cause.getMessage(),
                            "ClassicKBD Launcher",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        // Starts the background thread and returns at once, keeping the window responsive.
        worker.execute();
    }

    /** Used by Main. */
    public static void main(String[] args) {
        // Any failure to set the system look and feel or the defaults is ignored, and whatever
        // defaults are in place remain.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("Panel.background", PANEL);
            UIManager.put("OptionPane.background", PANEL);
            UIManager.put("OptionPane.messageForeground", TEXT);
            UIManager.put("Button.background", BTN_BG);
            UIManager.put("Button.foreground", BTN_TEXT);
        } catch (Exception ignored) {
        }
        // The frame is built and shown on the event thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new LauncherFrame().setVisible(true);
            }
        });
    }
}
