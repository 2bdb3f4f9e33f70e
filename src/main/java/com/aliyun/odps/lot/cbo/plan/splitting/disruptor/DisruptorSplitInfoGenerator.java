/*
 * Turns the data sources of an execution plan into input splits and records what was produced. The
 * plan-level generate builds settings from the plan environment and, for each task and data
 * source, asks an analyzer for descriptions and a split writer, then runs the per-source generate.
 * That method wires four Disruptor ring buffers into a pipeline: a publisher feeds data groups to
 * groupers; groupers and explorers feed paths to explorers; explorers feed file infos to one
 * splitter; and the splitter feeds input splits to one dumper that writes through the split
 * writer. Summaries, external partition details, mapper masks and auto-parallelized tasks
 * accumulate in fields read back by the getters.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.PerformanceDuration;
import com.aliyun.odps.compiler.meta.QueryContext;
import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.DataSourceAnalyzer;
import com.aliyun.odps.lot.cbo.plan.splitting.DataSourceAnalyzerFactory;
import com.aliyun.odps.lot.cbo.plan.splitting.DataSourceDesc;
import com.aliyun.odps.lot.cbo.plan.splitting.SplitterContext;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.aliyun.odps.optimizer.ExstorePartitionDetail;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DisruptorSplitInfoGenerator {

  private static final Log LOG = LogFactory.getLog(DisruptorSplitInfoGenerator.class);

  /**
   * Task id to the per-source result string; a task with several non-dummy data sources keeps only
   * the last one's.
   */
  private Map<String, String> summary = new HashMap<String, String>();

  private SplittingLogger logger;

  private QueryContext queryCtx;

  private List<ExstorePartitionDetail> exParts = new ArrayList<ExstorePartitionDetail>();

  /**
   * Task id to the union of the mapper masks of all that task's data sources.
   */
  private Map<String, BitSet> mapperMasks = new HashMap<String, BitSet>();

  public DisruptorSplitInfoGenerator(SplittingLogger log, QueryContext ctx) {
    this.logger = log;
    this.queryCtx = ctx;
  }

  protected DataSourceAnalyzer getDataSourceAnalyzer(ImmutableMap<String, String> planSettings, Pot.Task task,
                                                   DataSourceProtos.DataSource dataSource, String dumpDir) {
    DataSourceAnalyzer dataSourceAnalyzer = DataSourceAnalyzerFactory.INSTANCE.getDataSourceAnalyzer
        (planSettings, task, dataSource, dumpDir, logger);
    return dataSourceAnalyzer;
  }

  /**
   * Runs split generation for every task and data-source pair, in the order the multimap gives, on
   * one shared settings map. An IOException is logged and rethrown unchecked.
   */
  public Pot.ExecutionPlan generate(Pot.ExecutionPlan plan, String dumpDir) {
    ExecutorService es = null;
    try (PerformanceDuration ignored0 = new PerformanceDuration("Splitting.plan", LOG)) {
      Multimap<Pot.Task, DataSourceProtos.DataSource> dataSources = SplittingUtils.loadDataSources(plan);

      ImmutableMap.Builder<String, String> planSettingBuilder = ImmutableMap.builder();
      plan.getEnvironmentList().stream().forEach(p -> planSettingBuilder.put(p.getKey(), p.getValue()));
      ImmutableMap<String, String> planSettings = planSettingBuilder.build();
      // The trace instance id from the plan environment, or an empty string, is handed to the
      // thread factory.
      ThreadFactory threadFactory = new DisruptorThreadFactory(planSettings.getOrDefault("com.aliyun.odps" +
          ".metastore.header.trace.instanceid", ""));
      es = Executors.newCachedThreadPool(threadFactory);
      // Preloads file metadata for all data sources on a pool thread while the loop below runs.
      es.submit(new FileMetaPreLoader(logger, dataSources.values()));
      Set<String> autoMapParallelismed = new HashSet<>();
      for (Map.Entry<Pot.Task, DataSourceProtos.DataSource> entry : dataSources.entries()) {

        Pot.Task task = entry.getKey();
        DataSourceAnalyzer analyzer = getDataSourceAnalyzer(planSettings, task, entry.getValue(), dumpDir);

        Map<String, String> taskSetting = Maps.newHashMap();
        // Plan settings go in first, so analyzer settings win on key clashes.
        taskSetting.putAll(planSettings);
        // analyzer impl may store info and filled in its setting
        taskSetting.putAll(analyzer.getSettings());
        List<DataSourceDesc> dataSourceDescs = analyzer.getDataSourceDescs();

        try (PerformanceDuration ignored = new PerformanceDuration("Splitting.multi-datasourcedesc", LOG)) {

          // The first description's scheme stands for the whole list. An empty list gives DUMMY,
          // which skips generation but still closes the writer and merges the mask.
          DataSourceDesc.Scheme schema = dataSourceDescs.isEmpty() ? DataSourceDesc.Scheme.DUMMY :
                                         dataSourceDescs.get(0).getSchemeOfLocation();
          logger.info("Task", task.getId(), "DataSourceSize", dataSourceDescs.size(),
                      "Type", schema.name());

          SplitWriter splitWriter = analyzer.getSplitWriter();
          SplitterContext ctx = SplitterContext.create(schema, taskSetting, analyzer, logger, queryCtx);
          splitWriter.setSplitContext(ctx);
          // store split result in summary
          if (!DataSourceDesc.Scheme.DUMMY.equals(schema)) {
            if (planSettings.get("odps.sql.unstructured.file.pattern.black.list") != null) {
              ctx.setUnstructureFilePatternBlackList(planSettings.get("odps.sql.unstructured.file.pattern.black.list"));
            }
            // Builds, runs and tears down a fresh pipeline for this data source; any failure
            // propagates and ends the whole plan.
            String ret = generate(dataSourceDescs, splitWriter, ctx);
            summary.put(task.getId(), ret);
          }

          List<ExstorePartitionDetail> ex = analyzer.getExstorePartitionPaths();
          if (ex != null && !ex.isEmpty()) {
            exParts.addAll(ex);
          }
          splitWriter.close();
          // putIfAbsent makes the first merge for a task see null as its previous mask; later data
          // sources of the same task merge into the result.
          mapperMasks.putIfAbsent(task.getId(), null);
          BitSet mask = SplittingUtils.mergeBitSet(mapperMasks.get(task.getId()), ctx.getMapperMask());
          mapperMasks.put(task.getId(), mask);

          if (analyzer.autoMapParallelized()) {
            autoMapParallelismed.add(task.getId());
          }
        }
      }
      es.shutdown();
      // Task ids are stored as a JSON array under one plan environment key.
      if (!autoMapParallelismed.isEmpty()) {
        // The caller's plan object is not changed; the rebuilt plan is returned in its place.
        plan = plan.toBuilder().addEnvironment(Pot.ExecutionPlan.Environment.newBuilder()
            .setKey("odps.sql.auto.map.parallelized").setValue(new Gson().toJson(autoMapParallelismed))).build();
      }
      return plan;
    } catch (IOException e) {
      LOG.error(ExceptionUtils.getFullStackTrace(e));
      throw new RuntimeException(e);
    } finally {
      if (es != null) {
        // Also reached on failure; interrupts the preloader if it is still running.
        es.shutdownNow();
      }
    }
  }

  private WaitStrategy getWaitStrategy() {
    // Blocking wait whose waits time out after 60 seconds; every stage uses a new instance.
    return new TimeoutBlockingWaitStrategy(60, TimeUnit.SECONDS);
  }

  protected DisruptorStatusHandler getDisruptorStatusHandler() {
    return new DisruptorStatusHandler();
  }

  @SuppressWarnings("unchecked")
  public String generate(Iterable<DataSourceDesc> dataSourceDescs, SplitWriter writer, SplitterContext ctx) throws
      IOException {
    DisruptorStatusHandler statusHandler = getDisruptorStatusHandler();
    ThreadFactory threadFactory = new DisruptorThreadFactory(ctx.getProperties().get("com.aliyun.odps" +
        ".metastore.header.trace.instanceid"));
    ExecutorService executorService = Executors.newCachedThreadPool(threadFactory);
    // Buffer sizes: 128 groups, 8192 paths and 8192 file infos, 1024 splits. Single-producer
    // buffers have one publishing thread (the publisher, the splitter); paths and file infos are
    // published by many workers.
    Disruptor<DataGroupEvent> dataGroupEventDisruptor = new Disruptor<>(new DataGroupFactory(),
        128, executorService, ProducerType.SINGLE, getWaitStrategy());
    // Each stage reports exceptions to the shared status handler, which later checks throw from
    // and the explorers' full-buffer loops poll.
    dataGroupEventDisruptor.setDefaultExceptionHandler(statusHandler);

    Disruptor<PathEvent> pathEventDisruptor = new Disruptor<>(
        PathEventFactory.INSTANCE, /* PathBuffer size */ 8192, executorService, ProducerType.MULTI, getWaitStrategy());
    pathEventDisruptor.setDefaultExceptionHandler(statusHandler);

    Disruptor<DataInfo> dataInfoDisruptor = new Disruptor<>(
        new DataInfoFactory(), /* DataInfo size */ 8192, executorService, ProducerType.MULTI, getWaitStrategy());
    dataInfoDisruptor.setDefaultExceptionHandler(statusHandler);

    Disruptor<InputSplit> inputSplitDisruptor = new Disruptor<>(
        new InputSplitFactory(), /* DumpEvent size */ 1024, executorService, ProducerType.SINGLE, getWaitStrategy());
    inputSplitDisruptor.setDefaultExceptionHandler(statusHandler);

    statusHandler.addDisruptor(dataGroupEventDisruptor);
    statusHandler.addDisruptor(pathEventDisruptor);
    statusHandler.addDisruptor(dataInfoDisruptor);
    statusHandler.addDisruptor(inputSplitDisruptor);

    RingBuffer<DataGroupEvent> dataGroupBuffer = dataGroupEventDisruptor.getRingBuffer();
    RingBuffer<InputSplit> splitBuffer = inputSplitDisruptor.getRingBuffer();
    RingBuffer<PathEvent> pathEventBuffer = pathEventDisruptor.getRingBuffer();
    RingBuffer<DataInfo> dataInfoBuffer = dataInfoDisruptor.getRingBuffer();


    // Seconds from the property, default 600, turned into milliseconds; this one budget covers the
    // publisher wait and all shutdowns.
    long milliseconds = Long.parseLong(ctx.getProperties().getOrDefault("odps.sql.split.timeout",
                                                                         "600")) * 1000;
    // Number of grouper workers, default 4; all publish into the same path buffer.
    int nDataGrouper = Integer.parseInt(ctx.getProperties().getOrDefault("odps.sql.split.group.size",
                                                                         "4"));
    DisruptorDataGrouper[] dataGroupers = new DisruptorDataGrouper[nDataGrouper];
    for (int i = 0; i < nDataGrouper; ++i) {
      dataGroupers[i] = new DisruptorDataGrouper(pathEventBuffer, statusHandler, milliseconds, ctx);
    }
    dataGroupEventDisruptor.handleEventsWithWorkerPool(dataGroupers);

    // Number of explorer workers, default 10; all share ctx, the data client it returns and both
    // buffers.
    int nExplorer = Integer.parseInt(ctx.getProperties().getOrDefault("odps.sql.split.explorer.size", "10"));
    DisruptorExplorer[] explorers = new DisruptorExplorer[nExplorer];
    for (int i = 0; i < nExplorer; ++i) {
      explorers[i] = new DisruptorExplorer(pathEventBuffer, dataInfoBuffer, ctx, statusHandler);
    }
    pathEventDisruptor.handleEventsWithWorkerPool(explorers);

    DisruptorSplitter splitter = new DisruptorSplitter(splitBuffer, ctx, statusHandler);
    // One splitter handles every data info, so its split count needs no summing.
    dataInfoDisruptor.handleEventsWithWorkerPool(splitter);

    DisruptorDumper dumper = new DisruptorDumper(writer, statusHandler, ctx);
    inputSplitDisruptor.handleEventsWithWorkerPool(dumper);

    try {
      // Started from the dumper back to the grouper, so each consumer is running before its
      // producer publishes.
      startDisruptor(inputSplitDisruptor);
      LOG.info("start dumpper.");

      startDisruptor(dataInfoDisruptor);
      LOG.info("start splitter.");

      startDisruptor(pathEventDisruptor);
      LOG.info("start explorer.");

      startDisruptor(dataGroupEventDisruptor);
      LOG.info("start grouper.");
      logger.info("Start disruptor ok");

      DataSourcePublisher publisher = new DataSourcePublisher(dataSourceDescs, dataGroupBuffer, statusHandler, ctx);
      executorService.submit(publisher);

      long start = System.currentTimeMillis();
      // Waits for the publisher's done latch for up to the whole budget.
      publisher.getDone().await(milliseconds, TimeUnit.MILLISECONDS);
      LOG.info("publisher end.");
      statusHandler.checkException();
      // Elapsed time is taken off the budget and clamped at zero; e.g. 600000 ms with a 200000 ms
      // publisher wait leaves 400000 ms for the shutdowns.
      milliseconds -= (System.currentTimeMillis() - start);
      milliseconds = milliseconds < 0 ? 0 : milliseconds;

      start = System.currentTimeMillis();
      // Shut down from the head of the pipeline, so each stage drains its buffer after its
      // producers have stopped; a shutdown that runs out of time throws, and that lands in the
      // catch below.
      dataGroupEventDisruptor.shutdown(milliseconds, TimeUnit.MILLISECONDS);
      LOG.info("shutdown grouper.");
      statusHandler.checkException();
      milliseconds -= (System.currentTimeMillis() - start);
      milliseconds = milliseconds < 0 ? 0 : milliseconds;

      start = System.currentTimeMillis();
      pathEventDisruptor.shutdown(milliseconds, TimeUnit.MILLISECONDS);
      LOG.info("shutdown explorer.");
      statusHandler.checkException();
      milliseconds -= (System.currentTimeMillis() - start);
      milliseconds = milliseconds < 0 ? 0 : milliseconds;

      start = System.currentTimeMillis();
      dataInfoDisruptor.shutdown(milliseconds, TimeUnit.MILLISECONDS);
      LOG.info("shutdown splitter.");
      statusHandler.checkException();
      milliseconds -= (System.currentTimeMillis() - start);
      milliseconds = milliseconds < 0 ? 0 : milliseconds;

      inputSplitDisruptor.shutdown(milliseconds, TimeUnit.MILLISECONDS);
      LOG.info("shutdown dumpper.");
      logger.info("end disruptor ok");

      // Catches failures reported by the dumper during its own shutdown.
      statusHandler.checkException();

      int dirNum = 0;
      int fileNum = 0;
      // Counts are read only after all stages have shut down, when the workers no longer update
      // them.
      int splitNum = splitter.getSplitNum();
      for (int i = 0; i < nExplorer; ++i) {
        dirNum += explorers[i].getDirNum();
        fileNum += explorers[i].getFileNum();
      }
      DataClient dataClient = ctx.getDataClient();
      String clientName = dataClient == null ? "null" : dataClient.getClass().getSimpleName();
      logger.info("End generation", clientName, "InputDir", dirNum, "FileNum", fileNum, "SplitNum", splitNum);
      executorService.shutdown();
      // E.g. with no data client, 3 directories, 120 files and 40 splits this gives
      // "null-3-120-40".
      return String.format("%s-%s-%s-%s", clientName, dirNum, fileNum, splitNum);
    } catch (Exception e) {
      statusHandler.setCause(e);
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        throw new RuntimeException(e);
      }
    } finally {
      // On success the pool was already shut down in order; on failure its threads are
      // interrupted.
      if (statusHandler.failed()) {
        logger.info("Disruptor process failure", ExceptionUtils.getFullStackTrace(statusHandler.getCause()));
        executorService.shutdownNow();
      }
    }
  }

  public Map<String, String> getSummary() {
    return summary;
  }

  protected void startDisruptor(Disruptor disruptor) {
    disruptor.start();
  }

  public List<ExstorePartitionDetail> getExstorePartDetail() {
    return this.exParts;
  }

  public Map<String, BitSet> getMapTasks() {
    return mapperMasks;
  }
}
