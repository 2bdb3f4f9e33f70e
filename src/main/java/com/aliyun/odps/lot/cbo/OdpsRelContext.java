/*
 * Holds per-optimization state shared by the planner's rules and converters; getInstance reaches
 * it from any RelOptCluster by unwrapping the planner's Context. It keeps maps from rel nodes to
 * operator ids, output ids, task ids and signatures, counters for generated ids, caches of
 * enforcer applications, and registered collaborators such as the logger, type conversion and
 * function resolver. Several members are built lazily on first request (timer, tracer, listener,
 * native evaluator, operator-stats plan), so they reflect the config at that moment. close
 * releases the UDF class loader and the native evaluator.
 */
package com.aliyun.odps.lot.cbo;

import com.aliyun.odps.compiler.exception.DataVersionExceptoinManager;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.hint.Hint;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.QueryContext;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.DynamicFilterPlan;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.HBOPlanParser;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.HBOTaskPlan;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.OperatorStatsPlan;
import com.aliyun.odps.lot.cbo.expr.JNIColumnarExecutor;
import com.aliyun.odps.lot.cbo.expr.OdpsExecutor;
import com.aliyun.odps.lot.cbo.freeride.ColumnStatRef;
import com.aliyun.odps.lot.cbo.freeride.CorrelativeColumnStatRef;
import com.aliyun.odps.lot.cbo.log.OptimizerLogger;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.lot.cbo.plan.CreateTableAs;
import com.aliyun.odps.lot.cbo.provenance.ProvenanceTracer;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.udf.UDFClassLoader;
import com.aliyun.odps.lot.cbo.utils.Canonizer;
import com.aliyun.odps.lot.cbo.utils.OdpsTimer;
import com.aliyun.odps.lot.cbo.utils.SequentialCanonizer;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Closeable;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.calcite.plan.Context;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.AbstractConverter;
import com.aliyun.odps.lot.cbo.calcite.PlannerMetricsListener;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexLiteral;
import com.aliyun.odps.lot.cbo.calcite.VolcanoRuleMatchVisualizerListener;

public class OdpsRelContext implements Closeable, Context {
  /**
   * Keyed by RelNode.getId() rather than by the node, so register and getOpId match on the integer
   * id only.
   */
  private Map<Integer, String> nodeId2OpId = Maps.newHashMap();
  private Map<Integer, String> nodeId2OpOutputId = Maps.newHashMap();
  private boolean localMode;
  /**
   * Starts as a fresh OptimizerConfig. Callers read and change it through getConfig, and lazily
   * built members read it when they are first requested.
   */
  private OptimizerConfig config = new OptimizerConfig();
  private boolean unsafeCast;
  private boolean enableJoinReorder = false;
  private UDFClassLoader udfClassLoader;
  private TypeConversion typeConversion;
  private OptimizerLogger logger;
  /**
   * Names already passed to cached; each name counts only once.
   */
  private Set<String> cached = new HashSet<>();
  private FunctionResolver functionResolver;
  private Map<RelNode, RelNode> freerideAdhocSinks;
  private MetricsMonitor monitor;
  private OdpsTimer timer;
  private Canonizer<Integer> canonizer;
  private PlannerMetricsListener listener;
  private VolcanoRuleMatchVisualizerListener visualizerListener;
  private ProvenanceTracer tracer;
  private Map<String, Integer> opIdCounter;
  private Map<String, List<Hint>> hints;
  private HBOTaskPlan hboTaskPlan;
  private OperatorStatsPlan operatorStatsPlan;
  private Map<RelNode, String> relNode2TaskId;
  private ColumnStatRef columnStatRef;
  private CorrelativeColumnStatRef correlativeColumnStatRef;
  private CreateTableAs createTableAs;
  private DataVersionExceptoinManager dataVersionExceptionManager;
  private QueryContext queryContext;
  private JNIColumnarExecutor jniColumnarExecutor;
  private boolean adaptiveSpool;
  /**
   * The first id handed out is 1, since incrementAndGet runs before the value is used.
   */
  private final AtomicInteger NEXT_UDT_ID = new AtomicInteger(0);
  private String resultCacheLocation;
  private int dopConflictCount = 0;
  private DynamicFilterPlan dynamicFilterPlan;
  /**
   * Identity maps, so two equal but distinct converter instances keep separate entries.
   */
  private IdentityHashMap<AbstractConverter, Set<RelTraitSet>> enforcerCache;
  private IdentityHashMap<AbstractConverter, Set<RelNode>> enforcerRuleMatchCache;
  private Map<RelNode, String> relNode2Signature;
  private Set<RelNode> hbsCanDeduceRowCountRelNode;
  private int encodingCollapseCount = 0;
  private int encodingPredicateTransitiveCount = 0;
  private List<RexLiteral> constants;

