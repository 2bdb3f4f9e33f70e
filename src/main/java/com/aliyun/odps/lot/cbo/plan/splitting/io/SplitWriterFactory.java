/*
 * Builds, for each data-source scheme, a set of split outputs, each bound to its own file under
 * the dump directory, and wraps the set in a CommonSplitWriter. Each set holds an index output, an
 * info output that depends on that same index instance, an index text output, a pattern output,
 * and a stats output when INFO logging is on at build time; the cache set adds a machine file. The
 * sets are hash sets with no fixed order, so the dependency link together with the hasDone flag in
 * SplitOutput.consume puts the index record first and keeps it from writing again until reset is
 * called.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.DataSourceDesc;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.google.common.collect.Sets;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utils to generate SplitWriter with preset outputs.
 */
public class SplitWriterFactory {
  /**
   * Its level is read when the outputs are built, so turning INFO on later does not add a stats
   * output to an existing writer.
   */
  private static final Log LOG = LogFactory.getLog(SplitWriterFactory.class);

  /**
   * Names every file from dumpDir, taskId and opId; e.g. dir /tmp/d, task T1 and op 3 give
   * /tmp/d/T1_3_inputsplit, _inputsplit_index, _inputsplit_index.txt and _inputsplit_pattern. A
   * scheme not listed below throws UnsupportedOperationException before any stream is created.
   */
  public static SplitWriter create(String taskId, String opId, String dumpDir, DataSourceDesc.Scheme scheme)
      throws FileNotFoundException {
    String prefix = String.format("%s_%s", taskId, opId);

    Collection<SplitOutput> outputs;
    // OSS, PANGU, VOLUME and DUMMY share the plain line format; JDBC, HBASE, MCFED and HDFS share
    // the hive bridge format; TABLESTORE, MEMORY and JDY each get their own set.
    switch (scheme) {
      case OSS:
      case PANGU:
      case VOLUME:
      case DUMMY:
        outputs = generatePanguOutput(dumpDir, prefix);
        break;
      case JDBC:
      case HBASE:
      case MCFED:
      case HDFS:
        outputs = generateHiveBridgeOutput(dumpDir, prefix);
        break;
      case TABLESTORE:
        outputs = generateTableStoreOutput(dumpDir, prefix);
        break;
      case MEMORY:
        outputs = generateCacheOutput(dumpDir, prefix);
        break;
      case JDY:
        outputs = generateJDYOutput(dumpDir, prefix);
        break;
      default:
        throw new UnsupportedOperationException(String.format("Unsupport the scheme (%s)", scheme));
    }

    // This second lookup only validates the scheme again, since every accepted scheme yields the
    // same writer type.
    return create(outputs, scheme);
  }

