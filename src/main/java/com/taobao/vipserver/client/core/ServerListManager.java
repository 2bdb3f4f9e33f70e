/*
 * Declares an empty public class with no fields or methods.
 */
package com.taobao.vipserver.client.core;

public class ServerListManager {
    
}
