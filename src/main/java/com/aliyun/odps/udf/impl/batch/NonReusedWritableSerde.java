/*
 * Decodes every value into a freshly created Writable, so each result of get is a separate object
 * from earlier results.
 */
package com.aliyun.odps.udf.impl.batch;

import java.nio.ByteBuffer;

class NonReusedWritableSerde extends BaseWritableSerde {
    public NonReusedWritableSerde(WritableSerde serde) {
        super(serde);
    }

    public Object get(ByteBuffer buf) {
         return serde.get(buf, serde.create());
    }
}
