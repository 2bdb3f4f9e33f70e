/*
 * Returns a new ReadFileBuilder on each call; its proxy client is still unset.
 */
package com.aliyun.alsario.nuwa.client.naming.builder;

public class ProxyBuilderFactory {
    public static ReadFileBuilder newReadFileBuilder() {
        return new ReadFileBuilder();
    }
}
