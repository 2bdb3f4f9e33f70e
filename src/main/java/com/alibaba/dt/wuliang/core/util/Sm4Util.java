/*
 * Registers the BouncyCastle provider as BC on class load if it is absent; everything else comes
 * from BaseBlockEncryptUtil.
 */
package com.alibaba.dt.wuliang.core.util;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * sm4算法
 */
public class Sm4Util extends BaseBlockEncryptUtil {
    static {
        if (Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

}
