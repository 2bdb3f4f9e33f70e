/*
 * A Commons Pool object factory for Thrift TSocket objects. Its activate, passivate, destroy and
 * validate hooks simply defer to BasePoolableObjectFactory. The nested Builder takes its settings
 * from a MetadataConfig.Config section through AbstractBuilder.
 */
package com.aliyun.odps.metadata.client;

import com.aliyun.odps.metadata.common.MetadataConfig;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.thrift.transport.TSocket;

// Pool factory stub; it creates no sockets.
public class TSocketFactory extends BasePoolableObjectFactory<TSocket> {

    public static class Builder extends AbstractBuilder<Builder> {

        public Builder(MetadataConfig.Config config) {
            super(config);
        }

        @Override
        public Object build() {
            return null;
        }
    }

    @Override
    public TSocket makeObject() throws Exception {
        return null;
    }

    @Override
    public void activateObject(TSocket obj) throws Exception {
        super.activateObject(obj);
    }

    @Override
    public void destroyObject(TSocket obj) throws Exception {
        super.destroyObject(obj);
    }

    @Override
    public void passivateObject(TSocket obj) throws Exception {
        super.passivateObject(obj);
    }

    /**
     * The base implementation reports every object as valid, so validation never rejects a socket.
     */
    @Override
    public boolean validateObject(TSocket obj) {
        return super.validateObject(obj);
    }
}
