package org.lorrelia.client.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 
 * Loads configuration properties for the client to establish a server
 * connection
 */
public class ServerConfig {

	/**
	 * The time the configuration was loaded
	 */
	public static long startTime = 0;

	/**
	 * The host to connect to
	 */
	public static String host = null;

	/**
	 * The port to connect to
	 */
	public static int port = 0;

	/**
	 * The number of retries
	 */
	public static int retries = 0;

	/**
	 * The game path
	 */
	public static String path = null;

	/**
	 * The game label
	 */
	public static String label = null;

	public static boolean verbose = false;

	/**
	 * Loads all properties from the config.
	 * 
	 * @param fileName the properties file name
	 * @throws IOException if the file cannot be read
	 */
	public static void loadProperties(final String fileName) throws IOException {
		startTime = System.currentTimeMillis();
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		}
		host = properties.getProperty(keys[0]);
		port = Integer.parseInt(properties.getProperty(keys[3]));
		path = properties.getProperty(keys[2]);
		label = properties.getProperty(keys[1]);
		retries = Integer.parseInt(properties.getProperty(keys[5]));
		System.out.println(String.format(keys[4], host, port));
		properties.clear();
	}

	/**
	 * Decoded strings used when loading the configuration.
	 */
	private static final String[] keys;

	static {
		keys = new String[6];
		int index1 = 0;
		String s1 = "".intern();
		/**
		 * Decodes the XOR-obfuscated strings one after another.
		 */
		decode:
		for(;;) {
			char ac[] = s1.toCharArray();
			for(int index = 0; index < ac.length; index++) {
				char c = ac[index];
				switch(index % 5) {
				case 0:
					ac[index] = (char)(c ^ 0x1c);
					break;
				case 1:
					ac[index] = (char)(c ^ 0x54);
					break;
				case 2:
					ac[index] = (char)(c ^ 0x42);
					break;
				case 3:
					ac[index] = (char)(c ^ 0x50);
					break;
				default:
					ac[index] = (char)(c ^ 0x39);
					break;
				}
			}
			String s2 = new String(ac).intern();
			switch(index1) {
			case 0:
				keys[0] = s2;
				s1 = "".intern();
				index1 = 1;
				break;
			case 1:
				keys[1] = s2;
				s1 = "".intern();
				index1 = 2;
				break;
			case 2:
				keys[2] = s2;
				s1 = "".intern();
				index1 = 3;
				break;
			case 3:
				keys[3] = s2;
				s1 = "".intern();
				index1 = 4;
				break;
			case 4:
				keys[4] = s2;
				s1 = "".intern();
				index1 = 5;
				break;
			case 5:
				keys[5] = s2;
				break decode;
			}
		}
	}
}
