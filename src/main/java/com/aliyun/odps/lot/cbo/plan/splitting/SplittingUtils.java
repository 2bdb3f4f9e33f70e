/*
 * Static helpers for planning how table-scan input is split into mapper work. The checks reject
 * storage that is not a supported plan source, and the collector gathers each task's table-scan
 * and Jdy data sources from an execution plan. Other helpers merge table and partition properties
 * into DataSourceDesc objects and pick a metadata or Pangu data client from the meta-mode
 * settings. They also filter blacklisted files, estimate mapper counts and derive an ideal split
 * size when enhanced auto map parallelism is switched on. The only shared state is the static
 * logger and constants.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.pot.Clusterdescription;
import alsario.odps.pot.ColumnStats;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.PotUtil;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.AutoMapParallelismContext;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.UsedColInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.meta.MetaCacheClient;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.meta.MetaClient;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu.PanguClient;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.util.ExpressionUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("Duplicates")
public class SplittingUtils {
  private static final Log LOG = LogFactory.getLog(SplittingUtils.class);
  /**
   * Public and non-final, so it is read at each getPoisonDataInfo call rather than fixed at class
   * load.
   */
  public static String POISON_URI = "I'm a poison uri";
  /**
   * Parameter key that getBasicClient looks up through getValOrDefault; its presence alone sets
   * hasMetaFile.
   */
  public static String CLUSTER_META = "cluster.meta.file.path";

  /**
   * Default meta mode in getBasicClient and enableAutoMapParallelism; in that mode enhanced auto
   * map parallelism is always off.
   */
  public static final String PANGU_MASTER = "pangumaster";

  /**
   * Bytes per megabyte (1024 * 1024), used to turn the *.size.mb settings into byte counts.
   */
  private static final long UNIT_BYTES = 1048576L;

  /**
   * Builds a marker DataInfo that carries only the given group and the POISON_URI value, with no
   * real file behind it.
   */
  public static DataInfo getPoisonDataInfo(String group) {
    DataInfo dataInfo = new DataInfo();
    dataInfo.setGroup(group);
    dataInfo.setUri(POISON_URI);
    return dataInfo;
  }

  /**
   * Returns normally when the partition is readable and throws UnsupportedOperationException
   * otherwise. In-memory and external scans pass before any location check. The "in_memory" key
   * must match exactly, while "EXTERNAL" is matched ignoring case; both values are compared
   * ignoring case.
   */
  public static void supportedDataSource(String project, Tablescan.TableScan ts, PartitionSpecProtos
      .PartitionSpec part) {
    if (ts.getParametersList().stream().anyMatch(
        kv -> kv.getKey().equals("in_memory") && kv.getValue().equalsIgnoreCase("true"))) {
      // if in memory, bypass check
      return;
    }
    boolean isExternal = ts.getParametersList().stream().anyMatch(
        kv -> kv.getKey().equalsIgnoreCase("EXTERNAL") && kv.getValue().equalsIgnoreCase("true")
    );
    if (isExternal) {
      return;
    }
    PartitionUtils.getPartitionSpecString(part.getItemsList());
    // A plain case-sensitive prefix test on the partition's own storage location, not the table's.
    if (!part.getSd().getLocation().startsWith("pangu")) {
      throw new UnsupportedOperationException(String.format("Unsupport the scheme of the location (%s)",
              part.getSd().getLocation()));
    }
    // hasDeliveredTrait is tested first so an unset trait counts as false; a delivered-trait scan
    // with zero or one partition is accepted.
    if (ts.getPartitionsCount() > 1
        && ts.hasDeliveredTrait() && ts.getDeliveredTrait()) {
      throw new UnsupportedOperationException(String.format(
          "Unsupport the delivered trait data source (%s.%s) with multi partitions.", project, ts.getTable()));
    }
  }

  /**
   * Table-level variant of the check above: same in-memory and external bypasses and location
   * prefix test, but no partition-count or delivered-trait rule, and the location comes from the
   * table's storage descriptor.
   */
  public static void supportedDataSource(Tablescan.TableScan tableScan) {
    // check some things.
    String project = tableScan.getProject();
    String table = tableScan.getTable();
    if (tableScan.getParametersList().stream().anyMatch(
        kv -> kv.getKey().equals("in_memory") && kv.getValue().equalsIgnoreCase("true"))) {
      // if in memory, bypass check
      return;
    }
    boolean isExternal = tableScan.getParametersList().stream().anyMatch(
        kv -> kv.getKey().equalsIgnoreCase("EXTERNAL") && kv.getValue().equalsIgnoreCase("true")
    );
    if (isExternal) {
      return;
    }
    if (!tableScan.getSd().getLocation().startsWith("pangu")) {
      throw new UnsupportedOperationException(String.format("Unsupport the scheme of the location (%s)",
              tableScan.getSd().getLocation()));
    }
  }

  /**
   * Runs the command with stderr merged into stdout, captured in a temp file, and waits at most
   * timeOut seconds. It appends the output to out and returns the process exit code. Each output
   * byte is appended as one char.
   */
  public static int executeCmd(List<String> cmd, StringBuilder out, long timeOut) {
    File outFile = null;
    try {
      // createTempFile adds its own unique part to this prefix, so calls within the same
      // millisecond still get distinct files.
      String outFileName = "split_execute_cmd_" + System.currentTimeMillis();
      outFile = File.createTempFile(outFileName, null);
      // Backup cleanup at JVM exit in case the explicit delete in the finally block fails.
      outFile.deleteOnExit();

      LOG.info("out file of cmd: " + outFile.getPath());

      Process process = new ProcessBuilder().command(cmd).redirectErrorStream(true).redirectOutput(outFile).start();
      boolean finished = process.waitFor(timeOut, TimeUnit.SECONDS);
      if (!finished) {
        // The process is killed before the timeout error so no child is left running; the finally
        // block still removes the temp file.
        process.destroyForcibly();
        throw new RuntimeException("Command executed timedout.");
      }
      int c;
      try (InputStream is = new FileInputStream(outFile)) {
        while ((c = is.read()) != -1) {
          out.append((char) c);
        }
      }
      return process.exitValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      // The temp file is removed on every path, and a failed delete makes the method return -100.
      if (outFile != null) {
        if (!outFile.delete()) {
          return -100;
        }
      }
    }
  }

  /**
   * Walks every task's operator tree in order and keeps only data sources that have a table scan
   * or a Jdy source. The LinkedHashMultimap keeps insertion order per task and stores an equal
   * task/source pair only once.
   */
  public static Multimap<Pot.Task, DataSourceProtos.DataSource> loadDataSources(Pot.ExecutionPlan plan) {
    Multimap<Pot.Task, DataSourceProtos.DataSource> dataSources = LinkedHashMultimap.create();
    Pot.TaskTree tree = plan.getPot();
    for (int i = 0; i < tree.getTasksCount(); ++i) {
      Pot.Task task = tree.getTasks(i);
      Iterator<Pot.PhysicalOperator> opIter = task.getOperatorTreeList().iterator();
      while (opIter.hasNext()) {
        Pot.PhysicalOperator op = opIter.next();
        if (op.hasDataSource()) {
          if (!op.getDataSource().hasTableScan() && !op.getDataSource().hasJdySource()) {
            continue;
          }
          dataSources.put(task, op.getDataSource());
        }
      }
    }
    return dataSources;
  }

  /**
   * Creates or truncates the named file; the caller owns the returned stream and must close it.
   */
  public static DataOutputStream generateDataOutputStreamOfFile(String fileName) throws FileNotFoundException {
    return new DataOutputStream(new FileOutputStream(fileName));
  }

  public static DataSourceDesc.Scheme getSchemeOfLocation(String uri) {
    return DataSourceDesc.Scheme.valueOf(uri.split(":", 2)[0].toUpperCase());
  }

  public static void addFileNotSplittable(ImmutableMap.Builder<String, String> settingBuilder) {
    settingBuilder.put("odps.sql.split.file.splittable", "false");
  }

  public static void addSequentialProcessSettings(ImmutableMap.Builder<String, String> settingBuilder) {
    settingBuilder.put("odps.sql.split.group.size", "1");
    settingBuilder.put("odps.sql.split.explorer.size", "1");
  }

  /**
   * Guava's ImmutableMap.Builder fails at build() on duplicate keys, so this and
   * addAllFilesInSingleSplitSettings must not both be applied to one builder.
   */
  public static void addSingleFileInSingleSplitSettings(ImmutableMap.Builder<String, String> settingBuilder) {
    settingBuilder.put("odps.sql.mapper.split.size", "-1");
    settingBuilder.put("odps.input.file.num.limit", "1");
  }

  public static void addAllFilesInSingleSplitSettings(ImmutableMap.Builder<String, String> settingBuilder) {
    settingBuilder.put("odps.sql.mapper.split.size", "-1");
    settingBuilder.put("odps.input.file.num.limit", "-1");
  }

  /**
   * Treats the first partition value as a business date and reads the table named with an "_exst"
   * suffix. It returns every partition of that table whose pt_start..pt_end day range in the same
   * month contains that date. Any further partition columns of the original spec must match too.
   */
  public static List<Partition> getExstorePartitionLocation(String project, String tableName,
                                                            PartitionSpecProtos.PartitionSpec orgPartitionSpec) {
    // The spec must have at least one item, and item 0 must hold the date.
    String partitionValue = String.valueOf(ExpressionUtil.convertConstant(orgPartitionSpec.getItems(0).getValue()));
    // 1. look up the exstore table
    Table table = MetaManagerWrapper.getInstance().getOdps().getProjects().get(project).getTables().get(tableName + "_exst");
    if (table == null) {
      throw new RuntimeException("ODPS-0000000: Failed to get exstore partition: " + project + "." + tableName + "@" + partitionValue);
    }
    Date bizDate = null;
    // Only 8-, 10- and 14-character values are tried; any other length, or text that does not
    // parse, leaves bizDate null and raises the error below. SimpleDateFormat is lenient by
    // default, so an out-of-range day rolls over instead of failing.
    switch (partitionValue.length()) {
      case 8:
        bizDate = tryParseDate(partitionValue, "yyyyMMdd");
        break;
      case 10:
        bizDate = tryParseDate(partitionValue, "yyyy-MM-dd");
        break;
      case 14:
        bizDate = tryParseDate(partitionValue, "yyyyMMddHHmmss");
        break;
      default:
        break;
    }
    if (bizDate == null) {
      throw new RuntimeException("ODPS-0100000:System internal error - get exstore part error.");
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(bizDate);
    SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM");
    String yearMonth = yearMonthFormat.format(calendar.getTime());
    List<Partition> ret = new ArrayList<>();
    // load the partitions of the month up to the biz date
    String min = yearMonth + "01";
    // min is the first day of the month and max is the biz day followed by '~', a character that
    // sorts after ASCII digits and letters.
    String max = yearMonth + String.format("%02d", calendar.get(Calendar.DATE)) + "~";
    Map<String, Partition> loadedPartitions = new LinkedHashMap<>();
    Iterable<Partition> partitionsByRange = table.getPartitionsByRange(min, max);
    for (Partition partition : partitionsByRange) {
      // Keyed by the canonical spec string so the candidate specs built below can be matched by
      // text.
      loadedPartitions.put(PartitionUtils.getPartSpecStr(partition.getPartitionSpec()), partition);
    }
    // 2. collect the partitions whose range covers the biz date
    for (int start = calendar.get(Calendar.DATE); start > 0; start--) {
      for (int end = calendar.get(Calendar.DATE) + 1; end < 33; end++) {
        String ptStart = yearMonth + String.format("%02d", start);
        String ptEnd = (end == 32) ? (yearMonth + "_INFINITY") : (yearMonth + String.format("%02d", end));
        PartitionSpec partSpec = new PartitionSpec();
        partSpec.set("pt_start", ptStart);
        partSpec.set("pt_end", ptEnd);
        // Copies the remaining partition columns, from index 1 on, so only partitions agreeing on
        // them are matched.
        for (int colIndex = 1; colIndex < orgPartitionSpec.getItemsCount(); colIndex++) {
          PartitionSpecProtos.PartitionSpec.Items item = orgPartitionSpec.getItems(colIndex);
          partSpec.set(item.getKey(), String.valueOf(ExpressionUtil.convertConstant(item.getValue())));

        }
        Partition partition = loadedPartitions.get(PartitionUtils.getPartSpecStr(partSpec));
        if (partition != null) {
          ret.add(partition);
        }
      }
    }
    return ret;
  }

  /**
   * Returns null instead of throwing on unparseable text. A new SimpleDateFormat is made per call,
   * so no formatter is shared between threads.
   */
  public static Date tryParseDate(String input, String format) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
    try {
      return simpleDateFormat.parse(input);
    } catch (ParseException ignored) {
      return null;
    }
  }

  /**
   * Chooses the client by odps.sql.pangu.meta.mode, compared ignoring case. "cachemetadata" gives
   * MetaCacheClient, and "metadata", "hybrid" with a cluster meta file, or an INF-version source
   * give MetaClient. Every other case, including the default, gives PanguClient.
   */
  public static DataClient getBasicClient(ImmutableMap<String, String> settings, DataSourceProtos.DataSource ds, SplittingLogger log, AutoMapParallelismContext ctx) {
    String relativeId = settings.getOrDefault("odps.sql.relative.id", "");
    boolean hasMetaFile = getValOrDefault(ds, CLUSTER_META, null) != null;
    String metaMode = settings.getOrDefault("odps.sql.pangu.meta.mode", SplittingUtils.PANGU_MASTER);
    boolean useCache = metaMode.equalsIgnoreCase("cachemetadata");
    boolean isHybrid = metaMode.equalsIgnoreCase("hybrid");
    boolean forceUseMeta = metaMode.equalsIgnoreCase("metadata");
    // For example, hybrid mode without a cluster meta file and without INF version falls through
    // to PanguClient.
    boolean useMeta = (isHybrid && hasMetaFile) || forceUseMeta;
    boolean parallel = Boolean.valueOf(settings.getOrDefault("odps.sql.pangu.meta.subdata.parallel", "false"));
    DataClient client = null;
    if (useCache) {
      client = new MetaCacheClient(parallel, relativeId, log);
    } else if (useMeta || PotUtil.isINFVersion(ds)) {
      MetaClient mc = new MetaClient(parallel, relativeId, log, forceUseMeta);
      mc.setAutoMapParallelismContext(ctx);
      client = mc;
    } else {
      PanguClient pc = new PanguClient(relativeId, log);
      // A non-numeric value throws NumberFormatException; zero or negative keeps the client's own
      // batch size.
      int batchSize = Integer.valueOf(settings.getOrDefault("odps.sql.pangu.meta.batch.size", "4096"));
      if (batchSize > 0) {
        pc.setBatchSize(batchSize);
      }
      client = pc;
    }
    log.info("got data client", client.getClass().getSimpleName(),
        "Meta mode", metaMode, "Has meta file", hasMetaFile);
    return client;
  }

  /**
   * True only when the event has properties and "is_inf_version" equals "true" ignoring case.
   */
  public static boolean isINFVersion(PathEvent dir) {
    String infVersion = dir.getProperties() == null ? null : dir.getProperties().get("is_inf_version");
    return infVersion != null && infVersion.equalsIgnoreCase("true");
  }

  /**
   * Searches in order: table-scan parameters, the table's storage parameters, then for each
   * partition its properties followed by its storage parameters. The first case-insensitive key
   * match wins, and a source without a table scan returns the default at once.
   */
  private static String getValOrDefault(DataSourceProtos.DataSource ds, String key, String defaultVal) {
    if (!ds.hasTableScan()) {
      return defaultVal;
    }
    Tablescan.TableScan ts = ds.getTableScan();
    String val = getValOrDefault(ts.getParametersList(), key, null);
    if (val != null) {
      return val;
    } else if (ts.hasSd()) {
      val = getValOrDefault(ts.getSd().getParametersList(), key, null);
      if (val != null) {
        return val;
      }
    }
    for (PartitionSpecProtos.PartitionSpec part : ts.getPartitionsList()) {
      for (PartitionSpecProtos.PartitionSpec.Properties prop : part.getPropertiesList()) {
        if (prop.getKey().equalsIgnoreCase(key)) {
          return prop.getValue();
        }
      }
      if (part.hasSd()) {
        val = getValOrDefault(part.getSd().getParametersList(), key, null);
        if (val != null) {
          return val;
        }
      }
    }
    return defaultVal;
  }

  /**
   * Returns the value of the first entry whose key matches ignoring case; later duplicates are
   * never seen.
   */
  public static String getValOrDefault(List<KeyValuePropertyProtos.KeyValueProperty> props, String key, String defaultVal) {
    for (KeyValuePropertyProtos.KeyValueProperty kv : props) {
      if (kv.getKey().equalsIgnoreCase(key)) {
        return kv.getValue();
      }
    }
    return defaultVal;
  }

  /**
   * Merges table-scan, storage and serde parameters into one map in that order. A later put
   * replaces an earlier value for the same key, so serde parameters win. Keys are case-sensitive
   * here, unlike getValOrDefault, and the resulting description has no partition spec.
   */
  public static DataSourceDesc analyzeTable(Tablescan.TableScan tableScan) {
    DataSourceDesc.Scheme scheme = getSchemeOfLocation(tableScan.getSd().getLocation());
    Map<String, String> props = new HashMap<>();
    tableScan.getParametersList().forEach(p -> {
      String s = props.put(p.getKey(), p.getValue());
    });
    if (tableScan.getSd().getParametersList() != null) {
      tableScan.getSd().getParametersList().forEach(p -> {
        String s = props.put(p.getKey(), p.getValue());
      });
    }
    if (tableScan.getSd().getSerdeInfo().getParametersList() != null) {
      tableScan.getSd().getSerdeInfo().getParametersList().forEach(p -> {
        String s = props.put(p.getKey(), p.getValue());
      });
    }
    List<Integer> neededIndexes = tableScan.getNeededIndexesList();
    DataSourceDesc dataSourceDesc = DataSourceDesc.create(scheme, null,
            tableScan.getSd().getLocation(),
            ImmutableMap.copyOf(props));
    return dataSourceDesc;
  }

  /**
   * Same merge as analyzeTable, but from the partition's own properties and storage descriptor; it
   * also records the partition spec string.
   */
  public static DataSourceDesc analyzePart(PartitionSpecProtos.PartitionSpec part) {
    DataSourceDesc.Scheme scheme = getSchemeOfLocation(part.getSd().getLocation());
    Map<String, String> props = new HashMap<>();
    part.getPropertiesList().forEach(p -> {
      String s = props.put(p.getKey(), p.getValue());
    });
    if (part.getSd().getParametersList() != null) {
      part.getSd().getParametersList().forEach(p -> {
        String s = props.put(p.getKey(), p.getValue());
      });
    }
    if (part.getSd().getSerdeInfo().getParametersList() != null) {
      part.getSd().getSerdeInfo().getParametersList().forEach(p -> {
        String s = props.put(p.getKey(), p.getValue());
      });
    }
    DataSourceDesc dataSourceDesc = DataSourceDesc.create(scheme,
            PartitionUtils.getPartitionSpecString(part.getItemsList()),
            part.getSd().getLocation(),
            ImmutableMap.copyOf(props));
    return dataSourceDesc;
  }

  /**
   * ORs mask into base in place and returns base. A null mask yields null even when base is set,
   * and a null base returns the mask object itself. Sets whose allocated size() differs leave base
   * unchanged, so base {1} and mask {3}, both 64 bits, give base {1, 3}.
   */
  public static BitSet mergeBitSet(BitSet base, BitSet mask) {
    if (mask == null) {
      return null;
    }
    if (base == null) {
      return mask;
    }
    if (base.size() != mask.size()) {
      return base;
    }
    for (int i = 0; i < base.size(); i++) {
      base.set(i, base.get(i) | mask.get(i));
    }
    return base;
  }

  public static List<DataInfo> checkBlackListFiles(List<Pattern> blackPatterns, List<DataInfo> dataInfos) {
    if (blackPatterns.size() == 0) {
      return dataInfos;
    }
    List<DataInfo> result = new ArrayList<>();
    for (DataInfo dinfo : dataInfos) {
      // A file is dropped only if one pattern matches its whole URI, without a security token.
      String uri = dinfo.getUri().split("\\?security_token=", 2)[0];
      if (!blackPatterns.stream().anyMatch(pattern -> pattern.matcher(uri).matches())) {
        result.add(dinfo);
      }
    }
    return result;
  }

  /**
   * Estimates mapper count as if every file had the average size. splitSize is given in MB and a
   * fileLimit of zero or less means no file cap. With 3 files of 300 MB total and a 256 MB split,
   * two whole files fill 200 MB. The third's first 56 MB closes mapper 1 and its last 44 MB opens
   * mapper 2, so the result is 2.
   */
  public static long simulateSplit(long fileNum, long totalSize, int fileLimit, long splitSize) {
    // Integer division: when totalSize is below fileNum the average is 0 and the result is 1.
    long avgSize = fileNum == 0 ? 0 : totalSize / fileNum;
    splitSize = splitSize * 1024 * 1024;
    if (avgSize == 0) {
      return 1L;
    }
    if (fileLimit <= 0) {
      fileLimit = Integer.MAX_VALUE;
    }
    // tail holds the bytes of the current file not yet placed in a split; mapper starts at 1 for
    // the split being filled.
    long idx = 0L, mapper = 1L, currSize = 0L, currNum = 0L, tail = avgSize;
    while (idx < fileNum) {
      if (currSize + tail <= splitSize && currNum < fileLimit) {
        ++idx;
        currSize += tail;
        tail = avgSize;
        ++currNum;
      } else if (currSize + tail > splitSize && currNum < fileLimit) {
        long need = splitSize - currSize;
        tail = tail >= need ? tail - need : 0;
        idx = tail == 0 ? idx + 1 : idx;
        currNum = 0L;
        currSize = 0L;
        ++mapper;
      } else if (currNum >= fileLimit) {
        // file limit reached: start a new mapper
        currNum = 0L;
        currSize = 0L;
        ++mapper;
      }
    }
    return mapper;
  }

  /**
   * Returns (idealSplitSize in bytes, raw-to-compressed ratio rounded to two decimals), or (-1,
   * 1.0) when sizes or statistics are missing or negative. With default sizes, 1024 MB compressed
   * and 600 MB raw needed columns give dop ceil(600/256) = 3. The split is then about 341 MB,
   * within the 64 MB to 8096 MB bounds, and the ratio 0.59.
   */
  public static Pair<Long, Double> computeIdealSplitSize(Clusterdescription.FileMeta fileMeta,
                                                         AutoMapParallelismContext ctx) {
    if (fileMeta == null) {
      return Pair.of(-1L, 1d);
    }
    long fileCompressedSize = fileMeta.getSize();
    if (fileCompressedSize < 0) {
      return Pair.of(-1L, 1d);
    }
    ColumnStats.TableStatistics tableStatistics = fileMeta.getStats();
    if (tableStatistics == null || tableStatistics.getStatisticsList() == null || tableStatistics.getStatisticsList().isEmpty()) {
      return Pair.of(-1L, 1d);
    }
    Map<Integer, ColumnStats.ColumnStat> index2Stats = Maps.newHashMap();
    tableStatistics.getStatisticsList().forEach(
            (stats) -> {
              // Stat column ids are 1-based and are shifted to match the 0-based needed column
              // indexes; a repeated id keeps the last stat.
              ColumnStats.ColumnStat stat = index2Stats.put(stats.getColumnId() - 1, stats);
            });

    // sum the raw size of the needed columns
    long totalColRawSize = 0L;
    for (Integer i : ctx.getUsedColInfo().getNeededColumnIndex()) {
      ColumnStats.ColumnStat columnStats = index2Stats.get(i);
      if (columnStats == null) {
        return Pair.of(-1L, 1d);
      }
      long colRawSize = columnStats.getRawSize();
      if (colRawSize < 0) {
        return Pair.of(-1L, 1d);
      }
      totalColRawSize += colRawSize;
    }
    // Java assertions run only with -ea. An empty needed-column list leaves the sum at 0, giving
    // dop 0 and the first branch with ratio 0.
    assert totalColRawSize > 0;
    long idealDop = (int) Math.ceil(totalColRawSize / (ctx.getBaseSplitSize() * 1.0));

    long idealSplitSize;
    double ratio;
    // One split is enough: the size is at least the base and min sizes and never below the file.
    // For example 200 MB raw and 100 MB compressed give max(64, 256, 100) = 256 MB and ratio
    // 200/256, rounded to 0.78.
    if (idealDop <= 1) {
      idealSplitSize = Math.max(Math.max(ctx.getMinSplitSize(), ctx.getBaseSplitSize()),
                                    fileCompressedSize);
      ratio = (double) Math.round(totalColRawSize * 1.0 * 100 / idealSplitSize) / 100;
    } else {
      idealSplitSize = Math.min(Math.max(Math.round(fileCompressedSize / (idealDop * 1.0)),
                                             ctx.getMinSplitSize()),
                                    ctx.getMaxSplitSize());
      ratio = (double) Math.round(totalColRawSize * 1.0 * 100 / fileCompressedSize) / 100;
    }

    LOG.info("total compressed size: " + fileCompressedSize + ", actual raw size: " + totalColRawSize
            + ", ideal dop is: " + idealDop
            + ", current ideal split size: " + idealSplitSize);
    return Pair.of(idealSplitSize, ratio);
  }

  /**
   * All checks must pass. The flag must be true and the meta mode not pangumaster, where an absent
   * mode counts as pangumaster. There must be no mapper split size or HBO key of any value, no
   * session.version2, and no cid. The needed columns must be non-empty, with a share above 0 and
   * at most the threshold: at the default 0.6, 0.6 enables and 0.7 does not.
   */
  public static boolean enableAutoMapParallelism(UsedColInfo usedColInfo,
                                                 Map<String, String> properties) {
    if (!"true".equalsIgnoreCase(properties.getOrDefault("odps.optimizer.enable.enhanced.auto.map.parallelism",
            "false"))) {
      return false;
    }

    String metaMode = properties.getOrDefault("odps.sql.pangu.meta.mode",
            PANGU_MASTER);
    if (metaMode.equalsIgnoreCase(PANGU_MASTER)) {
      return false;
    }

    if (properties.containsKey("odps.sql.mapper.split.size")
        || properties.containsKey("odps.optimizer.hbo.plan.applied")) {
      return false;
    }

    if (Boolean.parseBoolean(properties.getOrDefault("odps.sql.session.version2",
            "false"))) {
      return false;
    }

    if (usedColInfo.hasCid()) {
      return false;
    }

    if (usedColInfo.getNeededColumnIndex() == null || usedColInfo.getNeededColumnIndex().isEmpty()) {
      return false;
    }

    if (usedColInfo.getNeededColPercentage() <= 0.0) {
      return false;
    }

    double threshold = Double.parseDouble(properties.getOrDefault(
            "odps.optimizer.auto.map.parallelism.used.col.ratio.threshold", "0.6"));
    if (usedColInfo.getNeededColPercentage() > threshold) {
      return false;
    }
    return true;
  }

  /**
   * A non-numeric value throws NumberFormatException instead of falling back to the default.
   */
  private static int getInteger(Map<String, String> properties, String key, int defaultValue) {
    String value = properties.get(key);
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  /**
   * The int MB value is multiplied by a long, so the product is computed in long: the default 256
   * MB is 268435456 bytes.
   */
  public static long getBaseSplitSize(Map<String, String> properties) {
    int splitSizeMb = getInteger(properties,
                                 "odps.optimizer.split.base.split.size.mb",
                                 256);
    return splitSizeMb * UNIT_BYTES;
  }

  public static long getMinSplitSize(Map<String, String> properties) {
    int splitSizeMb = getInteger(properties,
                                 "odps.optimizer.split.min.split.size.mb",
                                 64);
    return splitSizeMb * UNIT_BYTES;
  }

  public static long getMaxSplitSize(Map<String, String> properties) {
    int splitSizeMb = getInteger(properties,
                                 "odps.optimizer.split.max.split.size.mb",
                                 8096);
    // The default 8096 MB is 8489271296 bytes, above the int range, which the long arithmetic
    // holds.
    return splitSizeMb * UNIT_BYTES;
  }
}
