package com.alibaba.dt.wuliang.common.entity.transport;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.common.entity.transport.hook.PreUploadHook;

import java.io.IOException;

/**
 * 数据中转区: 本方数据集上传给对方, 或下载对方的数据集
 */
public interface Transport {

    void init();

    Long upload(SubTaskContext subTaskContext, SetLocation localLocation, SetLocation remoteLocation) throws WuliangException, IOException;

    Long upload(String filePath, SetLocation localLocation, SetLocation remoteLocation) throws WuliangException;

    Long upload(SubTaskContext subTaskContext, String localMsg, String msgKey, SetLocation remoteLocation) throws WuliangException;

    boolean download(SubTaskContext subTaskContext, SetLocation remoteLocation, SetLocation localLocation) throws WuliangException;

    String download(SubTaskContext subTaskContext, SetLocation remoteLocation, String msgKey) throws WuliangException;

    boolean clean(SubTaskContext subTaskContext);

    boolean makeSuccessFile(String content);

    void setUploadPreHook(PreUploadHook preUploadHook);

    void terminate();

    void setTaskCallBackService(TaskCallBackService taskCallBackService);

    void setTransportRunTimeConfig(TransportRunTimeConfig transportRunTimeConfig);
}
