/*
 * DataSet describes a set of data files and works in one of two modes. The files are named either
 * by project, table and optional partitions, or by explicit storage locations. In read mode it
 * pages committed file lists from a MetaServerClient and flattens them into one stream of FileMeta
 * through nested iterators: FileListDescIterator fetches pages through DataFileClient,
 * FileListIterator walks the lists in a page, BatchFileMetaIterator walks batches, and
 * FileMetaIterator yields entries rewritten with the batch bucket id and optional absolute paths.
 * In write mode, appended entries are buffered and handed to a cluster meta manager writing a
 * temporary file; commit renames that file onto the cluster meta file at the single storage
 * location, and abort deletes it. getAllDataDescription separately fetches cluster descriptions
 * for many locations in batches on a shared thread pool.
 */
package com.aliyun.odps.metadata.client;

import alsario.odps.pot.Clusterdescription;
import alsario.odps.pot.Clusterdescription.AcidInfo;
import alsario.odps.pot.Clusterdescription.BatchFileMeta;
import alsario.odps.pot.Clusterdescription.ClusterDesc;
import alsario.odps.pot.Clusterdescription.ClusterType;
import alsario.odps.pot.Clusterdescription.DeltaFileMeta;
import alsario.odps.pot.Clusterdescription.FileMeta;

import com.aliyun.odps.meta.client.jni.ClusterMetaManagerWrapper;
import com.aliyun.odps.metadata.client.FileListDesc.FileList;
import com.aliyun.odps.metadata.common.MetadataException;
import com.aliyun.odps.metadata.common.MetastoreServerException;
import com.aliyun.odps.metadata.common.PanguFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.GetObjectCommitedFilesRequest;
import org.apache.hadoop.hive.metastore.api.HiveObjectType;
import org.apache.hadoop.hive.metastore.api.ObjectName;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;

/**
 * Iteration shares one cached FileListDescIterator in iter, so repeated iterator calls may
 * continue an earlier walk instead of starting over.
 */
public class DataSet implements Iterable<Clusterdescription.FileMeta>{
    private static final Log LOG = LogFactory.getLog(DataSet.class);
    /**
     * Name of the committed meta file under the storage location; the temporary file uses it as a
     * prefix followed by '_' and a 32-character random id.
     */
    public static final String CLUSTER_META = ".cluster_meta";

    public enum Mode {
        READ,
        WRITE;
    }

    /**
     * Setters write into a scratch DataSet; build copies it through the copy constructor, so
     * validation and write-mode file setup run only at build time, once per build call.
     */
    public static class Builder {
        private DataSet ds;
        
        public Builder() {
            ds = new DataSet();
        }
        
        public Builder clusterName(String clsName) {
            ds.clusterName = clsName;
            return this;
        }
        
        public Builder projectName(String prjName) {
            ds.projectName = prjName;
            return this;
        }
        
        public Builder tableName(String tblName) {
            ds.tableName = tblName;
            return this;
        }
        
        /**
         * The list is created on first use and keeps insertion order; each spec later becomes one
         * partition object in name-based read requests.
         */
        public Builder addPartitionSpec(Map<String,String> partSpec) {
            if (ds.partitionSpecs == null) {
                ds.partitionSpecs = new ArrayList<Map<String,String>>();
            }
            
            ds.partitionSpecs.add(partSpec);
            return this;
        }
        
        /**
         * Once any descriptor is added, reads go by location instead of by name, and write mode
         * requires exactly one descriptor.
         */
        public Builder addStorageDescriptor(StorageDescriptor sd) {
            if (ds.storageDescriptors == null) {
                ds.storageDescriptors = new ArrayList<StorageDescriptor>();
            }
            
            ds.storageDescriptors.add(sd);
            return this;
        }
        
        public Builder metaserverClient(MetaServerClient client) {
            ds.metaserverClient = client;
            return this;
        }
        
        public Builder userName(String user) {
            ds.userName = user;
            return this;
        }
        
        public Builder relativeId(String id) {
            ds.relativeId = id;
            return this;
        }
        
        public Builder drillDown(boolean drillDown) {
            ds.drillDown = drillDown;
            return this;
        }
        
