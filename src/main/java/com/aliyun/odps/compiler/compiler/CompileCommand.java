/*
 * Collects everything one compilation needs behind fluent setters that return this: inputs, output
 * formats and target, metadata access, properties, macros and mode flags. run hands the command to
 * a new OdpsQlCompiler and returns its error code. Many mode queries, such as step-by-step, script
 * mode, type system, decimal handling and run mode, read the properties rather than fields, so
 * changing props changes their answers. getInputs and getOutput check invariants first, so inputs,
 * ODPS access and a default project must be set before either is read.
 */
package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.CachedTypeConversion;
import com.aliyun.odps.compiler.HiveTypeConversion;
import com.aliyun.odps.compiler.OdpsHiveTypeConversion;
import com.aliyun.odps.compiler.OdpsQlCompiler;
import com.aliyun.odps.compiler.PlanningListener;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.OdpsFactory;
import com.aliyun.odps.compiler.meta.QueryContext;
import com.aliyun.odps.compiler.meta.ScratchDir;
import com.aliyun.odps.compiler.parser.OdpsParserListener;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.OptimizeTarget;
import com.aliyun.odps.optimizer.OptimizerListener;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.antlr.v4.runtime.ANTLRErrorListener;

public class CompileCommand extends Command {
  /**
   * 输入文件.
   */
  List<CompilerInput> inputs;

  /**
   * Insertion-ordered and free of duplicates. setFormat replaces the set and addFormat appends to
   * it; the field stays null until one of them is called.
   */
  LinkedHashSet<String> formats;
  /**
   * 输出文件.
   */
  CompilerOutput output;

  /**
   * ODPS访问接口
   */
  Odps odps;

  /**
   * Hive 等其他类型到 Odps 类型的映射
   */
  TypeConversion typeConversion;

  /**
   * 设定编译时缺省的Project.
   */
  String defaultProject;

  /**
   * 编译时使用的临时目录配置
   */
  ScratchDir scratchDir;

  /**
   * 表示编译过程的Query上下文信息
   */
  QueryContext queryContext;

  /**
   * 编译时配置项
   */
  Properties props;

  /**
   * 用户变量变量定义
   */
  Properties macros;

  /** 是仅仅解析语句，不加载table scheme之类的元数据. */
  boolean parseOnly;
  /** 是否解析完成. */
  boolean parseDone;

  /** 是否允许短查询,*/
  boolean detectShortQuery;

  /** 是否验证生成代码的正确性 */
  boolean verify;

  /** 是否按步执行语句 */
  boolean stepByStep;

  /** 编译只查错误，不出代码. */
  boolean stopBeforeCodeGen;
  /** 是否输出错误的message key. */
  boolean reportMessageKey;

  /** 是否背用legacy类型进行编译. */
  boolean usingLegacyTypes;

  /** 是否本地运行模式*/
  boolean localRun;

  /** 帮助编译器记录若干抽象语法树的基本信息*/
  CompilerStatementTraits compilerStatementTraits;

  /** 优化目标*/
  OptimizeTarget optimizeTarget;

  /**
   * Extra ANTLR parser and error listeners; each array stays null unless set through its varargs
   * setter.
   */
  OdpsParserListener[] additionalAntlrParserListeners;
  ANTLRErrorListener[] additionalAntlrErrorListeners;

  /**
   * Listeners are appended in registration order, and the getter returns this same list, so
   * callers' changes to it affect the command.
   */
  private List<OptimizerListener> optimizeListeners = Lists.newLinkedList();

  private List<MetricsMonitor> metricsMonitors = Lists.newLinkedList();

  private PlanningListener planningListener;

  /**
   * Defaults to the UNSUPPORTED manager, so the getter does not return null unless null is set
   * explicitly.
   */
  private TransactionManager transactionManager = TransactionManager.UNSUPPORTED;

  /** 是否使用MV. */
  private boolean useMaterializedView;

  public CompileCommand() {
    this(QueryContext.createDefault());
  }

  /**
   * Props start empty and the traits start fresh. Inputs, output and odps stay null until set, so
   * invariant fails until they are supplied.
   */
  public CompileCommand(QueryContext qc) {
    super(RunMode.Compile);
    props = new Properties();
    queryContext = qc;
    compilerStatementTraits = new CompilerStatementTraits();

  }

