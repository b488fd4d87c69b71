/*
 * Produces growing retry delays. Each nextInterval call returns initialInterval times multiplier
 * raised to the number of earlier calls, optionally jittered and always capped at maxInterval.
 * Calling reset sets that count back to zero.
 */
package com.ixveLor.backoff;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ExponentialBackoff {

    private double randomizationFactor;
    private long initialInterval = 100;
    private long maxInterval = 10 * 1000;
    private int multiplier = 2;

    private int attempts;

    public long nextInterval() {
        // BigInteger keeps the power from overflowing a long; with the defaults 100 and 2,
        // successive calls give 100, 200, 400, ..., 6400, then 12800, which is capped to 10000.
        BigInteger interval =  BigInteger.valueOf(initialInterval)
                .multiply(BigInteger.valueOf(multiplier).pow(attempts++));

        if(randomizationFactor != 0.0) {
            double random = Math.random();

            BigInteger randominincrement =  BigDecimal.valueOf(random)
                    .multiply(BigDecimal.valueOf(randomizationFactor))
                    .multiply(new BigDecimal(interval)).toBigInteger();

            // The parity of the first decimal digit of random decides whether the jitter, at most
            // randomizationFactor times the interval, is subtracted or added.
            if ((((int) Math.floor((10 * random))) & 1) == 0) {
                interval = interval.subtract(randominincrement);
            }
            else {
                interval = interval.add(randominincrement);
            }
        }

        return interval.min(BigInteger.valueOf(maxInterval)).longValue();
    }

    public ExponentialBackoff setRandomizationFactor(double randomizationFactor) {
        this.randomizationFactor = randomizationFactor;
        return this;
    }

    public ExponentialBackoff setInitialInterval(long initialInterval) {
        this.initialInterval = initialInterval;
        return this;
    }

    public ExponentialBackoff setMaxInterval(long maxInterval) {
        this.maxInterval = maxInterval;
        return this;
    }

    public void reset() {
        attempts = 0;
    }

    public int getAttempts() {
        return attempts;
    }
}