        public Builder absolutePath(boolean absPath) {
            ds.absolutePath = absPath;
            return this;
        }
        
        public Builder capability(String capability) {
            ds.capability = capability;
            return this;
        }

        public Builder tempMetaFileLocation(String location) {
            ds.tempMetaFileLocation = location;
            return this;
        }

        public Builder mode(Mode mode) {
            ds.mode = mode;
            return this;
        }

        /**
         * Number of single appended entries held before they are written out; the default is 32.
         */
        public Builder bufferSize(int bufferSize) {
            ds.bufferSize = bufferSize;
            return this;
        }
        
        public Builder clusterMetaManager(ClusterMetaManagerWrapper wrapper) {
            ds.metaManagerWrapper = wrapper;
            return this;
        }
 
        public Builder fileSystem(PanguFileSystem fs) {
            ds.fs = fs;
            return this;
        }
        
        public Builder tracingCarrier(String tracingCarrier) {
            ds.tracingCarrier = tracingCarrier;
            return this;
        }
        
        /**
         * Throws MetadataException when validation fails or when write-mode setup of the temporary
         * meta file fails.
         */
        public DataSet build() throws MetadataException {
            return new DataSet(ds);
        }
    }
    
    private String clusterName;
    private String projectName;
    private String tableName;
    private List<Map<String,String>> partitionSpecs;
    private List<StorageDescriptor> storageDescriptors;
    private MetaServerClient metaserverClient;
    private String userName;
    private String relativeId;
    /**
     * Passed unchanged into every file-list request.
     */
    private boolean drillDown = true;
    /**
     * When true, FileMetaIterator prefixes each returned path with its file list's object
     * location.
     */
    private boolean absolutePath = true;
    /**
     * Cached read iterator shared by both iterator methods and getDataDescription.
     */
    private DataSet.FileListDescIterator iter;
    private String capability;
    private Mode mode = Mode.READ;
    private ClusterMetaManagerWrapper metaManagerWrapper;
    /**
     * Created on the first appendFileMeta with bucket id 0, cleared after each flush and reused,
     * so the bucket id persists across flushes.
     */
    private BatchFileMeta.Builder bufferFileMetaBuilder;
    private int bufferSize = 32;
    /**
     * Set by commit or abort; afterwards every append, commit or abort call throws IOException.
     */
    private boolean closed = false;    
    private PanguFileSystem fs;
    /**
     * Both paths are set only in write mode, by getClusterMetaManagerWrapper.
     */
    private String tempMetaFilePath;
    private String metaFilePath;
    private String tracingCarrier;

    private String tempMetaFileLocation;

    public DataSet(){}

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sets only naming fields and runs no validation; mode stays READ and no metaserver client is
     * set.
     */
    public DataSet(String clusterName, String prjName, String tblName, List<Map<String,String>> partSpecs) {
        this();
        
        this.drillDown = true;
        this.absolutePath = true;
        this.clusterName = clusterName;
        this.projectName = prjName;
        this.tableName = tblName;
        this.partitionSpecs = partSpecs;
    }

    /**
     * The lists are assigned by reference, so later Builder additions would be visible here.
     * Validation runs before write setup because getClusterMetaManagerWrapper reads the first
     * descriptor, which validate guarantees exists with a non-empty location.
     */
    public DataSet(DataSet ds) throws MetadataException {
        this(ds.clusterName, ds.projectName, ds.tableName, ds.partitionSpecs);
        this.storageDescriptors = ds.storageDescriptors;
        this.metaserverClient = ds.metaserverClient;
        this.relativeId = ds.relativeId;
        this.drillDown = ds.drillDown;
        this.absolutePath = ds.absolutePath;
        this.userName = ds.userName;
        this.capability = ds.capability;
        this.tempMetaFileLocation = ds.tempMetaFileLocation;
        this.mode = ds.mode;
        this.bufferSize = ds.bufferSize;
        this.metaManagerWrapper = ds.metaManagerWrapper;
        this.fs = ds.fs;
        validate();
        if (mode.equals(Mode.WRITE)) {
            if (fs == null) {
                this.fs = PanguFileSystem.getPanguFileSystem();
            }
            this.metaManagerWrapper = getClusterMetaManagerWrapper();
        }
    }

