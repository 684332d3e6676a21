/*
 * Example of the game client's part, run on the stand-ins in stubs/ (not part of the game client):
 * runs a small script of its own on the stand-in Extension, then reads a map sector and a gzip
 * JSON file that it is given.
 * Usage: ExampleHost <sector file: 2304 tiles of 10 bytes> <gzip-compressed JSON file>
 */
package org.lorrelia.client;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.lorrelia.client.bot.Extension;
import org.lorrelia.client.bot.Script;
import org.lorrelia.client.config.GzipJsonReader;
import org.lorrelia.client.map.Tile;
import org.lorrelia.client.map.TileGrid;

public class ExampleHost {
	/** Walks east until tired, then sleeps in its bag. */
	public static class WalkThenSleep extends Script {
		public WalkThenSleep(Extension e) {
			super(e);
		}

		@Override
		public long run() {
			if (getFatigue() >= 60) {
				useSleepingBag();
				return 3000;
			}
			walkTo(getX() + 1, getY());
			return random(600, 900);
		}
	}

	public static void main(String[] args) throws Exception {
		Extension extension = new Extension(new mudclient());
		extension.inventory.add(1263);
		Script script = new WalkThenSleep(extension);
		extension.setScript(script);
		script.subInit();
		for (int i = 0; i < 4; i++) {
			System.out.println("run " + (i + 1) + ": next in " + script.subRun() + " ms");
			extension.fatigue += 30;
		}
		for (String action : extension.actions) {
			System.out.println("asked of the game: " + action);
		}

		TileGrid grid = TileGrid.read(ByteBuffer.wrap(Files.readAllBytes(Paths.get(args[0]))));
		Tile tile = grid.getTile(0, 1);
		System.out.println("tile (0, 1): ground texture " + tile.groundTexture + ", overlay " + tile.groundOverlay
				+ ", object " + tile.objectData);
		System.out.println("json: " + GzipJsonReader.readJson(new File(args[1]), Object.class));
	}
}
