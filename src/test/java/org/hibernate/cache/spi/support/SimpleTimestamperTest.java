package org.hibernate.cache.spi.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
        Set<Long> all = ConcurrentHashMap.newKeySet();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                long last = 0;
                for (int i = 0; i < 20000; i++) {
                    long value = SimpleTimestamper.next();
                    assertTrue(value > last);
                    all.add(last = value);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(4 * 20000, all.size());
    }
}