    private ClusterMetaManagerWrapper getClusterMetaManagerWrapper() throws MetadataException {
        ClusterMetaManagerWrapper cmmw;

        if (metaManagerWrapper == null) {
            cmmw = new ClusterMetaManagerWrapper();
        } else {
            cmmw = metaManagerWrapper;
        }
        String location = storageDescriptors.get(0).getLocation();
        // Dashes are stripped from the random UUID, leaving 32 hex characters, so concurrent
        // writers to one location get distinct temporary files.
        String id = UUID.randomUUID().toString().replaceAll("-", "");
        metaFilePath = location + '/' + CLUSTER_META;
        try {
            // Removing the old file first means no committed meta file exists at the location
            // until commit renames the new one into place; filesystem errors surface as
            // MetadataException.
            if (fs.exists(metaFilePath,capability)) {
                fs.deleteFile(metaFilePath,capability);
            }
        } catch (IOException e) {
            throw new MetadataException(e);
        }

        // With no separate temporary location, the temp file sits beside the final file in the
        // same directory.
        if (tempMetaFileLocation == null || tempMetaFileLocation.isEmpty()) {
            tempMetaFileLocation = location;
        }

        tempMetaFilePath = tempMetaFileLocation + '/' + CLUSTER_META + '_' + id;
        // The native call receives the mode as its ordinal, which is 1 for WRITE.
        boolean success = cmmw.initWithFilePath(Mode.WRITE.ordinal(), tempMetaFilePath, capability);
        if (!success) {
            LOG.error("Init cluster meta manager failed, " + tempMetaFilePath);
            throw new MetadataException("Failed to init cluster meta manager in dataset with write mode");
        }

        // The seed description declares cluster type NONE with one cluster at index 0; if merging
        // it fails, construction fails.
        Clusterdescription.ClusterInfo.Builder clsBuilder = Clusterdescription.ClusterInfo.newBuilder();
        clsBuilder.setIndex(0);
        ClusterDesc.Builder builder = ClusterDesc.newBuilder();
        builder.setClusterType(ClusterType.NONE);
        builder.addClusterInfos(clsBuilder.build());
        builder.setNumberOfCluster(1);
        ClusterDesc desc = builder.build();
        if (!cmmw.merge(desc.toByteArray())) {
            throw new MetadataException("Failed to init cluster description, " + tempMetaFilePath);
        }
        return cmmw;
    }
    
    private void validate() throws MetadataException {
        if (storageDescriptors == null || storageDescriptors.isEmpty()) {
            if (projectName.isEmpty() || tableName.isEmpty()) {
                throw new MetadataException(
                        "project/table name or data location must be provided while constructing DataSet."
                        );
            }
            
            if (partitionSpecs != null) {
                for(Map<String,String> partSpec : partitionSpecs) {
                    if (partSpec == null || partSpec.isEmpty()) {
                        throw new MetadataException("Invalid partition specification.");
                    }
                }
            }
        }
        else {
            for (StorageDescriptor sd : storageDescriptors) {
                if (StringUtils.isEmpty(sd.getLocation()) || !sd.getLocation().startsWith("pangu://")) {
                    throw new MetadataException("dataset only support pangu location.");
                }
            }
        }

        if (mode == Mode.READ && metaserverClient == null) {
            throw new MetadataException("MetaServerClient must be provided while constructing DataSet in read mode.");            
        }

        if (mode == Mode.WRITE) {
            if (capability == null || capability.isEmpty()) {
                throw new MetadataException("Capability must be provided while constructing DataSet in write mode.");            
            }
            // Two or more descriptors are rejected just like zero, since write mode produces one
            // meta file at one location.
            if (storageDescriptors == null || storageDescriptors.size() != 1) {
                throw new MetadataException("StorageDescriptor must be provided while constructing DataSet in write mode.");
            }
            StorageDescriptor sd = storageDescriptors.get(0);

            if (sd.getLocation() == null || sd.getLocation().isEmpty()) {
                throw new MetadataException("Location in storage descriptor must be provided while constructing DataSet in write mode.");
            }
        }
    }

