/*
 * Lombok-generated bean that holds an exclusion list, a noise ratio and a seed.
 */
package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;

import java.util.List;

@Data
public class LdpConfig {

    private List<String> excludeList;

    private Double noiseRatio;

    private String seed;
}
