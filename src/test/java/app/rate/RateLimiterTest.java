/*
 * Checks RateLimiter's one-tap-a-second gate. The first tryAcquire passes and an immediate second
 * is refused. After sleeping 1050 ms, just past the second, a third passes again.
 */
package app.rate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateLimiterTest {

    /** Every screen's buttons pass one tap a second: a second tap within the second is dropped. */
    @Test
    public void passesOneTapPerSecond() throws InterruptedException {
        RateLimiter limiter = new RateLimiter();
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        Thread.sleep(1050);
        assertTrue(limiter.tryAcquire());
    }
}
