/*
 * Two capitalized string values, Public and Private, that a visibility field takes.
 */
package com.aliyun.amp.plugin.constant;

/**
 * Visibility 表示插件是否对用户可见
 */
public class VisibilityConstants {
    public static final String Public = "Public";
    public static final String Private = "Private";
}
