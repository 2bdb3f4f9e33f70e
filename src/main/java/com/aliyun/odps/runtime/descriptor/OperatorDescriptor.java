/*
 * Base holding an operator's output row schema, given at construction or set later by fromPB-style
 * builders.
 */
package com.aliyun.odps.runtime.descriptor;

import com.aliyun.odps.runtime.RowSchema;

class OperatorDescriptor {
    private RowSchema schema;

    OperatorDescriptor(RowSchema schema) {
        this.schema = schema;
    }

    public RowSchema getSchema() {
        return schema;
    }

    public void setSchema(RowSchema schema) {
        this.schema = schema;
    }

}
