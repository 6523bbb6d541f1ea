/*
 * Turns Java-serialized bytes back into one object. An ObjectInputStream subclass overrides class
 * resolution so that every class named in the stream is looked up through the loader the caller
 * passes.
 */
package com.quaneria.base.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Java serialization helper methods.
 */
public class SerializationUtil {

    /**
     * Reads the one serialized object in the bytes, resolving its classes through the given loader.
     */
    public static Object getDeserialized(ClassLoader classLoader, byte[] data) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(data), classLoader)) {
            return in.readObject();
        }
    }

    private static class LoaderObjectInputStream extends ObjectInputStream {
        private final ClassLoader classLoader;

        LoaderObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
            super(in);
            this.classLoader = classLoader;
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Passing false keeps the static initializers of resolved classes from running here. A
            // null loader makes Class.forName search only the bootstrap loader.
            return Class.forName(desc.getName(), false, classLoader);
        }
    }
}
