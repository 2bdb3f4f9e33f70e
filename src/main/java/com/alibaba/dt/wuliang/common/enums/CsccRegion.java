/*
 * Service regions, each with a display name, endpoint host, region id and bid code; getByBid maps
 * a code to a region.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum CsccRegion {

    HANGZHOU("杭州", "wuliang.cn-hangzhou.aliyuncs.com", "cn-hangzhou", 0),
    SHANGHAI("上海", "wuliang.cn-shanghai.aliyuncs.com", "cn-shanghai", 1),
    LIGHT("Light版本", "", "", 99),
    /**
     * The inner variants reuse the public region ids, with bids numbered from 100 upward.
     */
    HANGZHOU_INNER("杭州", "wuliang.cn-hangzhou-inser.aliyuncs.com", "cn-hangzhou", 100),
    SHANGHAI_INNER("上海", "wuliang-vpc.cn-shanghai.aliyuncs.com", "cn-shanghai", 101);

    private String name;
    private String endPoint;
    private String regionId;
    private Integer bid;

    CsccRegion(String name, String endPoint, String regionId, Integer bid) {
        this.name = name;
        this.endPoint = endPoint;
        this.regionId = regionId;
        this.bid = bid;
    }

    public String getName() {
        return name;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getRegionId() {
        return regionId;
    }

    public Integer getBid() {
        return bid;
    }

    /**
     * Unlike the other lookups, an unknown or null bid falls back to HANGZHOU instead of null;
     * e.g. getByBid(7) returns HANGZHOU.
     */
    public static CsccRegion getByBid(Integer bid) {
        for (CsccRegion region : CsccRegion.values()) {
            if (region.getBid().equals(bid)) {
                return region;
            }
        }
        return HANGZHOU;
    }
}
