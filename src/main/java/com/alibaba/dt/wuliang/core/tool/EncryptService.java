/*
 * Holds a DH PSI spec parsed from a string, and exposes its DhPsiEncryptUtil together with AES-CBC
 * encryption and decryption of single values. The constructor fixes the AES key and IV once,
 * taking them from the spec when it supplies them and otherwise deriving them from the spec's
 * local key, and every later call reuses them.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.tool.SpecFactory;
import com.alibaba.dt.wuliang.core.spec.psi.DhPsiSpec;
import com.alibaba.dt.wuliang.core.util.BaseBlockEncryptUtil;
import com.alibaba.dt.wuliang.core.util.psi.DhPsiEncryptUtil;

public class EncryptService {
    private String specStr;
    private DhPsiEncryptUtil dhPsiEncryptUtil;

    private ProtocolType protocolType = ProtocolType.DH_PSI;

    private String aesIv;

    private String aesKey;

    public EncryptService(String specStr) {
        this.specStr = specStr;
        // The string is always parsed as DH_PSI, because the protocolType initializer runs before
        // the constructor body.
        DhPsiSpec spec = (DhPsiSpec) SpecFactory.gennerateSpec(protocolType, specStr);
        this.dhPsiEncryptUtil = new DhPsiEncryptUtil(spec);
        String localKey = spec.getLocalKey();
        if (spec.getSymmetricEncIv() != null) {
            this.aesIv = spec.getSymmetricEncIv();
        } else {
            this.aesIv = KeyTool.generateSymmetricEncIvFromBaseKey(localKey);
        }

        if (spec.getSymmetricEncKey() != null) {
            this.aesKey = spec.getSymmetricEncKey();
        } else {
            this.aesKey = KeyTool.generateSymmetricEncKeyFromBaseKey(localKey);
        }

    }

    /**
     * Passes the value and step straight to DhPsiEncryptUtil.
     */
    public String handler(String value, String step) {
        return dhPsiEncryptUtil.encrypt(value, step);
    }

    public String aesEncryptValue(String value) {
        // Encryption and decryption use the same key and IV fields, so decrypting needs an
        // instance built from the same spec.
        return BaseBlockEncryptUtil.cbc128Encrypt("AES/CBC/NoPadding", value, this.aesKey, this.aesIv, true);
    }

    public String aesDecryptValue(String value) {
        return BaseBlockEncryptUtil.cbc128Decrypt("AES/CBC/NoPadding", value, this.aesKey, this.aesIv, true);
    }


}
