package org.lorrelia.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;

/**
 * Reads JSON from a gzip-compressed file.
 */
public class GzipJsonReader {
	private static final Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

	/**
	 * Reads gzip compressed JSON from a file
	 * 
	 * @param file the gzip-compressed file
	 * @param type the type to deserialize into
	 * @return the deserialized object, or null if the file could not be read
	 */
	public static <T> Object readJson(File file, Type type) {
		try (FileInputStream in = new FileInputStream(file)) {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new GZIPInputStream(in)));
			Object toReturn = gson.fromJson(reader, type);

			reader.close();
			if (!assertionsOff && toReturn == null) {
				throw new AssertionError(errorMessage + file.getAbsolutePath());
			}

			return toReturn;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True when assertions are disabled for this class
	 */
	private static final boolean assertionsOff = !GzipJsonReader.class.desiredAssertionStatus();

	/**
	 * Message prefix of the assertion error raised when nothing was read
	 */
	private static final String errorMessage = "".intern();
}
