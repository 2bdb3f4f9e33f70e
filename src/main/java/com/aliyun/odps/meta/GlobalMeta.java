/*
 * Keeps a process-wide map from "cluster#project#table" keys to cache rules read from a
 * table-store (OTS) table, and answers whether a table partition should be cached. init creates
 * the client once and does the first load; building the singleton schedules a daemon timer that
 * reloads every five minutes. Each load reads every row, rebuilds the map when any come back, and
 * parses each row through add, which splits '#'-separated fields. needCache looks up a rule and
 * checks each configured partition column against an explicit value set or a day offset. Every
 * access to the shared map synchronizes on the map itself.
 */
package com.aliyun.odps.meta;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.PrimaryKeyRange;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.RangeRowQueryCriteria;
import com.aliyun.openservices.ots.model.Row;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalMeta {

  private static final Logger LOG = LoggerFactory.getLogger(GlobalMeta.class);
  private static HashMap<String, CacheHeuristicMeta> cacheHeuristics = new HashMap<String, CacheHeuristicMeta>();
  /**
   * Created by getInstance; constructing it starts the refresh timer.
   */
  private static GlobalMeta instance = null;
  private static OTSClient ots = null;
  private static String otsSuffix = null;

  public static GlobalMeta getInstance() {
    if (instance == null) {
      synchronized (GlobalMeta.class) {
        if (instance == null) {
          instance = new GlobalMeta();
        }
      }
    }

    return instance;
  }

  /**
   * Later calls stop at the first check, so only the first call's host, credentials and table
   * suffix take effect; tbl becomes the suffix of CACHE_HEURISTIC_<tbl>.
   */
  public static void init(String host, String id, String key, String tbl) {
    if (ots != null) {
      return;
    }
    synchronized (cacheHeuristics) {
      String otsInstName = getOtsInstName(host);
      ots = new OTSClient(host, id, key, otsInstName);
      LOG.warn("init ots client:" + host + ", " + id + ", " + otsInstName + ", " + (ots != null));
      otsSuffix = tbl;
      getInstance().loadCacheHeuristic();
    }
  }

  /**
   * Daemon timer, so the refresh thread does not keep the JVM alive.
   */
  Timer timer = new Timer(true);
  TimerTask refreshWorker =
      new TimerTask() {
        public void run() {
          GlobalMeta.getInstance().loadCacheHeuristic();
        }
      };

  private GlobalMeta() {
    long current = System.currentTimeMillis();
    // The first timed reload runs five minutes after construction and then every five minutes;
    // init's direct load covers the time before that.
    timer.schedule(refreshWorker, new Date(current + MS_PER_5_MIN), MS_PER_5_MIN);
  }

  private void loadCacheHeuristic() {
    if (ots == null) {
      LOG.warn("ots client is not inited yet");
      return;
    }

    // The table name is fixed by the suffix that init saved.
    String otsTbl = "CACHE_HEURISTIC_" + otsSuffix;
    LOG.debug("read pattern from ots:" + otsTbl);
    RangeRowQueryCriteria query = new RangeRowQueryCriteria(otsTbl);
    query.setRange("cluster_project_table_name", PrimaryKeyRange.INF_MIN, PrimaryKeyRange.INF_MAX);
    List<PrimaryKeyValue> keys = new ArrayList<PrimaryKeyValue>();
    keys.add(PrimaryKeyRange.INF_MIN);
    keys.add(PrimaryKeyRange.INF_MAX);
    int counter = 0;
    try {
      List<Row> rows = ots.getRowsByRange(query, "");
      LOG.debug("read range row:" + String.valueOf(rows.size()));
      synchronized (cacheHeuristics) {
        // Clearing only when rows came back means an empty read keeps the previous rules. An
        // exception part-way through the loop leaves the map holding only the rows added before
        // it.
        if (!rows.isEmpty()) {
          cacheHeuristics.clear();
        }
        for (Row row : rows) {
          // Rows with no columns are skipped and not counted.
          if (row.getColumns().isEmpty()) {
            continue;
          }
          add(row);
          counter ++;
        }
      }
    } catch (Exception e) {
      LOG.warn("failed to read pattern. " + e.toString());
    }
    LOG.warn("refresh cache heuristic with " + counter + " rows");
  }

  /**
   * If any of these four columns is absent, getValue on the null default throws
   * NullPointerException. The public add's catch does not cover it, so it ends the loop in
   * loadCacheHeuristic.
   */
  private void add(Row row) {
    ColumnValue key = row.getColumns().get("cluster_project_table_name");
    ColumnValue pColumns = row.getColumns().getOrDefault("partition_columns", null);
    ColumnValue desc = row.getColumns().getOrDefault("partition_descriptors", null);
    ColumnValue patterns = row.getColumns().getOrDefault("match_patterns", null);
    add((String)key.getValue(), (String)pColumns.getValue(), (String)desc.getValue(), (String)patterns.getValue());
  }

  /**
   * Fields are '#'-separated and matched by index. For example, columns "dt#hr", descriptors
   * "yyyyMMdd#[explicit]" and patterns "0,-1#00,12" give dt the day offsets {0,-1} and hr the
   * strings {"00","12"}. Any exception, such as NumberFormatException from a non-numeric offset,
   * is logged and nothing is stored.
   */
  public void add(String key, String ptColumns, String ptDesc,  String cachePattern) {
    try {
      LOG.debug("GlobalMeta.add " + key + " " + ptColumns + " " + ptDesc
                + " " + cachePattern);
      CacheHeuristicMeta meta = new CacheHeuristicMeta();
      meta.partitionColumns = StringUtils.split(ptColumns, '#');
      meta.partitionDescription = StringUtils.split(ptDesc, '#');
      String[] patterns = StringUtils.split(cachePattern, '#');
      meta.needCachePattern = new HashSet[patterns.length];

      // With no partition columns the rule is stored at once without parsing patterns; needCache
      // then returns true for any partition of that table, or none.
      if (meta.partitionColumns.length == 0) {
        synchronized (cacheHeuristics) {
          cacheHeuristics.put(key, meta);
        }
        return;
      }

      // This takes effect only with assertions enabled. Otherwise, fewer descriptors than patterns
      // throws ArrayIndexOutOfBoundsException in the loop, and the catch below logs it.
      assert(meta.partitionDescription.length == meta.needCachePattern.length);

      for (int i = 0; i < patterns.length; ++i) {
        String[] pattern = StringUtils.split(patterns[i], ',');
        meta.needCachePattern[i] = new HashSet();
        // "[explicit]" keeps raw strings; any other descriptor is a date format and its values are
        // parsed as integer day offsets.
        if (meta.partitionDescription[i].equals("[explicit]")) {
          for (int j = 0; j < pattern.length; ++j ) {
            meta.needCachePattern[i].add(pattern[j]);
          }
        } else {
          for (int j = 0; j < pattern.length; ++j ) {
            meta.needCachePattern[i].add(Integer.parseInt(pattern[j]));
          }
        }
      }

      // Count mismatches return without storing, so any earlier rule for this key stays.
      if (meta.partitionColumns.length != meta.partitionDescription.length) {
        return;
      }

      if (meta.partitionColumns.length != meta.needCachePattern.length) {
        return;
      }

      synchronized (cacheHeuristics) {
        cacheHeuristics.put(key, meta);
      }
      LOG.debug("GlobalMeta.added");
    } catch (Exception e) {
      StringWriter sw = new StringWriter();
      try (PrintWriter pw = new PrintWriter(sw)) {
        e.printStackTrace(pw);
      }
      LOG.info("GlobalMeta.add fail : " + sw.toString());
    }
  }

  /**
   * A null partition for a table whose rule has columns throws NullPointerException below, which
   * is caught, giving false.
   */
  public boolean needCache(String cluster, String project, String table, Partition part) {
    try {
      if (cluster == null) {
        return false;
      }

      StringBuilder key = new StringBuilder(cluster);
      key.append('#');
      key.append(project);
      key.append('#');
      key.append(table);
      CacheHeuristicMeta meta;
      synchronized (cacheHeuristics) {
        meta = cacheHeuristics.get(key.toString());
      }

      if (meta == null) {
        return false;
      }

      if (part == null && meta.partitionColumns.length == 0) {
        return true;
      }

      Set<String> columns = part.getPartitionSpec().keys();
      Date now = new Date();
      for (int i = 0; i < meta.partitionColumns.length; ++i) {
        String column = meta.partitionColumns[i];
        // Every column in the rule must appear in the partition spec, or the partition is not
        // cached.
        if (!columns.contains(column)) {
          return false;
        }

        if (meta.partitionDescription[i].equals("[explicit]")) {
          if (!meta.needCachePattern[i].contains(part.getPartitionSpec().get(column))) {
            return false;
          }
        } else {
          // A new formatter is built on each call, so no SimpleDateFormat is shared between
          // threads.
          DateFormat df = new SimpleDateFormat(meta.partitionDescription[i]);
          Date value = df.parse(part.getPartitionSpec().get(column));
          // Integer division truncates toward zero. With "yyyyMMdd" at 10:00, yesterday's date is
          // 34h back, so 34/24=1 and diff=-1; today's date is 10h back, so 0; tomorrow's date is
          // -14h, which also truncates to 0.
          long diff = -((now.getTime() - value.getTime()) / MS_PER_DAY);
          // The cast to int makes the boxed key an Integer, matching the Integer elements add
          // stored; a Long would never be equal.
          if (!meta.needCachePattern[i].contains((int)diff)) {
            return false;
          }
        }
      }
      LOG.info("GlobalMeta.needCache = true");
      return true;
    } catch (Exception e) {
      StringWriter sw = new StringWriter();
      try (PrintWriter pw = new PrintWriter(sw)) {
        e.printStackTrace(pw);
      }
      LOG.info("GlobalMeta.needCache fail : " + sw.toString());
    }

    return false;
  }

  /**
   * Splits on '/', takes the last segment and returns the text before its first '.';
   * "a//inst1.region.x" gives "inst1". StringUtils.split drops empty tokens.
   */
  private static String getOtsInstName(String host) {
    String[] p1 = StringUtils.split(host, "/");
    if (p1.length  == 0) {
      return "";
    }
    String[] p2 = StringUtils.split(p1[p1.length - 1], ".");
    if (p2.length == 0) {
      LOG.warn("invalid ots host:" + host);
      return "";
    }
    return p2[0];
  }


  /**
   * 86,400,000 ms.
   */
  private static long MS_PER_DAY = 24 * 3600 * 1000L;
  private static long MS_PER_5_MIN = 300 * 1000L;
}
