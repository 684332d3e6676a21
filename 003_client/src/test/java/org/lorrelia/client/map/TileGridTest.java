/*
 * Checks TileGrid.read and Tile.read on built buffers: a full sector of 2304 ten-byte tiles must
 * put tile (x, y) at index x*48+y, with its six byte fields and its int in order, and a buffer
 * that is too short must give IOException, leaving a short tile's bytes unread.
 */
package org.lorrelia.client.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

public class TileGridTest {
    /** Tile i holds bytes i, i+1, ..., i+5 and the int i. */
    private static ByteBuffer sector(int tiles) {
        // Each tile takes ten bytes: six single-byte fields, then a four-byte int. Values above
        // 127 wrap when cast to byte, and the asserts below cast the same way.
        ByteBuffer buff = ByteBuffer.allocate(tiles * 10);
        for (int i = 0; i < tiles; i++) {
            for (int b = 0; b < 6; b++) {
                buff.put((byte) (i + b));
            }
            buff.putInt(i);
        }
        buff.flip();
        return buff;
    }

    @Test
    public void sectorIsReadInOrderAndIndexedByXTimes48PlusY() throws IOException {
        TileGrid grid = TileGrid.read(sector(2304));
        Tile tile = grid.getTile(3, 5);
        // For (3, 5) this is 149, so the tile's bytes hold 149 to 154 and its int holds 149.
        int index = 3 * 48 + 5;
        assertEquals((byte) index, tile.groundTexture);
        assertEquals((byte) (index + 1), tile.groundOverlay);
        assertEquals((byte) (index + 2), tile.roofTexture);
        assertEquals((byte) (index + 3), tile.horizontalWall);
        assertEquals((byte) (index + 4), tile.verticalWall);
        assertEquals((byte) (index + 5), tile.diagonalWall);
        assertEquals(index, tile.objectData);
        // The last tile, (47, 47), is 47*48+47 = 2303, the final index of a 2304-tile sector.
        assertEquals(2303, grid.getTile(47, 47).objectData);
    }

    @Test
    public void shortBufferGivesIOException() {
        try {
            // A sector of 2303 tiles is one tile short of 48*48.
            TileGrid.read(sector(2303));
            fail("a short sector was read");
        } catch (IOException expected) {
        }
        ByteBuffer nine = ByteBuffer.allocate(9);
        try {
            Tile.read(nine);
            fail("a short tile was read");
        } catch (IOException expected) {
            // The nine bytes are still all there, so a failed tile read consumes none of them.
            assertEquals(9, nine.remaining());
        }
    }
}
