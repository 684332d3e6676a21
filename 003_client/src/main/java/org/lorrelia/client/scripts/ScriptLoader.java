/*
 * Finds script class files in a directory, adds them to the class path and loads them into a
 * shared map keyed by file name. drawMenu shows the loaded scripts as a paged grid and handles
 * clicks using the mouse state it is given. runScript builds the chosen script with the shared
 * Extension and starts it. isRunning then reports true until setRunning clears it.
 */
package org.lorrelia.client.scripts;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

import org.lorrelia.client.ScriptNames;
import org.lorrelia.client.bot.ClassPathInjector;
import org.lorrelia.client.bot.Extension;
import org.lorrelia.client.bot.Script;
import org.lorrelia.client.mudclient;
import org.lorrelia.client.Renderer;

public class ScriptLoader {

	public static final String scriptPath;
	/**
	 * Shared by all instances; each constructor call replaces it, and every started script is
	 * built with it.
	 */
	private static Extension extension;
	private Class<Script> currentScriptClass;
	private static HashMap<String, Class<Script>> scriptClasses;
	private mudclient client;
	private Renderer graphics;
	/**
	 * Zero-based index of the menu page being shown.
	 */
	private int selectedIndex;
	public static int guard;
	boolean running;
	private static final String[] strings;

	static {
		scriptPath = decode("");
		strings = new String[5];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		scriptClasses = new HashMap<>();
	}

	/**
	 * Strings are stored XOR-masked and unmasked when the class loads.
	 * The first character is always unmasked, even for strings of length 0 or 1.
	 */
	private static String decode(String string) {
		char chars[] = string.toCharArray();
		int k = 0;
		// Each character is XORed with one of five mask values chosen by its index modulo 5, so
		// the mask repeats every five characters.
		do {
			int l;
			switch (k % 5) {
				case 0:
					l = 102;
					break;
				case 1:
					l = 81;
					break;
				case 2:
					l = 67;
					break;
				case 3:
					l = 80;
					break;
				default:
					l = 108;
					break;
			}
			chars[k] = (char) (chars[k] ^ l);
			k++;
		} while (k < chars.length);
		return new String(chars).intern();
	}

	public ScriptLoader(mudclient client) {
		this.running = false;
		this.selectedIndex = 0;
		this.graphics = client.gameGraphics;
		this.client = client;
		extension = new Extension(client);
		File[] files = new File(scriptPath).listFiles();
		// listFiles returns null when the path is not a readable directory; that case is treated
		// as no files.
		int fileCount = files == null ? 0 : files.length;
		for (int i = 0; i < fileCount; ++i) {
			File file = files[i];
			if (file.getName().endsWith(strings[0]))
				if (!file.getName().contains("")) {
					try {
						ClassPathInjector.addFileToClassPath(file);
						// Drops the last six characters of the file name, so a 12-character name
						// keeps its first 6, then prefixes strings[1].
						String className = strings[1] + file.getName().substring(0,
								file.getName().length() - 6);
						scriptClasses.put(file.getName(), (Class<Script>) Class.forName(ScriptNames.toClassName(className)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	public int drawMenu(int mouseX, int mouseY, int mouseButtonDown) {
		graphics.drawBox(56, 35, 400, 290, 0);
		graphics.drawBoxEdge(56, 35, 400, 290, 16777215);
		int y = 47;
		int x = 256;
		int[] scriptX = { 128, 256, 384 };
		int colour = 16776960;
		graphics.drawStringCenter(strings[2], x, y, 1, colour);
		y += 17;
		int numOfScripts = scriptClasses.keySet().size();
		int maxPages = 6;
		int itemsPerRow = 3;
		int rows = 16;
		final int scriptsPerPage = itemsPerRow * rows;
		final int xOffset = 63;
		final int pagesX = 100;
		final int pagesY = y;
		// Integer division plus one: 47 scripts give 1 page, 48 give 2 and 100 give 3.
		final int pageCount = numOfScripts / scriptsPerPage + 1;
		if (pageCount > 1) {
			for (int i = 0; i < pageCount && i < maxPages; ++i) {
				int pageColour = this.selectedIndex == i ? 16776960 : 16777215;
				if (mouseX > pagesX + i * xOffset - 25 && mouseX <= pagesX + i * xOffset + 25
						&& mouseY > pagesY - 15 && mouseY < pagesY) {
					pageColour = 16711680;
					if (mouseButtonDown != 0)
						this.selectedIndex = i;
				}

				graphics.drawStringCenter(String.format(strings[3], i + 1),
						pagesX + i * xOffset, pagesY, 1, pageColour);
			}
		}
		// a single page gets one more row instead of the page labels
		if (pageCount == 1)
			rows++;
		else
			y += 15;
		// Keys come in HashMap iteration order and fill each column top to bottom before the next.
		// Keys on unselected pages are still consumed, so the iterator moves past them.
		Iterator<String> scriptItr = scriptClasses.keySet().iterator();
		for (int page = 0; page < maxPages && scriptItr.hasNext(); ++page) {
			for (int column = 0; column < itemsPerRow && scriptItr.hasNext(); ++column) {
				for (int row = 0; row < rows && scriptItr.hasNext(); ++row) {
					String filename = scriptItr.next();
					if (page == this.selectedIndex) {
						colour = 16777215;
						// The hit box spans the 15 pixels above the label's baseline at y +
						// row*15.
						if (mouseX > scriptX[column] - 60 && mouseX <= scriptX[column] + 60
								&& mouseY > y + (row - 1) * 15 && mouseY <= y + row * 15) {
							colour = 16711680;
							if (mouseButtonDown != 0) {
								// Returning at once leaves the rest of the grid undrawn for this
								// call.
								runScript(filename);
								return 0;
							}
						}
						graphics.drawStringCenter(filename.substring(0, Math.min(filename.length() - 6, 18)),
								scriptX[column], y + row * 15, 1, colour);
					}
				}
			}
		}
		// Moves below the grid; the bottom label's hit box spans x = 196 to 316, 60 pixels either
		// side of the centre.
		y += 15 * rows;
		colour = 16777215;
		if (mouseX > 196 && mouseX < 316 && mouseY > y - 12 && mouseY < y + 1) {
			colour = 16711680;
			if (mouseButtonDown != 0)
				return 0;
		}
		graphics.drawStringCenter(strings[4], x, y, 1, colour);
		y += 15;
		// 1 keeps the menu open; 0 means a script was started or the bottom label was clicked.
		return 1;
	}

	public void runScript(String key) {
		this.currentScriptClass = scriptClasses.get(key);
		try {
			Constructor<Script> c = currentScriptClass.getConstructor(Extension.class);
			Script scriptInstance = c.newInstance(extension);
			// subInit runs before the script is registered with the extension, and startScript
			// runs only after that.
			scriptInstance.subInit();
			extension.setScript(scriptInstance);
			scriptInstance.startScript();
			// Reached only if every step succeeds; a caught exception is printed and leaves
			// running unchanged.
			this.running = true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
