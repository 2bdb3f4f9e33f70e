/*
 * Abstract base for the sub-tasks that make up one task. It holds each sub-task's state: the
 * shared context, its step order, its input spec, engine, output connection and data set location
 * map. It also has helpers that subclasses share. Lombok @Data generates the accessors used here,
 * such as getStep. Sub-tasks sort by step through compareTo. The output-set helper builds a
 * location whose uri is the step number and names its index and label columns, either fixed names
 * or names taken from the matching data set.
 */
package com.alibaba.dt.wuliang.common.entity.task;

import com.alibaba.dt.wuliang.common.conf.FlDataSet;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.Engine;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;
import com.alibaba.dt.wuliang.common.enums.FlFeatureFormatEnum;
import com.alibaba.dt.wuliang.common.enums.ImageEnum;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.SetType;
import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.alibaba.dt.wuliang.common.enums.TaskState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任何一个子任务的基类
 */
@Data
public abstract class SubTask implements Task, Comparable {

    protected static final Logger LOG = LoggerFactory.getLogger(SubTask.class);
    protected static final String ENCRYPT_UTIL_PACKAGE_BASE = "com.alibaba.dt.wuliang.core.util.";
    protected static final String URI_SPLITTER = "_";
    protected static final String PROJECT_SPLITTER = ".";
    /**
     * Regex-escaped form of the project splitter, for use with String.split.
     */
    protected static final String PROJECT_SPLITTER_STR = "\\.";
    /**
     * 协议类型
     */
    protected ProtocolType protocolType;
    /**
     * 子任务次序
     */
    protected Integer step;
    /**
     * 子任务输入规格
     */
    protected Spec spec;
    /**
     * 子任务上下文
     */
    protected SubTaskContext subTaskContext = new SubTaskContext();
    /**
     * 执行引擎
     */
    protected Engine engine;
    /**
     * debug_level
     */
    protected DebugLevel debugLevel;
    /**
     * 回调服务
     */
    protected TaskCallBackService taskCallBackService;

    /**
     * 镜像Id
     */
    protected String imageId = ImageEnum.COMMON_IMAGE.getImageId();

    /**
     * 镜像版本
     */
    protected String imageVersion = ImageEnum.COMMON_IMAGE.getImageVersion();

    /**
     * 输出数据连接
     */
    protected Connection outputConnection;

    /**
     * Returned by getType.
     */
    protected SubTaskType subTaskType;

    /**
     * 任务别名
     */
    protected String subTaskTypeAlias;

    /**
     * DataSet路径表述
     * key - 序号
     * value - {@link SetLocation}
     */
    protected Map<Integer, SetLocation> locationPath;


    /**
     * 根据任务名和序号生成Uri，子类可重载
     */
    protected String generateNewUri(String taskName, Integer id) {
        // For example, "train" and 3 give "train3"; a null id gives "trainnull".
        String name = taskName + id;
        return name;
    }

    /**
     * 通知任务状态服务，方便获取到任务状态
     */
    protected void updateTaskStatus(Integer result, String tips) {
        // Without a callback service, nothing is reported.
        if ((this.taskCallBackService == null)) {
            return;
        }
        // The update is skipped unless both result and tips are present; it is keyed by task name
        // and this sub-task's step.
        if (null != result && null != tips) {
            String taskName = getTaskName();
            taskCallBackService.updateTaskAttemptResult(taskName, step,result, tips);
        }
    }

    public SubTask() {
    }

    public SubTask(SubTaskContext subTaskContext, Integer step) {
        this.subTaskContext = subTaskContext;
        this.step = step;
    }

    @Override
    public String getTaskName() {
        return subTaskContext.getTaskName();
    }

    /**
     * Always reports RUNNING, whatever the sub-task has done.
     */
    @Override
    public TaskState getState() {
        return TaskState.RUNNING;
    }

    @Override
    public SubTaskType getType() {
        return this.subTaskType;
    }