  // dynamic filter ids
  private final AtomicInteger NEXT_DF_ID = new AtomicInteger(0);
  /**
   * A LinkedHashMap, so hint ids stay in first-seen order.
   */
  private final Map<Long, Integer> dfHintId2DfId = Maps.newLinkedHashMap();
  /**
   * Returns the same df id for a repeated hint id and allocates a new one otherwise. Example:
   * hints 7, 9, 7 on a fresh context give 1, 2, 1. These ids share NEXT_DF_ID with
   * generateNextDfId, so direct calls there take numbers from this sequence too.
   */
  public int getOrGenerateDfId(Long hintId) {
    Integer dfId = dfHintId2DfId.get(hintId);
    if (dfId == null) {
      dfId = generateNextDfId();
      dfHintId2DfId.put(hintId, dfId);
    }
    return dfId;
  }
  public int generateNextDfId() {
    return NEXT_DF_ID.incrementAndGet();
  }

  // table scan id
  private final AtomicInteger NEXT_TS_ID = new AtomicInteger(0);
  /**
   * Independent of the df counter; the first scan id is 1.
   */
  public int generateNextTsId() {
    return NEXT_TS_ID.incrementAndGet();
  }

  // materialized view
  private boolean isReBuildMaterializedView = false;
  /**
   * Defaults to true, but skipReBuildMaterializedView() still returns false when the config forces
   * a rebuild.
   */
  private boolean skipReBuildMaterializedView = true;
  private List<TableSnapshotVersion> usedTable = Lists.newArrayList();
  private int tableNum = 0;

  public CreateTableAs getCtas() {
    return createTableAs;
  }

  public ColumnStatRef getColumnStatRef() {
    return columnStatRef;
  }

  public CorrelativeColumnStatRef getCorrelativeColumnStatRef() {
    return correlativeColumnStatRef;
  }

  public Map<String, Integer> getOpIdCounter() {
    return opIdCounter;
  }

  /**
   * Creates the UDF class loader inside a privileged action, with this class's loader as parent.
   * It also allocates the collections that the getters and register methods use, so they are not
   * null.
   */
  public OdpsRelContext() {
    this.udfClassLoader = AccessController.doPrivileged((PrivilegedAction<UDFClassLoader>) () ->
        new UDFClassLoader(OdpsRelContext.class.getClassLoader()));
    this.canonizer = new SequentialCanonizer(1024L);
    this.columnStatRef = new ColumnStatRef();
    this.correlativeColumnStatRef = new CorrelativeColumnStatRef();
    this.dataVersionExceptionManager = new DataVersionExceptoinManager();
    this.constants = new ArrayList<>();
    this.enforcerCache = Maps.newIdentityHashMap();
    this.enforcerRuleMatchCache = Maps.newIdentityHashMap();
    this.relNode2Signature = Maps.newHashMap();
    this.hbsCanDeduceRowCountRelNode = Sets.newHashSet();
  }

  public MetricsMonitor getMonitor() {
    return monitor;
  }

  public void registerTypeConversion(TypeConversion typeConversion) {
    this.typeConversion = typeConversion;
  }

  public TypeConversion getTypeConversion() {
    return this.typeConversion;
  }

  public void registerLogger(Logger logger) {
    // Wraps the given logger, so getLogger returns an OptimizerLogger and not the registered
    // object.
    this.logger = new OptimizerLogger(logger);
  }

  public OptimizerLogger getLogger() {
    return this.logger;
  }

  public void registerVisualizerListener(
          VolcanoRuleMatchVisualizerListener visualizerListener) {
    this.visualizerListener = visualizerListener;
  }

  public VolcanoRuleMatchVisualizerListener getVisualizerListener() {
    return this.visualizerListener;
  }

  public void registerFunctionResolver(FunctionResolver functionResolver) {
    this.functionResolver = functionResolver;
  }

  public OdpsTimer getTimer() {
    if (null == timer) {
      // Built once with the timeout from odps.optimizer.cbo.timeout.millis, defaulting to
      // Long.MAX_VALUE; later config changes do not reach an existing timer.
      timer = new OdpsTimer(config.getLong("odps.optimizer.cbo.timeout.millis", Long.MAX_VALUE));
    }
    return timer;
  }

