package com.alibaba.dt.wuliang.api.dto.project.setting;

import lombok.Data;

/**
 * Flags are Boolean wrappers, so null (unset) must be handled apart from false.
 */
@Data
public class CsccProjectSettingDto {

    /**
     * job 的类型
     */
    private Integer jobType;

    /**
     * job 的名称
     */
    private String jobName;

    /**
     * mode 的类型
     */
    private Integer modeType;

    /**
     * 运行模式的名称
     */
    private String modeName;

    /**
     * 本运行是否被选择中
     */
    private Boolean selected;

    /**
     * 该计算类型是否可见
     */
    private Boolean visible;

}
