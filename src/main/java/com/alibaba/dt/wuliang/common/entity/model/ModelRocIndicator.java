/*
 * Holds ROC curve points as lists of false-positive and true-positive rates.
 */
package com.alibaba.dt.wuliang.common.entity.model;

import java.util.List;

import lombok.Data;

@Data
public class ModelRocIndicator {
    // x 假阳率
    private List<Double> fpr;

    // y 真阳率
    private List<Double> tpr;
}
