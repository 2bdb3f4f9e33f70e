/*
 * Has the same shape as the other Fl specs plus a model name, but uses hand-written accessors and
 * a Builder instead of Lombok. The Builder's methods store values in the Builder, build hands the
 * Builder to the private constructor, and that constructor copies the values in through the public
 * setters. The builder covers only config, the image id and version, and the algorithm images, so
 * modelName and the inherited BaseSpec fields stay at their defaults.
 */
package com.alibaba.dt.wuliang.core.spec.fl;

import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import java.util.Map;

public class FlTrainingSpec extends BaseSpec{
    // 配置信息
    private String config;
    // 预处理镜像id
    private String dataProcessImageId;
    // 预处理镜像版本
    private String dataProcessImageVersion;
    // 模型名称
    private String modelName;
    // 算法镜像集合
    private Map<String, String> algImages;

    /**
     * This is the only public constructor, and it leaves its own fields null for the setters to
     * fill.
     */
    public FlTrainingSpec() {

    }

    private FlTrainingSpec(Builder builder) {
        setConfig(builder.config);
        setDataProcessImageId(builder.dataProcessImageId);
        setDataProcessImageVersion(builder.dataProcessImageVersion);
        // After build, online is false and cryptoSuitEnum is null, so getCryptoSuitEnum reports
        // OPT.
        setAlgImages(builder.algImages);
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getDataProcessImageId() {
        return dataProcessImageId;
    }

    public void setDataProcessImageId(String dataProcessImageId) {
        this.dataProcessImageId = dataProcessImageId;
    }

    public String getDataProcessImageVersion() {
        return dataProcessImageVersion;
    }

    public void setDataProcessImageVersion(String dataProcessImageVersion) {
        this.dataProcessImageVersion = dataProcessImageVersion;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public Map<String, String> getAlgImages() {
        return algImages;
    }

    public void setAlgImages(Map<String, String> algImages) {
        this.algImages = algImages;
    }

    public Map<String,String> getConfigMap(){
        // Parses config anew on each call and keeps no copy.
        return GsonUtil.getGson().fromJson(config,Map.class);
    }

    @Override
    public String toString() {
        return "FlTrainingSpec: {" +
                ", config = " + config +
                ", dataProcessImageId = " + dataProcessImageId +
                ", dataProcessImageVersion = " + dataProcessImageVersion +
                ", algImages = " + algImages +
                '}';
    }

    /**
     * Each setter-style method returns the same Builder so that calls chain, e.g. new
     * Builder().config(c).algImages(m).build().
     */
    public static final class Builder {
        private String config;
        private String dataProcessImageId;
        private String dataProcessImageVersion;
        private Map<String, String> algImages;

        public Builder config(String val) {
            config = val;
            return this;
        }

        public Builder dataProcessImageId(String val) {
            dataProcessImageId = val;
            return this;
        }

        public Builder dataProcessImageVersion(String val) {
            dataProcessImageVersion = val;
            return this;
        }

        public Builder algImages(Map<String, String> val) {
            algImages = val;
            return this;
        }

        public FlTrainingSpec build() {
            // Each call makes a new spec from the Builder's current values, and the algImages map
            // is shared by reference, not copied.
            return new FlTrainingSpec(this);
        }
    }
}
