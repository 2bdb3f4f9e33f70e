/*
 * Holds the evaluation results for one model version: ROC and KS curves, scalar AUC and KS values,
 * and separate metric objects. Lombok @Data generates the accessors, equals, hashCode and
 * toString. After the separate metric fields are set, buildIndicators gathers them into the
 * indicators list.
 */
package com.alibaba.dt.wuliang.common.entity.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ModelEvaluation {
    /**
     * 算模型名称
     */
    private String model;

    /**
     * 版本
     */
    private String version;

    /**
     * 0: trainSet 训练集; 1: testSet 测试集；2: both 训练集+测试集
     */
    private Integer dataSetUsage;

    /**
     * 其他的一些指标
     */
    private List<ModelIndicator> indicators;

    /**
     * ROC 曲线的指标
     */
    private ModelRocIndicator roc;

    /**
     * AUC 指标
     */
    private Double auc;

    /**
     * ks 曲线指标
     */
    private ModelKsIndicator ks;

    /**
     * ks 指标
     */
    private Double ksValue;

    /**
     * ks 索引
     */
    private Integer ksIndex;

    /**
     * 准确率
     */
    private ModelIndicator accuracy;

    /**
     * 召回率
     */
    private ModelIndicator recall;

    /**
     * 精确度
     */
    private ModelIndicator precision;

    /**
     * 回归预测指标，均方差
     */
    private ModelIndicator mse;

    /**
     * loss 指标
     */
    private ModelIndicator loss;

    /**
     * F1 Score
     */
    private ModelIndicator f1Score;

    /**
     * 根据 indicator 对象创建,会构建 list
     */
    public void buildIndicators() {
        //  1.获取当前的评估指标填充到 List中
        indicators = new ArrayList<>();
        // The list was just replaced, so any earlier entries are dropped and a repeat call
        // rebuilds it without duplicates. With every metric null, the list stays empty.
        if (accuracy != null) {
            accuracy.setKey("accuracy");
            indicators.add(accuracy);
        }
        if (recall != null) {
            recall.setKey("recall");
            indicators.add(recall);
        }
        if (precision != null) {
            precision.setKey("precision");
            indicators.add(precision);
        }
        if (mse != null) {
            mse.setKey("mse");
            indicators.add(mse);
        }
        if (loss != null) {
            loss.setKey("loss");
            indicators.add(loss);
        }
        // setKey changes the same object the field holds, so each field's key changes too. The
        // list order is always accuracy, recall, precision, mse, loss, f1Score.
        if (f1Score != null) {
            f1Score.setKey("f1Score");
            indicators.add(f1Score);
        }
    }
}