    /**
     * Splits descriptors into batches of at most batchSize and finishes each batch before starting
     * the next, bounding in-flight requests per call. Example: five descriptors with batchSize 2
     * run as batches of 2, 2 and 1. Results are keyed by descriptor, so equal descriptors share
     * one entry.
     */
    public Map<StorageDescriptor, ClusterDesc> getAllDataDescription(int batchSize) throws InterruptedException, ExecutionException {
        LOG.info("getAllDataDescription, StorageDescriptorsNums: " + storageDescriptors.size()
                + ", BatchSize: " + String.valueOf(batchSize));
        Map<StorageDescriptor, ClusterDesc> results = new HashMap<StorageDescriptor, ClusterDesc>(storageDescriptors.size());
        Iterator<StorageDescriptor> iter = storageDescriptors.iterator();
        while (iter.hasNext()) {
            Set<StorageDescriptor> batchSDS = new HashSet<StorageDescriptor>();
            while (iter.hasNext() && batchSDS.size() < batchSize) {
                StorageDescriptor sd = iter.next();
                batchSDS.add(sd);
            }
            executeBatchGetDescRequests(batchSDS, results);
        }

        return results;
    }

    /**
     * Every task in the batch is submitted before any is awaited, so the batch runs concurrently.
     * The first failing future ends the call with its exception, while results already gathered
     * stay in the map.
     */
    private void executeBatchGetDescRequests(Set<StorageDescriptor> sds, Map<StorageDescriptor, ClusterDesc> results) throws InterruptedException, ExecutionException {
        Map<StorageDescriptor, Future<ClusterDesc>> waiters = new HashMap<StorageDescriptor, Future<ClusterDesc>>();
        for (StorageDescriptor sd : sds) {
            Callable<ClusterDesc> task = new GetClusterDescTask(sd, metaserverClient);
            Future<ClusterDesc> future = BatchGetClusterDescTaskExecutorService.getInstance().getThreadPool().submit(task);
            waiters.put(sd, future);
        }

        for (Entry<StorageDescriptor, Future<ClusterDesc>> entry : waiters.entrySet()) {
            try {
                results.put(entry.getKey(), entry.getValue().get());
            } catch (InterruptedException e) {
                LOG.error("Thread is interrupted: " + e.toString());
                throw e;
            } catch (ExecutionException e) {
                LOG.error("Task execute exception: " + e.toString());
                throw e;
            }
        }
    }

    /**
     * The executor service is obtained through getInstance, so this limit applies to every DataSet
     * in the process.
     */
    public static void setGlobalMaxConcurrency(int concurrency) {
        BatchGetClusterDescTaskExecutorService.getInstance().getThreadPool().setMaximumPoolSize(concurrency);
    }

    /**
     * If no iterator exists yet, creating one fetches the first page. Because iter is shared with
     * iteration, mid-walk calls return the description of the file list currently being read.
     */
    public ClusterDesc getDataDescription() {
        if (iter == null) {
            iter = new DataSet.FileListDescIterator(this);
        }

        return iter.fileListIterator.getClusterDesc();
    }

    /**
     * Yields the entries of one batch; a null or empty batch gives hasNext false from the start.
     */
    public static class FileMetaIterator implements Iterator<FileMeta> {
        private FileList fileList;
        private BatchFileMeta batchFileMeta;
        private DataSet ds;
        private Iterator<FileMeta> fileIterator;

        public FileMetaIterator(FileList fileList, BatchFileMeta bfm, DataSet ds) {
            this.fileList = fileList;
            this.batchFileMeta = bfm;
            this.ds = ds;

            if (batchFileMeta != null && batchFileMeta.getMetaCount() > 0) {
                this.fileIterator = batchFileMeta.getMetaList().iterator();
            }
        }

        @Override
        public boolean hasNext() {
            if (fileIterator == null) {
                return false;
            }

            return fileIterator.hasNext();
        }

