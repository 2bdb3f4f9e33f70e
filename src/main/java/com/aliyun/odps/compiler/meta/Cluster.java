/*
 * Describes how a table's rows are clustered: hash, range or none, the cluster and sort keys, the
 * bucket count, the hasher, and per-bucket files and bounds. Aligned boundaries come back as a
 * BucketBoundaryList that pairs an id with one BucketBoundary per bucket. DUMMY describes no
 * clustering: type NONE, null key and bucket lists, -1 buckets and hasher "default". Callers must
 * therefore null-check the lists it returns.
 */
package com.aliyun.odps.compiler.meta;

import java.util.ArrayList;
import java.util.List;

public interface Cluster {

    enum ClusterType {
        NONE, HASH, RANGE,
    }

    ClusterType getClusterType();

    List<Key> getClusterKeys();

    List<Key> getSortKeys();

    int getNumberOfBuckets();

    /**
     * The default returns a new empty list, never null.
     */
    default List<String> getUnsortedFiles() {
      return new ArrayList<>();
    }

    /**
     * Get aligned bucket boundaries for the given number of keys.
     * BucketBoundaryList.id identifies the result;
     * BucketBoundaryList.boundaryList holds, per bucket, the bucket id and
     * the boundary value of each key.
     */
    BucketBoundaryList getAlignedBucketBoundary(int numKeys, long tuplesPerBucket, List<Integer> bucketIds);

    List<Bucket> getBuckets();

    String getHasher();

    /**
     * One bucket's id with one boundary value per key.
     */
    class BucketBoundary {
        public int bucketId;
        public List<Object> boundaryValues;

        private BucketBoundary() {
        }

        public BucketBoundary(int bucketId, List<Object> boundaryValues) {
            this.bucketId = bucketId;
            this.boundaryValues = boundaryValues;
        }

        @Override
        public String toString() {
            // Example: bucket 3 with values 10 and x prints [3:10,x]; an empty value list prints
            // [3:].
            String value = "[" + bucketId + ":";
            boolean first = true;
            for (Object o : boundaryValues) {
                value += first ? o : ("," + o);
                first = false;
            }
            value += "]";
            return value;
        }
    }

    class BucketBoundaryList {
        public String id;
        public List<BucketBoundary> boundaryList;

        private BucketBoundaryList() {
        }

        public BucketBoundaryList(String id, List<BucketBoundary> boundaryList) {
            this.id = id;
            this.boundaryList = boundaryList;
        }
    }

    Cluster DUMMY = new Cluster() {
        public ClusterType getClusterType() {
            return ClusterType.NONE;
        }

        public List<Key> getClusterKeys() {
            return null;
        }

        public List<Key> getSortKeys() {
            return null;
        }

        public int getNumberOfBuckets() {
            // -1 means no bucket count and must not be used as a size.
            return -1;
        }

        public BucketBoundaryList getAlignedBucketBoundary(int numKeys, long tuplesPerBucket, List<Integer> bucketIds) {
            return null;
        }

        public List<Bucket> getBuckets() { return null; }

        public List<Bucket> getFilePaths(Iterable<String> bucketIds) {
            return null;
        }

        public String getHasher() {
            return "default";
        }
    };

    /**
     * Throws unless an implementation overrides it; DUMMY does not override it.
     */
    default boolean loaded() {
        throw new UnsupportedOperationException();
    }

    /**
     * Get the buckets with their files for the given bucket ids
     *
     * @param bucketIds bucket ids of interest
     * @return buckets
     */
    List<Bucket> getFilePaths(Iterable<String> bucketIds);

    /**
     * A key column given by its position, plus whether it sorts ascending.
     */
    interface Key {

        // the index of columns
        int getColumnIndex();

        boolean getAsc();

    }

    interface Bucket {

        int getIndexId();

        List getFiles();

        List getLower();

        List getUpper();

        /**
         * Boxed Boolean flags, so inclusiveness may be null as well as true or false.
         */
        Boolean isLowerInclusive();

        Boolean isUpperInclusive();
    }
}
