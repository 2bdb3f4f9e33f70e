/*
 * Typed Predicate on String used to test partition parameter keys.
 */
package com.aliyun.odps.meta2.predicate;

import java.util.function.Predicate;

public interface PartitionParameterPredicate extends Predicate<String> {
}
