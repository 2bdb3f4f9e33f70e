package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.api.dto.job.PsiJobDto;
import com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.DataSetRole;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import lombok.Data;

import java.util.List;

/**
 * 关联请求
 */
@Data
public class JoinRequest extends TaskRequest {
    /**
     * 是否来自远端
     */
    private Boolean fromRemote;

    /**
     * PSI预缓存计算配置
     */
    private PsiPreCacheConfig psiPreCacheConfig;

    /**
     * 供psiJob节点携带标识使用
     * 代表了执行PSI Join时, join的表是PSI缓存表前置(取代)的
     * 默认为false表示PSI Join进行时候使用的是原始的PSI计算表
     */
    private Boolean isJoinForPsiJobWithCacheAtEarlyStep = false;

    /**
     * 供psiCache节点携带标识使用
     * 代表了执行PSI Join from remote 时, join的表是remote机器PSI执行之后的缓存表
     * 默认为false表示PSI分析时候, join的表是源PSI表
     */
    private Boolean isJoinForPsiPreCacheJob = false;

    /**
     * PsiJob输入原始表所在项目
     */
    private String psiJobInputTableProject;

    /**
     * 待发送列名列表
     */
    private List<String> sendColumns;

    /**
     * PSI计算对象
     */
    private PsiJobDto psiJobDto;

    /**
     * 协议类型
     */
    private ProtocolType protocolType;

    /**
     * DataSet在PSI任务中的角色
     */
    private DataSetRole dataSetRole;
}