  public ProvenanceTracer getProvenanceTracer() {
    if (null == tracer) {
      // Takes ProvenanceTracer.instance() the first time and keeps it.
      tracer = ProvenanceTracer.instance();
    }
    return tracer;
  }

  public FunctionResolver getFunctionResolver() {
    return this.functionResolver;
  }

  public String getOpOutputId(RelNode node) {
    return nodeId2OpOutputId.get(node.getId());
  }

  /**
   * Also keyed by node id; a second registration for the same id overwrites the first.
   */
  public void registerOutput(RelNode node, String opOutputId) {
    this.nodeId2OpOutputId.put(node.getId(), opOutputId);
  }

  public void register(RelNode node, String opId) {
    this.nodeId2OpId.put(node.getId(), opId);
  }

  public String getOpId(RelNode node) {
    return nodeId2OpId.get(node.getId());
  }

  public void registerConstant(RexLiteral literal) {
    constants.add(literal);
  }

  public int getConstantListSize() {
    return constants.size();
  }

  /**
   * Constants are indexed in registration order, so indexes 0 to getConstantListSize()-1 return
   * the literals in the order they were registered.
   */
  public RexLiteral getConstant(int index) {
    return constants.get(index);
  }

  /**
   * Relies on the planner's context answering unwrap with an OdpsRelContext.
   */
  public static OdpsRelContext getInstance(RelOptCluster cluster) {
    return cluster.getPlanner().getContext().unwrap(OdpsRelContext.class);
  }

  public boolean hasCtas() {
    return createTableAs != null;
  }

  public void setCtas(
      String prjName, String tblName,
      Map<String, String> props, boolean isMaterializedView, boolean rewriteEnabled,
      String queryText, String expandedQueryText) {
    // Each call replaces any earlier CTAS record; afterwards hasCtas returns true.
    createTableAs = new CreateTableAs(prjName, tblName, props, isMaterializedView, rewriteEnabled,
        queryText, expandedQueryText);
  }

  public boolean isLocalMode() {
    return localMode;
  }

  public void setLocalMode(boolean localMode) {
    this.localMode = localMode;
  }

  public OptimizerConfig getConfig() {
    return config;
  }

  public void setUnsafeCast() {
    this.unsafeCast = true;
  }

  public boolean hasUnsafeCast() {
    return this.unsafeCast;
  }

  public boolean isReBuildMaterializedView() {
    return isReBuildMaterializedView;
  }

  public void setIsReBuildMaterializedView(boolean reBuildMaterializedView) {
    isReBuildMaterializedView = reBuildMaterializedView;
  }

  public void setUsedTable(List<TableSnapshotVersion> usedTable) {
    this.usedTable = usedTable;
  }

  public List<TableSnapshotVersion> getUsedTable() {
    return usedTable;
  }

  public void incrementTableNum() {
    tableNum++;
  }

  public int getTableNum() {
    return tableNum;
  }

  public boolean skipReBuildMaterializedView() {
    // Example: with the default flag true and the force option off this gives true; a forced
    // rebuild makes it false.
    return skipReBuildMaterializedView && !config.forceRebuildMaterializedView();
  }

  public void setSkipReBuildMaterializedView(boolean skipReBuildMaterializedView) {
    this.skipReBuildMaterializedView = skipReBuildMaterializedView;
  }

  public UDFClassLoader getUDFClassLoader() {
    return this.udfClassLoader;
  }

  public boolean cached(String cacheName) {
    // Follows Set.add: true the first time a name is passed and false on every repeat, so callers
    // can do one-time work per name.
    return cached.add(cacheName);
  }

  public Map<RelNode, RelNode> getFreerideAdhocSinks() {
    return this.freerideAdhocSinks;
  }

  public void setFreerideAdhocSinks(Map<RelNode, RelNode> freerideAdhocSinks) {
    this.freerideAdhocSinks = freerideAdhocSinks;
  }

  public PlannerMetricsListener getListener() {
    if (listener == null) {
      // Created on first request, bound to this context; setListener can replace it.
      listener = new PlannerMetricsListener(this);
    }
    return listener;
  }

  public void setListener(PlannerMetricsListener listener) {
    this.listener = listener;
  }

