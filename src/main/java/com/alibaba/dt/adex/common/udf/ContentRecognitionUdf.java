/*
 * Runs each ContentPattern check against one input string and returns the results as a JSON object
 * that maps a fixed label to true or false. A single SQL call therefore reports every kind of
 * match at once.
 */
package com.alibaba.dt.adex.common.udf;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.odps.udf.UDF;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentRecognitionUdf extends UDF {
    private final static Logger log = LoggerFactory.getLogger(ContentRecognitionUdf.class);

    public String evaluate(String content) {
        // A HashMap does not keep insertion order, so the keys in the returned JSON may not follow
        // the order of the puts below. Callers should read values by key, not by position.
        Map<String, Boolean> result = new HashMap<>();
        result.put("address", ContentPattern.isAddress(content));
        result.put("chinessName", ContentPattern.isChineseName(content));
        result.put("uuid", ContentPattern.isUUID(content));
        result.put("mac", ContentPattern.isMac(content));
        result.put("ipAddress", ContentPattern.isIpAddress(content));
        result.put("meid", ContentPattern.isMeid(content));
        result.put("oaid", ContentPattern.isOaid(content));
        // 身份证
        result.put("idCard", ContentPattern.isIdCard(content));
        result.put("phone", ContentPattern.isPhone(content));
        result.put("email", ContentPattern.isEmail(content));
        result.put("imei", ContentPattern.isIMEI(content));
        result.put("imsi", ContentPattern.isIMSI(content));
        return JSONObject.toJSONString(result);
    }
}