  /**
   * Copies references, so rhs and the copy share the input list, formats, props, macros, query
   * context and statement traits, and a change made through one is seen by the other. Fields not
   * assigned here, such as detectShortQuery, localRun, typeConversion, optimizeTarget, the
   * listener lists, metrics monitors, planning listener, transaction manager and the
   * materialized-view flag, keep a new command's defaults.
   */
  public CompileCommand(CompileCommand rhs) {
    this();
    inputs = rhs.inputs;
    formats = rhs.formats;
    output = rhs.output;
    odps = rhs.odps;
    defaultProject = rhs.defaultProject;
    scratchDir = rhs.scratchDir;
    queryContext = rhs.queryContext;
    props = rhs.props;
    macros = rhs.macros;
    parseOnly = rhs.parseOnly;
    parseDone = rhs.parseDone;
    verify = rhs.verify;
    stepByStep = rhs.stepByStep;
    stopBeforeCodeGen = rhs.stopBeforeCodeGen;
    reportMessageKey = rhs.reportMessageKey;
    compilerStatementTraits = rhs.compilerStatementTraits;
  }

  /**
   * Preconditions for reading inputs or output: inputs must be non-null (otherwise isEmpty throws
   * NullPointerException) and non-empty, ODPS access must be set, and a default project must come
   * from this command or from ODPS. The output may be missing only when compilation stops before
   * code generation or only parses.
   */
  private void invariant() {
    if (inputs.isEmpty()) {
      throw new IllegalStateException("missing compile inputs");
    }
    if (output == null && !isStopBeforeCodeGen() && !isParseOnly()) {
      // parseOnly, compileOnly 时可以无输出
      throw new IllegalStateException("missing compile output");
    }
    if (odps == null) {
      throw new IllegalStateException("missing ODPS configuration");
    }
    if (defaultProject == null && odps.getDefaultProject() == null) {
      throw new IllegalStateException("Default project must not be null");
    }
  }

  public OptimizeTarget getOptimizeTarget() {
    return optimizeTarget;
  }

  public CompileCommand setOptimizeTarget(OptimizeTarget target) {
    optimizeTarget = target;
    return this;
  }

  /**
   * Replaces the current properties with the file's contents; entries set earlier are not merged
   * in.
   */
  public CompileCommand setProperties(String propFile) throws IOException {
    if (propFile == null) {
      throw new IllegalArgumentException("propFile cannot be null");
    }
    props = loadProperties(propFile);
    return this;
  }

  public CompileCommand setProperties(Properties props) {
    if (props == null) {
      throw new IllegalArgumentException("props cannot be null");
    }
    this.props = props;
    return this;
  }

  /**
   * A null value removes the key, so setProperty(k, null) undoes an earlier setting of k.
   */
  public CompileCommand setProperty(String key, String value) {
    if (key == null) {
      throw new IllegalArgumentException("key cannot be null");
    }

    if (props == null) {
      props = new Properties();
    }

    if (value == null) {
      props.remove(key);
    } else {
      props.setProperty(key, value);
    }
    return this;
  }

  public Properties getProperties() {
    return props;
  }

  public String getProperty(String key) {
    return getProperty(key, null);
  }

  /**
   * Properties.getProperty also searches its own defaults list, and defaultValue applies only when
   * that search finds nothing.
   */
  public String getProperty(String key, String defaultValue) {
    String property = props.getProperty(key);
    return property == null ? defaultValue : property;
  }

  public CompileCommand setUseMaterializedView(boolean useMaterializedView) {
    this.useMaterializedView = useMaterializedView;
    return this;
  }

  public boolean getUseMaterializedView() {
    return this.useMaterializedView;
  }

  /**
   * The assert runs only when assertions are enabled. Each path becomes a file input, in array
   * order.
   */
  public CompileCommand setInputs(String[] scriptFiles) {
    assert scriptFiles != null && scriptFiles.length > 0;
    inputs = new ArrayList<>(scriptFiles.length);
    for (int i = 0; i < scriptFiles.length; i++) {
      inputs.add(new FileCompilerInput(scriptFiles[i]));
    }
    return this;
  }

  /**
   * Inputs keep the collection's iteration order.
   */
  public CompileCommand setInputs(Collection<String> scriptFiles){
    assert scriptFiles != null && !scriptFiles.isEmpty();
    inputs = new ArrayList<>(scriptFiles.size());
    int index = 0;
    for(String scriptFile: scriptFiles){
      inputs.add(new FileCompilerInput(scriptFile));
    }
    return this;
  }

  /**
   * 直接传入CompilerInput列表
   */
  public CompileCommand setInputs(List<CompilerInput> inputs) {
    // Stores the caller's list itself, so later changes to that list change the inputs.
    this.inputs = inputs;
    return this;
  }

  /**
   * Replaces any earlier inputs with just this one.
   */
  public CompileCommand setInput(CompilerInput input) {
    inputs = new ArrayList<>(1);
    inputs.add(input);
    return this;
  }

  public CompileCommand setInput(String name, String scriptContent) {
    setInput(new StringCompilerInput(name, scriptContent));
    return this;
  }

  /**
   * Throws IllegalStateException whenever any invariant fails, for example a missing output, even
   * when the inputs themselves are set.
   */
  public List<CompilerInput> getInputs() {
    invariant();
    return inputs;
  }

