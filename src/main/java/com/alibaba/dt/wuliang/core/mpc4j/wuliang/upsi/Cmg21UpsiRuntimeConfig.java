/*
 * Runtime settings for the CMG21 UPSI protocol, adding a receiver item limit.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi;

import lombok.Data;

@Data
public class Cmg21UpsiRuntimeConfig extends UpsiRuntimeConfig {
    Integer receiverMaxItemSize;
}
