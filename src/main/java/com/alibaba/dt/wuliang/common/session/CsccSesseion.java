package com.alibaba.dt.wuliang.common.session;

import lombok.Data;

/**
 * 控制中心会话信息, 各类请求的公共部分
 */
@Data
public class CsccSesseion {
    private String userId;

    private String userName;

    private Long lang;
}
