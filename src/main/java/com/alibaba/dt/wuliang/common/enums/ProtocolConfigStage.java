/*
 * Numbers the two protocol configuration stages, SDF as 0 and SS as 1.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum ProtocolConfigStage {
    SDF(0),
    SS(1);

    private Integer stage;

    ProtocolConfigStage(Integer stage) {
        this.stage = stage;
    }

    public Integer getStage() {
        return stage;
    }

}
