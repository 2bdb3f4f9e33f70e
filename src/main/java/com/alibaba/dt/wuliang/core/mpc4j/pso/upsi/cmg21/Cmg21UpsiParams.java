/*
 * Holds a bin count and a maximum client element count, either set directly or taken from a named
 * preset. getByParam maps a pair back to the first preset that carries it.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21;

import lombok.Data;

/**
 * CMG21 非平衡 PSI 参数: 布谷鸟哈希桶数与客户端最大元素数
 */
@Data
public class Cmg21UpsiParams {
    private int binNum;
    private int maxClientElementSize;

    public Cmg21UpsiParams() {
    }

    public Cmg21UpsiParams(int binNum, int maxClientElementSize) {
        this.binNum = binNum;
        this.maxClientElementSize = maxClientElementSize;
    }

    /**
     * 预设参数
     */
    public enum Cmg21UpsiParamsEnum {
        /**
         * Presets are not unique by value. Both SERVER_2K_CLIENT_MAX_1 and
         * SERVER_100K_CLIENT_MAX_1 hold (512, 1), and three presets hold (8192, 5535).
         */
        SERVER_2K_CLIENT_MAX_1(512, 1),
        SERVER_100K_CLIENT_MAX_1(512, 1),
        SERVER_1M_CLIENT_MAX_1K(2048, 1024),
        SERVER_1M_CLIENT_MAX_11041(16384, 11041),
        SERVER_1M_CLIENT_MAX_2K(4096, 2048),
        SERVER_1M_CLIENT_MAX_256(512, 256),
        SERVER_1M_CLIENT_MAX_4K(8192, 4096),
        SERVER_1M_CLIENT_MAX_512(1024, 512),
        SERVER_1M_CLIENT_MAX_5535(8192, 5535),
        SERVER_16M_CLIENT_MAX_1024(2048, 1024),
        SERVER_16M_CLIENT_MAX_2048(4096, 2048),
        SERVER_16M_CLIENT_MAX_4096(8192, 4096),
        SERVER_16M_CLIENT_MAX_11041(16384, 11041),
        SERVER_1M_CLIENT_MAX_5K_CMP(8192, 5535),
        SERVER_1M_CLIENT_MAX_5K_COM(8192, 5535);

        private final int binNum;
        private final int maxClientElementSize;

        Cmg21UpsiParamsEnum(int binNum, int maxClientElementSize) {
            this.binNum = binNum;
            this.maxClientElementSize = maxClientElementSize;
        }

        public String getName() {
            return name();
        }

        public Cmg21UpsiParams getParams() {
            // Returns a fresh object on each call, so changing it leaves the preset untouched.
            return new Cmg21UpsiParams(binNum, maxClientElementSize);
        }

        /**
         * The first preset with the same bin number and client size, or null.
         */
        public static Cmg21UpsiParamsEnum getByParam(Cmg21UpsiParams params) {
            // The search follows declaration order, so (2048, 1024) resolves to
            // SERVER_1M_CLIENT_MAX_1K rather than SERVER_16M_CLIENT_MAX_1024. Null params throw
            // NullPointerException.
            for (Cmg21UpsiParamsEnum value : values()) {
                if (value.binNum == params.getBinNum() && value.maxClientElementSize == params.getMaxClientElementSize()) {
                    return value;
                }
            }
            return null;
        }
    }
}
