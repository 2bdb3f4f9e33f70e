/*
 * Conversion factors between seconds, milliseconds, microseconds and nanoseconds. Each is a power
 * of 1000 built from the three base ratios.
 */
package com.aliyun.nuwa;

public class NuwaTimeUnit {

    final static public long kMsecPerSec = 1000;
    final static public long kUsecPerMsec = 1000;
    final static public long kNsecPerUsec = 1000;
    /**
     * 1000 * 1000 = 1,000,000 microseconds per second.
     */
    final static public long kUsecPerSec = (kMsecPerSec * kUsecPerMsec);
    final static public long kNsecPerMsec = (kUsecPerMsec * kNsecPerUsec);
    final static public long kNsecPerSec = (kMsecPerSec * kUsecPerMsec * kNsecPerUsec);
}
