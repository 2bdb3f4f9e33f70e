/*
 * Holds an index id, a Range boundary and a list of file paths. Values are set only by a
 * constructor. EMPTY uses the no-argument constructor, so its indexId is 0 and its boundary and
 * file paths are null.
 */
package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.lot.cbo.exec.Range;

import java.util.List;

public class RelBoundary {
  public static final RelBoundary EMPTY = new RelBoundary();

  private int indexId;
  private Range boundary;
  private List<String> filePaths;

  protected RelBoundary() { }

  protected RelBoundary(int indexId, Range boundary, List<String> filePaths) {
    this.indexId = indexId;
    this.boundary = boundary;
    this.filePaths = filePaths;
  }

  public static RelBoundary create(int indexId, Range boundary, List<String> filePaths) {
    return new RelBoundary(indexId, boundary, filePaths);
  }

  public int getIndexId() {
    return indexId;
  }

  public Range getBoundary() {
    return boundary;
  }

  public List<String> getFilePaths() {
    return filePaths;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("indexId:");
    sb.append(indexId);
    sb.append(" boundary:");
    sb.append(boundary);
    // No separator is written before the paths, so the list's text follows the boundary's text
    // directly.
    sb.append(filePaths);
    return sb.toString();
  }
}
