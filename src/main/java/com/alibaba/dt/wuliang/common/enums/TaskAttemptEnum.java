/*
 * Pairs numeric codes with fixed English messages for attempts that end early, and resolves a code
 * back to its constant.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum TaskAttemptEnum {

    /**
     * Codes are 3001 and 3002; lookup compares boxed Integers with equals, so matching is by
     * value.
     */
    PARTITION_NOT_EXIST(3001, "spec partition not exists,task end."),
    PARTITION_RECORD_COUNT_ZERO(3002, "input table or partition has no record , task end");

    private Integer code;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    TaskAttemptEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * 根据code查询枚举，未找到时返回null
     */
    public static TaskAttemptEnum searchByCode(Integer code) {
        // This is only a shortcut: the loop would also return null, since equals with null is
        // false.
        if (code == null) {
            return null;
        }
        for (TaskAttemptEnum attemptEnum : TaskAttemptEnum.values()) {
            if (attemptEnum.getCode().equals(code)) {
                return attemptEnum;
            }
        }
        return null;
    }
}
