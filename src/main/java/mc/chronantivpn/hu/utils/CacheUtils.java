/*
 * Pairs a value with an expiry moment fixed at construction, ten minutes ahead; isExpiration turns
 * true once the clock reaches it.
 */
package mc.chronantivpn.hu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A cached value that expires a fixed time after it was cached.
 */
public class CacheUtils<T> {
    private static final long EXPIRATION_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private final T value;
    private final long expiration;

    public CacheUtils(final T value) {
        this.value = value;
        this.expiration = System.currentTimeMillis() + EXPIRATION_MILLIS;
    }

    public T getValue() {
        return value;
    }

    public boolean isExpiration() {
        // Example: cached at 0 ms, it expires at 600000 ms, and at exactly 600000 it already
        // counts as expired.
        return System.currentTimeMillis() >= expiration;
    }

    public String getExpirationFormatted() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(expiration));
    }
}
