/*
 * Supplies the compiler with its environment from one CompileCommand and one Logger. Resolvers for
 * tables, resources, UDTs, functions and foreign servers, and the type conversion, are each built
 * on first request, initialized with this context and then reused. Later calls therefore share one
 * instance and any state it keeps. Most other getters read straight through to the command. The
 * query timestamp is fixed at construction, and the project time zone is read from the properties
 * once.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.OdpsParserRuleContextTreeMapper;
import com.aliyun.odps.compiler.compiler.TreeMapper;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.OptimizerListener;

import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class CompileCommandContext implements CompilerContext {

  private final Logger logger;
  private final CompileCommand cmd;

  public CompileCommandContext(CompileCommand cmd, Logger logger) {
    this.cmd = cmd;
    this.logger = logger;
  }

  @Override
  public CompileCommand getCompileCommand() {
    return cmd;
  }

  private TableTypeResolver tableTypeResolver = null;
  @Override
  public TableTypeResolver getTableResolver() {
    if (tableTypeResolver == null) {
      tableTypeResolver = new OdpsTableTypeResolver(cmd.getOdps());
      tableTypeResolver.initialize(this);
    }
    return tableTypeResolver;
  }

  private ResourceTypeResolver resourceTypeResolver = null;

  @Override
  public ResourceTypeResolver getResourceResolver() {
    if (resourceTypeResolver == null) {
      resourceTypeResolver = new OdpsResourceTypeResolver(cmd.getOdps());
      resourceTypeResolver.initialize(this);
    }
    return resourceTypeResolver;
  }

  private UdtTypeResolver udtTypeResolver = null;
  @Override
  public UdtTypeResolver getUdtResolver() {
    if (udtTypeResolver == null) {
      udtTypeResolver = new OdpsUdtTypeResolver();
      udtTypeResolver.initialize(this);
    }
    return udtTypeResolver;
  }

  private OdpsFunctionResolver functionResolver = null;
  ForeignServerResolver foreignServerResolver;

  @Override
  public FunctionResolver getFunctionResolver() {
    if (functionResolver == null) {
      // The function resolver is given the metadata source, the scratch directory path and this
      // context.
      functionResolver =
          new OdpsFunctionResolver(cmd.getOdps(), cmd.getScratchDir().getScratchDir(),
              this);
      functionResolver.initialize(this);
    }
    return functionResolver;
  }

  @Override
  public FunctionResolver getBuiltInFunctionResolver() {
    // Reads a field of the full function resolver, so calling this also creates that resolver if
    // needed.
    return ((OdpsFunctionResolver) getFunctionResolver()).builtInFunctionResolver;
  }

  @Override
  public ForeignServerResolver getForeignServerResolver() {
    if (foreignServerResolver == null) {
      foreignServerResolver = new OdpsForeignServerResolver();
      foreignServerResolver.initialize(this);
    }
    return foreignServerResolver;
  }

  @Override
  public String getDefaultProject() {
    return cmd.getDefaultProject();
  }

  @Override
  public TreeMapper getTreeMapper() {
    // Unlike the resolvers, a new mapper is returned on every call.
    return new OdpsParserRuleContextTreeMapper();
  }

  @Override
  public List<OptimizerListener> getOptimizerListeners() {
    return cmd.getOptimizeListeners();
  }

  @Override
  public List<MetricsMonitor> getMetricsMonitors() {
    // A fresh empty list on each call, so anything added to it is not kept.
    return new ArrayList<MetricsMonitor>();
  }

  private TypeConversion typeConversion = null;

  @Override
  public TypeConversion getTypeConversion() {
    if (typeConversion == null) {
      // Hive-compatible commands get HiveTypeConversion and others get OdpsHiveTypeConversion. The
      // choice is fixed at the first call.
      typeConversion = cmd.isHiveCompatible() ?
                       new HiveTypeConversion() : new OdpsHiveTypeConversion();
      typeConversion.initialize(this);
    }
    return typeConversion;
  }


  @Override
  public Odps getOdps() {
    return cmd.getOdps();
  }

  @Override
  public Properties getProperties() {
    return cmd.getProperties();
  }

  @Override
  public Logger getLogger() {
    return logger;
  }

  @Override
  public boolean isHiveCompatible() {
    return cmd.isHiveCompatible();
  }

  @Override
  public boolean usingLegacyTypes() {
    return cmd.isLegacyTypeSystem();
  }

  @Override
  public boolean usingLegacyDecimal() {
    return cmd.isLegacyDecimal();
  }

  /**
   * Taken once when the context is created, so every call during one compilation sees the same
   * instant.
   */
  private Timestamp ts = new Timestamp(System.currentTimeMillis());

  @Override
  public Timestamp getQueryTimestamp() {
    return ts;
  }

  private TimeZone timeZone;

  @Override
  public TimeZone getProjectTimeZone() {
    if (timeZone != null) {
      return timeZone;
    }
    // Parsed with ZoneId.of, e.g. "UTC" or "America/New_York". A name it rejects throws
    // DateTimeException, which is ignored, and the zone falls back to Asia/Shanghai. Either result
    // is cached for later calls.
    String timeZoneName = getCompileCommand().getProperties().getProperty("odps.sql.timezone");
    if (timeZoneName != null) {
      try {
        timeZone = TimeZone.getTimeZone(ZoneId.of(timeZoneName));
      } catch (DateTimeException e) {
      }
    }
    if (timeZone == null) {
      timeZone = TimeZone.getTimeZone("Asia/Shanghai");
    }
    return timeZone;
  }
}
