package org.lorrelia.client.map;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Tile {
	/**
	 * Represents ground texture data for this tile.
	 */
	public byte groundTexture = 0;
	/**
	 * Represents ground overlay data for this tile.
	 */
	public byte groundOverlay = 0;
	/**
	 * Represents horizontal wall(s).
	 */
	public byte horizontalWall = 0;
	/**
	 * Represents vertical walls(s).
	 */
	public byte verticalWall = 0;
	/**
	 * Represents diagonal wall(s).
	 */
	public byte diagonalWall = 0;
	/**
	 * Represents an object in this tile.
	 */
	public int objectData = 0;
	/**
	 * Represents the roof texture data for this tile.
	 */
	public byte roofTexture = 0;

	/**
	 * Reads the 10-byte tile from the given ByteBuffer.
	 * 
	 * @param buff the buffer to read from
	 * @return the tile that was read
	 * @throws IOException if fewer than 10 bytes remain
	 */
	public static Tile read(ByteBuffer buff) throws IOException {
		if (buff.remaining() < 10) {
			throw new IOException(errorMessage);
		}
		Tile tile = new Tile();
		tile.groundTexture = buff.get();
		tile.groundOverlay = buff.get();
		tile.roofTexture = buff.get();
		tile.horizontalWall = buff.get();
		tile.verticalWall = buff.get();
		tile.diagonalWall = buff.get();
		tile.objectData = buff.getInt();
		return tile;
	}

	private static final String errorMessage = "".intern();
}
