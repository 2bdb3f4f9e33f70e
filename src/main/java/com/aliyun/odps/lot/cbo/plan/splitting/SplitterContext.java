/*
 * Holds the settings used to cut one scan's input into splits. It works on a private copy of the
 * session settings, adjusted for the data source scheme, and derives the split size in bytes, the
 * per-split file limit and file splittability once, at construction. The factory methods then
 * attach a data client and, when built from an analyzer, the singleton flag and a row-count limit.
 * A shared atomic row total lets callers stop once that limit is reached. The mapper mask and the
 * unstructured-file patterns are carried along for other splitting code to read.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import com.aliyun.odps.compiler.ConsoleLogger;
import com.aliyun.odps.compiler.meta.QueryContext;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class SplitterContext {
  private final boolean fileSplittable;
  /**
   * Split size in bytes; Long.MAX_VALUE stands for a single split.
   */
  private long splitSize;
  /**
   * File-count limit per split, taken from the file-count setting; Integer.MAX_VALUE when that
   * setting is negative.
   */
  private int blockSize;
  private DataClient dataClient;
  private boolean singleton = false;
  private QueryContext queryContext;
  private SplittingLogger logger;
  /**
   * The default -1 means no row limit, because reachRowLimit only applies a positive limit.
   */
  private Long rowCntLimit = -1L;
  private AtomicLong currTotalRows = new AtomicLong(0);

  private BitSet mapperMask = null;
  private Map<String, String> properties;
  private ArrayList<Pattern> unstructuredFilePatterns = new ArrayList<>();


  private static final long UNIT_BYTES = 1024 * 1024;

  public long getSplitSize() {
    return singleton ? Long.MAX_VALUE : splitSize;
  }

  public int getBlockSize() {
    return blockSize;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  private SplitterContext(
          DataSourceDesc.Scheme schema,
          Map<String, String> settings,
          SplittingLogger log,
          QueryContext ctx) {
    // Copied so that the scheme overrides below change only this context and not the caller's map.
    properties = Maps.newHashMap(settings);
    logger = log;
    queryContext = ctx;
    // The overrides are written into properties before the sizes are read from them, so for these
    // schemes they replace any user-given split size and file limit.
    switch (schema) {
      case JDBC:
        // for jdbc data source, always single split all files
        setSingleSplitAllFiles();
        break;
      case TABLESTORE:
        // for tablestore data source, always single split single file
        setSingleSplitSingleFile();
        break;
      case MEMORY:
        // for memory data source, cache by page uses a single split for all files
        if (Boolean.parseBoolean(settings.getOrDefault(
                "odps.sql.session.split.cache.by.page",
                "false"))) {
          setSingleSplitAllFiles();
        } else {
          setSingleSplitSingleFile();
        }
        break;
      default:
        break;
    }

    // split size is given in MB; a non-positive value means a single split,
    // represented by Long.MAX_VALUE
    if (properties.containsKey("odps.sql.mapper.split.size")) {
      splitSize = Long.parseLong(properties.get("odps.sql.mapper.split.size"));
    } else {
      splitSize = Long.parseLong(
              properties.getOrDefault("odps.sql.mapper.ideal.data.size",
                      "256"));
    }
    // Example: the default 256 shifted left by 20 gives 268435456 bytes, while the -1 written by a
    // scheme override becomes Long.MAX_VALUE.
    if (splitSize > 0) {
      splitSize <<= 20;
    } else {
      splitSize = Long.MAX_VALUE;
    }

    blockSize = Integer.parseInt(properties.getOrDefault(
            "odps.input.file.num.limit",
            "120"));
    if (blockSize < 0) {
      blockSize = Integer.MAX_VALUE;
    }
    // if cache by page, change the block size
    if (Boolean.parseBoolean(properties.getOrDefault(
            "odps.sql.session.split.cache.by.page",
            "false"))) {
      // This runs after the negative check, so with cache by page the page size (default 5)
      // replaces even the -1 that a JDBC or MEMORY scheme set, and it is not itself checked for a
      // negative value.
      blockSize = Integer.parseInt(properties.getOrDefault(
              "odps.sql.session.split.cache.by.page.size",
              "5"));
    }
    fileSplittable = Boolean.parseBoolean(properties.getOrDefault(
            "odps.sql.split.file.splittable",
            "true"));
  }
  /**
   * Leaves singleton off, so the split size computed from the settings is kept.
   */
  public static SplitterContext create(
          DataSourceDesc.Scheme schema,
          Map<String, String> settings,
          DataClient client,
          SplittingLogger log,
          QueryContext qc) {
    SplitterContext ctx = new SplitterContext(schema, settings, log, qc);
    ctx.singleton = false;
    ctx.dataClient = client;
    return ctx;
  }

  public static SplitterContext create(
          DataSourceDesc.Scheme schema,
          Map<String, String> settings,
          DataSourceAnalyzer analyzer,
          SplittingLogger log,
          QueryContext qc) {
    SplitterContext ctx = new SplitterContext(schema, settings, log, qc);
    ctx.dataClient = analyzer.getDataClient();
    ctx.singleton = analyzer.getSingletonMap();
    // Stores Long.MAX_VALUE in the field itself for a singleton source, matching what getSplitSize
    // returns.
    ctx.splitSize = ctx.singleton ? Long.MAX_VALUE : ctx.splitSize;
    ctx.rowCntLimit = analyzer.getRowCountLimit();
    return ctx;
  }

  /**
   * Factory function for test.
   */
  @VisibleForTesting
  public static SplitterContext create(
          DataSourceDesc.Scheme scheme,
          Map<String, String> settings,
          DataClient client,
          boolean singleton) {
    QueryContext qc = QueryContext.createDefault();
    SplittingLogger log = new SplittingLogger("", new ConsoleLogger());
    SplitterContext ctx = new SplitterContext(scheme, settings, log, qc);
    ctx.singleton = singleton;
    ctx.dataClient = client;
    return ctx;
  }

  public void setSingleton(boolean value) {
    singleton = value;
    // Turning singleton off keeps the current split size, so a size already forced to
    // Long.MAX_VALUE stays there.
    splitSize = value ? Long.MAX_VALUE : splitSize;
  }

  public boolean getSingleton() {
    return singleton;
  }

  public DataClient getDataClient() {
    return dataClient;
  }

  public SplittingLogger getLogger() {
    return logger;
  }

  public QueryContext getQueryContext() {
    return queryContext;
  }

  private void setSingleSplitAllFiles() {
    properties.put("odps.sql.mapper.split.size", String.valueOf(-1));
    properties.put("odps.input.file.num.limit", String.valueOf(-1));
  }

  private void setSingleSplitSingleFile() {
    properties.put("odps.sql.mapper.split.size", String.valueOf(-1));
    properties.put("odps.input.file.num.limit", String.valueOf(1));
  }

  public boolean isFileSplittable() {
    return fileSplittable;
  }

  public Long getRowCntLimit() {
    return rowCntLimit;
  }

  /**
   * Example: with a limit of 1000 this turns true once addCurrTotalRows has brought the total to
   * 1000 or more; a limit of zero or -1 never stops.
   */
  public boolean reachRowLimit() {
    return (rowCntLimit > 0 && currTotalRows.get() >= rowCntLimit);
  }

  public Long addCurrTotalRows(Long rowCnt) {
    // The atomic add lets several callers count rows into one shared total, and the new total is
    // returned.
    return currTotalRows.addAndGet(rowCnt);
  }

  public BitSet getMapperMask() {
    return mapperMask;
  }

  public void setMapperMask(BitSet bitSet) {
    this.mapperMask = bitSet;
  }

  @VisibleForTesting
  public void setDataClient(DataClient client) {
    this.dataClient = client;
  }

  public void setUnstructureFilePatternBlackList(String str) {
    if (str == null || str.length() == 0) {
      return;
    }
    // Each call appends to the patterns already added; "a.*,b.*" yields two compiled patterns, and
    // an invalid expression makes Pattern.compile throw PatternSyntaxException.
    String[] patterns = str.split(",");
    for (String pattern : patterns) {
      unstructuredFilePatterns.add(Pattern.compile(pattern));
    }
  }

  public ArrayList<Pattern> getUnstructuredFilePatternBlackList() {
    return unstructuredFilePatterns;
  }

  /**
   * Base split size derived from the properties.
   */
  public long getBaseSplitSize() {
    // Reads from properties, so it sees the scheme overrides rather than the raw settings.
    return SplittingUtils.getBaseSplitSize(properties);
  }

}
