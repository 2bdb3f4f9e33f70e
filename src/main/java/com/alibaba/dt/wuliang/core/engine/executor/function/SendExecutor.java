/*
 * Uploads a sub-task's input set to its output location. It first tries a transport service
 * client, and when initTransport cannot initialise one, an in-process Transport built by
 * TransportProxy does the upload. On the local path, DH_ENC_DATA requests that ask for encrypted
 * append columns get an RSA pre-upload hook keyed by the spec's public key, and the transferred
 * record count decides the result. On the service path, outside ODPS clusters, the input is
 * redirected to a task directory inside the job's step directory. cleanWorkDir additionally asks
 * an OSS transport to clean up.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.entity.transport.Transport;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportRunTimeConfig;
import com.alibaba.dt.wuliang.common.enums.ClusterMode;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.TaskState;
import com.alibaba.dt.wuliang.common.enums.TransportType;
import com.alibaba.dt.wuliang.core.TransportProxy;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.engine.impl.LocalEngine;
import com.alibaba.dt.wuliang.core.request.TransportRequest;
import com.alibaba.dt.wuliang.core.spec.sandbox.DhEncDataSpec;
import com.alibaba.dt.wuliang.core.transport.BaseTransport;
import com.alibaba.dt.wuliang.core.transport.TransportClient;
import com.alibaba.dt.wuliang.core.transport.entity.SubTaskMessage;
import com.alibaba.dt.wuliang.core.transport.hook.impl.RsaEncryptHook;
import com.alibaba.dt.wuliang.transport.grpc.proto.TransportEntityProto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(SendExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        TransportRequest transprotTaskRequest = (TransportRequest) taskRequest;
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        SetLocation inputLocation = subTaskContext.getInputSet();
        LOG.info("inputLocation {}", inputLocation);
        SetLocation outputLocation = subTaskContext.getOutputSet();
        String taskName = subTaskContext.getTaskName();
        Integer currentStep = taskRequest.getStep();
        ProtocolType protocolType = transprotTaskRequest.getProtocolType();
        TransportConfig transportConfig = transprotTaskRequest.getTransportConfig();
        // Runs before the try and mutates transportConfig; any exception it lets through, such as
        // a non-numeric port, leaves execute unwrapped and skips the close in finally.
        TransportClient transportClient = initTransport(transportConfig, subTaskContext);
        try {
            if (null == transportClient) {
                Transport transport;
                try {
                    TransportRunTimeConfig transportRunTimeConfig = TransportRunTimeConfig.builder().build();
                    transport = TransportProxy.createInstance(
                            transportConfig, engineConfig, transportRunTimeConfig);
                    transport.setTaskCallBackService(taskCallBackService);
                } catch (Throwable e) {
                    LOG.error("Can not create local transport client......., use transport service ");
                    // Failure to create the local transport, even an Error, yields false instead
                    // of an exception.
                    return false;
                }
                if (ProtocolType.DH_ENC_DATA.equals(protocolType)) {
                    Boolean encryptAppends = transprotTaskRequest.getEncryptAppends();
                    List<String> appendColumns = transprotTaskRequest.getAppendColumns();
                    Spec spec = transprotTaskRequest.getSpec();
                    // A null encryptAppends counts as false, so no hook is set.
                    if (null != encryptAppends && encryptAppends) {
                        // With DH_ENC_DATA and encryptAppends set, the spec must be a
                        // DhEncDataSpec; otherwise the cast throws ClassCastException, which the
                        // generic catch below wraps.
                        DhEncDataSpec dhEncDataSpec = (DhEncDataSpec) spec;
                        RsaEncryptHook rsaEncryptHook = new RsaEncryptHook(
                                appendColumns, dhEncDataSpec.getPubKey()
                        );
                        // The hook gets the append column names and the public key and is set
                        // before upload is called.
                        transport.setUploadPreHook(rsaEncryptHook);
                    }
                }
                Long transportCount = transport.upload(subTaskContext, inputLocation, outputLocation);
                // A count of zero means the input table or partition had no records. The step is
                // marked RUNNING with an explanatory message rather than ERROR, and the method
                // still returns true because 0 >= 0.
                if (transportCount != null && transportCount == 0) {
                    updateTaskStatus(taskName, currentStep, TaskState.RUNNING.getStatus(), "input table or partition has no record , task end");
                }
                // Any non-negative count is success; a negative count returns false.
                return transportCount >= 0;
            }
            //非odps集群从作业本地的步骤目录上传
            if (engineConfig.getClusterMode() != ClusterMode.ODPS) {
                String localDir = K8sConfig.getJobOutputPath(
                        "/home/admin/datatrust/data",
                        subTaskContext.getSdfJobId(),
                        subTaskContext.getInstanceId()
                );
                // STEP_FORMAT is applied twice: first to join the job directory with the step
                // number from findSendStep, then to join that step path with the task name. Each
                // task therefore uploads from its own subdirectory of the step, and the result
                // replaces the input set's URI.
                Integer step = BaseTransport.findSendStep(subTaskContext, inputLocation);
                String stepPath = String.format(LocalEngine.STEP_FORMAT, localDir, step);
                String inputDir = String.format(LocalEngine.STEP_FORMAT, stepPath, subTaskContext.getTaskName());
                inputLocation.setUri(inputDir);
            }
            SubTaskMessage subTaskMessage = new SubTaskMessage(
                    subTaskContext, inputLocation, outputLocation
                );
            TransportEntityProto.UploadResponse response = transportClient.upload(subTaskMessage);
            TransportEntityProto.TransferStatus status = response.getStatus();
            // TRANSFER_ERROR marks the step ERROR and returns false; other statuses return true
            // only for TRANSFER_DONE, without a status update.
            if (status.equals(TransportEntityProto.TransferStatus.TRANSFER_ERROR)) {
                LOG.error("Error update for transport {}", response);
                updateTaskStatus(taskName, currentStep, TaskState.ERROR.getStatus(), "transport service error.");
                return false;
            }
            LOG.info("Upload from transport done, code: {}...", status.name());
            return status.equals(TransportEntityProto.TransferStatus.TRANSFER_DONE);
        } catch (WuliangException we) {
            LOG.error("Send task error ", we);
            throw we;
        } catch (Exception e) {
            LOG.error("Send sub task error with no ", e);
            e.printStackTrace();
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "协议数据上传失败");
        } finally {
            if (null != transportClient) {
                // Closes the service client on every exit, early returns included, keyed by the
                // input split id.
                transportClient.close(subTaskContext.getInputSplit().getSplitId());
            }
        }
    }

    /**
     * Base cleanup always runs first and its result is ignored. Only OSS transports do extra
     * cleanup, returning what transport.clean reports; a failure while creating or cleaning,
     * Errors included, returns false. Every other transport type returns true.
     */
    @Override
    public boolean cleanWorkDir(TaskRequest taskRequest) throws WuliangException {
        super.cleanWorkDir(taskRequest);
        TransportRequest transprotTaskRequest = (TransportRequest) taskRequest;
        TransportConfig transportConfig = transprotTaskRequest.getTransportConfig();
        if(TransportType.OSS.equals(transportConfig.getType())) {
            try {
                TransportRunTimeConfig transportRunTimeConfig = TransportRunTimeConfig.builder().build();
                Transport transport = TransportProxy.createInstance(
                        transportConfig, engineConfig, transportRunTimeConfig);
                transport.setTaskCallBackService(taskCallBackService);
                SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
                return transport.clean(subTaskContext);
            } catch (Throwable e) {
                LOG.error("Can not create oss transport");
                return false;
            }
        }
        return true;
    }

    /**
     * Works like the receive-side setup, but the transportId is suffixed with the output set URI
     * instead. On success the config keeps type DIRECT_FILE. On failure the original type is
     * restored and null tells execute to use the local transport, while the suffixed transportId
     * remains.
     */
    public TransportClient initTransport(TransportConfig transportConfig, SubTaskContext subTaskContext) {
        InputSplit inputSplit = subTaskContext.getInputSplit();
        TransportClient transportClient = new TransportClient(transportConfig.getServerHost(), Integer.parseInt(transportConfig.getServerPort()));
        transportConfig.setTransportId(transportConfig.getTransportId() + "_" + subTaskContext.getOutputSet().getUri());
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
