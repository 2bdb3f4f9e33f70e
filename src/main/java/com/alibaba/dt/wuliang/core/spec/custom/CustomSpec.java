/*
 * Adds a single free-form customConfig string to the shared spec fields and is Serializable.
 */
package com.alibaba.dt.wuliang.core.spec.custom;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import lombok.Data;

import java.io.Serializable;

@Data
public class CustomSpec extends BaseSpec implements Serializable {

    private String customConfig;


}