  /*
 * table store split output====
  */
  private static Collection<SplitOutput> generateTableStoreOutput(String dumpDir, String prefix)
      throws FileNotFoundException {
    String filePrefix = String.format("%s/%s", dumpDir, prefix);
    return generateTableStoreOutput(
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index.txt"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_pattern"));
  }

  /*
  * hive bridge split output ====
  */
  private static Collection<SplitOutput> generateHiveBridgeOutput(String dumpDir, String prefix)
      throws FileNotFoundException {
    // Same four file names as the table store set; only the index writer differs.
    String filePrefix = String.format("%s/%s", dumpDir, prefix);
    return generateHiveBridgeOutput(
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index.txt"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_pattern"));
  }

  /**
   * Uses TableStoreSplitIndexOutput for the index but the hive bridge info writer, and a mock
   * pattern instead of real block ranges.
   */
  private static Collection<SplitOutput> generateTableStoreOutput(
      OutputStream splitInfo,
      OutputStream splitIndex,
      OutputStream splitIndexTxt,
      OutputStream splitPattern) {
    Set<SplitOutput> outputs = Sets.newHashSet();

    // Kept in a variable because the info output is built to depend on this same instance, which
    // is also added to the set itself.
    SplitIndexOutput splitIndexOutput = new TableStoreSplitIndexOutput(splitIndex);
    outputs.add(splitIndexOutput);
    SplitOutput splitInfoOutput = new HiveBridgeSplitInfoOutput(splitInfo, splitIndexOutput);
    outputs.add(splitInfoOutput);
    outputs.add(new SplitIndexTxtOutput(splitIndexTxt));
    // The mock pattern writes one fixed token per split rather than block URIs.
    outputs.add(new SplitMockPatternOutput(splitPattern));

    // Stats are collected only when INFO logging is enabled at build time, and their summary is
    // logged when they are closed.
    if (LOG.isInfoEnabled()) {
      outputs.add(new SplitStatsOutput());
    }

    return outputs;
  }

  /**
   * Standard index layout with the hive bridge info writer and a mock pattern file.
   */
  private static Collection<SplitOutput> generateHiveBridgeOutput(
      OutputStream splitInfo,
      OutputStream splitIndex,
      OutputStream splitIndexTxt,
      OutputStream splitPattern) {
    Set<SplitOutput> outputs = Sets.newHashSet();

    // Shared with the info output below as its dependency, so each split's index record is written
    // before the info writer moves the offset.
    SplitIndexOutput splitIndexOutput = new SplitIndexOutput(splitIndex);
    outputs.add(splitIndexOutput);
    SplitOutput splitInfoOutput = new HiveBridgeSplitInfoOutput(splitInfo, splitIndexOutput);
    outputs.add(splitInfoOutput);
    outputs.add(new SplitIndexTxtOutput(splitIndexTxt));
    outputs.add(new SplitMockPatternOutput(splitPattern));

    if (LOG.isInfoEnabled()) {
      outputs.add(new SplitStatsOutput());
    }

    return outputs;
  }

  /*
* JDY output====
*/
  private static Collection<SplitOutput> generateJDYOutput(String dumpDir, String prefix)
      throws FileNotFoundException {
    String filePrefix = String.format("%s/%s", dumpDir, prefix);
    return generateJDYOutput(
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index.txt"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_pattern"));
  }

  /**
   * Pairs the standard index with JdySplitInfoOutput and a real pattern file built from each
   * split's longest block.
   */
  private static Collection<SplitOutput> generateJDYOutput(
      OutputStream splitInfo,
      OutputStream splitIndex,
      OutputStream splitIndexTxt,
      OutputStream splitPattern) {
    Set<SplitOutput> outputs = Sets.newHashSet();

    SplitIndexOutput splitIndexOutput = new SplitIndexOutput(splitIndex);
    outputs.add(splitIndexOutput);
    SplitOutput splitInfoOutput = new JdySplitInfoOutput(splitInfo, splitIndexOutput);
    outputs.add(splitInfoOutput);
    outputs.add(new SplitIndexTxtOutput(splitIndexTxt));
    // Unlike the mock pattern, this output throws once it has seen more than 99999 splits.
    outputs.add(new SplitPatternInfoOutput(splitPattern));

    if (LOG.isInfoEnabled()) {
      outputs.add(new SplitStatsOutput());
    }

    return outputs;
  }

  /**
   * The scheme is only checked here; every supported value maps to a CommonSplitWriter over the
   * given outputs, and any other value throws UnsupportedOperationException.
   */
  public static SplitWriter create(Collection<SplitOutput> outputs, DataSourceDesc.Scheme scheme) {
    switch (scheme) {
      case OSS:
      case PANGU:
      case VOLUME:
      case DUMMY:
      case JDBC:
      case HBASE:
      case HDFS:
      case MCFED:
      case TABLESTORE:
      case MEMORY:
      case JDY:
        return new CommonSplitWriter(outputs);
      default:
        throw new UnsupportedOperationException(String.format("Unsupport the scheme (%s)", scheme));
    }
  }

  /*
  * pangu/volume split output===
  */

  public static Collection generatePanguOutput(
      OutputStream splitInfo,
      OutputStream splitIndex,
      OutputStream splitIndexTxt,
      OutputStream splitPatternInfo) {
    // Holds the plain line info writer, the standard index it depends on, the index text output,
    // the real pattern output and, with INFO on, the stats output; the set is returned as a raw
    // Collection.
    Set<SplitOutput> outputs = Sets.newHashSet();

    SplitIndexOutput splitIndexOutput = new SplitIndexOutput(splitIndex);
    outputs.add(splitIndexOutput);
    SplitInfoOutput splitInfoOutput = new SplitInfoOutput(splitInfo, splitIndexOutput);
    outputs.add(splitInfoOutput);
    outputs.add(new SplitIndexTxtOutput(splitIndexTxt));
    outputs.add(new SplitPatternInfoOutput(splitPatternInfo));

    if (LOG.isInfoEnabled()) {
      outputs.add(new SplitStatsOutput());
    }

    return outputs;
  }

  /**
   * Public entry for the pangu-style set backed by files; the stream overload above lets callers
   * supply other streams.
   */
  public static Collection generatePanguOutput(String dumpDir, String prefix)
      throws FileNotFoundException {
    String filePrefix = String.format("%s/%s", dumpDir, prefix);
    return generatePanguOutput(
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index.txt"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_pattern"));
  }

  /*
  * cache output====
  */

  public static Collection generateCacheOutput(
      OutputStream splitInfo,
      OutputStream splitIndex,
      OutputStream splitIndexTxt,
      OutputStream splitPattern,
      OutputStream machineOutputStream) {
    // Like the pangu set, but with MemorySplitInfoOutput for infos and an extra machine stream
    // that gets one line per split with a non-empty group.
    Set<SplitOutput> outputs = Sets.newHashSet();

    SplitIndexOutput splitIndexOutput = new SplitIndexOutput(splitIndex);
    outputs.add(splitIndexOutput);
    SplitInfoOutput splitInfoOutput = new MemorySplitInfoOutput(splitInfo, splitIndexOutput);
    outputs.add(splitInfoOutput);
    outputs.add(new SplitIndexTxtOutput(splitIndexTxt));
    outputs.add(new SplitPatternInfoOutput(splitPattern));
    if (LOG.isInfoEnabled()) {
      outputs.add(new SplitStatsOutput());
    }
    // Added after the stats check, so the machine file is written whatever the log level.
    outputs.add(new SplitMachineInfoTxtOutput(machineOutputStream));

    return outputs;

  }

  /**
   * Creates five streams, the fifth for the _machine suffix.
   */
  private static Collection generateCacheOutput(String dumpDir, String prefix)
      throws FileNotFoundException {
    String filePrefix = String.format("%s/%s", dumpDir, prefix);
    return generateCacheOutput(
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index.txt"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_pattern"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_machine")
    );

  }

  /*
  * mixed writer output ====
  */
  public static SplitWriter createMixedSplitWriter(String taskId, String opId, String dumpDir)
      throws FileNotFoundException {
    // No scheme is given: the info writer picks the format for each split from its first block's
    // URI prefix, so one writer can take splits from mixed sources.
    String prefix = String.format("%s_%s", taskId, opId);
    String filePrefix = String.format("%s/%s", dumpDir, prefix);
    Collection<SplitOutput> outputs = generateMixedOutput(
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_index.txt"),
        SplittingUtils.generateDataOutputStreamOfFile(filePrefix + "_inputsplit_pattern"));
    // Built directly, skipping the scheme check in create.
    return new CommonSplitWriter(outputs);
  }

  private static Collection<SplitOutput> generateMixedOutput(
      OutputStream splitInfo,
      OutputStream splitIndex,
      OutputStream splitIndexTxt,
      OutputStream splitPattern) {
    Set<SplitOutput> outputs = Sets.newHashSet();

    SplitIndexOutput splitIndexOutput = new SplitIndexOutput(splitIndex);
    outputs.add(splitIndexOutput);
    // MixedSplitInfoOutput throws for a split whose first block URI starts with none of mcfed,
    // pangu or hdfs.
    SplitOutput splitInfoOutput = new MixedSplitInfoOutput(splitInfo, splitIndexOutput);
    outputs.add(splitInfoOutput);
    outputs.add(new SplitIndexTxtOutput(splitIndexTxt));
    outputs.add(new SplitMockPatternOutput(splitPattern));

    if (LOG.isInfoEnabled()) {
      outputs.add(new SplitStatsOutput());
    }
    return outputs;
  }

}
