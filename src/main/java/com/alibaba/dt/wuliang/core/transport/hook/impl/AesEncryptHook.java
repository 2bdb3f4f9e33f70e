/*
 * Pre-upload hook that holds an AES helper built from the given key and IV, along with a settable
 * tag. Its handler only turns each value into its string form, and its records are split with a
 * comma. The helper is reachable only through getAesUtil.
 */
package com.alibaba.dt.wuliang.core.transport.hook.impl;

import com.alibaba.dt.wuliang.common.entity.transport.hook.PreUploadHook;
import com.alibaba.dt.wuliang.core.util.AesUtil;
import com.aliyun.odps.utils.StringUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesEncryptHook implements PreUploadHook {

    private final AesUtil aesUtil;

    private String tag;

    private static final Logger LOG = LoggerFactory.getLogger(AesEncryptHook.class);

    public AesEncryptHook(String aesKey, String aesIv) {
        // AesUtil.newInstance takes the IV first and the key second, which is the reverse of this
        // constructor's parameter order.
        this.aesUtil = AesUtil.newInstance(aesIv, aesKey);
    }

    @Override
    public String getSplitter() {
        return ",";
    }

    @Override
    public String handler(String keyName, Object value) {
        // An empty key name or a null value yields null; anything else is passed through
        // String.valueOf unchanged.
        return StringUtils.isEmpty(keyName) || value == null
            ? null
            : String.valueOf(value);
    }

    @Override
    public List<String> tableSchema() {
        return null;
    }

    @Override
    public boolean isProcessByLine() {
        return true;
    }

    public AesUtil getAesUtil() {
        return aesUtil;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String data) {
        this.tag = data;
    }
}
