package com.alibaba.dt.adex.common.core.simple;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 地址加密（浙江省杭州市西湖区******)
 */
public class AddressEncrypt {

    /**
     * The leading administrative part: an optional province, an optional city and an optional
     * county-level unit, each at most eight characters before its marker.
     */
    private static final Pattern REGION = Pattern.compile(
            "^(.{1,8}?(省|自治区|特别行政区))?(.{1,8}?(自治州|地区|盟|市))?(.{1,8}?(区|县|旗|市))?");

    /**
     * Keeps the administrative part (province, city, county) and replaces each character of the
     * detailed address after it with '*'. An address with no recognisable administrative part is
     * masked completely. Null and blank values are returned as they are.
     */
    public static String encrypt(String address) {
        if (StringUtils.isBlank(address)) {
            return address;
        }
        // Trimmed before matching so leading spaces do not defeat the ^ anchor and trailing ones
        // are not masked.
        address = address.trim();
        Matcher matcher = REGION.matcher(address);
        // Every group is optional, so the pattern always matches; keep is 0 when nothing is
        // recognised.
        int keep = matcher.find() ? matcher.end() : 0;
        return address.substring(0, keep) + StringUtils.repeat('*', address.length() - keep);
    }
}