    @Override
    public int compareTo(Object o) {
        // A null or a non-SubTask argument always makes this sub-task sort after it; otherwise
        // both steps must be non-null.
        if (o == null) {
            return 1;
        }
        if (o instanceof SubTask) {
            return this.getStep().compareTo(((SubTask)o).getStep());
        }
        return 1;
    }

    protected String getLocationPathIndexStrBySetType(SubTaskTree subTaskTree, List<SetType> setTypeList) {
        Map<Integer, SetLocation> locationPathMap = subTaskTree.getLocationPath();
        StringBuilder ret = new StringBuilder();
        if (null != locationPathMap) {
            // Keys are read as 0 to size-1, so the map's keys must be exactly that contiguous
            // range.
            for (int index = 0; index < locationPathMap.size(); index++) {
                SetType currSetType = locationPathMap.get(index).getSetType();
                if (setTypeList.contains(currSetType)) {
                    ret.append(index).append(",");
                }
            }
            // Drops the trailing comma: if entries 0 and 2 match, "0,2," becomes "0,2". The result
            // is empty when nothing matches or the map is null.
            if (ret.length() > 0) {
                ret.deleteCharAt(ret.length() - 1);
            }
        }
        LOG.info("getLocationPathIndexStrBySetType ret: {}", ret.toString());
        return ret.toString();
    }

    /**
     * DataRole到数据所有者Id的映射
     */
    protected Map<Integer, Long> getRoleAndUserIdMapping(List<FlDataSet> flDataSetList) {
        Map<Integer, Long> userIdDataRoleMap = new HashMap<>();
        for (FlDataSet flDataSet : flDataSetList) {
            // If two data sets share a role, the later one's owner wins.
            userIdDataRoleMap.put(flDataSet.getDataRole(), flDataSet.getDataOwnerId());
        }
        return userIdDataRoleMap;
    }

    public Integer getDataSetListIndex(List<FlDataSet> flDataSetList, Integer dataRole, Integer dataSetUsage) {
        for (int i = 0; i < flDataSetList.size(); i++) {
            FlDataSet currFlDataSet = flDataSetList.get(i);
            // Each data set's role and usage must be non-null; the first data set that matches
            // both wins.
            if (currFlDataSet.getDataRole().equals(dataRole) && currFlDataSet.getDataSetUsage().equals(dataSetUsage)) {
                return i;
            }
        }
        // Returns -1 when no data set matches.
        return -1;
    }

    public void setOutputSetFields4FlSubTasks(SetType outputSetType, List<FlDataSet> flDataSetList,
                                              Integer featureFormat, Integer dataRole, Integer dataSetUsage, Boolean isSetLabel) {
        // TODO 检查此处初始化outputSet是否会覆盖之前已经初始化好的output
        SetLocation outputSet = new SetLocation();
        outputSet.setSetType(outputSetType);
        // The uri is the step as text, so step 4 gives "4".
        String outputUri = String.valueOf(step);
        outputSet.setUri(outputUri);
        // Replaces whatever output set the context held before.
        subTaskContext.setOutputSet(outputSet);
        // The LIBSVM format uses the fixed column names "id" and "label" instead of names from the
        // data sets.
        if (featureFormat.equals(FlFeatureFormatEnum.LIBSVM.getType())) {
            subTaskContext.getOutputSet().setIndexName(
                "id");
            if (isSetLabel) {
                subTaskContext.getOutputSet().setMappingName(
                    "label");
            }
        } else {
            // With a null list, the index and mapping names are left unset.
            if (flDataSetList != null) {
                Integer dataSetListIndex = getDataSetListIndex(flDataSetList, dataRole, dataSetUsage);
                // A matching data set must exist, because an index of -1 would make get throw.
                String columnName = flDataSetList.get(dataSetListIndex).getColumn();
                subTaskContext.getOutputSet().setIndexName(columnName);
                if (isSetLabel) {
                    String labelName = flDataSetList.get(dataSetListIndex).getFlLabelColumn();
                    subTaskContext.getOutputSet().setMappingName(labelName);
                }
            }
        }
    }

}
