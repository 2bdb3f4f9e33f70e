/*
 * Lists the message-queue protocols by their lowercase scheme string and resolves a string back to
 * a constant.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum MqProtocolEnum {
    /**
     * tcp 协议
     */
    TCP("tcp"),
    HTTP("http"),

    ;

    private String protocol;

    MqProtocolEnum(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }


    public static MqProtocolEnum of(String protocol) {
        for (MqProtocolEnum mqProtocolEnum : MqProtocolEnum.values()) {
            // Case-insensitive, so "TCP" matches TCP; null or any other string gives null.
            if (mqProtocolEnum.protocol.equalsIgnoreCase(protocol)) {
                return mqProtocolEnum;
            }
        }
        return null;
    }
}
