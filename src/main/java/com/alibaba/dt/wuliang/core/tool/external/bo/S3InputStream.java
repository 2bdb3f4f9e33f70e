package com.alibaba.dt.wuliang.core.tool.external.bo;

import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.IOException;

/**
 * S3 object content stream that also closes its S3 object on close.
 */
public class S3InputStream extends S3ObjectInputStream {
    S3Object s3Object;

    /**
     * Wraps the object's content stream and request so closing this stream also closes the object.
     */
    public S3InputStream(S3Object s3Object) {
        super(s3Object.getObjectContent(), s3Object.getObjectContent().getHttpRequest());
        this.s3Object = s3Object;
    }

    public void close() throws IOException {
        // The content stream is closed first, then the object itself.
        super.close();
        s3Object.close();
    }
}
