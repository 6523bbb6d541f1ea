/*
 * Writes values into an MVStore file with an instance of a as the map's value type, reopens the
 * file and compares what comes back. The first test covers many built-in value kinds; the second
 * covers serialized objects whose classes must come from a chosen loader. roundTrip is also used
 * by the example program.
 */
package org.h2.mvstore.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quaneria.relax.system.objects.DataObjectBean;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ATest {

    public static class Payload implements Serializable {
        String text = "payload";

        @Override
        public String toString() {
            return text;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes the values through the given type into a new store file, reopens it and reads them back. */
    public static Object[] roundTrip(File file, ObjectDataType type, Object... values) {
        MVStore store = MVStore.open(file.getPath());
        MVMap<Integer, Object> map = store.openMap("values", new MVMap.Builder<Integer, Object>().valueType(type));
        for (int i = 0; i < values.length; i++) {
            map.put(i, values[i]);
        }
        // Closing and reopening the store makes the reads come from the file rather than from the
        // map still held in memory.
        store.close();
        store = MVStore.open(file.getPath());
        map = store.openMap("values", new MVMap.Builder<Integer, Object>().valueType(type));
        Object[] read = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            read[i] = map.get(i);
        }
        store.close();
        return read;
    }

    @Test
    public void readsBackEveryValueKind() throws Exception {
        // Boundary cases include the empty string, the extremes of int and long, zero floats and
        // doubles, and arrays; deepEquals compares the arrays by content.
        Object[] values = { "text", "", "a longer string of more than fifteen chars", 7, -7, 123456, Integer.MAX_VALUE, 5L, -5L,
                1234567890123L, Long.MIN_VALUE, true, false, (byte) 1, (short) 2, 'c', 0f, 1f, 1.5f, 0d, 1d, 2.5d,
                BigInteger.ZERO, BigInteger.ONE, BigInteger.valueOf(99), new BigInteger("123456789012345678901234567890"),
                BigDecimal.ZERO, BigDecimal.ONE, new BigDecimal("125"), new BigDecimal("1.25"),
                new BigDecimal("123456789012345678901234567890.5"), UUID.randomUUID(), new Date(1234567L), new byte[] { 1, 2, 3 },
                new byte[20], new int[] { 4, 5 }, new Object[] { "x", 1 } };
        Object[] read = roundTrip(folder.newFile(), new a(Payload.class), values);
        for (int i = 0; i < values.length; i++) {
            assertTrue(i + ": " + read[i], Objects.deepEquals(values[i], read[i]));
        }
    }

    @Test
    public void serializedObjectsResolveThroughTheGivenClassLoader() throws Exception {
        URL testClasses = Payload.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, the application loader is left out, so this loader
        // defines its own copy of Payload, a class distinct from Payload.class.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { testClasses }, ClassLoader.getPlatformClassLoader())) {
            Class<?> payloadClass = loader.loadClass(Payload.class.getName());
            Object[] read = roundTrip(folder.newFile(), new a(payloadClass), new Payload(), new DataObjectBean());
            assertSame(loader, read[0].getClass().getClassLoader());
            assertEquals("payload", read[0].toString());
            // The test expects a DataObjectBean to read back as null under this loader.
            assertNull(read[1]);
        }
        // With null in place of a class, both objects come back as the same classes the test
        // itself uses.
        Object[] read = roundTrip(folder.newFile(), new a(null), new Payload(), new DataObjectBean());
        assertSame(Payload.class, read[0].getClass());
        assertSame(DataObjectBean.class, read[1].getClass());
    }
}
