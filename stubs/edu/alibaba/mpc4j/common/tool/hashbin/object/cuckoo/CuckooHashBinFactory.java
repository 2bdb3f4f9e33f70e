// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.hashbin.object.cuckoo;

/**
 * Sizing of cuckoo hash tables: how many items fit into a table of a given number of bins.
 */
public class CuckooHashBinFactory {
    public enum CuckooHashBinType {
        /** two hash functions, bins = 2.4 n */
        NAIVE_2_HASH,
        /** three hash functions, bins = 1.27 n (no stash) */
        NO_STASH_NAIVE,
        /** three hash functions with a small stash, bins = 1.2 n */
        NAIVE_3_HASH,
        /** four hash functions, bins = 1.09 n */
        NAIVE_4_HASH,
    }

    private static double expansion(CuckooHashBinType type) {
        switch (type) {
            case NAIVE_2_HASH:
                return 2.4;
            case NO_STASH_NAIVE:
                return 1.27;
            case NAIVE_3_HASH:
                return 1.2;
            case NAIVE_4_HASH:
                return 1.09;
            default:
                throw new IllegalArgumentException("Invalid CuckooHashBinType: " + type);
        }
    }

    /**
     * The largest item count n whose table needs at most binNum bins.
     */
    public static int getMaxItemSize(CuckooHashBinType type, int binNum) {
        return (int) Math.floor(binNum / expansion(type));
    }

    public static int getBinNum(CuckooHashBinType type, int maxItemSize) {
        return (int) Math.ceil(maxItemSize * expansion(type));
    }
}
