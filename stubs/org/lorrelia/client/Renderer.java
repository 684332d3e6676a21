/*
 * Stand-in for the game client's renderer. The game client is not rebuilt here; this paints the
 * three calls that the script menu makes onto an image it holds.
 */
package org.lorrelia.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Renderer {
	public final BufferedImage image;

	public Renderer(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public void drawBox(int x, int y, int width, int height, int colour) {
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(colour));
		g.fillRect(x, y, width, height);
		g.dispose();
	}

	public void drawBoxEdge(int x, int y, int width, int height, int colour) {
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(colour));
		g.drawRect(x, y, width - 1, height - 1);
		g.dispose();
	}

	/**
	 * Draws text centred on x with its baseline at y; font picks the size.
	 */
	public void drawStringCenter(String text, int x, int y, int font, int colour) {
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(colour));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11 + font));
		g.drawString(text, x - g.getFontMetrics().stringWidth(text) / 2, y);
		g.dispose();
	}
}
