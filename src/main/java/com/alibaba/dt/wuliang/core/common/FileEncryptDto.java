package com.alibaba.dt.wuliang.core.common;

import com.alibaba.dt.wuliang.common.conf.Spec;

import java.util.List;

import lombok.Data;

/**
 * 文件加密参数: 协议规格, 以及需对称加密的列和方法
 */
@Data
public class FileEncryptDto {
    private Spec spec;
    private String symmetricMethodName;
    private List<String> symmetricEncColumns;
}