        /**
         * Returns a rebuilt copy and leaves the entry held by the batch unchanged.
         */
        @Override
        public FileMeta next() {
            FileMeta fileMeta = fileIterator.next();

            // 用BatchFileMeta的bucketId更新FileMeta的bucketId
            FileMeta.Builder builder = FileMeta.newBuilder(fileMeta);
            builder.setBucketId(batchFileMeta.getBucketId());
            // absolutePath时将ObjectLocation与文件路径拼接为绝对路径
            if (ds.absolutePath) {
                String objectLocation = fileList.getObjectLocation();
                builder.setPath(objectLocation + fileMeta.getPath());

                // add  objectLocation for deltafiles
                if (builder.hasAcidInfo()) {
                    AcidInfo.Builder acidInfoBuilder = builder.getAcidInfoBuilder();
                    for (DeltaFileMeta.Builder dfBuilder : acidInfoBuilder.getDeltaFilesBuilderList()) {
                        dfBuilder.setPath(objectLocation + dfBuilder.getPath());
                    }
                }
            }

            return builder.build();
        }

    }

    /**
     * Consumed batches are removed from the FileList's own list, so that list shrinks during
     * iteration and its head is always the current batch.
     */
    public static class BatchFileMetaIterator implements Iterator<FileMeta> {
        private FileList fileList;
        private DataSet ds;
        private FileMetaIterator fileMetaIterator;

        public BatchFileMetaIterator(FileList fileList, DataSet ds) {
            this.fileList = fileList;
            this.ds = ds;
            moveToNext();
        }

        /**
         * The first call removes nothing because no batch has been read yet; later calls drop the
         * exhausted head. It then discards empty batches until a non-empty one is found. Example:
         * batches A(2), B(0), C(1): the constructor settles on A; after A's two entries it removes
         * A, drops B and settles on C. This relies on getBatchFileMetas returning the live,
         * mutable list.
         */
        private boolean moveToNext() {
            if (fileList == null) {
                return false;
            }

            List<BatchFileMeta> batchFileMetas = fileList.getBatchFileMetas();
            if (batchFileMetas == null || batchFileMetas.isEmpty()) {
                return false;
            }

            if (fileMetaIterator != null) {
                batchFileMetas.remove(0);
            }

            Iterator<BatchFileMeta> iter = batchFileMetas.iterator();
            while (iter.hasNext()) {
                BatchFileMeta batchFileMeta = iter.next();
                fileMetaIterator = new FileMetaIterator(fileList, batchFileMeta, ds);
                if (fileMetaIterator.hasNext()) {
                    return true;
                }
                else {
                    iter.remove();
                }
            }

            return false;
        }

        @Override
        public boolean hasNext() {
            // Null only when the file list or its batch list was null or empty at construction.
            if (fileMetaIterator == null) {
                return false;
            }

            if (fileMetaIterator.hasNext()) {
                return true;
            }

            return moveToNext();
        }

        @Override
        public FileMeta next() {
            return fileMetaIterator.next();
        }

        /**
         * The description belongs to the FileList, so all batches of one list share it.
         */
        public ClusterDesc getClusterDesc() {
            return fileList.getClusterDesc();
        }
    }

    /**
     * Same pattern one level up: walks the FileLists of one page and removes each exhausted list
     * from the page's list.
     */
    public static class FileListIterator implements Iterator<FileMeta> {
        private FileListDesc desc;
        private DataSet ds;
        private BatchFileMetaIterator batchIterator;

        public FileListIterator(FileListDesc desc, DataSet ds) {
            this.desc = desc;
            this.ds = ds;
            moveToNext();
        }

        /**
         * Mirrors the batch iterator: the head is dropped only after one has been read, and lists
         * whose batches are all empty are discarded. Example: lists L1(empty), L2(files) settle on
         * L2 at construction.
         */
        private boolean moveToNext() {
            if (desc == null) {
                return false;
            }

            List<FileList> fileList = desc.getFileList();
            if (fileList == null || fileList.isEmpty()) {
                return false;
            }

            if (batchIterator != null) {
                fileList.remove(0);
            }

            Iterator<FileList> iter = fileList.iterator();
            while (iter.hasNext()) {
                FileList curList = iter.next();
                batchIterator = new BatchFileMetaIterator(curList, ds);
                if (batchIterator.hasNext()) {
                    return true;
                }
                else {
                    iter.remove();
                }
            }

            return false;
        }

