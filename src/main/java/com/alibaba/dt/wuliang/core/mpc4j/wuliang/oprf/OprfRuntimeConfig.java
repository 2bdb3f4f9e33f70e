/*
 * Lombok @Data adds accessors, equals, hashCode and toString for the OPRF protocol type and string
 * config.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.MpcProtocolRuntimeConfig;
import lombok.Data;

@Data
public class OprfRuntimeConfig extends MpcProtocolRuntimeConfig {
    public ProtocolType oprfProtocolType;
    public String mpOprfConfigStr;
}
