// Stand-in for the data-transport service (the gRPC TransportService peer of core/transport/TransportClient),
// which is not part of the tree; it serves the service of src/main/proto/com/alibaba/dt/wuliang/transport/transport.proto.
package com.alibaba.dt.wuliang.transport.grpc.server;

import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.transport.entity.MessageType;
import com.alibaba.dt.wuliang.core.transport.entity.SubTaskMessage;
import com.alibaba.dt.wuliang.core.transport.entity.TransportMessage;
import com.alibaba.dt.wuliang.transport.grpc.proto.TransportEntityProto;
import com.alibaba.dt.wuliang.transport.grpc.proto.TransportServiceGrpc;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The transport service one site runs next to its workers, on 127.0.0.1. Workers address the
 * job data by the path their container mounts (/home/admin/datatrust/data), which this service
 * reads and writes under hostDataDir. An upload copies the sent step files into the exchange
 * directory under the remote name the client gives (the {@link K8sConfig#TMP_DATA_DIR} path),
 * marked complete once copied; a download copies them from there into the step directory,
 * answering TRANSFER_RUNNING until the peer's upload is complete. Two sites exchange data by
 * sharing the exchange directory.
 */
public class TransportServiceStandIn extends TransportServiceGrpc.TransportServiceImplBase {
    private static final Logger LOG = LoggerFactory.getLogger(TransportServiceStandIn.class);
    private static final String CONTAINER_DATA_DIR = "/home/admin/datatrust/data";
    private static final String COMPLETE = "_TRANSFER_COMPLETE";

    private final Path hostDataDir;
    private final Path exchangeDir;
    private final Map<String, SubTaskMessage> pendingDownloads = new ConcurrentHashMap<>();
    private Server server;

    public TransportServiceStandIn(File hostDataDir, File exchangeDir) {
        this.hostDataDir = hostDataDir.toPath();
        this.exchangeDir = exchangeDir.toPath();
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(this).build().start();
        return server.getPort();
    }

    public void stop() {
        if (server != null) {
            server.shutdownNow();
        }
    }

    private Path host(String containerPath) {
        if (containerPath.startsWith(CONTAINER_DATA_DIR)) {
            return hostDataDir.resolve(containerPath.substring(CONTAINER_DATA_DIR.length()).replaceFirst("^/", ""));
        }
        if (containerPath.startsWith(K8sConfig.TMP_DATA_DIR)) {
            return exchangeDir.resolve(containerPath.substring(K8sConfig.TMP_DATA_DIR.length()).replaceFirst("^/", ""));
        }
        throw new IllegalArgumentException("Path outside the transport's directories: " + containerPath);
    }

    private static SubTaskMessage subTask(String messageJson) {
        TransportMessage message = GsonUtil.getGson().fromJson(messageJson, TransportMessage.class);
        if (message.getMessageType() != MessageType.SUB_TASK) {
            throw new IllegalArgumentException("Only sub task messages are carried");
        }
        return message.getMessageBody(SubTaskMessage.class);
    }

    private static void copyTree(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file) && !file.getFileName().toString().equals(COMPLETE)) {
                    Path target = to.resolve(from.relativize(file).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    @Override
    public void getTransport(TransportEntityProto.GetTransportRequest request,
                             StreamObserver<TransportEntityProto.GetTransportResponse> observer) {
        String transportId = GsonUtil.getGson().fromJson(request.getTransportConfig(),
            com.alibaba.dt.wuliang.common.entity.transport.TransportConfig.class).getTransportId();
        observer.onNext(TransportEntityProto.GetTransportResponse.newBuilder()
            .setResult(TransportEntityProto.GetTransportResultCode.GET_TRANSPORT_SUCCESS)
            .setTransport(TransportEntityProto.Transport.newBuilder().setTransportId(transportId)).build());
        observer.onCompleted();
    }

    @Override
    public void upload(TransportEntityProto.UploadRequest request, StreamObserver<TransportEntityProto.UploadResponse> observer) {
        TransportEntityProto.TransferStatus status;
        try {
            SubTaskMessage message = subTask(request.getUploadMsg());
            Path source = host(message.getLocalLocation().getUri());
            Path target = host(message.getRemoteLocation().getUri());
            copyTree(source, target);
            Files.write(target.resolve(COMPLETE), new byte[0]);
            LOG.info("Uploaded {} to {}", source, target);
            status = TransportEntityProto.TransferStatus.TRANSFER_DONE;
        } catch (Exception e) {
            LOG.error("Upload failed", e);
            status = TransportEntityProto.TransferStatus.TRANSFER_ERROR;
        }
        observer.onNext(TransportEntityProto.UploadResponse.newBuilder().setStatus(status).build());
        observer.onCompleted();
    }

    /** Copies a pending download once its upload is complete. */
    private TransportEntityProto.TransferStatus tryDownload(String transportId) {
        SubTaskMessage message = pendingDownloads.get(transportId);
        if (message == null) {
            return TransportEntityProto.TransferStatus.TRANSFER_DONE;
        }
        try {
            SetLocation remote = message.getRemoteLocation();
            File[] tasks = host(remote.getUri()).toFile().listFiles(File::isDirectory);
            if (tasks == null || tasks.length == 0) {
                return TransportEntityProto.TransferStatus.TRANSFER_RUNNING;
            }
            for (File task : tasks) {
                if (!new File(task, COMPLETE).exists()) {
                    return TransportEntityProto.TransferStatus.TRANSFER_RUNNING;
                }
            }
            Path target = host(message.getLocalLocation().getUri());
            for (File task : tasks) {
                copyTree(task.toPath(), target);
            }
            pendingDownloads.remove(transportId);
            LOG.info("Downloaded {} to {}", remote.getUri(), target);
            return TransportEntityProto.TransferStatus.TRANSFER_DONE;
        } catch (Exception e) {
            LOG.error("Download failed", e);
            pendingDownloads.remove(transportId);
            return TransportEntityProto.TransferStatus.TRANSFER_ERROR;
        }
    }

    @Override
    public void download(TransportEntityProto.DownloadRequest request, StreamObserver<TransportEntityProto.DownloadResponse> observer) {
        TransportEntityProto.TransferStatus status;
        try {
            pendingDownloads.put(request.getTransport().getTransportId(), subTask(request.getDownloadMsg()));
            status = tryDownload(request.getTransport().getTransportId());
        } catch (Exception e) {
            LOG.error("Download failed", e);
            status = TransportEntityProto.TransferStatus.TRANSFER_ERROR;
        }
        observer.onNext(TransportEntityProto.DownloadResponse.newBuilder().setStatus(status).build());
        observer.onCompleted();
    }

    @Override
    public void getUploadStatus(TransportEntityProto.GetUploadStatusRequest request,
                                StreamObserver<TransportEntityProto.GetUploadStatusResponse> observer) {
        observer.onNext(TransportEntityProto.GetUploadStatusResponse.newBuilder()
            .setStatus(TransportEntityProto.TransferStatus.TRANSFER_DONE).build());
        observer.onCompleted();
    }

    @Override
    public void getDownloadStatus(TransportEntityProto.GetDownloadStatusRequest request,
                                  StreamObserver<TransportEntityProto.GetDownloadStatusResponse> observer) {
        observer.onNext(TransportEntityProto.GetDownloadStatusResponse.newBuilder()
            .setStatus(tryDownload(request.getTransport().getTransportId())).build());
        observer.onCompleted();
    }

    @Override
    public void closeTransport(TransportEntityProto.CloseTransportRequest request,
                               StreamObserver<TransportEntityProto.CloseTransportResponse> observer) {
        pendingDownloads.remove(request.getTransport().getTransportId());
        observer.onNext(TransportEntityProto.CloseTransportResponse.newBuilder().setClosed(true).build());
        observer.onCompleted();
    }
}