        @Override
        public boolean hasNext() {
            if (batchIterator == null) {
                return false;
            }

            if (batchIterator.hasNext()) {
                return true;
            }

            return moveToNext();
        }

        @Override
        public FileMeta next() {
            return batchIterator.next();
        }

        /**
         * Delegates to the current list's batch iterator, so the result changes as iteration moves
         * between lists; batchIterator is null if the page had no lists.
         */
        public ClusterDesc getClusterDesc() {
            return batchIterator.getClusterDesc();
        }
    }

    /**
     * Turns the DataSet's settings into metaserver file-list requests; context is passed with
     * every request.
     */
    public static class DataFileClient {
        private Map<String, String> context;
        private DataSet ds;

        public DataFileClient(Map<String,String> context, DataSet ds) {
            this.context = context;
            this.ds = ds;
        }
        
        /**
         * Without descriptors it queries by name. With descriptors it queries by location, and
         * bucket filtering then requires every descriptor to carry a "cluster.meta.file.path"
         * parameter; for example, bucketIds [3] with one descriptor lacking it throws. Checked
         * exceptions are wrapped because the Iterator methods calling this cannot throw them.
         */
        public FileListDesc loadFileList(List<Integer> bucketIds, FileListDesc desc) {
            try {
                List<StorageDescriptor> sds = ds.storageDescriptors;
                if (sds == null || sds.isEmpty()) {
                    return getFileListFromObject(bucketIds, desc);
                }
                else {
                    for(StorageDescriptor sd : sds) {
                        String metaFile = null;
                        if (sd.isSetParameters()) {
                            metaFile = sd.getParameters().get("cluster.meta.file.path");
                        }
                        if (StringUtils.isEmpty(metaFile) && !bucketIds.isEmpty()) {
                            throw new RuntimeException("Specified buckets are not supported on the dataset, bucketIds "
                                            + StringUtils.join(bucketIds.toArray(), ","));
                        }
                    }
                    return getFileListFromStorageDescriptor(bucketIds, desc);
                }
            }
            catch (MetastoreServerException | IOException e) {
                throw new RuntimeException(e);
            }
        }
        
        /**
         * Each partition spec becomes a deep copy of the table object marked PARTITION, so the
         * base object is never changed. With no specs, a single TABLE object is sent.
         */
        private FileListDesc getFileListFromObject(List<Integer> bucketIds, FileListDesc desc)
                throws MetastoreServerException, IOException {
            GetObjectCommitedFilesRequest req = new GetObjectCommitedFilesRequest();
            req.setClusterName(ds.clusterName);
            ObjectName objectName = new ObjectName();
            objectName.setDbName(ds.projectName);
            objectName.setTableName(ds.tableName);
            objectName.setObjectType(HiveObjectType.TABLE);
            
            if (ds.partitionSpecs != null && !ds.partitionSpecs.isEmpty()) {
                for (Map<String, String> partSpec : ds.partitionSpecs) {
                    ObjectName partObjectName = objectName.deepCopy();
                    partObjectName.setPartitionSpec(partSpec);
                    partObjectName.setObjectType(HiveObjectType.PARTITION);
                    req.addToObjectNames(partObjectName);
                }
            }
            else {
                req.addToObjectNames(objectName);
            }
            
            // An absent token becomes an empty string, requesting the first page; later pages pass
            // the token from the previous response.
            req.setToken(desc.getNextToken() == null ? "" : desc.getNextToken());
            
            // An empty or null list leaves bucket ids unset, so all buckets are returned.
            if (bucketIds != null && !bucketIds.isEmpty()) {
                req.setBucketIds(bucketIds);
            }
            
            req.setDrillDown(ds.drillDown);
            return ds.metaserverClient.getFileList(context, req);
        }

