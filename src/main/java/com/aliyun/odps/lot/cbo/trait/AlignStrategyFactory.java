/*
 * Declares a class with no fields or methods.
 */
package com.aliyun.odps.lot.cbo.trait;

public class AlignStrategyFactory {
}
