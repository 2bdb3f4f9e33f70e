package com.alibaba.dt.wuliang.core.spec.sandbox;

import com.alibaba.dt.wuliang.core.spec.psi.DhPsiSpec;

import lombok.Data;

/**
 * DH加密数据的spec
 */
@Data
public class DhEncDataSpec extends DhPsiSpec {
    /**
     * 参数 DH公钥
     */
    private String pubKey;
    /**
     * 参数 表示当前节点是否发送到对端，true 发送，false 不发送
     */
    private Boolean toPeer = true;
    /**
     * 参数 保存数据是否在本地加密完成之后再传输给对端，true 需要加密，false 不加密
     */
    private Boolean encryptSend = false;
}
