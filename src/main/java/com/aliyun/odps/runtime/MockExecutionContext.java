/*
 * Gives operators an execution context that works without the native engine. Settings come from
 * one Properties object kept per context, resource names are opened as file paths relative to the
 * process working directory, and every engine-only feature throws an unchecked
 * UnsupportedOperationException. No call depends on another, so the context needs no setup order.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.data.VolumeInfo;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.TableRecordReader;
import com.aliyun.odps.volume.FileSystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Execution context for operators run without the native engine: settings are a plain
 * Properties, resource files are read from the working directory, and what only the engine
 * provides (resource tables, cached archives, volumes, temp files) is refused.
 */
class MockExecutionContext extends ExecutionContext {

  /**
   * Starts empty and the same object is returned each time, so entries a caller puts in stay
   * visible to every later getConfigurations call on this context.
   */
  private final Properties configurations = new Properties();

  @Override
  public Properties getConfigurations() {
    return configurations;
  }

  /**
   * The resource name is used as is, as a path, so "dict.txt" is looked for in the working
   * directory. A missing file raises FileNotFoundException, and the caller must close the returned
   * stream.
   */
  @Override
  public BufferedInputStream readResourceFileAsStream(String resourceName) throws IOException {
    return new BufferedInputStream(new FileInputStream(new File(resourceName)));
  }

  @Override
  public byte[] readResourceFile(String resourceName) throws IOException {
    // Loads the whole file into one array, so memory use grows with file size. Use the stream
    // variant for large resources.
    return Files.readAllBytes(new File(resourceName).toPath());
  }

  @Override
  public Iterable<Object[]> readResourceTable(String resourceName) throws IOException {
    // This throws an unchecked exception, not IOException, so callers that only catch IOException
    // will not stop it.
    throw new UnsupportedOperationException("No resource tables outside the engine");
  }

  @Override
  public TableRecordReader getResourceTableReader(String resourceName) throws IOException {
    throw new UnsupportedOperationException("No resource tables outside the engine");
  }

  @Override
  public Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName)
      throws IOException {
    throw new UnsupportedOperationException("No cached archives outside the engine");
  }

  @Override
  public Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName,
                                                                String relativePath)
      throws IOException {
    throw new UnsupportedOperationException("No cached archives outside the engine");
  }

  @Override
  public VolumeInfo getInputVolumeInfo() throws IOException {
    throw new UnsupportedOperationException("No volumes outside the engine");
  }

  @Override
  public VolumeInfo getInputVolumeInfo(String label) throws IOException {
    throw new UnsupportedOperationException("No volumes outside the engine");
  }

  @Override
  public VolumeInfo getOutputVolumeInfo() throws IOException {
    throw new UnsupportedOperationException("No volumes outside the engine");
  }

  @Override
  public VolumeInfo getOutputVolumeInfo(String label) throws IOException {
    throw new UnsupportedOperationException("No volumes outside the engine");
  }

  @Override
  public FileSystem getInputVolumeFileSystem() throws IOException {
    throw new UnsupportedOperationException("No volumes outside the engine");
  }

  @Override
  public FileSystem getInputVolumeFileSystem(String label) throws IOException {
    throw new UnsupportedOperationException("No volumes outside the engine");
  }

  @Override
  public FileSystem getOutputVolumeFileSystem() throws IOException {
    throw new UnsupportedOperationException("No volumes outside the engine");
  }

  @Override
  public FileSystem getOutputVolumeFileSystem(String label) throws IOException {
    throw new UnsupportedOperationException("No volumes outside the engine");
  }

  @Override
  public FileSystem getTempFileSystem() throws IOException {
    throw new UnsupportedOperationException("No temp file system outside the engine");
  }

  /**
   * Does nothing here, so operators can call it during long work without effect or error.
   */
  @Override
  public void claimAlive() {
  }
}
