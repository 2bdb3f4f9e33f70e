package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.session.LightCommonRequest;

import lombok.Data;

/**
 * 控制中心接口的公共请求
 */
@Data
public class CommonRequest extends LightCommonRequest {
}
