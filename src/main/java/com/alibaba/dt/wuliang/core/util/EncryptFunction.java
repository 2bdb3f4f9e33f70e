/*
 * Holds a protocol type and a method name. The values are set either through the no-argument
 * constructor and setters or through the nested Builder, and toString prints both.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;

public class EncryptFunction {
    private ProtocolType protocolType;
    private String methodName;

    public EncryptFunction() {
    }

    private EncryptFunction(Builder builder) {
        setProtocolType(builder.protocolType);
        setMethodName(builder.methodName);
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public String toString() {
        return "EncryptFunction{" +
                "protocolType=" + protocolType +
                ", methodName='" + methodName + '\'' +
                '}';
    }


    /**
     * Collects the two values in any order; build passes them through the setters of a new
     * EncryptFunction, and any value never set stays null.
     */
    public static final class Builder {
        private ProtocolType protocolType;
        private String methodName;

        public Builder() {
        }

        public Builder protocolType(ProtocolType val) {
            protocolType = val;
            return this;
        }

        public Builder methodName(String val) {
            methodName = val;
            return this;
        }

        public EncryptFunction build() {
            return new EncryptFunction(this);
        }
    }
}