  public CompileCommand setOutput(CompilerOutput output) {
    this.output = output;
    return this;
  }

  public CompileCommand addOptimizeListener(OptimizerListener listener) {
    optimizeListeners.add(listener);
    return this;
  }

  public CompileCommand addMetricsMonitor(MetricsMonitor monitor) {
    metricsMonitors.add(monitor);
    return this;
  }

  public List<OptimizerListener> getOptimizeListeners() {
    return optimizeListeners;
  }

  public List<MetricsMonitor> getMetricsMonitors() {
    return  metricsMonitors;
  }

  /**
   * Throws IllegalStateException if invariants fail; a null output is returned only in parse-only
   * or stop-before-codegen mode.
   */
  public CompilerOutput getOutput() {
    invariant();
    return output;
  }

  /**
   * Discards any formats added earlier.
   */
  public CompileCommand setFormat(String format) {
    formats = new LinkedHashSet<>();
    formats.add(format);
    return this;
  }

  public CompileCommand addFormat(String format) {
    if (formats == null) {
      formats = new LinkedHashSet<>();
    }
    formats.add(format);
    return this;
  }

  public Collection<String> getFormats() {
    return formats;
  }

  public CompileCommand setDefaultProject(String defaultProject) {
    this.defaultProject = defaultProject;
    return this;
  }

  public String getDefaultProject() {
    return defaultProject;
  }

  public CompileCommand setParseOnly(boolean parseOnly) {
    this.parseOnly = parseOnly;
    return this;
  }

  public boolean isParseOnly() {
    return parseOnly;
  }

  public CompileCommand setParseDone(boolean parseDone) {
    this.parseDone = parseDone;
    return this;
  }

  public boolean isParseDone() {
    return parseDone;
  }

  public CompileCommand setDetectShortQuery(boolean detectShortQuery) {
    this.detectShortQuery = detectShortQuery;
    return this;
  }

  public boolean isDetectShortQuery() {
    return detectShortQuery;
  }

  public CompileCommand setLocalRun(boolean localRun) {
    this.localRun = localRun;
    return this;
  }

  public boolean isLocalRun() {
    return localRun;
  }

  public CompileCommand setVerificationRequired(boolean verificationRequired) {
    this.verify = verificationRequired;
    return this;
  }

  public boolean isVerificationRequired() {
    return verify;
  }

  public CompileCommand setStepByStep(boolean stepByStepFlag) {
    this.stepByStep = stepByStepFlag;
    return this;
  }

  public CompileCommand setTransactionManager(TransactionManager transactionManager) {
    this.transactionManager = transactionManager;
    return this;
  }

  public TransactionManager getTransactionManager() {
    return this.transactionManager;
  }

  /**
   * True when the flag is set or when odps.sql.submit.mode equals "step", ignoring case. A missing
   * property defaults to "", so equalsIgnoreCase never receives null.
   */
  public boolean isStepByStep() {
    return stepByStep
           || getProperty("odps.sql.submit.mode", "").equalsIgnoreCase("step");
  }

  public CompileCommand setAdditionalAntlrErrorListeners(ANTLRErrorListener... listeners) {
    additionalAntlrErrorListeners = listeners;
    return this;
  }

  public OdpsParserListener[]  getAdditionalAntlrParserListeners() {
    return additionalAntlrParserListeners;
  }

  public CompileCommand setAdditionalAntlrParserListeners(OdpsParserListener... listeners) {
    additionalAntlrParserListeners = listeners;
    return this;
  }

  public ANTLRErrorListener[] getAdditionalAntlrErrorListeners() {
    return additionalAntlrErrorListeners;
  }


  public CompileCommand setStopBeforeCodeGen(boolean stopBeforeCodeGen) {
    this.stopBeforeCodeGen = stopBeforeCodeGen;
    return this;
  }

  public boolean isStopBeforeCodeGen() {
    return this.stopBeforeCodeGen;
  }

  public CompileCommand setOdps(Odps odps) {
    this.odps = odps;
    return this;
  }

  /**
   * Copies the map into Properties and then sets odps_meta_provider, so that key in the map is
   * overwritten by provider. OdpsFactory builds the Odps instance from these properties.
   */
  public CompileCommand setOdps(String provider, Map<String, String> props) {
    Properties providerProps = new Properties();
    props.entrySet().forEach(entry -> providerProps.put(entry.getKey(), entry.getValue()));
    providerProps.setProperty("odps_meta_provider", provider);
    odps = OdpsFactory.create(providerProps);
    return this;
  }

  /**
   * Shortcut for the odpsql-ddl provider, with ddl_base_dir set to the given path.
   */
  public CompileCommand setOdps(String ddl_base) {
    Map<String, String> properties = new HashMap<>();
    properties.put("ddl_base_dir", ddl_base);

    return setOdps("odpsql-ddl", properties);
  }

