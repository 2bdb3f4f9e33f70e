package com.alibaba.dt.wuliang.common.tool;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Md5 tool.
 */
public class Md5Tool {
    private static final Integer DEFAULT_SIGNUM = 1;
    private static final Integer DEFAULT_RADIX  = 16;

    /**
     * Description: get md5 codes string for input string.
     *
     * @param str input string.
     * @return md5 digest as a hex string, without leading zeros.
     */
    public static String getMD5Str(String str) throws WuliangException {
        // A null input throws inside the try and comes out as WuliangException, the same as a
        // missing algorithm.
        MessageDigest messageDigest = null;
        byte[] digest = null;
        try {
            messageDigest = MessageDigest.getInstance("md5");
            digest = messageDigest.digest(str.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Msg digest error....");
        }
        // Signum 1 reads the digest as unsigned, and leading zeros are dropped. A digest whose
        // first byte is 0x0f gives 31 hex digits, not 32.
        String md5Str = new BigInteger(DEFAULT_SIGNUM, digest).toString(DEFAULT_RADIX);
        return md5Str;
    }
}
