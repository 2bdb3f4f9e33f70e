/*
 * A plan node built through its Builder. The private constructor copies id, operator and the
 * dependence list from the builder through the setters.
 */
package com.alibaba.dt.wuliang.common.custom.plan;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * 计划中的一个任务节点: 标识, 依赖的节点标识, 以及执行的算子
 */
@Data
@ToString
public class NodeTask {
    private String id;
    private List<String> dependences = new ArrayList<>();
    private Operator operator;

    private NodeTask(Builder builder) {
        setId(builder.id);
        // The builder's list itself is stored, not a copy, so dependences added to the same
        // builder after build also appear in the task already built.
        setDependences(builder.dependences);
        setOperator(builder.operator);
    }

    public NodeTask() {
    }

    public static final class Builder {
        private String id;
        private List<String> dependences = new ArrayList<>();
        private Operator operator;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder operator(Operator operator) {
            this.operator = operator;
            return this;
        }

        public Builder addDependence(String dependence) {
            this.dependences.add(dependence);
            return this;
        }

        public NodeTask build() {
            return new NodeTask(this);
        }
    }
}
