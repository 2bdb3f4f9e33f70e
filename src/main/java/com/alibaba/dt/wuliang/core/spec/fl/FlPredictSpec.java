/*
 * Holds a service API id, a config JSON string, a preprocessing image id and version, and a map of
 * algorithm images alongside the shared spec fields.
 */
package com.alibaba.dt.wuliang.core.spec.fl;

import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import lombok.Data;

import java.util.Map;

@Data
public class FlPredictSpec extends BaseSpec {

    private String serviceApiId;
    private String config;
    private String dataProcessImageId;
    private String dataProcessImageVersion;
    private Map<String, String> algImages;

    public Map<String,String> getConfigMap(){
        // Re-parses config into a fresh map on every call, and nothing is cached.
        return GsonUtil.getGson().fromJson(config,Map.class);
    }

    @Override
    public String toString() {
        return "FlPredictSpec: {" +
                ", online = " + online +
                ", config = " + config +
                ", dataProcessImageId = " + dataProcessImageId +
                ", dataProcessImageVersion = " + dataProcessImageVersion +
                ", algImages = " + algImages +
                '}';
    }
}
