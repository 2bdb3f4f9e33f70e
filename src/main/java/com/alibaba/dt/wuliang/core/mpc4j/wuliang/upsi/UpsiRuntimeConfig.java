/*
 * Runtime config base for UPSI that adds the chosen UPSI and OPRF protocol types, each paired with
 * a config string.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.MpcProtocolRuntimeConfig;

import lombok.Data;

@Data
public class UpsiRuntimeConfig extends MpcProtocolRuntimeConfig {
    public ProtocolType upsiProtocolType;
    public ProtocolType oprfProtocolType;
    public String upsiConfigStr;
    public String mpOprfConfigStr;
}
