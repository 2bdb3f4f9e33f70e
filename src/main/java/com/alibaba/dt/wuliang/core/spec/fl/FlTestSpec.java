/*
 * Bundles a config JSON string, a preprocessing image id and version, and an algorithm-image map
 * with the shared spec fields, and getConfigMap exposes config as a parsed map.
 */
package com.alibaba.dt.wuliang.core.spec.fl;

import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import lombok.Data;

import java.util.Map;

@Data
public class FlTestSpec extends BaseSpec {

    // 配置信息
    private String config;
    // 预处理镜像id
    private String dataProcessImageId;
    // 预处理镜像版本
    private String dataProcessImageVersion;
    // 算法镜像集合
    private Map<String, String> algImages;


    public Map<String,String> getConfigMap(){
        // Parses config afresh on each call, so the map reflects the current string, and edits to
        // the returned map do not change config.
        return GsonUtil.getGson().fromJson(config,Map.class);
    }

    @Override
    public String toString() {
        return "FlTestSpec: {" +
                ", online = " + online +
                ", config = " + config +
                ", dataProcessImageId = " + dataProcessImageId +
                ", dataProcessImageVersion = " + dataProcessImageVersion +
                ", algImages = " + algImages +
                '}';
    }
}
