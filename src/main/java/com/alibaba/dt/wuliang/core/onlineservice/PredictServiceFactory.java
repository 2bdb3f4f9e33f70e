/*
 * Declares an empty class with no fields or methods.
 */
package com.alibaba.dt.wuliang.core.onlineservice;

public class PredictServiceFactory {
}
