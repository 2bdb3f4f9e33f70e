package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.CalculateMode;
import com.alibaba.dt.wuliang.common.enums.ProtocolRole;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import lombok.Data;

import java.util.List;

/**
 * 加密请求
 */
@Data
public class EncryptRequest extends TaskRequest {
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
     * 计算模式
     */
    private CalculateMode calculateMode;

    /**
     * reduce 数量
     */
    private Integer reduceNum;

    /**
     * 连接
     */
    private Connection connection;

    /**
     * 待发送列名列表
     */
    private List<String> sendColumns;

    /**
     * 使用连接
     */
    private Boolean useConnection;

    /**
     * 加密输入列
     */
    private String encryptInputColumn;

    /**
     * 加密输出列
     */
    private String encryptOutputColumn;

    /**
     * 输出列名列表
     */
    private List<String> outputColumns;

    /**
     * 额外规格表
     */
    private String extraSpecTable;

    /**
     * 角色
     */
    private ProtocolRole protocolRole;
}
