/*
 * Stand-in for the game client's main class. The game client is not rebuilt here; this holds
 * only what 003_client's files read: the renderer that the script menu draws on.
 */
package org.lorrelia.client;

public class mudclient {
	/**
	 * The game screen, of the size the launcher writes to settings.ini.
	 */
	public Renderer gameGraphics = new Renderer(512, 334);
}
