package org.lorrelia.client;

import java.io.File;
import java.util.Arrays;

/**
 * Test double of the game client's main class, packed into the test payloads: it prints how it was
 * started, so a test sees the launch in client_out.log.
 */
public class mudclient {
    public static void main(String[] args) {
        // The empty path resolves to the working directory, which PlayTest compares with the
        // client folder.
        System.out.println("client started in " + new File("").getAbsolutePath() + " with " + Arrays.toString(args));
    }
}
