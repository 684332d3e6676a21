/*
 * Stand-in for the game client's Mob (a player or NPC on screen). The game client is not rebuilt
 * here; this holds only what 003_client's files read.
 */
package org.lorrelia.client;

public class Mob {
	/**
	 * The sprite the mob shows now; 8 and 9 are the combat sprites.
	 */
	public int currentSprite = 0;
}
