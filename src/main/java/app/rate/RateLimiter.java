/*
 * Permits at most one success per second: tryAcquire succeeds once more than 1000 ms have passed
 * since the last success, which is kept in lastTimeMillis.
 */
package app.rate;

public class RateLimiter
{
    private long lastTimeMillis = 0;

    public boolean tryAcquire()
    {
        long currentMillis = System.currentTimeMillis();

        if (currentMillis - lastTimeMillis > 1000)
        {
            lastTimeMillis = currentMillis;
            return true;
        }

        // If the clock moved backwards, calls succeed without resetting the stored timestamp.
        return currentMillis - lastTimeMillis < 0;
    }
}
