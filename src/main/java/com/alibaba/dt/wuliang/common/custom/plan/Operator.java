/*
 * Holds one plan operator's settings: a config string, an image id and version, a subtask type and
 * a description. An instance comes either from the public no-arg constructor plus the Lombok
 * setters, or from builder(). The Builder gathers values through chained calls and passes itself
 * to the private constructor in build(). Any builder field left unset stays null in the Operator.
 */
package com.alibaba.dt.wuliang.common.custom.plan;

import com.alibaba.dt.wuliang.common.enums.SubTaskType;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Operator {
    private String config;
    private String imageId;
    private String imageVersion;
    private SubTaskType subTaskType;
    private String description;

    /**
     * Copies each builder value through the setters and keeps no reference to the builder, so
     * builder calls made after build() do not change this Operator.
     */
    private Operator(Builder builder) {
        setConfig(builder.config);
        setImageId(builder.imageId);
        setSubTaskType(builder.subTaskType);
        setImageVersion(builder.imageVersion);
        setDescription(builder.description);
    }

    public Operator(){}

    public static Builder builder(){
        return new Builder();
    }

    public static final class Builder {
        private String config;
        private String imageId;
        private String imageVersion;
        public String description;

        private SubTaskType subTaskType;

        public Builder config(String config) {
            this.config = config;
            return this;
        }

        public Builder imageId(String imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder imageVersion(String imageVersion) {
            this.imageVersion = imageVersion;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder subTaskType(SubTaskType subTaskType) {
            this.subTaskType = subTaskType;
            return this;
        }

        /**
         * Each call makes a new Operator from the builder's current values, so one builder can
         * produce several operators.
         */
        public Operator build() {
            return new Operator(this);
        }
    }
}
