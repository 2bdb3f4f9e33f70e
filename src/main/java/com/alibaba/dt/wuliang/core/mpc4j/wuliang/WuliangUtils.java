/*
 * Static helpers for mpc4j jobs in a pod: they resolve per-job output paths under two fixed volume
 * roots, put a native library directory on java.library.path, convert between byte arrays and
 * Base64 strings, build process file names, and divide data and bin IDs across splits. The only
 * shared state is the JVM-wide library path property. For the same size and max, getSubSplitCount
 * gives the number of subSplitId values for which getSubSplitData returns a non-empty slice.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.tool.Base64Tool;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.common.SrChildConfig;
import com.google.common.base.Strings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WuliangUtils {

    private final static Logger log = LoggerFactory.getLogger(WuliangUtils.class);

    /**
     * Feeds the job and instance IDs through K8sConfig and SrChildConfig under the sr-child root;
     * buildOutputPathInDataDir differs only in its root.
     */
    public static String buildOutputPathInConfigDir(Long sdfJobId, Long instanceId) {
        String k8sVolumeConfigPath = "/home/admin/datatrust/sr-child";
        String jobPath = K8sConfig.getJobOutputPath(k8sVolumeConfigPath, sdfJobId, instanceId);
        return SrChildConfig.getSaveInputPath(jobPath);
    }

    public static String buildOutputPathInDataDir(Long sdfJobId, Long instanceId) {
        String k8sVolumeConfigPath = "/home/admin/datatrust/data";
        String jobPath = K8sConfig.getJobOutputPath(k8sVolumeConfigPath, sdfJobId, instanceId);
        return SrChildConfig.getSaveInputPath(jobPath);
    }

    /**
     * Must run before any mpc4j native library loads, because only later System.loadLibrary calls
     * see the prepended directory.
     */
    public static void addMpc4jJniLibraryPath() {
        String javaLibraryPath = "java.library.path";
        String podCppLibPath = "/user/local/lib";
        String currPathValue = System.getProperty(javaLibraryPath);
        log.warn("Before load mpc4j libraries: java.library.path: '{}'", currPathValue);
        if (Strings.isNullOrEmpty(currPathValue)) {
            currPathValue = podCppLibPath;
        } else {
            // 添加基于 k8s POD 环境的路径
            currPathValue = podCppLibPath + ":" + currPathValue;
        }
        System.setProperty(javaLibraryPath, currPathValue);
        try {
            // ClassLoader caches the parsed library path in sys_paths, so clearing it makes the
            // JVM re-read java.library.path; without this the new property is ignored. Any failure
            // is only printed and the method carries on.
            Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
            fieldSysPath.setAccessible(true);
            fieldSysPath.set(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.warn("After load mpc4j libraries: java.library.path: '{}'", currPathValue);
    }

    /**
     * Encodes in input order; a failed encode adds null in that slot, so the output size always
     * equals the input size.
     */
    public static List<String> listByteArray2ListString(List<byte[]> input) {
        List<String> ret = new ArrayList<>();
        input.forEach(x -> {
            String tmp = null;
            try {
                tmp = Base64Tool.encode(x);
            } catch (WuliangException wuliangException) {
                wuliangException.printStackTrace();
            }
            ret.add(tmp);
        });
        return ret;
    }

    /**
     * A failed decode leaves an empty array in that slot, so positions stay aligned with the
     * input.
     */
    public static List<byte[]> listString2ListByteArray(List<String> input) {
        List<byte[]> ret = new ArrayList<>();
        input.forEach(x -> {
            byte[] tmp = new byte[0];
            try {
                tmp = Base64Tool.decode(x).getBytes();
            } catch (WuliangException wuliangException) {
                wuliangException.printStackTrace();
            }
            ret.add(tmp);
        });
        return ret;
    }

    /**
     * @param fileName in k8s (local) file names:
     *                 e.g.
     *                 /${fileProcessDir}/inputColumnName.csv
     *                 /${fileProcessDir}/outputColumnName.csv
     *                 /${fileProcessDir}/inputColumnName_BIN_100.csv
     *                 /${fileProcessDir}/inputColumnName_SPLIT_1.csv
     */
    public static String getProcessFileFullPath(String dir, String fileName) {
        return String.format("/%s/%s", dir, fileName);
    }

    public static String getBinnedProcessFileName(String simpleName, String binId, String extName) {
        return getFormattedProcessFileName("%s_BIN_%s", simpleName, binId, extName);
    }

    public static String getSplitProcessFileName(String simpleName, String splitId, String extName) {
        return getFormattedProcessFileName("%s_SPLIT_%s", simpleName, splitId, extName);
    }

    /**
     * fmt takes the name, then the id. E.g. ("%s_BIN_%s", "col", "100", "csv") gives
     * "col_BIN_100.csv"; an empty id gives "col.csv", and an empty extName drops the dot.
     */
    public static String getFormattedProcessFileName(String fmt, String simpleName, String id, String extName) {
        String fileNameWoExt;
        if (!smile.util.Strings.isNullOrEmpty(id)) {
            fileNameWoExt = String.format(fmt, simpleName, id);
        } else {
            fileNameWoExt = simpleName;
        }
        if (smile.util.Strings.isNullOrEmpty(extName)) {
            return fileNameWoExt;
        }
        return fileNameWoExt + "." + extName;
    }

    /**
     * Slices are subSplitDataMax long, and the last one is clipped. E.g. 10 items, max 4, id 2:
     * start 8, end min(12, 10) = 10, so two items. A start past the size makes subList throw
     * IndexOutOfBoundsException.
     */
    public static ArrayList<String> getSubSplitData(ArrayList<String> fullData, int subSplitId, int subSplitDataMax) {
        int fullDataSize = fullData.size();
        int startIndex = subSplitId * subSplitDataMax;
        int endIndex = Math.min((subSplitId + 1) * subSplitDataMax, fullDataSize);
        ArrayList<String> ret = new ArrayList<>(fullData.subList(startIndex, endIndex));
        log.info("fullDataSize: {}, startIndex: {}, endIndex: {}. retDataSize: {}", fullDataSize, startIndex, endIndex, ret.size());
        return new ArrayList<>(fullData.subList(startIndex, endIndex));
    }

    /**
     * 将分块 ID 转换为一定分块数量的分块集合。
     * 例如，输入：
     * point merge for binCount: 8, splitCount: 3
     * 返回
     * key = 0, value = "0,3,6"
     * key = 1, value = "1,4,7"
     * key = 2, value = "2,5"
     */
    public static Map<Integer, String> getSplitIdAndBinIdMap(int binCount, int splitCount) {
        List<Integer> binIds = new ArrayList<>();
        for (int i = 0; i < binCount; i++) {
            binIds.add(i);
        }
        Map<Integer, String> splitIdAndBinId = new HashMap<>();
        for (int i = 0; i < splitCount; i++) {
            // The lambda needs an effectively final copy of i. Mapping 0 to splitCount keeps the
            // same filter, since binId - splitCount and binId share a remainder.
            int iFinal = i == 0 ? splitCount : i;
            String ids = String.join(",", binIds.stream().filter(binId -> (binId - iFinal) % splitCount == 0)
                    .map(String::valueOf).collect(Collectors.toList()));
            splitIdAndBinId.put(i, ids);
        }
        return splitIdAndBinId;
    }

    /**
     * E.g. 10 elements, max 4: 10.0 / 4 = 2.5, ceil 3. Zero elements give 0.
     */
    public static Integer getSubSplitCount(Integer elementSize, Integer singleSubSplitMaxSize) {
        // ceil: 不小于 x 的最小整数，即:注意需要double 类型的1.0, 否则默认结果为int型，就默认都是整数了。
        // floor: 不大于 x 的最大整数。
        return (int) Math.ceil(1.0 * elementSize / singleSubSplitMaxSize);
    }
}
