/*
 * Declares the cross-domain job calls: fetching a job, listing its instances, reporting instance
 * progress and uploading tips. The first three declare WuliangException; uploadTips does not.
 */
package com.alibaba.dt.wuliang.api.proxy.cscc;

import com.alibaba.dt.wuliang.api.dto.job.GetJobInoRequest;
import com.alibaba.dt.wuliang.api.dto.job.ListInstanceRequest;
import com.alibaba.dt.wuliang.api.dto.job.ReportInstanceProgressRequest;
import com.alibaba.dt.wuliang.api.dto.job.SdfJobDto;
import com.alibaba.dt.wuliang.api.dto.job.SdfJobInstanceDto;
import com.alibaba.dt.wuliang.api.dto.model.UploadTipsRequest;
import com.alibaba.dt.wuliang.common.RCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.util.List;

/**
 * 作业代理
 * 负责跨域通信
 */
public interface CsccJobProxy {

    /**
     * 获取作业信息
     */
    RCode<SdfJobDto> getJob(GetJobInoRequest request) throws WuliangException;

    /**
     * 获取指定作业的实例列表
     */
    List<SdfJobInstanceDto> listInstances(ListInstanceRequest request) throws WuliangException;

    /**
     * A caller must handle both the checked WuliangException and the RCode<Boolean> it returns.
     */
    RCode<Boolean> reportInstanceProgress(ReportInstanceProgressRequest request) throws WuliangException;

    /**
     * The one method here with no checked exception, so any failure has to come back through the
     * RCode.
     */
    RCode<Boolean> uploadTips(UploadTipsRequest request);
}
