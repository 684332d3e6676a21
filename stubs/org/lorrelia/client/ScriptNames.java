/*
 * Stand-in for the game client's ScriptNames. The game client is not rebuilt here; this holds
 * only the call that the script menu makes.
 */
package org.lorrelia.client;

public class ScriptNames {
	/**
	 * Turns a script's path-like name ("scripts/Fishing") into a class name ("scripts.Fishing").
	 */
	public static String toClassName(String name) {
		return name.replace('\\', '/').replace('/', '.');
	}
}
