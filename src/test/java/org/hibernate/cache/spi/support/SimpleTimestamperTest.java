/*
 * Tests SimpleTimestamper. The value from next(), shifted right 12 bits, must lie within the
 * current time in milliseconds, and the timeout must be sixty seconds in the same shifted form.
 * Values must also stay strictly increasing within each thread and be distinct across threads.
 */
package org.hibernate.cache.spi.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SimpleTimestamperTest {

    @Test
    public void nextCarriesTheCurrentMillisecondAndTimeOutIsSixtySeconds() {
        long before = System.currentTimeMillis();
        long millis = SimpleTimestamper.next() >> 12;
        assertTrue(millis >= before && millis <= System.currentTimeMillis() + 100);
        assertEquals(60000L << 12, SimpleTimestamper.timeOut());
    }

    @Test
    public void nextStrictlyIncreasesAcrossThreads() throws Exception {
        long[][] values = new long[4][20000];
        Thread[] threads = new Thread[values.length];
        for (int t = 0; t < threads.length; t++) {
            long[] own = values[t];
            threads[t] = new Thread(() -> {
                for (int i = 0; i < own.length; i++) {
                    own[i] = SimpleTimestamper.next();
                }
            });
            threads[t].start();
        }
        Set<Long> all = new HashSet<>();
        for (int t = 0; t < threads.length; t++) {
            // join makes each thread's writes visible before its array is read.
            threads[t].join();
            for (int i = 0; i < values[t].length; i++) {
                assertTrue(i == 0 || values[t][i] > values[t][i - 1]);
                all.add(values[t][i]);
            }
        }
        // Four threads of 20000 values give 80000, so no value was handed out twice.
        assertEquals(4 * 20000, all.size());
    }
}
