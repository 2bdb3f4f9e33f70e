/*
 * Collects one job instance's progress report, including a log text in instanceMsg made of
 * newline-separated entries. setLogMsg replaces that text with a single entry, while both
 * addLogMsg overloads append to it. Every entry is formatted by buildMsg as time, level, a literal
 * $PARTY_NAME marker and the message, separated by spaces.
 */
package com.alibaba.dt.wuliang.api.dto.system;

import com.alibaba.dt.wuliang.common.util.DateUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@ApiModel(value = "JobInstanceProgress", description = "实例运行状态")
@Data
public class JobInstanceProgress {

    private final String pattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * Level written into an entry when the caller passes none.
     */
    private final String DEFAULT_LEVEL = "INFO";

    /**
     * Copied verbatim into each entry; nothing in this class replaces it.
     */
    private final String PARTY_NAME = "$PARTY_NAME";

    /**
     * 实例ID
     */
    @ApiModelProperty(value = "实例ID")
    private Long instanceId;

    /**
     * 任务ID
     */
    @ApiModelProperty(value = "任务ID")
    private Long jobId;

    /**
     * 任务名称
     */
    @ApiModelProperty(value = "任务名称")
    private String jobName;

    /**
     * 参与方名称
     */
    @ApiModelProperty(value = "参与方名称")
    private String partnerName;

    /**
     * 执行进度
     */
    @ApiModelProperty(value = "执行进度")
    private Double progress;

    /**
     * 实例状态
     */
    @ApiModelProperty(value = "实例状态")
    private Integer instanceStatus;

    /**
     * 实例更新消息，汇报给服务端
     */
    @ApiModelProperty(value = "实例更新消息，汇报给服务端")
    private String instanceMsg;

    /**
     * 实例执行结果，汇报给服务端
     */
    @ApiModelProperty(value = "实例执行结果，汇报给服务端")
    private String instanceResult;

    /**
     * 所有Task的执行进度（聚合该Task下的所有SubTask执行进度，json格式：List<TaskProgress>）
     */
    @ApiModelProperty(value = "所有Task的执行进度（聚合该Task下的所有SubTask执行进度，json格式：List<TaskProgress>）")
    private String taskProgress;

    /**
     * 所有Stage的执行进度（聚合该SubTask所属的所有Task执行进度，json格式：List<StageProgress>）
     */
    @ApiModelProperty(value = "所有Stage的执行进度（聚合该SubTask所属的所有Task执行进度，json格式：List<StageProgress>）")
    private String stageProgress;

    public void setLogMsg(String logMsg) {
        // Any earlier entries are discarded, and the new one gets the current time and INFO.
        instanceMsg = buildMsg(null, null, logMsg);
    }

    public void addLogMsg(String logMsg) {
        // Same as the three-argument form with the current time and INFO level.
        addLogMsg(null, null, logMsg);
    }

    public void addLogMsg(String logTime, String logLevel, String logMsg) {
        // A null or empty log gets no leading newline, so appending 'a' then 'b' yields 'T1 INFO
        // $PARTY_NAME a\nT2 INFO $PARTY_NAME b'.
        if (StringUtils.isEmpty(instanceMsg)) {
            instanceMsg = buildMsg(logTime, logLevel, logMsg);
        } else {
            instanceMsg += "\n" + buildMsg(logTime, logLevel, logMsg);
        }
    }

    private String buildMsg(String logTime, String logLevel, String logMsg) {
        StringBuilder sb = new StringBuilder();
        // Quotes are stripped from DateUtil's timestamp, and a null logMsg is appended as the text
        // null.
        sb.append(logTime == null ? DateUtil.format(new Date()).replace("\"", "") : logTime).append(" ").append(logLevel == null ? DEFAULT_LEVEL : logLevel).append(" ").append(PARTY_NAME).append(" ").append(logMsg);
        return sb.toString();
    }

    /**
     * Lists the ten data fields only, leaving out the three constant strings.
     */
    @Override
    public String toString() {
        return "JobInstanceProgress{" +
                "instanceId=" + instanceId +
                ", jobId=" + jobId +
                ", jobName='" + jobName + '\'' +
                ", partnerName='" + partnerName + '\'' +
                ", progress=" + progress +
                ", instanceStatus=" + instanceStatus +
                ", instanceMsg='" + instanceMsg + '\'' +
                ", instanceResult='" + instanceResult + '\'' +
                ", taskProgress='" + taskProgress + '\'' +
                ", stageProgress='" + stageProgress + '\'' +
                '}';
    }
}
