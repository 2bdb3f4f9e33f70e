/*
 * Hands out a fresh create, update or delete builder on each call. None has a client yet, so
 * setZkClient must follow before process.
 */
package com.aliyun.alsario.nuwa.client.naming.builder;

public class ZkBuilderFactory {
    public static CreateFileBuilder newCreateFileBuilder() {
        return new CreateFileBuilder();
    }

    public static UpdateFileBuilder newUpdateFileBuilder() {
        return new UpdateFileBuilder();
    }

    public static DeleteFileBuilder newDeleteFileBuilder() {
        return new DeleteFileBuilder();
    }
}
