/*
 * Deployment mode code: ONLINE is 0 and PRIVATE is 1.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum CsccMode {

    ONLINE(0),
    PRIVATE(1);

    private Integer mode;

    CsccMode(Integer mode) {
        this.mode = mode;
    }

    public Integer getMode() {
        return mode;
    }

    /**
     * Null gives null up front; any code other than 0 or 1 also gives null.
     */
    public static CsccMode getByMode(Integer mode) {
        if (mode == null) {
            return null;
        }
        for (CsccMode csccMode : CsccMode.values()) {
            if (csccMode.getMode().equals(mode)) {
                return csccMode;
            }
        }
        return null;
    }
}
