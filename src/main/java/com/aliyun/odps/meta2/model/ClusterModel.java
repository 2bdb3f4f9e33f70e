/*
 * Describes how a table or partition is clustered: cluster type, cluster and sort keys, bucket
 * count, hasher, and per-bucket key ranges with their file lists. Getters first call protected
 * methods annotated with @Load, each naming a flag field and a category, and the transient flags
 * record what has been loaded. Each BucketModel holds a back reference to its ClusterModel, so
 * reading its files or file metadata goes through the cluster's load methods. update() installs
 * data from another ClusterModel and marks the cluster loaded.
 */
package com.aliyun.odps.meta2.model;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta2.aop.Load;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterModel implements Cluster, Model<ClusterModel> {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterModel.class);
    /**
     * Shared default instance with type NONE, no keys or buckets, -1 buckets and the hasher
     * "default".
     */
    public static final Cluster NONE_CLUSTER = new ClusterModel();
    private transient Partition partition;
    private transient Table table;
    /**
     * The boxed flags have three states; null means never set, and only Boolean.TRUE counts as
     * loaded in loaded() and its siblings.
     */
    private transient Boolean hasLoaded;
    private transient Boolean filePathsLoaded;
    private transient Boolean fileMetaLoaded;
    private transient Boolean unsortedFilePathsLoaded;

    private Cluster.ClusterType clusterType = ClusterType.NONE;
    private List<Cluster.Key> clusterKeys;
    private List<Cluster.Key> sortKeys;
    private List<Cluster.Bucket> buckets;
    private double prunedRatio = 1.0;
    private int numberOfBuckets = -1;
    private String hasher = "default";
    private List<String> unsortedFiles;
    /**
     * Keyed by the string built in getAlignedBucketBoundary; copy() shares this map instance
     * instead of duplicating it.
     */
    private Map<String, Cluster.BucketBoundaryList> boundaryMap = new HashMap<>();

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Partition getPartition() {
        return partition;
    }

    public void setPartition(Partition partition) {
        this.partition = partition;
    }

    @Override
    public ClusterModel copy() {
        // Keys and buckets are copied element by element, which requires every element to be a
        // KeyModel or BucketModel; the bucket copies carry no loader, so they never reach a load
        // method.
        ClusterModel n = new ClusterModel();
        n.clusterType = this.clusterType;
        if (clusterKeys != null) {
            n.clusterKeys = this.clusterKeys.stream().map(k -> ((KeyModel) k).copy()).collect(Collectors.toList());
        }
        if (sortKeys != null) {
            n.sortKeys = this.sortKeys.stream().map(k -> ((KeyModel) k).copy()).collect(Collectors.toList());
        }
        if (buckets != null) {
            n.buckets = this.buckets.stream().map(b -> ((BucketModel) b).copy()).collect(Collectors.toList());
        }
        if (unsortedFiles != null) {
            n.unsortedFiles = new ArrayList<>(unsortedFiles);
        }
        n.prunedRatio = this.prunedRatio;
        n.numberOfBuckets = this.numberOfBuckets;
        n.hasher = this.hasher;
        n.boundaryMap = this.boundaryMap;
        return n;
    }

    @Load(field = "hasLoaded", type = "cluster")
    protected Boolean loadClusterModel() {
        return hasLoaded;
    }

    @Load(field = "fileMetaLoaded", type = "file.meta")
    protected Boolean loadFileMetas() {
        return fileMetaLoaded;
    }

    //we will trigger loader if you pass a different files' bucketIds.
    //so please don't let the bucketIndexId identically if you have different files for the same indexId
    @Override
    public List<Cluster.Bucket> getFilePaths(Iterable<String> bucketIds) {

        loadClusterModel();

        // Ids are compared as strings, so each bucket's int indexId goes through String.valueOf,
        // and "01" never matches bucket 1.
        Set<String> ids = Sets.newHashSet(bucketIds);

        // For example, with buckets 0, 1 and 2, bucket 1 already loaded and ids {1, 2, 7}, only
        // ["2"] is passed to loadFilePaths; the cast needs each bucket to be a BucketModel.
        List<String> needLoadedBucketIds = this.buckets == null ? null : buckets.stream()
                .filter(b -> ids.contains(String.valueOf(b.getIndexId())) && !((BucketModel) b).filePathLoaded)
                .map(b -> String.valueOf(b.getIndexId()))
                .collect(Collectors.toList());
        if (needLoadedBucketIds != null && !needLoadedBucketIds.isEmpty()) {
            loadFilePaths(needLoadedBucketIds);
        }

        // The result keeps bucket order, not request order; ids without a matching bucket, such as
        // 7, are dropped silently, and null buckets give null.
        return this.buckets == null ? null : this.buckets.stream()
                .filter(b -> ids.contains(String.valueOf(b.getIndexId())))
                .collect(Collectors.toList());
    }

    public List<Cluster.Bucket> getFilePaths() {
        loadClusterModel();
        if (this.buckets == null) {
            return null;
        }

        // Requests the id of every bucket so that any bucket still lacking file paths is included,
        // then returns the full list itself rather than the filtered copy.
        this.getFilePaths(this.buckets.stream().map(b -> String.valueOf(b.getIndexId())).collect(Collectors.toList()));
        return this.buckets;
    }

    @Load(field = "filePathsLoaded", type = "file.meta")
    protected Boolean loadFilePaths(Iterable<String> bucketIds) {
        return null;
    }

    @Load(field = "unsortedFilePathsLoaded", type = "file.meta")
    protected Boolean loadUnsortedFilePaths(Iterable<String> bucketIds) {
        return unsortedFilePathsLoaded;
    }

    public static class BucketModel implements Cluster.Bucket, Model<BucketModel> {
        private int indexId;
        private List<Object> lowerKey;
        private List<Object> upperKey;
        private Boolean includeLower;
        private Boolean includeUpper;
        private List<String> filePaths;
        private List<Clusterdescription.FileMeta> fileMeta;
        /**
         * Back reference set through setLoader; while it is null, getFiles and getFileMeta just
         * return whatever was set.
         */
        private ClusterModel loader;
        private boolean filePathLoaded = false;
        private boolean fileMetaLoaded = false;

        @Override
        public int getIndexId() {
            return indexId;
        }

        @Override
        public List getFiles() {
            // While filePathLoaded is false, each call asks the loader for the paths of every
            // bucket in the cluster, not only this one; the flag changes only through
            // setFilePathLoaded.
            if (!filePathLoaded && loader != null) {
                loader.getFilePaths();
            }
            return this.filePaths;
        }

        @Override
        public List getLower() {
            return lowerKey;
        }

        @Override
        public List getUpper() {
            return upperKey;
        }

        @Override
        public Boolean isLowerInclusive() {
            return includeLower;
        }

        @Override
        public Boolean isUpperInclusive() {
            return includeUpper;
        }

        public List<Clusterdescription.FileMeta> getFileMeta() {
            // Goes through loadFileMetas, which is cluster-wide, until setFileMetaLoaded(true) is
            // called on this bucket.
            if (!fileMetaLoaded && loader != null) {
                loader.loadFileMetas();
            }
            return fileMeta;
        }

        public void setFilePathLoaded(boolean loaded) {
            this.filePathLoaded = loaded;
        }

        public void setFileMetaLoaded(boolean loaded) {
            this.fileMetaLoaded = loaded;
        }

        public void setFileMeta(List<Clusterdescription.FileMeta> fileMeta) {
            this.fileMeta = fileMeta;
        }

        public void setLoader(ClusterModel loader) {
            this.loader = loader;
        }

        public void setIndexId(int indexId) {
            this.indexId = indexId;
        }

        public void setLowerKey(List<Object> lowerKey) {
            this.lowerKey = lowerKey;
        }

        public void setUpperKey(List<Object> upperKey) {
            this.upperKey = upperKey;
        }

        public void setIncludeLower(boolean includeLower) {
            this.includeLower = includeLower;
        }

        public void setIncludeUpper(boolean includeUpper) {
            this.includeUpper = includeUpper;
        }

        public void setFilePaths(List<String> filePaths) {
            this.filePaths = filePaths;
        }

        @Override
        public BucketModel copy() {
            // The copy shares key lists, file paths and file metadata, and it has no loader and
            // both loaded flags false.
            BucketModel n = new BucketModel();
            n.indexId = this.indexId;
            n.lowerKey = this.lowerKey;
            n.upperKey = this.upperKey;
            n.includeLower = this.includeLower;
            n.includeUpper = this.includeUpper;
            n.filePaths = this.filePaths;
            n.fileMeta = this.fileMeta;
            return n;
        }
    }

    @Override
    public boolean loaded() {
        return hasLoaded == Boolean.TRUE;
    }

    public boolean fileMetaLoaded() {
        return fileMetaLoaded == Boolean.TRUE;
    }

    public boolean unsortedFilePathsLoaded() {
        return unsortedFilePathsLoaded == Boolean.TRUE;
    }

    public void setHasLoaded(Boolean hasLoaded) {
        this.hasLoaded = hasLoaded;
    }

    public void setFileMetaLoaded(Boolean fileMetaLoaded) {
        this.fileMetaLoaded = fileMetaLoaded;
    }

    public void setUnsortedFilePathsLoaded(Boolean unsortedFilePathsLoaded) {
        this.unsortedFilePathsLoaded = unsortedFilePathsLoaded;
    }

    @Override
    public int getNumberOfBuckets() {
        // Only an explicit FALSE triggers the load hook; while the flag is still null, the current
        // value (-1 by default) is returned without loading.
        if (hasLoaded == Boolean.FALSE) {
            loadClusterModel();
        }
        return numberOfBuckets;
    }

    @Override
    public List<Cluster.Bucket> getBuckets() {
        // Unlike getNumberOfBuckets, this always runs the load hook first.
        loadClusterModel();
        return buckets;
    }

    @Override
    public String getHasher() {
        return hasher;
    }

    public void setHasher(String hasher) {
        this.hasher = hasher;
    }

    public void setNumberOfBuckets(Integer numberOfBuckets) {
        this.numberOfBuckets = numberOfBuckets;
    }

    @Override
    public Cluster.ClusterType getClusterType() {
        return clusterType;
    }

    @Override
    public List<Cluster.Key> getClusterKeys() {
        return clusterKeys;
    }

    @Override
    public List<Cluster.Key> getSortKeys() {
        return sortKeys;
    }

    @Override
    public Cluster.BucketBoundaryList getAlignedBucketBoundary(int numKeys, long tuplesPerBucket, List<Integer> bucketIds) {
        // The assertion runs only when assertions are enabled; without it, an empty list joins to
        // an empty prefix.
        assert (bucketIds.size() > 0);
        String buckets = Joiner.on(':').join(bucketIds);

        // For example, bucketIds [3, 5], numKeys 2 and tuplesPerBucket 1000 give the key
        // "3:5,2,1000", so the same buckets in another order give a different key.
        String key = buckets + "," + numKeys + "," + tuplesPerBucket;
        return loadFromBoundaryMap(key);
    }

    @Load(field = "boundaryMap", type = "aligned.boundary")
    protected Cluster.BucketBoundaryList loadFromBoundaryMap(String boundary) {
        return boundaryMap.get(boundary);
    }

    public void setClusterKeys(List<Cluster.Key> clusterKeys) {
        this.clusterKeys = clusterKeys;
    }

    public void setSortKeys(List<Cluster.Key> sortKeys) {
        this.sortKeys = sortKeys;
    }

    public void setClusterType(Cluster.ClusterType clusterType) {
        this.clusterType = clusterType;
    }

    @Override
    public List<String> getUnsortedFiles() {
        loadClusterModel();
        if (!unsortedFilePathsLoaded()) {
            // as bucketId is a negative means unsorted file.
            loadUnsortedFilePaths(Lists.newArrayList(String.valueOf(-1)));
        }
        return unsortedFiles;
    }

    public void setUnsortedFiles(List<String> files) {
        this.unsortedFiles = files;
    }

    public void setBuckets(List<Cluster.Bucket> buckets) {
        this.buckets = buckets;
    }

    public void setPrunedRatio(double prunedRatio) {
        this.prunedRatio = prunedRatio;
    }

    public double getPrunedRatio() {
        return prunedRatio;
    }

    public void update(ClusterModel cluster) {

        // A null cluster resets this one to the cleared state. Both branches then mark it loaded,
        // so loaded() is true afterwards and getNumberOfBuckets no longer calls the load hook.
        if (cluster == null) {
            clear();
        } else {
            // Lists are adopted by reference from the source; prunedRatio and boundaryMap are not
            // taken over.
            this.clusterType = cluster.clusterType;
            this.numberOfBuckets = cluster.numberOfBuckets;
            this.clusterKeys = cluster.clusterKeys;
            this.sortKeys = cluster.sortKeys;
            this.hasher = cluster.hasher;
            this.buckets = cluster.buckets;
            this.unsortedFiles = cluster.unsortedFiles;
        }

        hasLoaded = true;
    }

    public void clear() {
        // Unlike a new instance, the hasher becomes null instead of "default", and the boundary
        // map becomes null instead of empty; prunedRatio and the load flags are left as they are.
        this.clusterType = ClusterType.NONE;
        this.buckets = null;
        this.boundaryMap = null;
        this.clusterKeys = null;
        this.hasher = null;
        this.numberOfBuckets = -1;
        this.sortKeys = null;
        this.unsortedFiles = null;
    }
}
