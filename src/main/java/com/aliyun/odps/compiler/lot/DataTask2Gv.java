/*
 * Declares an empty class in the lot package.
 */
package com.aliyun.odps.compiler.lot;

public class DataTask2Gv {
}
