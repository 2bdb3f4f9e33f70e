/*
 * Log item for a raw optimizer key/value pair at TRACE level in the "DATA.OPTIMIZER" category,
 * which serializes to just its value.
 */
package com.aliyun.odps.lot.cbo.log;

import com.aliyun.odps.compiler.log.LogItemSerializer;
import com.aliyun.odps.compiler.log.LogLevel;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class OptimizerDataItem extends OptimizerLogItem implements LogItemSerializer<OptimizerDataItem> {

    public OptimizerDataItem(String key, String value) {
        super(null, LogLevel.TRACE, "DATA.OPTIMIZER", key, value);
    }

    @Override
    public JsonElement serialize(OptimizerDataItem o) {
        return new JsonPrimitive(this.getParams()[0].toString());
    }
}
