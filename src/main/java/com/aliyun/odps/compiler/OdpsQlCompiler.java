/*
 * Compiles ODPS SQL inputs in stages and reports an integer result code, with zero meaning
 * success. The public compile entry stores the command and wraps the logger. The package-private
 * compile then runs parsing, type and subquery checking, data flow analysis and constant folding
 * on a shared Script, and returns a distinct code for the first stage that logs errors. On
 * success, codeGeneration transforms a clone of that Script and emits output for each requested
 * format, optionally verifying it. The class is also the CompilerContext handed to every stage, so
 * resolvers, type conversion and settings set up while parsing are read back through its getters.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CodeGenerator;
import com.aliyun.odps.compiler.compiler.CodeOutput;
import com.aliyun.odps.compiler.compiler.CodeVerifier;
import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.CompilerInput;
import com.aliyun.odps.compiler.compiler.OdpsParserRuleContextTreeMapper;
import com.aliyun.odps.compiler.compiler.TreeMapper;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.log.PerformanceCounter;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.ScratchDir;
import com.aliyun.odps.compiler.parser.OdpsLexer;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.OptimizerListener;

import java.io.IOException;
import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.antlr.v4.runtime.ANTLRInputStream;

public class OdpsQlCompiler implements com.aliyun.odps.compiler.compiler.Compiler, CompilerContext {
    /**
     * Wrapped in compile so that each stage can ask how many items of a level have been logged;
     * the checks after each stage read this count, not a result returned by the stage.
     */
    CounterLogger logger;
    CompileCommand args;
    TableTypeResolver tableResolver;
    ResourceTypeResolver resourceResolver;
    UdtTypeResolver udtTypeResolver;
    OdpsFunctionResolver odpsFunctionResolver;
    FunctionResolver functionResolver;
    ForeignServerResolver foreignServerResolver;
    TypeConversion typeConversion;
    String defaultProject;
    Script script;
    TreeMapper treeMapper;
    /**
     * Keyed by output format; LinkedHashMap keeps registration order, and a later generator with
     * the same format replaces an earlier one.
     */
    Map<String, CodeGenerator> codeGenerators = new LinkedHashMap<>();
    Map<String, CodeVerifier> codeVerifiers;
    List<OptimizerListener> optimizerListeners;
    List<MetricsMonitor> metricsMonitors;
    /**
     * This and timeZone are filled on first request and then reused for the rest of the
     * compilation.
     */
    Timestamp queryTimestamp;
    TimeZone timeZone;

    /**
     * Registers the SQL generator before the data job generators, and the SQL verifier before the
     * LOT verifiers; for a repeated format key, the later registration wins.
     */
    public OdpsQlCompiler() {
        CodeGenerator codeGenerator = new OdpsSqlCodeGen();
        codeGenerators.put(codeGenerator.getFormat(), codeGenerator);

        for (CodeGenerator cg : DataJobCodeGen.getGenerators()) {
            codeGenerators.put(cg.getFormat(), cg);
        }

        codeVerifiers = new LinkedHashMap<>();
        CodeVerifier verifier = new SqlCodeVerifier();
        codeVerifiers.put(verifier.getInputFormat(), verifier);

        for (CodeVerifier cv : LotCodeVerifier.getVerifiers()) {
            codeVerifiers.put(cv.getInputFormat(), cv);
        }
    }

    @Override
    public CompilerContext getContext() {
        return this;
    }

    /**
     * Rewriting needs both the property parsed as true (default "false", case-insensitive via
     * parseBoolean) and the command flag; either one alone leaves it off.
     */
    private boolean registerMaterializedView(CompileCommand cmd) {
        String enableMvRewriting = cmd.getProperties()
                .getProperty("odps.sql.materialized.view.enable.auto.rewriting", "false");
        return Boolean.parseBoolean(enableMvRewriting) && cmd.getUseMaterializedView();
    }

    @Override
    public int compile(CompileCommand args, com.aliyun.odps.compiler.log.Logger logger)
            throws IOException   {
        // onBegin is paired with onEnd in the finally block, which runs even when a stage throws.
        args.getPlanningListener().onBegin();
        this.logger = new CounterLogger(logger);
        this.args = args;
        this.optimizerListeners = args.getOptimizeListeners();
        this.metricsMonitors = args.getMetricsMonitors();

        // Any non-legacy decimal or type system setting, or script mode, marks the command as
        // using 2.0-only features.
        if (!args.isLegacyDecimal() || !args.isLegacyTypeSystem() || args.isScriptMode()) {
            args.setCompiling2dot0OnlyFeature();
        }

        // The counter name records which branch ended the run; it stays "compiler" only if an
        // exception escapes before a branch sets it.
        String perfCounterName = "compiler";
        PerformanceCounter watch = new PerformanceCounter(logger);
        watch.start();
        int compilerResultCode = 0;

        try {
            args.getPlanningListener().onParsing();
            // Any positive code from the stage pipeline lands in the parse error counter, not only
            // parse failures; for example, a type error returns 2 here and code generation is
            // skipped.
            if ((compilerResultCode = compile()) > 0) {
                perfCounterName = "compiler_parse_error";
            } else if (args.isParseOnly()) {
                perfCounterName = "compiler_parse_only";
            } else if (args.isStopBeforeCodeGen()) {
                perfCounterName = "compiler_ignore_codegen";
                info("ignore.codegen");
            } else {
                // Materializations are built from the input tables that the type checker stored on
                // the script, and they are registered on the query context before code generation.
                if (registerMaterializedView(args)) {
                    MaterializationBuilder materializationBuilder = new MaterializationBuilder(this, TreeExt.getInputTables(script), logger);
                    materializationBuilder.build().forEach(
                        relOptMaterialization -> this.args.getQueryContext().registerMaterialization(relOptMaterialization));
                }
                perfCounterName = "compiler_parse_success";
                compilerResultCode = codeGeneration();
            }
        } catch (Throwable th) {
            // Marks the run as failed, so the finally block logs build.failed with -100 before the
            // throwable propagates.
            compilerResultCode = -100;
            throw th;
        } finally {
            getCompileCommand().getPlanningListener().onEnd();
            // The function resolver exists only if loadResolver ran, and the UDT resolver only if
            // some stage asked for it, so either may be null here.
            if (this.odpsFunctionResolver != null) {
                this.odpsFunctionResolver.close();
            }
            if (this.udtTypeResolver != null) {
                this.udtTypeResolver.close();
            }
            watch.logLatency(perfCounterName);
            if (compilerResultCode == 0) {
                info("build.success");
            } else {
                info("build.failed", compilerResultCode);
            }
        }
        return compilerResultCode;
    }

    /**
     * Limit checks, type conversion setup and resolver loading come before parsing because the
     * parser and tree mapper are initialized with this context. Returns 1 only when a FATAL item
     * has been logged, which is how the size and nesting limit failures from checkSqlLimitations
     * stop compilation.
     */
    int parse() throws IOException {
        checkSqlLimitations();
        typeConversion = args.getTypeConversion();
        typeConversion.initialize(this);
        loadResolver();
        diag("parse");
        AntlrScriptParser parser = new AntlrScriptParser();
        parser.initialize(this);
        script = parser.parse(args.getInputs());
        treeMapper = new OdpsParserRuleContextTreeMapper();
        treeMapper.initialize(this);
        // Only FATAL items stop here; ERROR items from parsing are still counted, so the first
        // check after type checking returns 2 for them.
        if (logger.getItemCount(LogLevel.FATAL) > 0) {
            return 1;
        }
        return 0;
    }

    int compile() throws IOException {
        // When the command reports parsing as done, parse is skipped and the fields it would set
        // are used as they stand.
        if (!args.isParseDone()) {
            int resultCode = parse();
            if (resultCode == 1) { // only stop by parse error
                return 1;
            }
        }
        if (args.isParseOnly()) {
            return 0;
        }

        // Traits are taken from the parsed tree before any rewriting; only hasLoop is used below.
        ScriptTraits traits = ScriptTraits.getScriptTraits(script);

        // type-checking
        diag("type.checking");
        // The type checker is closed when this block ends, and the subquery checker reuses it, so
        // the subquery check must run inside the block.
        try (TypeChecker typeChecker = new TypeChecker()) {
            typeChecker.initialize(this);
            typeChecker.check(script);
            if (logger.getItemCount(LogLevel.ERROR) > 0) {
                return 2;
            }

            SubQueryChecker subQueryChecker = new SubQueryChecker(typeChecker);
            subQueryChecker.check(script);
            if (logger.getItemCount(LogLevel.ERROR) > 0) {
                return 2;
            }
            // Stored on the script for the MaterializationBuilder in the public compile.
            TreeExt.setInputTables(script, typeChecker.getInputTables());
        }

        // query suggestion
        if (isSuggestion()) {
            QuerySuggestion detector = new QuerySuggestion();
            detector.initialize(this);
            detector.detect(script);
        }

        // data flow analysis
        DataFlow flow = new DataFlow();
        flow.initialize(this);
        flow.analyze(script);
        // Counts are cumulative over the whole run, so any error logged since the last check
        // yields 3 here.
        if (logger.getItemCount(LogLevel.ERROR) > 0) {
            return 3;
        }

        // Warnings from any earlier stage count. With odps.compiler.warning.as.error set to "true"
        // in any letter case, they fail the run with the same code 3 as data flow errors.
        if (logger.getItemCount(LogLevel.WARNING) > 0) {
            String isError = getCompileCommand().getProperty("odps.compiler.warning.as.error");
            if ("true".equalsIgnoreCase(isError)) {
                return 3;
            }
        }

        // constant folding
        diag("constant.folding");
        ConstantFolding constantFolding = new ConstantFolding();
        constantFolding.initialize(this);
        constantFolding.fold(script);
        if (logger.getItemCount(LogLevel.ERROR) > 0) {
            return 4;
        }

        // After loop expansion, a second, separate folding pass runs on the expanded script;
        // failures there return 7 and 8.
        if (traits.hasLoop) {
            // loop expansion
            diag("loop.expansion");
            LoopExpansion loopExpansion = new LoopExpansion();
            loopExpansion.expand(script);
            if (logger.getItemCount(LogLevel.ERROR) > 0) {
                return 7;
            }
            diag("constant.folding.loop");
            ConstantFolding loopConstantFolding = new ConstantFolding();
            loopConstantFolding.initialize(this);
            loopConstantFolding.fold(script);
            if (logger.getItemCount(LogLevel.ERROR) > 0) {
                return 8;
            }
        }

        return 0;
    }

    /**
     * Failures are reported as FATAL log items, which parse checks. The size check stops at the
     * first oversized input and returns 9, so later inputs are not scanned for nesting.
     */
    private int checkSqlLimitations() {
        long sqlSizeLimit = getLimitation("odps.sql.size.limit", 3145728L);
        long sqlNestingLimit = getLimitation("odps.sql.expr.nesting.limit", 50000L);

        for (CompilerInput input : args.getInputs()) {
            if (input.getSize() > sqlSizeLimit) {
                fatal("sql.exceeds.size.limit", input.getName(), input.getSize(), sqlSizeLimit);
                return 9;
            }
            // A zero or negative limit skips lexing entirely.
            if (sqlNestingLimit > 0) {
                try {
                    OdpsLexer lexer = new OdpsLexer(new ANTLRInputStream(input.getContent()));
                    // The value is a total over the whole input, not the deepest level: "(a) +
                    // (b)" gives 2, and so does "((a))".
                    int depth = 0;
                    // count the opening parentheses and CASE keywords as the nesting depth
                    for (org.antlr.v4.runtime.Token token = lexer.nextToken();
                            token.getType() != OdpsLexer.EOF; token = lexer.nextToken()) {
                        if (token.getType() == OdpsLexer.LPAREN
                                || token.getType() == OdpsLexer.KW_CASE) {
                            ++depth;
                        }
                    }
                    // Unlike the size check, this branch does not return, so later inputs are
                    // still scanned.
                    if (depth > sqlNestingLimit) {
                        fatal("sql.exceeds.nesting.limit", input.getName(), depth, sqlNestingLimit);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Missing or non-numeric values fall back to the default; for example, "3MB" for
     * odps.sql.size.limit yields 3145728.
     */
    long getLimitation(String key, long defaultValue) {
        String maxSizeProp = args.getProperty(key);
        long maxSize;
        if (maxSizeProp == null) {
            maxSize = defaultValue;
        } else {
            try {
                maxSize = Long.parseLong(maxSizeProp);
            } catch (NumberFormatException nfe) {
                maxSize = defaultValue;
            }
        }
        return maxSize;
    }

    /**
     * Drops formats that have no registered generator and keeps the requested order; if nothing is
     * left, as with an empty request, the POT format is used.
     */
    Collection<String> getFormats() {
        Collection<String> rawFormats = args.getFormats();
        Collection<String> finalFormats = new ArrayList<>(rawFormats.size());
        for (String format : rawFormats) {
            if (!codeGenerators.keySet().contains(format)) {
                continue;
            }
            finalFormats.add(format);
        }

        if (finalFormats.isEmpty()) {
            finalFormats.add(DataJobCodeGen.SUPPORTED_FORMAT.POT.getName());
        }
        return finalFormats;
    }

    /**
     * Works on a clone so the script returned by getAst keeps its type-checked form; the four
     * rewrites run in this order on the clone.
     */
    int codeGeneration() throws IOException {
        info("generating.code");
        Script sc = TreeExt.clone(script);
        DupNameFixup.fixup(this, sc);
        Flat.flat(sc.getProgram());
        Shortcut.optimize(sc.getProgram(), this.getContext());
        AssignmentToSelect.transform(sc.getProgram());

        Collection<String> formats = getFormats();
        boolean needVerify = args.isVerificationRequired();
        for (String format : formats) {
            CodeGenerator codeGenerator = codeGenerators.get(format);
            assert codeGenerator != null;
            codeGenerator.initialize(this);
            // Each generator receives its own clone, so changes one generator makes do not reach
            // the next.
            CodeOutput output = codeGenerator.generate(TreeExt.clone(sc));
            // An error from any generator ends generation with 10, and outputs already added for
            // earlier formats are kept.
            if (logger.getItemCount(LogLevel.ERROR) > 0) {
                return 10;
            }
            // A null output means the format produced nothing; it is skipped without verification.
            if (output == null) {
                continue;
            }
            args.getOutput().addOutput(format, output);
            if (needVerify) {
                // Verifiers are looked up by the same string they registered as input format, and
                // formats without one pass unverified. A failed verification returns 100 at once.
                CodeVerifier codeVerifier = codeVerifiers.get(format);
                if (codeVerifier != null) {
                    codeVerifier.initialize(this);
                    if (!codeVerifier.verify(format, args.getOutput().getCodeOutput(format),
                            args.getOutput())) {
                        return 100;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * A default project on the command is pushed into Odps; otherwise it is read back from Odps. A
     * missing scratch directory defaults to the JVM temp directory and is stored on the command
     * for later use.
     */
    void loadResolver() throws IOException {
        Odps odps = args.getOdps();
        this.defaultProject = args.getDefaultProject();
        if (defaultProject != null) {
            odps.setDefaultProject(defaultProject);
        } else {
            defaultProject = odps.getDefaultProject();
        }
        ScratchDir scratchDir = args.getScratchDir();
        if (scratchDir == null) {
            scratchDir = new SimpleScratchDir(System.getProperty("java.io.tmpdir"));
            args.setScratchDir(scratchDir);
        }
        odpsFunctionResolver = new OdpsFunctionResolver(odps, scratchDir.getScratchDir(),
                this.getContext());
        // Each resolver is initialized with this context. getBuiltInFunctionResolver reads
        // odpsFunctionResolver directly, so it needs loadResolver to have run first.
        functionResolver = new CompilerFunctionResolver(odpsFunctionResolver);
        functionResolver.initialize(this);
        foreignServerResolver = new OdpsForeignServerResolver();
        foreignServerResolver.initialize(this);
        tableResolver = new CompilerTableTypeResolver(new OdpsTableTypeResolver(odps));
        tableResolver.initialize(this);
        resourceResolver = new TempResourceTypeResolver(new OdpsResourceTypeResolver(odps));
        resourceResolver.initialize(this);
    }

    /**
     * The key lookup is exact, while the value matches "true" in any letter case; an absent key
     * means false.
     */
    boolean isSuggestion() {
        Properties settings = this.getCompileCommand().getProperties();
        String value = settings.getProperty("odps.sql.compiler.suggestion".toLowerCase());
        return value != null && value.equalsIgnoreCase("true");
    }

    void info(String key, Object... params) {
        log(LogLevel.INFO, key, params);
    }

    void diag(String key, Object... params) {
        log(LogLevel.DIAG, key, params);
    }

    void error(String key, Object... params) {
        log(LogLevel.ERROR, key, params);
    }

    void fatal(String key, Object... params) {
        log(LogLevel.FATAL, key, params);
    }

    /**
     * Every item is tagged with source "Compiler" and no position.
     */
    void log(LogLevel level, String key, Object... params) {
        logger.log(new CompilerLogItem(level, null, "Compiler", key, params));
    }

    @Override
    public TypeConversion getTypeConversion() {
        return typeConversion;
    }

    @Override
    public Odps getOdps() {
        return this.getCompileCommand().getOdps();
    }

    @Override
    public Properties getProperties() {
        return getCompileCommand().getProperties();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isHiveCompatible() {
        return this.getCompileCommand().isHiveCompatible();
    }

    @Override
    public boolean usingLegacyTypes() {
        return this.getCompileCommand().isLegacyTypeSystem();
    }

    @Override
    public boolean usingLegacyDecimal() {
        return this.getCompileCommand().isLegacyDecimal();
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public Timestamp getQueryTimestamp() {
        // Fixed on first use, so every stage of one compilation sees the same current time.
        if (queryTimestamp == null) {
            queryTimestamp = new Timestamp(System.currentTimeMillis());
        }
        return queryTimestamp;
    }

    @Override
    public TimeZone getProjectTimeZone() {
        // Resolved once and cached, so an invalid or missing setting logs a single error and then
        // uses the fallback zone. That ERROR item is counted by the stage checks and can fail
        // compilation.
        if (timeZone == null) {
            String timeZoneName = getCompileCommand().getProperties().getProperty("odps.sql.timezone");
            if (timeZoneName != null) {
                try {
                    // ZoneId.of accepts region IDs and offsets such as "+08:00"; an invalid ID
                    // throws DateTimeException and leaves timeZone null.
                    timeZone = TimeZone.getTimeZone(ZoneId.of(timeZoneName));
                } catch (DateTimeException ignored) {
                }
            }
            if (timeZone == null) {
                error("invalid.setting", "odps.sql.timezone", timeZoneName == null? "": timeZoneName);
                timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            }
        }
        return timeZone;
    }

    @Override
    public CompileCommand getCompileCommand() {
        return args;
    }

    @Override
    public TableTypeResolver getTableResolver() {
        return tableResolver;
    }

    @Override
    public FunctionResolver getFunctionResolver() {
        return functionResolver;
    }

    @Override
    public FunctionResolver getBuiltInFunctionResolver() {
        return odpsFunctionResolver.getBuiltInFunctionResolver();
    }

    @Override
    public ForeignServerResolver getForeignServerResolver() {
        return foreignServerResolver;
    }

    @Override
    public ResourceTypeResolver getResourceResolver() {
        return resourceResolver;
    }

    @Override
    public UdtTypeResolver getUdtResolver() {
        // Created on first request and initialized with this context; the finally block in compile
        // closes it only if it was created.
        if (udtTypeResolver == null) {
            udtTypeResolver = new OdpsUdtTypeResolver();
            udtTypeResolver.initialize(this);
        }
        return udtTypeResolver;
    }

    public Script getAst() {
        return this.script;
    }

    @Override
    public String getDefaultProject() {
        return defaultProject;
    }

    @Override
    public TreeMapper getTreeMapper() {
        return treeMapper;
    }

    @Override
    public List<OptimizerListener> getOptimizerListeners() {
        return this.optimizerListeners;
    }

    @Override
    public List<MetricsMonitor> getMetricsMonitors() {
        return this.metricsMonitors;
    }
}
