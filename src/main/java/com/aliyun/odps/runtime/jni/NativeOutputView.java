/*
 * Public class with no members.
 */
package com.aliyun.odps.runtime.jni;

public class NativeOutputView {
}
