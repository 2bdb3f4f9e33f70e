// Stand-in for the compute-service SDK's access to the job's cached resources (outside code). The
// resources are files in a local directory: the system property "odps.distcache.dir" (default: the
// working directory). A file resource is a file; an archive resource is the directory it was
// unpacked into; a table resource is a text file with one row per line, fields separated by tabs
// and "\N" for null.
package com.aliyun.odps.cache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DistributedCacheImpl {

  private final File root;

  public DistributedCacheImpl() {
    this.root = new File(System.getProperty("odps.distcache.dir", System.getProperty("user.dir")));
  }

  File resource(String name) throws FileNotFoundException {
    File f = new File(root, name);
    if (!f.exists()) {
      throw new FileNotFoundException("Resource not found: " + name);
    }
    return f;
  }

  public byte[] readCacheFile(String name) throws IOException {
    return Files.readAllBytes(resource(name).toPath());
  }

  public BufferedInputStream readCacheFileAsStream(String name) throws IOException {
    return new BufferedInputStream(new FileInputStream(resource(name)));
  }

  /** The files of an unpacked archive (under relativePath when given), in path order. */
  public Iterable<BufferedInputStream> readCacheArchiveAsStream(String name, String relativePath)
      throws IOException {
    File dir = resource(name);
    if (relativePath != null && !relativePath.isEmpty()) {
      dir = new File(dir, relativePath);
      if (!dir.exists()) {
        throw new FileNotFoundException("Path not found in archive " + name + ": " + relativePath);
      }
    }
    List<File> files = new ArrayList<File>();
    collect(dir, files);
    Collections.sort(files);
    List<BufferedInputStream> streams = new ArrayList<BufferedInputStream>();
    for (File f : files) {
      streams.add(new BufferedInputStream(new FileInputStream(f)));
    }
    return streams;
  }

  private static void collect(File f, List<File> out) {
    if (f.isFile()) {
      out.add(f);
      return;
    }
    File[] children = f.listFiles();
    if (children != null) {
      for (File c : children) {
        collect(c, out);
      }
    }
  }

  /** The rows of a table resource; null fields are null. */
  public List<String[]> readCacheTableRows(String name) throws IOException {
    List<String[]> rows = new ArrayList<String[]>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(
        new FileInputStream(resource(name)), StandardCharsets.UTF_8))) {
      String line;
      while ((line = r.readLine()) != null) {
        String[] fields = line.split("\t", -1);
        for (int i = 0; i < fields.length; i++) {
          if (fields[i].equals("\\N")) {
            fields[i] = null;
          }
        }
        rows.add(fields);
      }
    }
    return rows;
  }
}
