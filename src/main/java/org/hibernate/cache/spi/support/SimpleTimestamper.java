package org.hibernate.cache.spi.support;

import com.quaneria.base.util.ThreadUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

/**
 * Generates increasing timestamps: the current time in milliseconds shifted left
 * by <code>BIN_DIGITS</code> bits, with the low bits counting up within the same
 * millisecond.
 */
@Keep
@KeepClassMembers
@KeepClassMemberNames
public final class SimpleTimestamper {

    /**
     * 12 low bits allow 4096 values per millisecond; ONE_MS and timeOut depend on this width.
     */
    private final static int BIN_DIGITS = 12;

    private static final AtomicLong VALUE = new AtomicLong();

    /**
     * Returns the next value within the window of <code>ONE_MS</code> values of the
     * current millisecond, trying up to 128 times per attempt and pausing between
     * attempts. After 10 failed attempts the clock with the nano time in the low
     * bits is used.
     * 
     * @return the next timestamp
     */
    public static long next() {

        // Ten rounds with a 10 ms pause each, so about 100 ms at most before the fallback.
        for (int loops = 10; loops-- > 0;) {

            long timeBase = System.currentTimeMillis() << BIN_DIGITS;
            long currentValue = VALUE.get();

            // Keeps values increasing when the clock goes backwards or the current millisecond has
            // run out.
            if (timeBase < currentValue) {
                timeBase = currentValue + 1;
            }

            {
                long timeCeil = timeBase + ONE_MS - 1;
                int retries = 0;
                currentValue = VALUE.get();
                // Stops one short of the window end, so at most 4095 values are issued from one
                // base.
                for (long nextValue = Math.max(timeBase, currentValue + 1); nextValue < timeCeil; nextValue = Math.max(timeBase, currentValue + 1)) {
                    // Caps contention at 129 compare-and-set tries before sleeping and reading the
                    // clock again.
                    if (retries++ >= 128) {
                        break;
                    } else if (VALUE.compareAndSet(currentValue, nextValue)) {
                        return nextValue;
                    }
                    currentValue = VALUE.get();
                }
            }

            ThreadUtil.sleep(10);

        }

        // fall back to the clock with the nano time in the low bits

        long value = (System.currentTimeMillis() << BIN_DIGITS) + System.nanoTime() % ONE_MS;
        // The fallback overwrites VALUE without a compare, so a concurrent caller may get an equal
        // or smaller value.
        VALUE.set(value);

        return value;
    }

    /**
     * Sixty seconds expressed in timestamp units.
     */
    public static int timeOut() {

        // The shift binds after the cast: 60000 << 12 = 245,760,000, which still fits in an int.
        return (int) TimeUnit.SECONDS.toMillis(60) << BIN_DIGITS;
    }

    /**
     * 1 << 12 = 4096 fits in a short; a width above 14 bits would overflow it.
     */
    public static final short ONE_MS = 1 << BIN_DIGITS;

    private SimpleTimestamper() {

    }
}
