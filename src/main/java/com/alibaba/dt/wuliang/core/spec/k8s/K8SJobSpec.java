package com.alibaba.dt.wuliang.core.spec.k8s;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;

/**
 * 占位 K8S 作业
 *
 **/
public class K8SJobSpec extends BaseSpec {
}
