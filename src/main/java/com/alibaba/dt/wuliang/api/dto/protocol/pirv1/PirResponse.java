package com.alibaba.dt.wuliang.api.dto.protocol.pirv1;

import lombok.Data;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * encValuesMap is a LinkedHashMap, so its integer groups keep their insertion order.
 */
@Data
public class PirResponse {

    // keys returned by the PIR server
    public List<String> pirServerResponseKeyList;

    // encrypted values, grouped by integer key
    public LinkedHashMap<Integer, List<String>> encValuesMap;

}
