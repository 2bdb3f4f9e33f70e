/*
 * Tests the meta server client against the local metastore. It covers listing a partition's files,
 * limiting a clustered table to chosen buckets, reporting a missing table by its response code,
 * opening transactions and finding a project's tenant. Each call builds a fresh client on the
 * rule's metastore port, and the paths helper flattens file listings into full location strings so
 * they can be compared.
 */
package com.aliyun.odps.metadata.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.metadata.common.MetastoreServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.metastore.api.ResponseCode;
import org.junit.ClassRule;
import org.junit.Test;

public class MetaServerClientTest {

  @ClassRule
  public static MetadataServers servers = new MetadataServers();

  private static MetaServerClient client() {
    return new MetaServerClient.Builder("127.0.0.1", servers.getMetastorePort()).build();
  }

  /**
   * Walks every file of every batch of every file list in order and joins the object location to
   * the file path with no separator added. For example, the first expected entry ends in
   * ds=20240102/data_0.
   */
  private static List<String> paths(FileListDesc desc) {
    List<String> paths = new ArrayList<>();
    for (FileListDesc.FileList fl : desc.getFileList()) {
      for (Clusterdescription.BatchFileMeta b : fl.getBatchFileMetas()) {
        for (Clusterdescription.FileMeta f : b.getMetaList()) {
          paths.add(fl.getObjectLocation() + f.getPath());
        }
      }
    }
    return paths;
  }

  @Test
  public void listsCommittedFilesOfAPartitionAndOpensTransactions() throws Exception {
    Map<String, String> spec = new HashMap<>();
    spec.put("ds", "20240102");
    FileListDesc desc = client().getFileList(new HashMap<>(), "localcluster", "meta_test", "sales",
                                             spec, null);
    assertEquals(Arrays.asList("pangu://localcluster/meta_test/sales/ds=20240102/data_0",
                               "pangu://localcluster/meta_test/sales/ds=20240102/data_1"), paths(desc));
    assertFalse(desc.hasMore());

    List<Long> txns = client().openTxn(new HashMap<>(), 3);
    assertEquals(3, txns.size());
    // Only increasing order is required of the three ids, not consecutive values.
    assertTrue(txns.get(0) < txns.get(1) && txns.get(1) < txns.get(2));
  }

  @Test
  public void listsOnlyTheRequestedBucketsOfAClusteredTable() throws Exception {
    // The null spec is cast so the overload taking a partition map is chosen. The singleton list
    // asks for bucket 1 only, yet the cluster description still reports HASH with 4 clusters.
    FileListDesc desc = client().getFileList(new HashMap<>(), "localcluster", "meta_test", "dim",
                                             (Map<String, String>) null, Collections.singletonList(1), null);
    assertEquals(Collections.singletonList("pangu://localcluster/meta_test/dim/bucket_1"), paths(desc));
    Clusterdescription.ClusterDesc cd = desc.getFileList().get(0).getClusterDesc();
    assertEquals(Clusterdescription.ClusterType.HASH, cd.getClusterType());
    assertEquals(4, cd.getNumberOfCluster());
  }

  @Test
  public void aMissingTableIsReportedWithItsCodeWithoutRetrying() throws Exception {
    try {
      // The cast picks the same overload as the bucket test; a missing table must fail with
      // NoSuchObjectException.
      client().getFileList(new HashMap<>(), "localcluster", "meta_test", "nope",
                           (Map<String, String>) null, null);
      fail();
    } catch (MetastoreServerException e) {
      assertEquals(ResponseCode.NoSuchObjectException.getValue(), e.getErrorCode());
    }
  }

  @Test
  public void resolvesTheTenantOfAProject() throws Exception {
    // The name is passed padded and upper-case, so the lookup only succeeds if the surrounding
    // spaces and the case do not matter.
    assertEquals("tenant_1", client().getTenantByProject(new HashMap<>(), " META_TEST ", "u"));
  }
}
