/*
 * Turns a parsed JSON config object into file text, throwing ParameterInvalidException when it
 * cannot.
 */
package com.aliyun.alsario.nuwa.client.regional;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

public interface ConfigFormater {
    public String serialize(JSONObject map) throws ParameterInvalidException;
}
