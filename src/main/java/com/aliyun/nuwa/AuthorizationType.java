/*
 * Declares two authorization kinds as plain enum constants with no fields.
 */
package com.aliyun.nuwa;

public enum AuthorizationType {
    CAPABILITY,
    ALIYUN
}
