/*
 * A JUnit rule that gives each test class its own writable copy of the metadata fixture, served by
 * two local servers. before copies the fixture into a temporary folder, points odps.pangu.root at
 * the copy, then starts the metastore and the catalog server on ports the system chooses. after
 * stops both, restores the property and deletes the folder. The ports and directories from the
 * getters are only meaningful between those two calls.
 */
package com.aliyun.odps.metadata.client;

import com.aliyun.alsario.odps.metadata.catalog.server.LocalCatalogServer;
import com.aliyun.alsario.odps.metastore.server.LocalMetastoreServer;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Test rule: a copy of the catalog fixture (src/test/resources/metadata) in a temporary folder,
 * served on 127.0.0.1 by the metastore and catalog server replacements. The file system root
 * (odps.pangu.root) is the fixture's pangu directory.
 */
public class MetadataServers extends ExternalResource {

  private final TemporaryFolder folder = new TemporaryFolder();
  private LocalMetastoreServer metastore;
  private LocalCatalogServer catalog;
  private int metastorePort;
  private int catalogPort;
  private File catalogDir;
  private String oldRoot;

  @Override
  protected void before() throws Throwable {
    // The folder must exist before copyDirectory writes into it.
    folder.create();
    File fixture = fixture();
    FileUtils.copyDirectory(fixture, folder.getRoot());
    catalogDir = new File(folder.getRoot(), "catalog");
    // setProperty returns the previous value, which is kept so after can restore it, or clear the
    // key if there was none.
    oldRoot = System.setProperty("odps.pangu.root", new File(folder.getRoot(), "pangu").getPath());
    metastore = new LocalMetastoreServer(catalogDir);
    // With port 0 the server picks a free port and start returns it; tests read it through the
    // getters instead of assuming a number.
    metastorePort = metastore.start(0);
    catalog = new LocalCatalogServer(catalogDir);
    catalogPort = catalog.start(0);
  }

  static File fixture() throws URISyntaxException {
    // Resolves the catalog directory as a classpath resource and takes its parent, so the whole
    // metadata tree is copied, pangu included. A resource inside a jar has a non-hierarchical URI,
    // which new File rejects.
    return new File(MetadataServers.class.getResource("/metadata/catalog").toURI()).getParentFile();
  }

  @Override
  protected void after() {
    metastore.close();
    catalog.close();
    if (oldRoot == null) {
      System.clearProperty("odps.pangu.root");
    } else {
      System.setProperty("odps.pangu.root", oldRoot);
    }
    folder.delete();
  }

  public int getMetastorePort() {
    return metastorePort;
  }

  public int getCatalogPort() {
    return catalogPort;
  }

  public File getRoot() {
    return folder.getRoot();
  }

  public File getCatalogDir() {
    return catalogDir;
  }

  public LocalMetastoreServer getMetastore() {
    return metastore;
  }

  public File newFolder(String name) throws IOException {
    return folder.newFolder(name);
  }

  /**
   * Settings of Meta Manager 2 in LOCAL mode against the metastore replacement.
   */
  public Properties localMode() {
    Properties p = new Properties();
    // LOCAL mode with this host and port points Meta Manager 2 at the rule's metastore.
    // localcluster is the cluster name that also appears in the file paths the tests expect.
    p.setProperty("meta.mode", "LOCAL");
    p.setProperty("metaservice.metastore.host", "127.0.0.1");
    p.setProperty("metaservice.metastore.port", String.valueOf(metastorePort));
    p.setProperty("metaservice.running.cluster", "localcluster");
    p.setProperty("metaservice.nuwa.addr", "");
    return p;
  }
}
