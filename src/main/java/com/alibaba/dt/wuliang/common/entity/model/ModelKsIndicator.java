/*
 * Holds KS curve data as lists of thresholds, false-positive rates and true-positive rates.
 */
package com.alibaba.dt.wuliang.common.entity.model;

import java.util.List;

import lombok.Data;

@Data
public class ModelKsIndicator {
    private List<Double> threshold;
    private List<Double> fpr;
    private List<Double> tpr;
}
