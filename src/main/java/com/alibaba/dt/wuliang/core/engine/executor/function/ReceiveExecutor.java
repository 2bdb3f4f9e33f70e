/*
 * Downloads a sub-task's input set into its output location. It first tries a transport service
 * reached through a client, and falls back to an in-process Transport when that client cannot be
 * initialised. execute first calls initTransport, which rewrites the shared TransportConfig before
 * connecting; a null client selects the local path. On the service path, outside ODPS clusters,
 * the local target is redirected to a per-job step directory. The download status decides the
 * boolean result, and the client is closed for the input split however execute exits.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.entity.transport.Transport;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportRunTimeConfig;
import com.alibaba.dt.wuliang.common.enums.ClusterMode;
import com.alibaba.dt.wuliang.common.enums.TaskState;
import com.alibaba.dt.wuliang.common.enums.TransportType;
import com.alibaba.dt.wuliang.core.TransportProxy;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.engine.impl.LocalEngine;
import com.alibaba.dt.wuliang.core.request.TransportRequest;
import com.alibaba.dt.wuliang.core.transport.BaseTransport;
import com.alibaba.dt.wuliang.core.transport.TransportClient;
import com.alibaba.dt.wuliang.core.transport.entity.SubTaskMessage;
import com.alibaba.dt.wuliang.transport.grpc.proto.TransportEntityProto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiveExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(ReceiveExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        TransportRequest transprotTaskRequest = (TransportRequest) taskRequest;
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        String taskName = subTaskContext.getTaskName();
        Integer currentStep = taskRequest.getStep();
        Boolean isSplitReceivedFile = transprotTaskRequest.getIsSplitReceivedFile();
        TransportConfig transportConfig = transprotTaskRequest.getTransportConfig();
        // Called before the try, so a failure here, such as a non-numeric server port, leaves
        // execute without the wrapping below and without the close in finally.
        TransportClient transportClient = initTransport(transportConfig, subTaskContext);
        SetLocation remoteLocation = subTaskContext.getInputSet();
        SetLocation localLocation = subTaskContext.getOutputSet();
        try {
            if (null == transportClient) {
                Transport transport;
                try {
                    TransportRunTimeConfig transportRunTimeConfig = TransportRunTimeConfig.builder().build();
                    // initTransport has already restored the config's original type when it
                    // returns null, so the local transport is built with the configured type
                    // rather than DIRECT_FILE.
                    transport = TransportProxy.createInstance(
                            transportConfig, engineConfig, transportRunTimeConfig);
                    transport.setTaskCallBackService(taskCallBackService);
                } catch (Throwable e) {
                    LOG.error("Can not create local transport client......., use transport service ");
                    // Any failure to build the local transport, Errors included, becomes a false
                    // result rather than an exception.
                    return false;
                }
                return transport.download(subTaskContext, remoteLocation, localLocation);
            }
            //非odps集群下载到作业本地的步骤目录
            if (engineConfig.getClusterMode() != ClusterMode.ODPS) {
                String localDir = K8sConfig.getJobOutputPath(
                        "/home/admin/datatrust/data",
                        subTaskContext.getSdfJobId(),
                        subTaskContext.getInstanceId()
                );
                // The step number comes from BaseTransport.findSendStep for the local location and
                // is joined to the job directory through LocalEngine.STEP_FORMAT. The result
                // overwrites the output set's URI, so anything holding that SetLocation sees the
                // new path.
                Integer step = BaseTransport.findSendStep(subTaskContext, localLocation);
                String outputDir = String.format(LocalEngine.STEP_FORMAT,
                        localDir, step);
                localLocation.setUri(outputDir);
            }
            // isSplitReceivedFile is passed only on this service path; the local fallback above
            // does not use it.
            SubTaskMessage subTaskMessage = new SubTaskMessage(
                    subTaskContext, localLocation, remoteLocation, isSplitReceivedFile
                );
            TransportEntityProto.DownloadResponse response = transportClient.download(subTaskMessage);
            TransportEntityProto.TransferStatus status = response.getStatus();
            // Only TRANSFER_ERROR records an ERROR status for the step; any other status except
            // TRANSFER_DONE returns false without updating the task.
            if (status.equals(TransportEntityProto.TransferStatus.TRANSFER_ERROR)) {
                LOG.error("Error download for transport {}", response);
                updateTaskStatus(taskName, currentStep, TaskState.ERROR.getStatus(), "transport service error.");
                return false;
            }
            LOG.info("Download from transport done...");
            return status.equals(TransportEntityProto.TransferStatus.TRANSFER_DONE);
        } catch (WuliangException we) {
            LOG.error("Receive sub task ", we);
            throw we;
        } catch (Exception e) {
            LOG.error("Receive sub task unknow error ", e);
            e.printStackTrace();
            // Exceptions other than WuliangException are logged and replaced by a WuliangException
            // carrying SS_RUN_JOB_ERROR_FOR.
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "协议数据下载失败");
        } finally {
            if (null != transportClient) {
                // Runs on every exit from the try, including the early returns, and releases the
                // client by the split id it was initialised with.
                transportClient.close(subTaskContext.getInputSplit().getSplitId());
            }
        }
    }

    @Override
    public boolean cleanWorkDir(TaskRequest taskRequest) throws WuliangException {
        return super.cleanWorkDir(taskRequest);
    }

    /**
     * Connects to the transport service named by the config's host and port, mutating the config
     * in place. transportId gains "_" plus the input set URI, and the type is DIRECT_FILE during
     * init. If init throws, the type is put back and null is returned so execute falls back to a
     * local transport, while the extended transportId stays.
     */
    public TransportClient initTransport(TransportConfig transportConfig, SubTaskContext subTaskContext) {
        InputSplit inputSplit = subTaskContext.getInputSplit();
        TransportClient transportClient = new TransportClient(transportConfig.getServerHost(), Integer.parseInt(transportConfig.getServerPort()));
        transportConfig.setTransportId(transportConfig.getTransportId() + "_" + subTaskContext.getInputSet().getUri());
        TransportType originType = transportConfig.getType();
        LOG.info("Send TransportConfig: {}", transportConfig );
        try {
            transportConfig.setType(TransportType.DIRECT_FILE);
            transportClient.init(
                    transportConfig,
                    inputSplit, engineConfig);
        } catch (Exception e) {
            LOG.warn("Transport init failed ,use local!");
            transportConfig.setType(originType);
            transportClient = null;
        }
        return transportClient;
    }
}
