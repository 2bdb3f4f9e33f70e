/*
 * Gives randomized retry waits that grow with the retry count within a total budget: each draw
 * lies between initTimeout and initTimeout shifted left by retry, with the shift capped at
 * maxShift.
 */
package com.aliyun.alsario.nuwa.client.common;

import java.util.Random;

public class BackoffTimeout {
    private int             maxShift       = 5;
    private int             initTimeout    = 10 * 1000; // 10s
    private int             totalTimeout   = 10 * 1000; // 10s

    public BackoffTimeout() {
    }

    public BackoffTimeout(int maxShift, int initTimeout, int totalTimeout) {
        this.maxShift = maxShift;
        this.initTimeout = initTimeout;
        this.totalTimeout = totalTimeout;
    }

    private int getRandom(int min, int max) {
        Random random = new Random();
        // Equals min when max equals min, as at retry 0.
        return random.nextInt(max) % (max - min + 1) + min;
    }

    public int getBackoffTimeout(int retry, int usedTimeout) {
        // With initTimeout 10000, retry 2 draws up to 40000; retry 9 stops at 5 shifts, 320000.
        int timeoutLimt = this.initTimeout << (retry < this.maxShift ? retry : this.maxShift);
        int realTimeout = getRandom(this.initTimeout, timeoutLimt);
        // Trims to the rest of the budget: with 4000 used of 10000, any draw becomes 6000.
        if (usedTimeout + realTimeout > totalTimeout) {
            realTimeout = totalTimeout - usedTimeout;
        }
        return realTimeout;
    }

    public int getBackoffTimeout(int retry) {
        int timeoutLimt = this.initTimeout << (retry < this.maxShift ? retry : this.maxShift);
        int realTimeout = getRandom(this.initTimeout, timeoutLimt);
        return realTimeout >= totalTimeout ? totalTimeout : realTimeout;
    }

    public boolean finishBackoff(int usedTimeout) {
        if (usedTimeout >= totalTimeout) {
            return true;
        }
        return false;
    }
}
