package com.alibaba.dt.adex.common.core.simple;

import org.apache.commons.lang3.StringUtils;

/**
 * 银行卡号加密（622202*********0123)
 */
public class BankCardEncrypt {

    /**
     * Spaces are removed. A number of more than ten characters keeps its first six (the issuer)
     * and last four; a shorter one keeps only the last four, and one of four or fewer is masked
     * completely. Null and blank values are returned as they are.
     */
    public static String encrypt(String bankCard) {
        if (StringUtils.isBlank(bankCard)) {
            return bankCard;
        }
        // Only spaces are removed; other separators stay and count toward the length.
        bankCard = bankCard.replaceAll(" ", "");
        int length = bankCard.length();
        if (length <= 4) {
            return StringUtils.repeat('*', length);
        }
        // Length 19 gives 6 + 9 stars + 4; length 10 gives 6 stars + 4; length 5 gives 1 star + 4.
        int prefix = length > 10 ? 6 : 0;
        return bankCard.substring(0, prefix) + StringUtils.repeat('*', length - prefix - 4)
                + bankCard.substring(length - 4);
    }
}
