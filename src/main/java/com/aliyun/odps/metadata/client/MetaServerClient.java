/*
 * Sends Thrift requests to a metaserver picked by an AddressSelector, and retries failed attempts
 * up to the configured limit. The Builder wires that selector to a shared loader, which reads
 * endpoints from a Nuwa URL or from service config. Each public call builds a MetastoreRequest and
 * stamps its header with the client host, the working directory, the tracing data, a timestamp and
 * filtered caller context. It then hands the request to process, which opens a fresh socket for
 * every attempt and closes it afterwards. The getFileList overloads all funnel into the
 * request-based variant, which decodes cluster descriptions and batch file metas into a
 * FileListDesc; openTxn and getTenantByProject also attach the context as an EnvironmentContext.
 */
package com.aliyun.odps.metadata.client;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.metadata.common.MetadataConfig;
import com.aliyun.odps.metadata.common.MetastoreServerConnectionException;
import com.aliyun.odps.metadata.common.MetastoreServerException;
import com.aliyun.odps.metadata.common.NuwaAddressHelper;
import com.aliyun.odps.metadata.common.SelectAddressException;
import com.aliyun.odps.metadata.common.ThriftSocket;
import com.aliyun.odps.metadata.tracing.RequestTracingProvider;
import com.aliyun.odps.metadata.tracing.TracingInterval;
import com.aliyun.odps.metadata.tracing.TracingProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.EnvironmentContext;
import org.apache.hadoop.hive.metastore.api.FileList;
import org.apache.hadoop.hive.metastore.api.GetObjectCommitedFilesRequest;
import org.apache.hadoop.hive.metastore.api.GetObjectCommitedFilesResponse;
import org.apache.hadoop.hive.metastore.api.GetTenantByProjectRequest;
import org.apache.hadoop.hive.metastore.api.HiveObjectType;
import org.apache.hadoop.hive.metastore.api.MetastoreRequest;
import org.apache.hadoop.hive.metastore.api.MetastoreResponse;
import org.apache.hadoop.hive.metastore.api.ObjectName;
import org.apache.hadoop.hive.metastore.api.OpenTxnRequest;
import org.apache.hadoop.hive.metastore.api.OperationType;
import org.apache.hadoop.hive.metastore.api.RequestHeader;
import org.apache.hadoop.hive.metastore.api.ResponseCode;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;
import org.apache.hadoop.hive.metastore.api.ThriftOdpsMetastore;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class MetaServerClient extends ClientBase {
    private static final Log LOG = LogFactory.getLog(MetaServerClient.class);

    /**
     * Shared by every Builder and read when a Builder is constructed, so replacing this public
     * static field affects only builders created afterwards. A URL with visible characters is
     * resolved through getEndPoints; a null, empty or whitespace-only URL falls back to the thrift
     * ports in the service config.
     */
    public static AddressSelector.Loader metaserverAddressLoader = new AddressSelector.Loader() {
        @Override
        public String[] loadAddresses(String nuwaUrl) throws Exception {
            NuwaAddressHelper helper = NuwaAddressHelper.getAddressHelper();
            String[] addresses = null;
            if (nuwaUrl != null && nuwaUrl.trim().length() > 0) {
                addresses = helper.getEndPoints(nuwaUrl);
            } else {
                addresses = helper.getMetaServerThriftPortsFromServiceConfig();
            }

            return addresses;
        }
    };

    /**
     * Every constructor takes the MetaServer section of a config and builds the address selector
     * at once. The host/port and URL forms differ only in how the AddressSelector.Builder is
     * seeded.
     */
    public static class Builder extends AbstractBuilder<Builder> {
        public Builder() {
            super(MetadataConfig.defaultConfig().MetaServer);
            initAddressSelector(new AddressSelector.Builder());
        }

        public Builder(String host, int port) {
            super(MetadataConfig.defaultConfig().MetaServer);
            initAddressSelector(new AddressSelector.Builder(host, port));
        }

        public Builder(String serverUrl) {
            super(MetadataConfig.defaultConfig().MetaServer);
            initAddressSelector(new AddressSelector.Builder(serverUrl));
        }

        public Builder(MetadataConfig config) {
            super(config.MetaServer);
            initAddressSelector(new AddressSelector.Builder());
        }

        private void initAddressSelector(AddressSelector.Builder builder) {
            // getMaxConnectRetryTimes is read once, when the constructor runs, so the selector
            // keeps whatever value it returns at that moment.
            builder.setLoader(metaserverAddressLoader).setMaxSelectRetryTimes(this.getMaxConnectRetryTimes());
            this.setAddrSelector(builder.build());
        }

        @Override
        public MetaServerClient build() {
            return new MetaServerClient(this);
        }
    }

    /**
     * Kept so the client can reach the settings it was built from; the connection settings
     * themselves come through ClientBase.
     */
    private final Builder builder;
    private final AddressSelector addrSelector;
    /**
     * Empty when the local host name cannot be resolved; sent on every request as the client host
     * info.
     */
    private final String clientHost;
    /**
     * The JVM working directory (user.dir), sent as the client name info.
     */
    private final String clientName;
    private final TracingProvider tracingProvider;

    private MetaServerClient(Builder builder) {
        super(builder);
        this.builder = builder;
        this.addrSelector = builder.getAddrSelector();
        // Starts as an empty string so the header always gets a non-null host, even if the lookup
        // fails.
        String host = new String("");
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // save a empty host
        }

        this.clientHost = host;
        this.clientName = System.getProperty("user.dir");
        this.tracingProvider = new RequestTracingProvider(builder.getTracingCarrier());
    }

    /**
     * Reuses any header and infos map already on the request, so fields set earlier (such as
     * project and object name in getFileList) survive. Fixed infos are written first and caller
     * context second. As a result, a context key with the header prefix can override them, e.g.
     * supplying the trace.gtime key replaces the timestamp. The context must not be null.
     */
    private MetastoreRequest setRequestHeader(String cmdType, Map<String, String> context, MetastoreRequest request) {
        RequestHeader header = request.getRequestHeader();
        if (header == null) {
            header = new RequestHeader();
        }
        header.setOperationType(cmdType);
        Map<String, String> infos = header.getInfos();
        if (infos == null) {
            infos = new HashMap<String, String>();
        }

        infos.put("tracingCarrier", tracingProvider.getTracingCarrier());
        infos.put("com.aliyun.odps.metrics.client.host", clientHost);
        infos.put("com.aliyun.odps.metrics.client.name", clientName);

        //dumps request gtime
        infos.put("com.aliyun.odps.metastore.header.trace.gtime", String.valueOf(System.currentTimeMillis()));

        // Example context {user.name="", metastore.header.x="1", foo="bar"}: the empty user name
        // leaves the user unset and, lacking the prefix, is dropped; x=1 is copied into infos; foo
        // is ignored.
        for (Map.Entry<String, String> entry : context.entrySet()) {
            if (entry.getKey().equals("com.aliyun.odps.user.name") && !StringUtils.isEmpty(entry.getValue())) {
                header.setUser(entry.getValue());
            } else if (entry.getKey().startsWith("com.aliyun.odps.metastore.header.")) {
                infos.put(entry.getKey(), entry.getValue());
            }
        }
        header.setInfos(infos);
        request.setRequestHeader(header);
        return request;
    }

    /**
     * Its result (possibly null) is the id handed to the tracing interval in process.
     */
    private String getRequestId(MetastoreRequest request) {
        RequestHeader header = request.getRequestHeader();
        if (header == null || !header.isSetInfos()) {
            return null;
        }
        Map<String, String> infos = header.getInfos();
        return infos.get("com.aliyun.odps.metastore.header.trace.instanceid");
    }

    /**
     * Overwrites the carrier that setRequestHeader stored with the carrier of the current tracing
     * interval; null is sent as an empty string.
     */
    private void setRequestTracing(MetastoreRequest request, String tracingCarrier) {
        RequestHeader header = request.getRequestHeader();
        if (header == null) {
            header = new RequestHeader();
        }
        request.setRequestHeader(header);
        Map<String, String> infos = header.getInfos();
        if (infos == null) {
            infos = new HashMap<String, String>();
        }
        infos.put("tracingCarrier", tracingCarrier == null ? "" : tracingCarrier);
        header.setInfos(infos);
    }

    /**
     * Runs attempts until one yields a response whose code is not Unknown. Any other code,
     * including failures, is returned for the caller to judge. With maxRetryTimes = 3, attempts
     * run at retryCount 0, 1, 2 and 3, so there are four tries in all. Each pair of tries is
     * separated by a sleep of retryInterval ms, and the last failure is rethrown.
     */
    private MetastoreResponse process(MetastoreRequest request) throws MetastoreServerException {
        int retryCount = 0;
        while (true) {
            MetastoreServerException caughtException = null;
            MetastoreResponse response = null;
            AddressSelector.Address address = null;
            TTransport transport = null;

            // A new tracing interval per attempt; try-with-resources closes it even when the
            // attempt fails. Because the interval's carrier is written into the shared request,
            // each retry is sent with its own carrier.
            try (TracingInterval interval = tracingProvider.getTracingInterval(getRequestId(request), "MetaServer::" + request.getOperationType())) {
                LOG.warn("process by MetaServerClient:" + request.getOperationType());
                setRequestTracing(request, interval.getTracingCarrier());
                // A new address is selected on every attempt, so a retry can go to a different
                // server than the one that failed.
                address = addrSelector.selectAddress();
                // connectTimeout and timeout come from ClientBase; the socket is built per attempt
                // and is not reused across calls.
                transport =
                    new ThriftSocket(address.host, address.port, connectTimeout, timeout);

                ((ThriftSocket) transport).getSocket().setKeepAlive(true);
                TProtocol protocol = new TBinaryProtocol(transport);
                ThriftOdpsMetastore.Iface thriftClient = new ThriftOdpsMetastore.Client(protocol);
                transport.open();

                response = thriftClient.process(request);
            } catch (SocketException e) {
                LOG.error("Connect failed. Server Address " + address + " SocketException " + e.getStackTrace());
                caughtException = new MetastoreServerConnectionException(e.getMessage(), e);
            } catch (TTransportException e) {
                LOG.error("Connect failed. Server Address " + address + " TTransportException " + e
                    .getStackTrace());
                caughtException = new MetastoreServerConnectionException(e.getMessage(), e);
            } catch (SelectAddressException e) {
                LOG.error("Connect failed. Server Address " + address + " SelectAddressException " + e
                    .getStackTrace());
                caughtException = new MetastoreServerConnectionException(e.getMessage(), e);
            } catch (TException e) {
                LOG.error("Connect failed. Server Address " + address + " SelectAddressException " + e
                    .getStackTrace());
                caughtException = new MetastoreServerException(e.getMessage());
            } finally {
                if (transport != null) {
                    transport.close();
                    transport = null;
                }
            }

            // ResponseCode.Unknown is handled like a failed attempt and retried.
            if (response != null && response.getResponseCode() != ResponseCode.Unknown) {
                return response;
            }

            // At the limit, a thrown error takes priority. Otherwise the last Unknown response is
            // turned into an exception that carries its message and code.
            if (retryCount >= maxRetryTimes) {
                if (caughtException != null) {
                    /// Too many failures communicating with ms
                    throw caughtException;
                } else if (response != null) {
                    throw new MetastoreServerException(response.getResponseMessage(), response.getResponseCode()
                        .getValue());
                }
            }


            ++retryCount;
            LOG.error(String.format("request failed " + "Retrying metaserver command after %d ms (attempt %d of %d)",
                retryInterval, retryCount, maxRetryTimes));
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException ie) {
                // Do nothing here
            }
        }
    }

    /**
     * An unset or empty list passes. Each entry must be non-null and have both object location and
     * cluster description set, because getFileList decodes those two fields without further
     * checks.
     */
    private void validate(GetObjectCommitedFilesResponse response) throws MetastoreServerException {
        if (!response.isSetFileList() || response.getFileList().isEmpty()) {
            return;
        }
        for (FileList fileList : response.getFileList()) {
            if (fileList == null || !fileList.isSetObjectLocation() || !fileList.isSetClusterDesc()) {
                throw new MetastoreServerException("Invalidate file list response");
            }
        }
    }

    /**
     * Leaves bucket ids unset.
     */
    public FileListDesc getFileList(
        Map<String, String> ctx,
        String cluster,
        String dbName,
        String tableName,
        Map<String, String> partSpec,
        String token)
        throws MetastoreServerException, IOException {

        return getFileList(ctx, cluster, dbName, tableName, partSpec, null, token);
    }

    /**
     * Defaults drillDown to true.
     */
    public FileListDesc getFileList(
        Map<String, String> ctx,
        String cluster,
        String dbName,
        String tableName,
        Map<String, String> partSpec,
        List<Integer> bucketIds,
        String token)
        throws MetastoreServerException, IOException {

        return getFileList(ctx, cluster, dbName, tableName, partSpec, bucketIds, token, true);
    }

    /**
     * Wraps the single spec in a one-element list. A null spec therefore still yields one
     * PARTITION object name whose spec is null, rather than a TABLE name.
     */
    public FileListDesc getFileList(
        Map<String, String> ctx,
        String cluster,
        String dbName,
        String tableName,
        Map<String, String> partSpec,
        List<Integer> bucketIds,
        String token,
        boolean drillDown)
        throws MetastoreServerException, IOException {
        return getFileList(ctx, cluster, dbName, tableName, Arrays.asList(partSpec), bucketIds, token, drillDown);
    }

    /**
     * Builds the request from names. Each partition spec becomes a deep copy of the table's
     * ObjectName retyped as PARTITION, so entries share no state. With no specs, a single TABLE
     * name is sent. A null token is sent as an empty string, and bucket ids are sent only when
     * non-empty.
     */
    public FileListDesc getFileList(
        Map<String, String> ctx,
        String cluster,
        String dbName,
        String tableName,
        List<Map<String, String>> partSpecs,
        List<Integer> bucketIds,
        String token,
        boolean drillDown)
        throws MetastoreServerException, IOException {
        GetObjectCommitedFilesRequest req = new GetObjectCommitedFilesRequest();
        req.setClusterName(cluster);

        ObjectName objectName = new ObjectName();
        objectName.setDbName(dbName);
        objectName.setTableName(tableName);
        objectName.setObjectType(HiveObjectType.TABLE);

        if (partSpecs != null && !partSpecs.isEmpty()) {
            for (Map<String, String> partSpec : partSpecs) {
                ObjectName partObjectName = objectName.deepCopy();
                partObjectName.setPartitionSpec(partSpec);
                partObjectName.setObjectType(HiveObjectType.PARTITION);
                req.addToObjectNames(partObjectName);
            }
        } else {
            req.addToObjectNames(objectName);
        }

        req.setToken(token == null ? "" : token);

        if (bucketIds != null && !bucketIds.isEmpty()) {
            req.setBucketIds(bucketIds);
        }
        req.setDrillDown(drillDown);
        return getFileList(ctx, req);
    }

    /**
     * Header project and object come from the first object name. Without names, they come from the
     * first storage descriptor that has a location. Any non-Success code from process is thrown
     * with the server's code, and each cluster description and batch file meta is parsed as a
     * protobuf message. Parse errors surface as IOException.
     */
    public FileListDesc getFileList(
        Map<String, String> ctx,
        GetObjectCommitedFilesRequest req)
        throws MetastoreServerException, IOException {
        MetastoreRequest request = new MetastoreRequest();
        RequestHeader header = new RequestHeader();
        if (req.isSetObjectNames() && !req.getObjectNames().isEmpty()) {
            ObjectName objName = req.getObjectNames().get(0);
            header.setProjectName(objName.getDbName());
            header.setObjectName(objName.getTableName());
        } else if (req.isSetStorageDescriptors()) {
            for (StorageDescriptor sd : req.getStorageDescriptors()) {
                if (sd != null && sd.isSetLocation()) {
                    String objName = sd.getLocation();
                    String metaFile = null;
                    if (sd.isSetParameters()) {
                        metaFile = sd.getParameters().get("cluster.meta.file.path");
                    }
                    if (!StringUtils.isEmpty(metaFile)) {
                        // Joins with exactly one slash: location "x/t/" or "x/t" with meta file
                        // "m" both give "x/t/m".
                        objName = objName + (objName.endsWith("/") ? metaFile : "/" + metaFile);
                    }
                    header.setObjectName(objName);
                    break;
                }
            }
        }

        request.setRequestHeader(header);
        request.setGetObjectCommitedFiles(req);
        request.setOperationType(OperationType.GET_OBJECT_COMMITED_FILES);
        // Must run after the header fields above are set, since it reuses that header object and
        // adds infos to it.
        request = setRequestHeader("GET_OBJECT_COMMITED_FILES", ctx, request);

        MetastoreResponse response = process(request);
        if (response.getResponseCode() != ResponseCode.Success) {
            throw new MetastoreServerException(response.getResponseMessage(), response.getResponseCode().getValue());
        }
        GetObjectCommitedFilesResponse resp = response.getGetObjectCommitedFiles();
        validate(resp);

        FileListDesc.Builder descBuilder = FileListDesc.builder();

        for (FileList fileList : resp.isSetFileList() ? resp.getFileList() : Collections.<FileList>emptyList()) {
            FileListDesc.FileList.Builder flBuilder = FileListDesc.FileList.builder();
            flBuilder.objectLocation(fileList.getObjectLocation());
            Clusterdescription.ClusterDesc clusterDesc = Clusterdescription
                .ClusterDesc.parseFrom(fileList.getClusterDesc());
            flBuilder.clusterDesc(clusterDesc);
            if (fileList.isSetBatchFileMetas() && !fileList.getBatchFileMetas().isEmpty()) {
                for (ByteBuffer bb : fileList.getBatchFileMetas()) {
                    Clusterdescription.BatchFileMeta batchFileMeta = Clusterdescription.BatchFileMeta.parseFrom(bb.array());
                    LOG.info(fileList.getObjectLocation() + " got " + batchFileMeta.getMetaCount() + " files");
                    flBuilder.addBatchFileMeta(batchFileMeta);
                }
            }
            descBuilder.addFileList(flBuilder.build());
        }

        // An empty string is returned when the server sends no token.
        descBuilder.nextToken(!resp.isSetToken() ? "" : resp.getToken());

        return descBuilder.build();
    }

    /**
     * Defaults bucket ids to none.
     */
    public FileListDesc getFileList(
        Map<String, String> ctx,
        List<StorageDescriptor> sds,
        String token)
        throws MetastoreServerException, IOException {
        return getFileList(ctx, sds, null, token);
    }

    /**
     * Defaults drillDown to true.
     */
    public FileListDesc getFileList(
        Map<String, String> ctx,
        List<StorageDescriptor> sds,
        List<Integer> bucketIds,
        String token)
        throws MetastoreServerException, IOException {
        return getFileList(ctx, sds, bucketIds, token, true);
    }

    /**
     * Sends no cluster name and no object names, so the request-based variant takes its header
     * object name from the storage descriptors.
     */
    public FileListDesc getFileList(
        Map<String, String> ctx,
        List<StorageDescriptor> sds,
        List<Integer> bucketIds,
        String token,
        boolean drillDown)
        throws MetastoreServerException, IOException {
        GetObjectCommitedFilesRequest req = new GetObjectCommitedFilesRequest();
        req.setStorageDescriptors(sds);
        req.setToken(token == null ? "" : token);
        if (bucketIds != null && !bucketIds.isEmpty()) {
            req.setBucketIds(bucketIds);
        }
        req.setDrillDown(drillDown);
        return getFileList(ctx, req);
    }

    /**
     * Returns the txnBeginTsList field of the response as is. A non-Success code is logged and
     * thrown together with the server's code.
     */
    public List<Long> openTxn(Map<String, String> context, int numTxns) throws MetastoreServerException {
        OpenTxnRequest req = new OpenTxnRequest();
        req.setNumTxns(numTxns);

        LOG.info("OpenTxn start:" + numTxns);
        MetastoreRequest request1 = new MetastoreRequest();
        request1.setOpenTxnRequest(req);
        request1.setOperationType(OperationType.OPEN_TXN);

        MetastoreResponse response = processByMetaStoreSlave("OPEN_TXN", context, request1);
        if (response.getResponseCode() == ResponseCode.Success) {
            List<Long> result = response.getOpenTxnResponse().txnBeginTsList;
            LOG.info("OpenTxn Success:" + response.toString());
            return result;
        } else {
            LOG.info("OpenTxn Failed:" + response.toString());
            throw new MetastoreServerException(response.getResponseMessage(), response.getResponseCode().getValue());
        }
    }

    /**
     * projectName must not be null; it is trimmed and lowercased before sending, so "  Proj " is
     * sent as "proj".
     */
    public String getTenantByProject(Map<String, String> context, String projectName, String userName) throws MetastoreServerException {
        GetTenantByProjectRequest req = new GetTenantByProjectRequest();
        req.setProjectName(projectName.trim().toLowerCase());
        req.setUserName(userName);

        LOG.info("getTenantByProject start:" + req);

        MetastoreRequest request2 = new MetastoreRequest();
        request2.setGetTenantByProject(req);
        request2.setOperationType(OperationType.GET_TENANT_BY_PROJECT);

        MetastoreResponse response = processByMetaStoreSlave("GET_TENANT_BY_PROJECT", context, request2);
        if (response.getResponseCode() == ResponseCode.Success) {
            String result = response.getGetTenantByProject().tenantId;
            LOG.info("getTenantByProject Success:" + response.toString());
            return result;
        } else {
            LOG.info("getTenantByProject Failed:" + response.toString());
            throw new MetastoreServerException(response.getResponseMessage(), response.getResponseCode().getValue());
        }
    }

    /**
     * The caller's context goes out twice: selected keys as header infos through setRequestHeader,
     * and the whole map as EnvironmentContext config settings.
     */
    public MetastoreResponse processByMetaStoreSlave(String cmdType, Map<String, String> context,
                                                     MetastoreRequest request) throws MetastoreServerException {
        EnvironmentContext envContext = new EnvironmentContext();
        envContext.setConfigSettings(context);
        MetastoreRequest req = request.deepCopy();
        req = setRequestHeader(cmdType, context, request);
        req.setEnvContext(envContext);
        return process(req);
    }
}
