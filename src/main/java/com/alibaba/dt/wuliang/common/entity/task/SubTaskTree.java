package com.alibaba.dt.wuliang.common.entity.task;

import java.util.Map;
import java.util.TreeMap;

import lombok.Data;

/**
 * 子任务树: 按步骤保存子任务, 以及每一步数据集的位置
 */
@Data
public class SubTaskTree {
    /**
     * DataSet路径表述, key - 序号
     */
    private Map<Integer, SetLocation> locationPath;

    /**
     * 按步骤排序的子任务
     */
    private transient TreeMap<Integer, SubTask> subTasks = new TreeMap<>();

    public void addSubTask(SubTask subTask, Integer step) {
        if (subTasks == null) {
            subTasks = new TreeMap<>();
        }
        subTask.setStep(step);
        subTasks.put(step, subTask);
    }
}