  public Odps getOdps() {
    return odps;
  }

  /**
   * Boolean.parseBoolean gives false for a missing property and true only for "true", ignoring
   * case.
   */
  public boolean isReportMessageKey() {
    String reportMessageKeyProp = getProperty("odps.compiler.report.message.key");
    return Boolean.parseBoolean(reportMessageKeyProp);
  }

  public CompileCommand setScratchDir(ScratchDir scratchDir) {
    this.scratchDir = scratchDir;
    return this;
  }

  public ScratchDir getScratchDir() {
    return scratchDir;
  }

  public QueryContext getQueryContext() {
    return queryContext;
  }

  /**
   * Writes to the query context, which is shared with copies made by the copy constructor, so they
   * see the same flag.
   */
  public CompileCommand setCancelationFlag(QueryContext.CancellationFlag flag) {
    queryContext.setCancelationFlag(flag);
    return this;
  }

  public CompileCommand setMacros(Properties macros) {
    this.macros = macros;
    return this;
  }

  /**
   * An IOException from compiling is printed to standard output and reported as -1; other
   * exceptions propagate to the caller.
   */
  @Override
  public int run(Logger logger) {
    OdpsQlCompiler compiler = new OdpsQlCompiler();
    try {
      return compiler.compile(this, logger);
    } catch (IOException ioe) {
      System.out.println(ioe);
      return -1;
    }
  }

  public Properties getMacros() {
    return macros;
  }

  public boolean isHiveCompatible() {
    return Boolean.parseBoolean(
        getProperty("odps.sql.hive.compatible"));
  }

  /**
   * Decimals are treated as legacy unless odps.sql.decimal.odps2 is "true", so a missing property
   * counts as legacy.
   */
  public boolean isLegacyDecimal() {
    String decimalOdps2 = getProperty("odps.sql.decimal.odps2");
    return  !Boolean.parseBoolean(decimalOdps2);
  }

  /**
   * When the submit mode is "script", the property test in isStepByStep is false, so this is true
   * exactly when the property is "script" and the stepByStep field is false.
   */
  public boolean isScriptMode() {
    return getProperty("odps.sql.submit.mode", "").equalsIgnoreCase("script") &&
           !isStepByStep();
  }

  public CompileCommand setTypeConversion(TypeConversion typeConversion) {
    this.typeConversion = typeConversion;
    return this;
  }

  /**
   * Hive-compatible mode never counts as legacy. Otherwise the type system is legacy unless
   * odps.sql.type.system.odps2 is "true".
   */
  public boolean isLegacyTypeSystem() {
    return !isHiveCompatible() &&
           !Boolean.parseBoolean(getProperty("odps.sql.type.system.odps2"));
  }

  /**
   * Without an explicit conversion, each call constructs a new CachedTypeConversion, wrapping the
   * Hive conversion in Hive-compatible mode and the ODPS one otherwise.
   */
  public TypeConversion getTypeConversion() {
    if (typeConversion != null) {
      return typeConversion;
    }

    return new CachedTypeConversion(
        isHiveCompatible() ? new HiveTypeConversion() : new OdpsHiveTypeConversion());
  }

  /**
   * Run mode defaults to "local", and the Studio, playback and Api checks all compare ignoring
   * case, so each is false when the property is absent.
   */
  public boolean isRunningInStudio() {
    return getProperty("odps.compiler.runmode", "local")
        .equalsIgnoreCase("Studio");
  }

  public boolean isRunningInPlayback() {
    return getProperty("odps.compiler.runmode", "local")
        .equalsIgnoreCase("playback");
  }

  public boolean isApiMode() {
    return getProperty("odps.compiler.runmode", "local").equalsIgnoreCase("Api");
  }

  // Whether a query contains some odps 2.0 only features.
  public boolean isCompiling2dot0OnlyFeature() {
    return getStatementTraits().is2dot0OnlyFeatures;
  }

  /**
   * Only ever sets the flag to true, on traits that copies made by the copy constructor share.
   */
  public void setCompiling2dot0OnlyFeature() {
    getStatementTraits().is2dot0OnlyFeatures = true;
  }

  public CompilerStatementTraits getStatementTraits() {
    return compilerStatementTraits;
  }

  public CompileCommand setPlanningListener(PlanningListener listener) {
    this.planningListener = listener;
    return this;
  }

  /**
   * When no listener is set, each call returns a new listener whose callbacks do nothing, so
   * callers never receive null.
   */
  public PlanningListener getPlanningListener() {
    if (planningListener != null) {
      return planningListener;
    }
    return new PlanningListener() {

      @Override
      public void onBegin() {}

      @Override
      public void onParsing() {}

      @Override
      public void onOptimizing() {}

      @Override
      public void onSplitting() {}

      @Override
      public void onEnd() {}
    };
  }


}
