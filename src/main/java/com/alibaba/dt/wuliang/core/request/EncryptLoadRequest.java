package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import lombok.Data;

import java.util.List;

/**
 * 加密并加载结果请求
 */
@Data
public class EncryptLoadRequest extends LoadRequest {
    /**
     * 协议类型
     */
    private ProtocolType protocolType;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * 对称加密方式
     */
    private String symmetricEncMethodName;

    /**
     * 规格
     */
    private Spec spec;

    /**
     * 待发送列名列表
     */
    private List<String> sendColumns;

    /**
     * 加密列名
     */
    private String encryptColumn;
}
