/*
 * Declares an empty abstract base type with no state or behaviour.
 */
package com.aliyun.odps.ml;

public abstract class AbstractProcessor {
}
