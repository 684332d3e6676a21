package org.lorrelia.client.map;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A 48x48 grid of map tiles.
 */
public class TileGrid {
	private Tile[] tiles;

	/**
	 * Fills the grid with empty tiles
	 */
	public TileGrid() {
		tiles = new Tile[2304];
		for (int index = 0; index < tiles.length; index++) {
			tiles[index] = new Tile();
		}
	}

	/**
	 * Inserts new tile at index
	 * 
	 * @param index the tile index
	 * @param newTile the tile to store
	 */
	public void setTile(int index, Tile newTile) {
		tiles[index] = newTile;
	}

	/**
	 * Returns a tile in this grid by the given coordinates
	 * 
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return the tile at the given coordinates
	 */
	public Tile getTile(int x, int y) {
		return getTileAt((x * 48) + y);
	}

	/**
	 * Returns a tile from index
	 * 
	 * @param index the tile index
	 * @return the tile at the given index
	 */
	public Tile getTileAt(int index) {
		return tiles[index];
	}

	/**
	 * Reads a full grid of 2304 tiles from the given buffer.
	 * 
	 * @param buff the buffer to read from
	 * @return the grid that was read
	 * @throws IOException if fewer than 2304 * 10 bytes remain
	 */
	public static TileGrid read(ByteBuffer buff) throws IOException {
		if (buff.remaining() < 2304 * 10) {
			throw new IOException(errorMessage);
		}
		TileGrid grid = new TileGrid();
		for (int index = 0; index < 2304; index++) {
			grid.setTile(index, Tile.read(buff));
		}
		return grid;
	}

	private static final String errorMessage = "".intern();
}
