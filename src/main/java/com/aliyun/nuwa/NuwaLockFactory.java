/*
 * Builds a NuwaLock for a file path within a domain.
 */
package com.aliyun.nuwa;

public interface NuwaLockFactory {
    NuwaLock createLock(final String domain, final String filePath);
}
