package com.alibaba.dt.wuliang.api.dto.protocol.pirv1;

import lombok.Data;

import java.util.LinkedHashMap;
import java.util.List;

@Data
public class PirRequest {

    // keys sent by the PIR client
    public List<String> pirClientSendKeyList;

    /**
     * Both levels are LinkedHashMap, so entries keep their insertion order.
     */
    public LinkedHashMap<Integer, LinkedHashMap<String, String>> idsMap;

}
