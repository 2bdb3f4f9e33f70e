package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用于数据分析的配置对象
 **/
@Data
@EqualsAndHashCode(callSuper=false)
public class FlAnalysisConfig extends FlBaseConfig{
}