        /**
         * All descriptors go into a single request, with paging and bucket handling matching the
         * name-based path.
         */
        private FileListDesc getFileListFromStorageDescriptor(List<Integer> bucketIds, FileListDesc desc)
                throws MetastoreServerException, IOException {
            GetObjectCommitedFilesRequest req = new GetObjectCommitedFilesRequest();
            req.setStorageDescriptors(ds.storageDescriptors);
            
            req.setToken(desc.getNextToken() == null ? "" : desc.getNextToken());
            
            if (bucketIds != null && !bucketIds.isEmpty()) {
                req.setBucketIds(bucketIds);
            }
            
            req.setDrillDown(ds.drillDown);
            return ds.metaserverClient.getFileList(context, req);
        }

    }

    /**
     * Top of the iterator chain: holds the latest page, whose next token and hasMore drive further
     * requests, and the iterator over that page. Construction fetches the first page immediately.
     */
    public static class FileListDescIterator implements Iterator<FileMeta> {
        private DataSet ds;
        private Map<String, String> context;
        private List<Integer> bucketIds; 
        private FileListDesc fileListDesc;
        private FileListIterator fileListIterator;
        private DataFileClient dfClient;

        public FileListDescIterator(DataSet ds) {
            initialize(ds);
            moveToNext();
        }

        /**
         * Bucket ids are kept in the given order; iterator(Integer...) compares this list, order
         * included, to decide whether to reuse the iterator.
         */
        public FileListDescIterator(DataSet ds, Integer... bIds) {
            initialize(ds);
            
            for (int bucketId : bIds) {
                bucketIds.add(bucketId);
            }
            
            LOG.info("BucketIds " + StringUtils.join(bucketIds.toArray(),","));

            moveToNext();
        }
        
        /**
         * Rejects WRITE mode. It adds user name and relative id to the request context only when
         * non-empty, and starts from a fresh FileListDesc whose hasMore decides whether the first
         * request is made.
         */
        private void initialize(DataSet ds) {
            if (ds.mode != Mode.READ) {
                throw new RuntimeException("Iterator can't be used when mode is in none READ mode");
            }
            this.ds = ds;
            this.context= new HashMap<String, String>();
            if (!StringUtils.isEmpty(ds.userName)) {
                context.put("com.aliyun.odps.user.name", ds.userName);
            }
            if (!StringUtils.isEmpty(ds.relativeId)) {
                context.put("com.aliyun.odps.metastore.header.trace.instanceid", ds.relativeId);
            }
            fileListDesc = new FileListDesc();
            bucketIds = new ArrayList<Integer>();
            dfClient = new DataFileClient(context, ds);
        }

        /**
         * Keeps fetching while the latest page reports more, skipping pages with no files.
         * Example: page 1 empty with more pending, page 2 with files returns true at page 2. Each
         * response replaces fileListDesc, carrying its token forward.
         */
        private boolean moveToNext() {
            LOG.info("loadFileList, next token = " + fileListDesc.getNextToken());
            if (fileListDesc.hasMore()) {
                do {
                    fileListDesc = dfClient.loadFileList(bucketIds, fileListDesc);
                    fileListIterator = new FileListIterator(fileListDesc, ds);
                    if (fileListIterator.hasNext()) {
                        return true;
                    }
                }
                while(fileListDesc.hasMore());
            }
            
            return false; 
        }

        @Override
        public boolean hasNext() {
            // Null only when the first hasMore check made no request at construction.
            if (fileListIterator == null) {
                return false;
            }

            if (fileListIterator.hasNext()) {
                return true;
            }

            return moveToNext();
        }

        @Override
        public FileMeta next() {
            return fileListIterator.next();
        }
    }

    /**
     * A bucket-filtered cached iterator is discarded. An unfiltered one is returned as is even if
     * partly consumed, so a second for-each resumes where the first stopped.
     */
    @Override
    public Iterator<FileMeta> iterator() {
        if (iter != null && !iter.bucketIds.isEmpty()) {
            iter =null;
        }
        if (iter == null) {
            iter = new DataSet.FileListDescIterator(this);
        }
        return iter;
    }
    
