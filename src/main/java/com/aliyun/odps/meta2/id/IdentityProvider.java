/*
 * Turns a categorized entry into a string identity; by default every category throws
 * UnsupportedOperationException.
 */
package com.aliyun.odps.meta2.id;

public interface IdentityProvider<E, K> {
    default String identity(String category, E entry) {
        throw new UnsupportedOperationException(category + " have no implementation");
    }
}
