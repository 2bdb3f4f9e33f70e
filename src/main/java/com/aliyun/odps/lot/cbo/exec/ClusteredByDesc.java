/*
 * Describes how a table's data is clustered: its cluster type, buckets, key columns with sort
 * directions, hasher and unsorted files, built from a Cluster by create. Range buckets carry
 * KeyRange bounds over multi-column keys. binarySearch finds the bucket holding a key through
 * KeyRange.containsKey and compareKey, which honour each column's ascending or descending order.
 * The two transform methods derive copies that either keep fewer buckets, recording the kept share
 * as prunedRatio, or renumber key columns. compareValue places the GLOBAL_MIN and GLOBAL_MAX
 * sentinels and nulls around ordinary values and is also used by Boundary; when create defers
 * bucket files, loadClusterFilePath fetches them later through the stored Cluster.
 */
package com.aliyun.odps.lot.cbo.exec;

import com.aliyun.odps.compiler.meta.Cluster;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusteredByDesc<T extends Comparable<T>> {
  static final transient Logger LOG = LoggerFactory.getLogger(ClusteredByDesc.class);

  /**
   * Has type NONE, -1 buckets and null lists; create returns null rather than this for an invalid
   * cluster.
   */
  public static ClusteredByDesc EMPTY = new ClusteredByDesc();
  
  private Cluster.ClusterType clusterType = Cluster.ClusterType.NONE;
  /**
   * -1 means unknown; for RANGE clusters the constructor replaces it with the bucket count.
   */
  private int numberOfBuckets = -1;
  private List<BucketInfo<T>> buckets;
  private List<KeyInfo> clusterKeys;
  private List<KeyInfo> sortKeys;
  /**
   * Share of buckets left after pruning; 1.0 means nothing was pruned.
   */
  private double prunedRatio = 1.0;
  private String hasher = "default";
  private List<String> unsortedFiles;

  /**
   * Kept so loadClusterFilePath can ask it for bucket files after construction.
   */
  private Cluster cluster;

  public String getHasher() {
    return hasher;
  }

  public List<BucketInfo<T>> getBuckets() {
    return buckets;
  }

  public List<KeyInfo> getSortKeys() {
    return sortKeys;
  }

  public List<KeyInfo> getClusterKeys() {
    return clusterKeys;
  }

  public int getNumberOfBuckets() {
    return numberOfBuckets;
  }

  public Cluster.ClusterType getClusterType() {
    return clusterType;
  }

  public double getPrunedRatio() {
    return prunedRatio;
  }

  private ClusteredByDesc() {}
  
  /**
   * Returns null when ClusterUtils rejects the cluster. With loadBucketFilesLater, each bucket's
   * filePaths stays null until loadClusterFilePath runs. Buckets, cluster keys and sort keys stay
   * null when the cluster has none, but unsortedFiles is always a list.
   */
  public static <T extends Comparable<T>> ClusteredByDesc<T> create(Cluster cluster,
      boolean loadBucketFilesLater) {
    if (!ClusterUtils.isValidCluster(cluster)) {
      return null;
    }
    List<BucketInfo<T>> bucketInfos = null;
    if (cluster.getBuckets() != null) {
      bucketInfos = cluster.getBuckets().stream()
          .map(b -> BucketInfo.<T>create(b, loadBucketFilesLater)).collect(Collectors.toList());
    }
    List<KeyInfo> clusterKeys = null;
    if (cluster.getClusterKeys() != null) {
      clusterKeys = cluster.getClusterKeys().stream().map(k -> KeyInfo.create(k))
          .collect(Collectors.toList());
    }
    List<KeyInfo> sortKeys = null;
    if (cluster.getSortKeys() != null) {
      sortKeys =
          cluster.getSortKeys().stream().map(k -> KeyInfo.create(k)).collect(Collectors.toList());
    }
    List<String> unsortedFiles = cluster.getUnsortedFiles();
    if (unsortedFiles == null) {
      unsortedFiles = new ArrayList<String>();
    }
    return new ClusteredByDesc<>(cluster.getClusterType(), cluster.getNumberOfBuckets(),
        bucketInfos, clusterKeys, sortKeys, 1.0, cluster.getHasher(), unsortedFiles, cluster);
  }
  
  private ClusteredByDesc(Cluster.ClusterType clusterType, int numberOfBuckets,
      List<BucketInfo<T>> buckets,
      List<KeyInfo> clusterKeys, 
      List<KeyInfo> sortKeys,
      double prunedRatio, String hasher, List<String> unsortedFiles, Cluster cluster) {
    this.clusterType = clusterType;
    this.numberOfBuckets = numberOfBuckets;
    this.prunedRatio = prunedRatio;
    this.buckets = buckets;
    // For range clusters the list size wins over the declared count, e.g. 8 declared but 5 bucket
    // entries gives 5.
    if (clusterType == Cluster.ClusterType.RANGE && this.buckets != null) {
      this.numberOfBuckets = this.buckets.size();
    }
    this.clusterKeys = clusterKeys;
    this.sortKeys = sortKeys;
    this.hasher = hasher;
    this.unsortedFiles = unsortedFiles;
    this.cluster = cluster;
  }

  /**
   * Requests files for every bucket by its index id as a string, then matches the answer back by
   * integer id; buckets absent from the answer keep their current paths. Collectors.toMap throws
   * IllegalStateException if the answer repeats an index id.
   */
  public void loadClusterFilePath() {
    if (buckets == null) {
      return;
    }
    List<Cluster.Bucket> bucketLoad =
        cluster.getFilePaths(buckets.stream().map(k -> String.valueOf(k.getIndexId()))
            .collect(Collectors.toList()));
    if (bucketLoad == null) {
      return;
    }
    Map<Integer, List> filePaths = bucketLoad.stream()
        .collect(Collectors.toMap(Cluster.Bucket::getIndexId, Cluster.Bucket::getFiles));
    buckets.forEach(b -> {
      if (filePaths.containsKey(b.indexId)) {
        b.setFilePaths(filePaths.get(b.indexId));
      }
    });
  }

  /**
   * A bound on a multi-column key: lowerKey and upperKey hold one value per cluster key column,
   * compared in each column's sort direction.
   */
  public static class KeyRange<T extends Comparable<T>> {
    List<T> lowerKey;
    List<T> upperKey;
    boolean includeLower = true;
    boolean includeUpper = false;
    /**
     * contains checks for this exact instance and treats it as inside any range.
     */
    public static final KeyRange EMPTY =
        new KeyRange(new ArrayList(), new ArrayList(), false, false);
    
    public List<T> getLower() {
      return this.lowerKey;
    }

    public List<T> getUpper() {
      return this.upperKey;
    }
    
    public boolean includeLower() {
      return includeLower;
    }

    public boolean includeUpper() {
      return includeUpper;
    }

    public KeyRange(List<T> lowerKey, List<T> upperKey, boolean includeLower, boolean includeUpper) {
      this.lowerKey = lowerKey;
      this.upperKey = upperKey;
      this.includeLower = includeLower;
      this.includeUpper = includeUpper;
    }

    /* return value == 0 means in range
     * return value < 0 means rhs
     * return value > 0 means lhs
     * */
    public int containsKey(List<T> key, List<KeyInfo> orders) {
      List<T> lowerBound = lowerKey;
      List<T> upperBound = upperKey;
      if (key.size() < lowerBound.size()) {
        lowerBound = lowerKey.subList(0, key.size());
        upperBound = upperKey.subList(0, key.size());
      }
      int l = compareKey(lowerBound, key, orders);
      int r = compareKey(upperBound, key, orders);
      if (l > 0) {
        return 1; // lhs
      } else if (l == 0) {
        return includeLower || key.size() < lowerKey.size() ? 0 : 1;
      } else {
        if (r < 0) {
          return -1; //rhs
        } else if (r == 0) {
          return includeUpper || key.size() < lowerKey.size() ? 0 : -1;
        } else {
          return 0;
        }
      }
    }

    /**
     * Lexicographic: the first differing column decides, with its sign flipped for descending
     * columns. Example: (2, 7) against (2, 9) with orders asc, desc gives compareValue(7, 9) = -1,
     * flipped to 1.
     */
    public static <T extends Comparable<T>> int compareKey(List<T> k1, List<T> k2,
                                                           List<KeyInfo> orders) {
      assert k1.size() == k2.size() && k1.size() == orders.size();
      for (int i = 0; i < k1.size(); i++) {
        int r = compareValue(k1.get(i), k2.get(i));
        if (r != 0) {
          return orders.get(i).getAsc() ? r : -r;
        }
      }
      return 0;
    }

    /**
     * True when k1 covers all of k2: k1's lower must not sort after k2's, and its upper must not
     * sort before k2's. On a tie, k1 may only be open where k2 is also open. Example: [1 : 5)
     * contains [1 : 5), but (1 : 5) does not.
     */
    public static <T extends Comparable<T>> boolean contains(KeyRange<T> k1, KeyRange<T> k2,
        List<KeyInfo> keyInfos) {
      if (k2 == EMPTY) {
        return true;
      }
      int cmp1 = compareKey(k1.getLower(), k2.getLower(), keyInfos);
      int cmp2 = compareKey(k1.getUpper(), k2.getUpper(), keyInfos);
      if (cmp1 > 0) {
        return false;
      } else if (cmp1 == 0) {
        if (!k1.includeLower && k2.includeLower) {
          return false;
        }
      }
      if (cmp2 < 0) {
        return false;
      } else if (cmp2 == 0) {
        if (!k1.includeUpper && k2.includeUpper) {
          return false;
        }
      }
      return true;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof KeyRange)) {
        return false;
      }
      KeyRange<T> other = (KeyRange<T>) obj;
      return lowerKey.equals(other.lowerKey) && upperKey.equals(other.upperKey)
          && includeLower == other.includeLower && includeUpper == other.includeUpper;
    }

    @Override
    public int hashCode() {
      return Objects.hash(lowerKey, upperKey, includeLower, includeUpper);
    }

    /**
     * Prints e.g. [1, 2 : 3, 4); an empty lower key drops the " : " separator, so EMPTY prints ().
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (includeLower) {
        builder.append('[');
      } else {
        builder.append('(');
      }
      for (int i = 0; i < lowerKey.size(); i++) {
        builder.append(lowerKey.get(i));
        // append key seperator
        if (i != lowerKey.size() - 1) {
          builder.append(", ");
        } else {
          builder.append(" : ");
        }
      }
      for (int i = 0; i < upperKey.size(); i++) {
        builder.append(upperKey.get(i));
        if (i != upperKey.size() - 1) {
          builder.append(", ");
        }
      }
      if (includeUpper) {
        builder.append(']');
      } else {
        builder.append(')');
      }
      return builder.toString();
    }
  }

  /**
   * Orders by lower key in the cluster sort order, then puts an inclusive lower bound first. Upper
   * keys are ignored, so [3 : 5) and [3 : 9) compare equal.
   */
  public static class KeyRangeComparator<T extends Comparable<T>>
      implements Comparator<KeyRange<T>>, Serializable {

    List<KeyInfo> orders;

    public KeyRangeComparator(List<KeyInfo> orders) {
      this.orders = orders;
    }

    @Override
    public int compare(KeyRange<T> k1, KeyRange<T> k2) {
      // sort by lower
      int l = KeyRange.compareKey(k1.lowerKey, k2.lowerKey, orders);
      if (l != 0) {
        return l;
      }
      if (k1.includeLower && !k2.includeLower) {
        return -1;
      } else if (!k1.includeLower && k2.includeLower) {
        return 1;
      }
      return 0;
    }
  }

  public List<String> getUnsortedFiles() {
    return unsortedFiles;
  }

  /**
   * Keeps only the given buckets, e.g. 4 kept of 10 gives prunedRatio 0.4; with no original
   * buckets the ratio stays 1.0. Keys, hasher and unsorted files are shared with this instance.
   */
  public ClusteredByDesc<T> transform(List<BucketInfo<T>> others) {
    assert (clusterType == Cluster.ClusterType.RANGE || clusterType == Cluster.ClusterType.HASH)
        && others != null;
    double prunedRatio = buckets.size() == 0 ? 1.0 : others.size() * 1.0 / buckets.size();
    return new ClusteredByDesc<>(clusterType, others.size(), others, clusterKeys, sortKeys, 
      prunedRatio, hasher, unsortedFiles, cluster);
  }

  // map old column to new column
  public ClusteredByDesc<T> transform(final Map<Integer, Integer> map) {
    assert clusterType == Cluster.ClusterType.RANGE || clusterType == Cluster.ClusterType.HASH;
    List<KeyInfo> newClusterKeys = mapKeys(clusterKeys, map);
    List<KeyInfo> newSortKeys = sortKeys == null ? null : mapKeys(sortKeys, map);

    return new ClusteredByDesc<>(clusterType, numberOfBuckets, buckets, newClusterKeys,
      newSortKeys, prunedRatio, hasher, unsortedFiles, cluster);
  }

  private List<KeyInfo> mapKeys(List<KeyInfo> keys, Map<Integer, Integer> map) {
    List<KeyInfo> newClusterKeys = Lists.newArrayList();
    for (KeyInfo k : keys) {
      newClusterKeys.add(new KeyInfo(map.get(k.getColumnIndex()).intValue(), k.getAsc()));
    }
    return newClusterKeys;
  }

  //@return: range index if found,
  //         else return ~insertId;
  public int binarySearch(int start, int end, List<T> key) {
    int min = start;
    int max = end - 1;
    while (min <= max) {
      int mid = (min + max) / 2;
      KeyRange<T> range = this.buckets.get(mid).getRange();
      int ret = range.containsKey(key, clusterKeys);
      if (ret == 0) {
        return mid;
      } else if (ret > 0) {
        max = mid - 1;
      } else {
        min = mid + 1;
      }
    }
    return ~min;
  }

  /**
   * One cluster or sort key: its column position and whether it sorts ascending.
   */
  public static class KeyInfo implements Serializable {
    private int columnIndex = -1;
    private boolean asc = true;

    public KeyInfo(int index, boolean keyAsc) {
      this.columnIndex = index;
      this.asc = keyAsc;
    }

    public int getColumnIndex() {
      return columnIndex;
    }

    public boolean getAsc() {
      return asc;
    }

    public static KeyInfo create(Cluster.Key key) {
      return new KeyInfo(key.getColumnIndex(), key.getAsc());
    }
  }

  /**
   * A bucket's id, key range and data files; range is null when the source bucket lacks either
   * bound.
   */
  public static class BucketInfo<T extends Comparable<T>> {

    private int indexId;
    private KeyRange<T> range;
    private List<String> filePaths;

    public BucketInfo(int indexId, KeyRange<T> range, List<String> filePaths) {
      this.indexId = indexId;
      this.range = range;
      this.filePaths = filePaths;
    }

    public int getIndexId() {
      return indexId;
    }

    public List<T> getLowerKey() {
      return range.lowerKey;
    }

    public List<T> getUpperKey() {
      return range.upperKey;
    }

    public boolean getIncludeLower() {
      return range.includeLower;
    }

    public boolean getIncludeUpper() {
      return range.includeUpper;
    }

    public KeyRange<T> getRange() {
      return range;
    }

    public List<String> getFilePaths() {
      return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
      this.filePaths = filePaths;
    }

    /**
     * With loadFilesLater the file list is left null for loadClusterFilePath to fill.
     */
    public static <T extends Comparable<T>> BucketInfo<T> create(Cluster.Bucket bucket,
        boolean loadFilesLater) {
      KeyRange<T> range = null;
      if (bucket.getLower() != null && bucket.getUpper() != null) {
        range = new KeyRange<>(bucket.getLower(), bucket.getUpper(), bucket.isLowerInclusive(),
            bucket.isUpperInclusive());
      }
      
      return new BucketInfo<>(bucket.getIndexId(), range, loadFilesLater ? null : bucket.getFiles());
    }
  }

  /**
   * Sentinels for unbounded ends, recognised by reference (==) in compareValue and Boundary, not
   * by their text.
   */
  public static final Comparable GLOBAL_MIN = "Min";
  public static final Comparable GLOBAL_MAX = "Max";

  /**
   * The resulting order is GLOBAL_MIN < null < ordinary values < GLOBAL_MAX, and only two ordinary
   * values reach compareTo. Example: compareValue(null, GLOBAL_MIN) returns 1.
   */
  public static <T extends Comparable<T>> int compareValue(T k1, T k2) {
    if (k1 == GLOBAL_MIN) {
      return k2 == GLOBAL_MIN ? 0 : -1;
    } else if (k1 == GLOBAL_MAX) {
      return k2 == GLOBAL_MAX ? 0 : 1;
    } else if (k2 == GLOBAL_MIN) {
      return 1;
    } else if (k2 == GLOBAL_MAX) {
      return -1;
    }else if (k1 == null) {
      return k2 == null ? 0 : -1;
    } else if (k2 == null) {
      return 1;
    } else {
      return k1.compareTo(k2);
    }
  }

  /**
   * Example: lower bounds [5 and (5 give -1, so the closed one starts first; upper bounds 5] and
   * 5) give 1, so the closed one ends later.
   */
  public static <T extends Comparable<T>> int compare(T k1, T k2, boolean k1Included,
      boolean k2Included, boolean isLower) {
    int res = compareValue(k1, k2);
    if (res == 0 && k1Included != k2Included) {
      // if k1 is lower and included when contains equal value,
      // then k1 is "less than" k2
      // if k1 is upper and not included when contains equal value,
      // then k1 is "less than" k2
      if (isLower) {
        res = k1Included ? -1 : 1;
      } else {
        res = k2Included ? -1 : 1;
      }
    }
    return res;
  }
}
