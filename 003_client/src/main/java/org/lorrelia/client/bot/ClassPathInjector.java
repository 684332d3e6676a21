/*
 * Adds jar files to one shared URLClassLoader. The loader is built lazily from the system class
 * loader's URLs. A URLClassLoader method is then looked up reflectively by the name held in
 * addUrlMethodName, taking one URL parameter.
 */
package org.lorrelia.client.bot;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassPathInjector {
    private static final String addUrlMethodName =
"".intern();
    public static URLClassLoader injectedLoader;

    public static void addFileToClassPath(File jar) {
        try {
            URLClassLoader systemLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
            // The loader is built on the first call and kept, so every later jar is added to the
            // same loader.
            if (injectedLoader == null) {
                injectedLoader = new URLClassLoader(systemLoader.getURLs());
            }
            Method addMethod = URLClassLoader.class.getDeclaredMethod(addUrlMethodName, URL.class);
            addMethod.setAccessible(true);
            addMethod.invoke(injectedLoader, jar.toURI().toURL());
        } catch (Throwable thrown) {
            // Any failure escapes unwrapped and unchecked, including the ClassCastException thrown
            // when the system loader is not a URLClassLoader.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