    /**
     * The cache is reused only when its id list equals these ids in the same order. Example:
     * cached [1,2] against a call with (2,1) builds a new iterator; a call with no ids reuses a
     * cached unfiltered iterator.
     */
    public Iterator<FileMeta> iterator(Integer... bucketIds) {
        if (iter != null) {
            List<Integer> ids = new ArrayList<Integer>();
            for(int bucketId : bucketIds) {
                ids.add(bucketId);
            }
            if (!iter.bucketIds.equals(ids)){
                iter = null;
            }
        }
        if (iter == null) {
            iter = new FileListDescIterator(this, bucketIds);
        }
        return iter;
    }

    private void makesureNotClosed() throws IOException {
        if (closed) {
            throw new IOException("DataSet writer had been closed.");
        }
    }

    /**
     * Writes the buffered entries as one batch once their count reaches limit. With limit 0 it
     * flushes whenever the builder exists, even with no entries; a failed write keeps the entries
     * buffered and throws.
     */
    private void flushIfNeed(BatchFileMeta.Builder builder, int limit) throws IOException {
        if (builder != null && builder.getMetaCount() >= limit) {
            BatchFileMeta batchFileMeta = builder.build();
            LOG.info("Flush file meta count: " + batchFileMeta.getMetaCount());
            if (!metaManagerWrapper.addFileMeta(batchFileMeta.toByteArray())) {
                throw new IOException("Failed to append file metas");
            }
            
            builder.clearMeta();
        }
    }

    /**
     * Entries are buffered under bucket 0; with the default size, the 32nd append triggers the
     * first write.
     */
    public void appendFileMeta(Clusterdescription.FileMeta fileMeta) throws IOException {
        makesureNotClosed();
        if (bufferFileMetaBuilder == null) {
            bufferFileMetaBuilder = Clusterdescription.BatchFileMeta.newBuilder();
            bufferFileMetaBuilder.setBucketId(0);
        }

        bufferFileMetaBuilder.addMeta(fileMeta);
        flushIfNeed(bufferFileMetaBuilder, bufferSize);
    }

    public void appendFileMetas(Clusterdescription.BatchFileMeta batchFileMeta) throws IOException {
        makesureNotClosed();
        // Pending single entries are written first, so entries reach the file in call order.
        flushIfNeed(bufferFileMetaBuilder, 0);
        LOG.info("Flush file meta count: " + batchFileMeta.getMetaCount());
        // The batch is written directly with its own bucket id and is not buffered.
        if (!metaManagerWrapper.addFileMeta(batchFileMeta.toByteArray())) {
            throw new IOException("Failed to append batch file metas");
        }
    }

    /**
     * Flushes the buffer, closes and disposes the wrapper, then marks the DataSet closed before
     * renaming. A failed rename therefore cannot be retried through commit. The method returns
     * true or throws, and the catch also wraps the rename-failure exception raised inside the try.
     */
    public boolean commit() throws IOException {
        makesureNotClosed();
        flushIfNeed(bufferFileMetaBuilder, 0);
        metaManagerWrapper.close();
        metaManagerWrapper.dispose();
        closed = true;
        try {
            LOG.info("committing metadata file " + metaFilePath + " from " + tempMetaFilePath);
            if (fs.renameFile(tempMetaFilePath, metaFilePath, capability)) {
                return true;
            }
            throw new IOException("Failed to rename metadata file");
        } catch (IOException e) {
            LOG.error(tempMetaFilePath, e);
            throw new IOException("Failed to commit metadata file, from " + tempMetaFilePath + " to " + metaFilePath, e);
        }
    }

    /**
     * Nothing buffered is flushed. A failed delete is only logged, so abort still completes and
     * may leave the temporary file behind; the committed file removed during setup is not
     * restored.
     */
    public void abort() throws IOException {
        makesureNotClosed();
        metaManagerWrapper.close();
        metaManagerWrapper.dispose();
        closed = true;
        try {
            LOG.info("delete tempory metadata file " + tempMetaFilePath);
            fs.deleteFile(tempMetaFilePath, capability);
        } catch (IOException e) {
            LOG.error("Failed to delete metadata file " + tempMetaFilePath + ", ignore!", e);
        }
    }
}