  @Override
  public void close() {
    // The class loader is closed only when it is not already closed, inside a privileged action.
    // An IOException becomes a RuntimeException carrying its text.
    if (udfClassLoader != null) {
      if (!udfClassLoader.isClosed()) {
        AccessController.doPrivileged((PrivilegedAction<Object>) () -> {
          try {
            udfClassLoader.close();
            return null;
          } catch (IOException e1) {
            throw new RuntimeException("failed to clear the RelContext: " + e1);
          }
        });
      }
    }
    if (jniColumnarExecutor != null) {
      try {
        jniColumnarExecutor.close();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      // Cleared after closing, so a later getNativeColumnarEvaluator builds a fresh executor
      // instead of returning a closed one.
      jniColumnarExecutor = null;
    }
  }

  public void registerMonitor(MetricsMonitor metricsMonitor) {
    this.monitor = metricsMonitor;
  }

  public Canonizer<Integer> getCanonizer() {
    return canonizer;
  }

  public void setCanonizer(Canonizer<Integer> canonizer) {
    this.canonizer = canonizer;
  }

  public void registerOpIdCounter(Map<String, Integer> opIdCounter) {
    this.opIdCounter = opIdCounter;
  }

  public Map<String, List<Hint>> getHints() {
    return hints;
  }

  public void setHints(Map<String, List<Hint>> hints) {
    this.hints = hints;
  }

  public void registerDynamicFilterPlan(DynamicFilterPlan dynamicFilterPlan) {
    this.dynamicFilterPlan = dynamicFilterPlan;
  }

  public DynamicFilterPlan getDynamicFilterPlan() {
    return dynamicFilterPlan;
  }

  public void registerHBOTaskPlan(HBOTaskPlan hboTaskPlan) {
    this.hboTaskPlan = hboTaskPlan;
  }

  public HBOTaskPlan getHboTaskPlan() {
    return hboTaskPlan;
  }
  public void registerRelNode2TaskId(Map<RelNode, String> relNode2TaskId) {
    this.relNode2TaskId = relNode2TaskId;
  }

  public Map<RelNode, String> getRelnode2TaskId() {
    return relNode2TaskId;
  }

  public String getRelNodeSignature(RelNode node) {
    // HashMap lookup by RelNode equality; returns null when no signature was stored.
    return relNode2Signature.get(node);
  }

  public void putRelNode2Signature(RelNode rel, String sig) {
    relNode2Signature.put(rel, sig);
  }

  public void addCanDeduceRowCountRelNodes(Set<RelNode> relNodes) {
    hbsCanDeduceRowCountRelNode.addAll(relNodes);
  }

  public boolean relNodeCanDeduceRowCount(RelNode relNode) {
    return hbsCanDeduceRowCountRelNode.contains(relNode);
  }

  public DataVersionExceptoinManager getDataVersionExceptionManager() {
    return dataVersionExceptionManager;
  }

  public OdpsExecutor getNativeColumnarEvaluator() {
    if (jniColumnarExecutor == null) {
      // Built on first use and bound to this context through set.
      jniColumnarExecutor = new JNIColumnarExecutor();
      jniColumnarExecutor.set(this);
    }
    return jniColumnarExecutor;
  }

  public QueryContext getQueryContext() {
    return queryContext;
  }

  public void registerDataVersionExceptionManager(DataVersionExceptoinManager manager) {
    dataVersionExceptionManager = manager;
  }

  public void registerQueryContext(QueryContext ctx) {
    queryContext = ctx;
  }

  public void addRulesToWhiteList(String... rules) {
    // Appends each rule followed by a comma, then adds the result to the current white list after
    // a comma. Example: an empty list and rules A, B give ",A,B,".
    StringBuilder stringBuilder = new StringBuilder();
    for (String rule : rules) {
      stringBuilder.append(rule).append(",");
    }
    config.set("odps.optimizer.cbo.rule.filter.white",
        config.get("odps.optimizer.cbo.rule.filter.white", "") + "," +
        stringBuilder.toString());
  }

  // tracks the trait sets each enforcer has already been applied to
  public boolean enforcerHasApplied(AbstractConverter ac, RelTraitSet relTraitSet) {
    // Lookups go by converter identity; trait sets compare by equality within each set.
    Set<RelTraitSet> relTraitSets = enforcerCache.get(ac);
    if (relTraitSets == null) {
      return  false;
    } else {
      return relTraitSets.contains(relTraitSet);
    }
  }

  /**
   * Records that this converter was applied to the trait set, so enforcerHasApplied returns true
   * for it afterwards. The set for a converter is created on its first record.
   */
  public void applyEnforcer(AbstractConverter ac, RelTraitSet relTraitSet) {
    Set<RelTraitSet> relTraitSets = enforcerCache.get(ac);
    if (relTraitSets == null) {
      relTraitSets = Sets.newHashSet();
      relTraitSets.add(relTraitSet);
      enforcerCache.put(ac, relTraitSets);
    } else {
      relTraitSets.add(relTraitSet);
    }
  }

  /**
   * Returns this object when it is an instance of the class asked for, else null; the type
   * parameter hides the class name.
   */
  @Override
  public <OdpsRelContext> OdpsRelContext unwrap(Class<OdpsRelContext> aClass) {
    return aClass.isInstance(this) ? aClass.cast(this) : null;
  }

  public void setEnableJoinReorder(boolean enable) {
    enableJoinReorder = enable;
  }

  public boolean enableJoinReorder() {
    return enableJoinReorder;
  }

  public void adaptiveSpool(boolean value) {
    adaptiveSpool = value;
  }

  public boolean adaptiveSpool() {
    return adaptiveSpool;
  }

  public void increaseDopConflictCount() {
    dopConflictCount++;
  }

  public int getDopConflictCount() {
    return dopConflictCount;
  }

  public String nextUdtId() {
    // Example: the first call returns "$_UDT_GENERATED_1$" and the second "$_UDT_GENERATED_2$".
    return "$_UDT_GENERATED_" + NEXT_UDT_ID.incrementAndGet() + "$";
  }

  public void setResultCacheLocation(String location) {
    resultCacheLocation = location;
  }

  public String getResultCacheLocation() {
    return resultCacheLocation;
  }

  public void increaseEncodingCollapseCount() {
    encodingCollapseCount++;
  }

  public int getEncodingCollapseCount() {
    return encodingCollapseCount;
  }

  public void increaseEncodingPredicateTransitiveCount() {
    encodingPredicateTransitiveCount++;
  }

  public int getEncodingPredicateTransitiveCount() {
    return encodingPredicateTransitiveCount;
  }

  private void registerOperatorStatsPlan() {
    // Parses only when the operator-stats option is on and a plan string is present; otherwise the
    // field stays null.
    if (config.enableOperatorStatsViaHbo()) {
      String hboPlan = config.get("odps.optimizer.hbo.plan.v2");
      if (hboPlan != null) {
        operatorStatsPlan = HBOPlanParser.parseOperatorStats(hboPlan);
      }
    }
  }

  public OperatorStatsPlan getOperatorStatsPlan() {
    // A null plan is parsed again on each call, unlike canUseOperatorStats, which remembers a
    // failed attempt.
    if (operatorStatsPlan == null) {
      registerOperatorStatsPlan();
    }
    return operatorStatsPlan;
  }

  /**
   * Starts true and turns false once an attempt finds no plan; after that canUseOperatorStats
   * returns false at once.
   */
  private boolean hasOperatorStatsPlan = true;

  public boolean canUseOperatorStats() {
    if (!hasOperatorStatsPlan) {
      return false;
    }
    // A plan already stored, parsed either here or by getOperatorStatsPlan, answers true without
    // parsing again.
    if (operatorStatsPlan != null) {
      return true;
    }

    if (config.enableOperatorStatsViaHbo()) {
      String hboPlan = config.get("odps.optimizer.hbo.plan.v2");
      if (hboPlan != null) {
        OperatorStatsPlan operatorStatsPlan = HBOPlanParser.parseOperatorStats(hboPlan);
        if (operatorStatsPlan != null) {
          this.operatorStatsPlan = operatorStatsPlan;
          return true;
        }
      }
    }
    // Reached when the option is off, no plan string exists or parsing gave null; each of these is
    // remembered as absence.
    if (operatorStatsPlan == null) {
      hasOperatorStatsPlan = false;
    }
    return false;
  }

  public boolean deliverSignatureInternal(RelNode originRel, RelNode newRel) {
    // Returns true whenever operator stats are usable, even if the original rel had no signatures
    // to copy.
    if (!canUseOperatorStats()) {
      return false;
    }
    // Assumes the cluster's metadata query is an OdpsRelMetadataQuery; the cast fails otherwise.
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) originRel.getCluster().getMetadataQuery();
    // Signatures are read from the original rel and stored under the new rel, so later lookups on
    // the new rel find them.
    String signatures = mq.getRelNodeSignatures(originRel, true);
    if (signatures != null) {
      putRelNode2Signature(newRel, signatures);
    }

    return true;
  }
}
