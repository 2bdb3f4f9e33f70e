/*
 * Adapts the JNI Pangu client to PanguClient for file sizes and file listings, and turns its IO
 * and URI errors into MetaException. The native client is created on first use and dropped on
 * close, so a later call creates a new one.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.meta.exception.MetaException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JniPanguClient implements PanguClient {

    private static final Logger LOG = LoggerFactory.getLogger(JniPanguClient.class);

    private com.aliyun.odps.meta.client.JniPanguClient client;

    @Inject
    public JniPanguClient() {
    }

    /**
     * Creates the native client lazily, so constructing this singleton does no native work.
     */
    private com.aliyun.odps.meta.client.JniPanguClient getClient() {
        if (client == null) {
            client = new com.aliyun.odps.meta.client.JniPanguClient();
        }
        return client;
    }

    @Override
    public long getSize(String location) {
        try {
            return getClient().getLen(location);
        } catch (IOException | URISyntaxException e) {
            throw new com.aliyun.odps.meta.exception.MetaException(e);
        }
    }

    @Override
    public Iterable<FileStatus> listFiles(String location) {
        try {
            return getClient().listFiles(location);
        } catch (IOException | URISyntaxException e) {
            throw new com.aliyun.odps.meta.exception.MetaException(e);
        }
    }

    /**
     * Resets the field to null even when close fails, so the next getSize or listFiles builds a
     * fresh client.
     */
    @Override
    public void close() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                LOG.warn(e.getMessage());
            }
            client = null;
        }
    }

}
