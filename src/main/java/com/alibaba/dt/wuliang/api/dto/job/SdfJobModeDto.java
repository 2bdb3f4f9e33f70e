/*
 * Lombok data holder pairing an integer mode type with its name.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SdfJobModeDto {

    private Integer modeType;

    private String modeName;
}
