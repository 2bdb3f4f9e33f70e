/*
 * Holds process-wide tenant settings as mutable static strings, each empty by default.
 * EventDispatcher reads tenantEnv to build listener keys.
 */
package com.taobao.vipserver.client.core;

/**
 * tenant info
 */
public class TenantInfo {

	public static String tenantId = "";

	public static String tenantApp = "";

	public static String tenantAk = "";

	public static String tenantEnv = "";
	
	public static String tenantSK = "";

}
