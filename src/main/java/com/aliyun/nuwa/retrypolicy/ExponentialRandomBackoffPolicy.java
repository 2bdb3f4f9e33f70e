/*
 * Computes per-attempt timeouts and randomized waits inside one overall deadline that is fixed on
 * round 1. Each backoff draws from [interval/2, interval) and then doubles interval until it
 * reaches at least 15 seconds; both results are capped by the time left. getRequestTimeoutMillis
 * must run for round 1 before getBackoffIntervalMillis, which reads endTime.
 */
package com.aliyun.nuwa.retrypolicy;

import java.util.Random;

/**
 * The exponential random backoff retry policy.
 *
 */
public class ExponentialRandomBackoffPolicy implements RetryPolicy {
    /**
     * Constructor.
     *
     * @param initInterval  initialResponseInterval
     * @param timeoutMillis total timeout in millis
     */
    public ExponentialRandomBackoffPolicy(long initInterval, long timeoutMillis) {
        // The per-request timeout defaults to a third of the total, e.g. 9000 gives 3000.
        this(initInterval, timeoutMillis, timeoutMillis / 3);
    }

    /**
     * Constructor.
     *
     * @param initInterval         initialResponseInterval
     * @param timeoutMillis        total timeout in millis
     * @param requestTimeoutMillis single request timeout in millis
     */
    public ExponentialRandomBackoffPolicy(long initInterval, long timeoutMillis, long requestTimeoutMillis) {
        interval = initInterval;
        totalTimeout = timeoutMillis;
        requestTimeout = requestTimeoutMillis;
        endTime = -1;
    }

    @Override
    public long getRequestTimeoutMillis(int round, long nowMillis) {
        if (round == 1) {
            endTime = nowMillis + totalTimeout;
        }

        long remaining = endTime - nowMillis;
        // E.g. endTime 10000, now 8500, requestTimeout 3000 gives 1500; after the deadline the
        // result is negative, meaning no more retries.
        return requestTimeout < remaining ? requestTimeout : remaining;
    }

    @Override
    public long getBackoffIntervalMillis(int round, long nowMillis) {
        long remaining = endTime - nowMillis;


        // With interval 1000 this is 500 + nextInt(500), so 500 to 999.
        long randomizedInterval = interval / 2 + rand.nextInt((int) (interval / 2));
        long ret = randomizedInterval < remaining ? randomizedInterval : remaining;

        // From 1000 the sequence is 2000, 4000, 8000, 16000, after which it stays at 16000.
        if (interval < MAX_INTERVAL_MILLIS) {
            interval *= 2;
        }

        return ret;
    }

    @Override
    public long getTotalTimeout() {
        return totalTimeout;
    }

    long interval;
    long totalTimeout;
    long requestTimeout;
    long endTime;

    Random rand = new Random();

    private static final long MAX_INTERVAL_MILLIS = 15 * 1000;// max 15 seconds
}
