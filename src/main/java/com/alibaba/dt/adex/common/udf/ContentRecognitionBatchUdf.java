/*
 * A MaxCompute UDF that takes a JSON array of strings, runs every ContentPattern check on each
 * element, and returns a JSON object mapping each category name to the number of elements that
 * matched it. Elements that parse as JSON objects are skipped, and a single element can add to
 * several categories. Each check goes through addOrSet, which updates the shared count map and
 * returns how long the check took.
 */
package com.alibaba.dt.adex.common.udf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.odps.udf.UDF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentRecognitionBatchUdf extends UDF {

    private static final Logger log = LoggerFactory.getLogger(ContentRecognitionBatchUdf.class);

    /**
     * Runs evaluate on a sample array of 15-digit strings and prints the resulting counts.
     */
    public static void main(String[] args) {
        ContentRecognitionBatchUdf contentRecognitionBatchUdf = new ContentRecognitionBatchUdf();
        String evaluate = contentRecognitionBatchUdf.evaluate("[\"452040076135083\",\"460025684325908\",\"460115308891074\",\"460078537945134\",\"460019509683947\",\"621208576124592\",\"460077610916359\",\"460075209756521\",\"460029634530891\"]");
        System.out.println(evaluate);
    }

    /**
     * Blank input returns null. If every element is skipped, the result is "{}"; otherwise all
     * twelve category keys appear, including those with a count of 0.
     */
    public String evaluate(String str) {
        if (StringUtils.isBlank(str)) {
            return null;
        }
        List<String> values = JSONArray.parseArray(str, String.class);
        Map<String, Integer> oneKeyResult = new HashMap<>();
        Map<String, Long> cost = new HashMap<>();
        System.out.println(str);
        for (String value : values) {
            String finalValue = StringUtils.trim(value);
            try {
                // JSON 对象不参与识别
                JSONObject jsonObject = JSONObject.parseObject(value);
                if (jsonObject != null) {
                    continue;
                }
            } catch (Exception e) {

            }
            // Each element is checked by all twelve checks in a fixed order, and each cost entry
            // is overwritten with the timing from the latest element.
            cost.put("address", addOrSet(oneKeyResult, "address", () -> ContentPattern.isAddress(finalValue)));
            cost.put("chinessName", addOrSet(oneKeyResult, "chineseName", () -> ContentPattern.isChineseName(finalValue)));
            cost.put("uuid", addOrSet(oneKeyResult, "uuid", () -> ContentPattern.isUUID(finalValue)));
            cost.put("mac", addOrSet(oneKeyResult, "mac", () -> ContentPattern.isMac(finalValue)));
            cost.put("ipAddress", addOrSet(oneKeyResult, "ipAddress", () -> ContentPattern.isIpAddress(finalValue)));
            cost.put("meid", addOrSet(oneKeyResult, "meid", () -> ContentPattern.isMeid(finalValue)));
            cost.put("oaid", addOrSet(oneKeyResult, "oaid", () -> ContentPattern.isOaid(finalValue)));
            cost.put("idCard", addOrSet(oneKeyResult, "idCard", () -> ContentPattern.isIdCard(finalValue)));
            cost.put("phone", addOrSet(oneKeyResult, "phone", () -> ContentPattern.isPhone(finalValue)));
            cost.put("email", addOrSet(oneKeyResult, "email", () -> ContentPattern.isEmail(finalValue)));
            cost.put("imei", addOrSet(oneKeyResult, "imei", () -> ContentPattern.isIMEI(finalValue)));
            cost.put("imsi", addOrSet(oneKeyResult, "imsi", () -> ContentPattern.isIMSI(finalValue)));
        }
        Long total = 0L;
        for (Long value : cost.values()) {
            total = total + value;
        }
        return JSONObject.toJSONString(oneKeyResult);
    }

    public Long addOrSet(Map<String, Integer> allResult, String key, Supplier<Boolean> matched) {
        Long start = System.currentTimeMillis();
        // The key is created with 0 before the check runs, so categories with no matches still
        // appear in the output; the time returned, in milliseconds, covers the map update and the
        // check.
        Integer integer = allResult.computeIfAbsent(key, k -> 0);
        if (matched.get()) {
            allResult.put(key, integer + 1);
        }
        return System.currentTimeMillis() - start;
    }
}
