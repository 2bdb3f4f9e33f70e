/*
 * Reuses all FlPredictSpec fields unchanged, and its toString prints a fixed label without any
 * field values.
 */
package com.alibaba.dt.wuliang.core.spec.fl;

import lombok.Data;

@Data
public class FlPredictOnlineSpec extends FlPredictSpec {

    @Override
    public String toString() {
        return "FlPredictOnlineSpec()";
    }
}
