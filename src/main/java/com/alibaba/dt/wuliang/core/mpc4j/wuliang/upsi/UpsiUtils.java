/*
 * Computes how many items a CMG21 UPSI receiver can hold from the configured cuckoo hash bin type
 * and bin count, and logs the config as JSON.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi;

import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21.Cmg21UpsiConfig;
import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21.Cmg21UpsiParams;
import com.google.gson.Gson;

import edu.alibaba.mpc4j.common.tool.hashbin.object.cuckoo.CuckooHashBinFactory;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpsiUtils {
    public static int getMaxItemSize4Cmg21Upsi(Cmg21UpsiConfig cmg21UpsiConfig) {
        if (cmg21UpsiConfig == null) {
            log.info("cmg21UpsiConfig == null in getMaxItemSize4Cmg21Upsi");
            // Returns -1 as a sentinel when no config is given, instead of throwing.
            return -1;
        }

        log.info("Ready to get getMaxItemSize4Cmg21Upsi. config: {}", new Gson().toJson(cmg21UpsiConfig));

        Cmg21UpsiParams cmg21UpsiParams = cmg21UpsiConfig.getParams();
        int theoreticalMaxItemSize = CuckooHashBinFactory.getMaxItemSize(
            cmg21UpsiConfig.getCuckooHashBinType(), cmg21UpsiParams.getBinNum());
        // With factor 1.0 the limit equals the theoretical value, so 1000 stays 1000. Floor and
        // the cast would truncate any fraction a smaller factor produced.
        int maxItemSize = (int) Math.floor(theoreticalMaxItemSize * 1.0);
        log.info("maxItemSize for UpsiParam '{}' = {}",
            Cmg21UpsiParams.Cmg21UpsiParamsEnum.getByParam(cmg21UpsiParams).getName(), maxItemSize);

        return maxItemSize;
    }
}
