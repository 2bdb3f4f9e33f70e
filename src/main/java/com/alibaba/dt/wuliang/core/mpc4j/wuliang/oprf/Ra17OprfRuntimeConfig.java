/*
 * Adds a receiver item-size limit to OprfRuntimeConfig, with Lombok-generated accessors.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf;

import lombok.Data;

@Data
public class Ra17OprfRuntimeConfig extends OprfRuntimeConfig {
    Integer receiverMaxItemSize;
}
