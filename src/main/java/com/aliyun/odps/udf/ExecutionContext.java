/*
 * Defines the abstract worker context handed to user code. Subclasses supply the configuration,
 * resource readers, volume information and file systems, while protected fields hold the worker's
 * identity, retry and counter data. Only the worker ID has a concrete getter here; every other
 * access goes through an abstract method, so behaviour on missing resources or labels is up to the
 * implementation.
 */
package com.aliyun.odps.udf;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Properties;

import com.aliyun.odps.counter.Counters;
import com.aliyun.odps.data.VolumeInfo;
import com.aliyun.odps.volume.FileSystem;

/**
 * What user-defined code can ask of the worker it runs on: its identity, its settings, the job's
 * resources, volumes and temporary files.
 */
public abstract class ExecutionContext {

  /**
   * Protected fields are left for subclasses to set; nothing in this class assigns them, so an
   * unset int reads as 0 and an unset reference as null.
   */
  protected String instanceID;
  protected String runningProject;
  protected String stageID;
  protected int workerID;
  protected int retryCount;
  protected int backupWorkerID;
  protected String localResourceDirectory;
  protected String tableInfo;
  protected Counters counters;
  protected int countersNumberLimit;

  /**
   * Returns the stored field as is, which is 0 if no subclass has set it.
   */
  public int getWorkerID() {
    return workerID;
  }

  public abstract Properties getConfigurations();

  public abstract BufferedInputStream readResourceFileAsStream(String resourceName) throws IOException;

  public abstract byte[] readResourceFile(String resourceName) throws IOException;

  public abstract Iterable<Object[]> readResourceTable(String resourceName) throws IOException;

  public abstract TableRecordReader getResourceTableReader(String resourceName) throws IOException;

  public abstract Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName)
      throws IOException;

  public abstract Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName,
                                                                         String relativePath)
      throws IOException;

  public abstract VolumeInfo getInputVolumeInfo() throws IOException;

  /**
   * Each volume and file-system accessor comes as an unlabelled and a labelled overload; how the
   * unlabelled one picks a volume is left to the implementation.
   */
  public abstract VolumeInfo getInputVolumeInfo(String label) throws IOException;

  public abstract VolumeInfo getOutputVolumeInfo() throws IOException;

  public abstract VolumeInfo getOutputVolumeInfo(String label) throws IOException;

  public abstract FileSystem getInputVolumeFileSystem() throws IOException;

  public abstract FileSystem getInputVolumeFileSystem(String label) throws IOException;

  public abstract FileSystem getOutputVolumeFileSystem() throws IOException;

  public abstract FileSystem getOutputVolumeFileSystem(String label) throws IOException;

  public abstract FileSystem getTempFileSystem() throws IOException;

  /**
   * Tells the engine that the worker is alive, for code that runs long between rows.
   */
  public abstract void claimAlive();
}
