/*
 * Wraps a gRPC blocking stub for a transport service. A caller builds the client, calls init to
 * obtain a transport handle, then issues uploads, downloads or status queries, and ends with
 * close. The handle kept in transportInfo is sent with every later request, so init must run
 * before any of them. Sub-task uploads and downloads first rewrite the remote uri into a
 * job-specific temporary path and wrap the sub-task as a SUB_TASK TransportMessage in JSON. They
 * then poll the matching status call once a second until the transfer leaves TRANSFER_RUNNING.
 */
package com.alibaba.dt.wuliang.core.transport;

import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.transport.entity.MessageType;
import com.alibaba.dt.wuliang.core.transport.entity.SubTaskMessage;
import com.alibaba.dt.wuliang.core.transport.entity.TransportMessage;
import com.alibaba.dt.wuliang.transport.grpc.proto.TransportEntityProto;
import com.alibaba.dt.wuliang.transport.grpc.proto.TransportServiceGrpc;
import com.google.gson.Gson;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class TransportClient {
    private final static Logger LOG = LoggerFactory.getLogger(TransportClient.class);
    private final static Gson GSON = GsonUtil.getGson();
    /**
     * Blocking stub, so every call below waits on the calling thread for the server's reply.
     */
    TransportServiceGrpc.TransportServiceBlockingStub transportStub;
    /**
     * Transport handle returned by init; it is null until init runs and is attached to every
     * request afterwards.
     */
    private TransportEntityProto.Transport transportInfo;
    private ManagedChannel channel;

    /**
     * Only builds the channel and stub; no call reaches the server until init.
     */
    public TransportClient(String hostAddress, int hostPort) {
        // Plaintext channel with no inbound size cap, so large responses are not rejected. The
        // channel is kept so that close can shut it down.
        this.channel = ManagedChannelBuilder.forAddress(hostAddress, hostPort).usePlaintext().maxInboundMessageSize(Integer.MAX_VALUE).build();
        this.transportStub = TransportServiceGrpc.newBlockingStub(channel);
    }

    /**
     * Sends the transport config and engine config as Gson JSON, plus the split count and ignore
     * flag of the input split, and asks the server for a transport.
     */
    public TransportEntityProto.GetTransportResponse init(TransportConfig config, InputSplit inputSplit, EngineConfig engineConfig) {
        TransportEntityProto.GetTransportRequest request =
                TransportEntityProto.GetTransportRequest.newBuilder()
                        .setTransportConfig(GSON.toJson(config))
                        .setEngineConfig(GSON.toJson(engineConfig))
                        .setInputSplit(
                                TransportEntityProto.InputSplit.newBuilder().setSplitCount(inputSplit.getSplitCount())
                                        .setIgnoreSplit(inputSplit.isIgnoreSplit()).build()
                        )
                        .build();
        LOG.info("transport init, request: {}", request);
        TransportEntityProto.GetTransportResponse response = transportStub.getTransport(request);

        // A non-success result is logged but not thrown; the response's transport is still stored
        // below, and the response is returned for the caller to check.
        if (!response.getResult().equals(TransportEntityProto.GetTransportResultCode.GET_TRANSPORT_SUCCESS)) {
            LOG.error("transport client init failed: " + response.getResult().name());
        }
        this.transportInfo = response.getTransport();
        LOG.info("transport init succeed ");
        return response;
    }

    /**
     * Sends msg wrapped as a STRING TransportMessage under msgKey and returns the server's first
     * reply; unlike the sub-task upload it does not poll, so TRANSFER_RUNNING is only logged.
     */
    public TransportEntityProto.UploadResponse upload(String msg, String msgKey) {
        TransportMessage message = new TransportMessage(MessageType.STRING, msg);
        String messageJson = GSON.toJson(message);
        TransportEntityProto.UploadRequest request =
                TransportEntityProto.UploadRequest.newBuilder()
                        .setTransport(transportInfo)
                        .setMsgKey(msgKey)
                        .setUploadMsg(messageJson)
                        .build();
        TransportEntityProto.UploadResponse response = transportStub.upload(request);
        TransportEntityProto.TransferStatus status = response.getStatus();
        // Each branch only logs, and every path returns the same response.
        switch (status) {
            case TRANSFER_DONE:
                LOG.info("upload msg done...");
                break;
            case TRANSFER_RUNNING:
                LOG.info("Waiting uploading from transport...");
                break;
            case TRANSFER_ERROR:
                LOG.error("Error upload status: {}", status.name());
                return response;
            default:
                LOG.error("Unsupport upload status: {}", status.name());
                return response;
        }
        return response;
    }

    /**
     * Delegates with an empty key.
     */
    private TransportEntityProto.UploadResponse upload(String msg) {
        return upload(msg, "");
    }

    public TransportEntityProto.UploadResponse upload(SubTaskMessage subTaskMessage) {
        SetLocation remoteLocation = subTaskMessage.getRemoteLocation();
        SubTaskContext subTaskContext = subTaskMessage.getSubTaskContext();
        // Example: with sdfJobId j1, instanceId 7, remote uri out and taskName t, the uri becomes
        // TMP_DATA_DIR/j1_7/out/t.
        String outputUri = String.format("%s/%s_%s/%s/%s", K8sConfig.TMP_DATA_DIR,
                subTaskContext.getSdfJobId(), subTaskContext.getInstanceId(),
                remoteLocation.getUri(), subTaskContext.getTaskName());
        // The caller's SetLocation is changed in place, so the rewritten uri is what gets
        // serialized below and what the caller sees afterwards.
        remoteLocation.setUri(outputUri);
        LOG.info("remoteLocation:{}", new Gson().toJson(remoteLocation));
        LOG.info("localLocation:{}", new Gson().toJson(subTaskMessage.getLocalLocation()));
        String subTaskJson = GSON.toJson(subTaskMessage);
        TransportMessage message = new TransportMessage(MessageType.SUB_TASK, subTaskJson);
        String messageJson = GSON.toJson(message);
        TransportEntityProto.UploadRequest request =
                TransportEntityProto.UploadRequest.newBuilder()
                        .setTransport(transportInfo)
                        .setUploadMsg(messageJson)
                        .build();
        TransportEntityProto.UploadResponse response = transportStub.upload(request);
        TransportEntityProto.TransferStatus status = response.getStatus();
        // TRANSFER_ERROR or an unknown status returns the first response untouched; TRANSFER_DONE
        // skips the polling loop; only TRANSFER_RUNNING goes on to poll.
        switch (status) {
            case TRANSFER_DONE:
                LOG.info("upload msg done...");
                break;
            case TRANSFER_RUNNING:
                LOG.info("Waiting uploading from transport...");
                break;
            case TRANSFER_ERROR:
                LOG.error("Error upload status: {}", status.name());
                return response;
            default:
                LOG.error("Unsupport upload status: {}", status.name());
                return response;
        }
        // Polls getUploadStatus once a second with no cap on attempts, stopping only when the
        // status leaves TRANSFER_RUNNING.
        while (status.equals(TransportEntityProto.TransferStatus.TRANSFER_RUNNING)) {
            LOG.info("Waiting uploading from transport, code: {}...", status.name());
            // An interrupted sleep is logged and the loop keeps polling.
            try {
                // wait 1 second before polling the status again
                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (Exception e) {
                LOG.error("upload thread pause error!");
                e.printStackTrace();
            }
            status = getUploadStatus();
        }
        if (status.equals(TransportEntityProto.TransferStatus.TRANSFER_ERROR)) {
            LOG.error("Error upload {}", response);
        } else {
            LOG.info("Upload from transport done...");
        }
        // Rebuilds the response from the last polled status and the first reply's base; other
        // fields of the first reply are not carried over.
        return TransportEntityProto.UploadResponse.newBuilder().setStatus(status).setBase(response.getBase()).build();
    }

    /**
     * Sends msgKey as the body of a STRING message in a download request and returns the first
     * reply without polling.
     */
    public TransportEntityProto.DownloadResponse download(String msgKey) {
        TransportMessage message = new TransportMessage(MessageType.STRING, msgKey);
        String messageJson = GSON.toJson(message);
        TransportEntityProto.DownloadRequest request =
                TransportEntityProto.DownloadRequest.newBuilder()
                        .setTransport(transportInfo)
                        .setDownloadMsg(messageJson)
                        .build();
        TransportEntityProto.DownloadResponse response = transportStub.download(request);
        if (response.getStatus().equals(TransportEntityProto.TransferStatus.TRANSFER_ERROR)) {
            LOG.error("Error download {}", response);
        } else {
            LOG.info("Download from transport done...");
        }
        return response;
    }

    /**
     * Same flow as the sub-task upload, but the rewritten uri omits the task name: for j1, 7 and
     * out it becomes TMP_DATA_DIR/j1_7/out.
     */
    public TransportEntityProto.DownloadResponse download(SubTaskMessage subTaskMessage) {
        SetLocation remoteLocation = subTaskMessage.getRemoteLocation();
        SubTaskContext subTaskContext = subTaskMessage.getSubTaskContext();
        String inputDir = String.format("%s/%s_%s/%s", K8sConfig.TMP_DATA_DIR,
                subTaskContext.getSdfJobId(), subTaskContext.getInstanceId(),
                remoteLocation.getUri());
        remoteLocation.setUri(inputDir);
        String subTaskJson = GSON.toJson(subTaskMessage);
        TransportMessage message = new TransportMessage(MessageType.SUB_TASK, subTaskJson);
        String messageJson = GSON.toJson(message);
        TransportEntityProto.DownloadRequest request =
                TransportEntityProto.DownloadRequest.newBuilder()
                        .setTransport(transportInfo)
                        .setDownloadMsg(messageJson)
                        .build();
        TransportEntityProto.DownloadResponse response = transportStub.download(request);

        TransportEntityProto.TransferStatus status = response.getStatus();
        // There is no switch first, so any status other than TRANSFER_RUNNING, including unknown
        // ones, goes straight to the result below.
        while (status.equals(TransportEntityProto.TransferStatus.TRANSFER_RUNNING)) {
            LOG.info("Waiting downloading from transport, code: {}...", status.name());
            try {
                // wait 1 second before polling the status again
                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (Exception e) {
                LOG.error("download thread pause error!");
                e.printStackTrace();
            }
            status = getDownloadStatus();
        }
        // Only TRANSFER_ERROR counts as a failure here; any other final status is logged as done.
        if (status.equals(TransportEntityProto.TransferStatus.TRANSFER_ERROR)) {
            LOG.error("Error download {}", response);
        } else {
            LOG.info("Download from transport done...");
        }
        return TransportEntityProto.DownloadResponse.newBuilder().setStatus(status).setBase(response.getBase()).build();
    }

    /**
     * Asks the server for the upload state of the transport set by init.
     */
    public TransportEntityProto.TransferStatus getUploadStatus() {
        TransportEntityProto.GetUploadStatusRequest request =
                TransportEntityProto.GetUploadStatusRequest.newBuilder()
                        .setTransport(transportInfo)
                        .build();
        TransportEntityProto.GetUploadStatusResponse response = transportStub.getUploadStatus(request);
        return response.getStatus();
    }


    /**
     * Asks the server for the download state of the transport set by init.
     */
    public TransportEntityProto.TransferStatus getDownloadStatus() {
        TransportEntityProto.GetDownloadStatusRequest request =
                TransportEntityProto.GetDownloadStatusRequest.newBuilder()
                        .setTransport(transportInfo)
                        .build();
        TransportEntityProto.GetDownloadStatusResponse response = transportStub.getDownloadStatus(request);
        return response.getStatus();
    }

    /**
     * Tells the server to close the transport for splitId, then shuts the channel down, after
     * which the stub can no longer make calls. A null splitId fails on unboxing.
     */
    public void close(Integer splitId) {
        TransportEntityProto.CloseTransportRequest request =
                TransportEntityProto.CloseTransportRequest.newBuilder()
                        .setTransport(transportInfo)
                        .setSplitId(splitId)
                        .build();
        TransportEntityProto.CloseTransportResponse resp = transportStub.closeTransport(request);
        LOG.info("Transport Closed, transportId: {}, response: {}", transportInfo.getTransportId(), resp);
        channel.shutdown();
    }
}
