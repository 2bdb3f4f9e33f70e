/*
 * Carries a config JSON string and a preprocessing image id and version, and getConfigMap turns
 * the config into a map on demand.
 */
package com.alibaba.dt.wuliang.core.spec.fl;

import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import lombok.Data;

import java.util.Map;

@Data
public class FlAnalysisSpec extends BaseSpec {

    private String config;
    private String dataProcessImageId;
    private String dataProcessImageVersion;

    public Map<String,String> getConfigMap(){
        // Parses on every call with nothing cached, so a later setConfig shows up in the next
        // result.
        return GsonUtil.getGson().fromJson(config,Map.class);
    }

    @Override
    public String toString() {
        return "FlTestSpec: {" +
                ", online = " + online +
                ", config = " + config +
                ", dataProcessImageId = " + dataProcessImageId +
                ", dataProcessImageVersion = " + dataProcessImageVersion +
                '}';
    }
}
