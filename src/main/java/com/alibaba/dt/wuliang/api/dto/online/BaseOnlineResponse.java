package com.alibaba.dt.wuliang.api.dto.online;

/**
 * 无量聚合查询结果
 *
 */
public class BaseOnlineResponse {

}
