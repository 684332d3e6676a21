/*
 * Checks that GzipJsonReader.readJson inflates a gzip file and fills an object of the given class
 * from its JSON, that a missing file gives null, and that an empty one raises an AssertionError
 * when assertions are on.
 */
package org.lorrelia.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GzipJsonReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Package-private fields and no constructor; the expected values show the reader fills fields
     * whose names match the JSON keys, including an int array.
     */
    static class Item {
        int id;
        String name;
        int[] prices;
    }

    private File gzip(String json) throws Exception {
        File f = tmp.newFile();
        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(f));
        out.write(json.getBytes("UTF-8"));
        // Closing writes the gzip trailer; without it the file would end early.
        out.close();
        return f;
    }

    @Test
    public void readsGzipJsonIntoTheGivenType() throws Exception {
        // readJson returns Object, hence the cast to Item.
        Item item = (Item) GzipJsonReader.readJson(gzip("{\"id\":1263,\"name\":\"Sleeping bag\",\"prices\":[30,20]}"), Item.class);
        assertEquals(1263, item.id);
        assertEquals("Sleeping bag", item.name);
        assertEquals("[30, 20]", Arrays.toString(item.prices));
    }

    @Test
    public void missingFileGivesNullAndEmptyOneFailsTheAssertion() throws Exception {
        // A file that doesn't exist yields null rather than an exception.
        assertNull(GzipJsonReader.readJson(new File(tmp.getRoot(), "missing.json.gz"), Item.class));
        try {
            // The file still holds a gzip header and trailer; only the JSON inside is empty.
            GzipJsonReader.readJson(gzip(""), Item.class);
            fail("an empty file was read without an AssertionError (tests run with -ea)");
        } catch (AssertionError expected) {
            // the message is a hidden string followed by the file's path
        }
    }
}
