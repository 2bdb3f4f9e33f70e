/*
 * Computes compile-time values for the expressions of a syntax tree and, depending on the folding
 * mode, replaces constant expressions with literal nodes. Along the way it checks clauses that
 * need constants (lifecycle, bucket count, limits, window bounds, partition values) and expands
 * partition specs against table metadata. Each node's value is stored through TreeExt: NAC is set
 * where no value can be computed, and NUL stands for SQL NULL. Variable values pass through a
 * ConstantFoldingContext, which is copied for IF branches and loop bodies and merged back
 * afterwards. initialize must run before fold, because the visitors read the settings, logger,
 * mode and tree builder it sets.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.exception.DataVersionExceptoinManager;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentConstraintViolationException;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentValueException;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionParameterConstraint;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.InstanceMethodResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.JavaMethodScalarFunction;
import com.aliyun.odps.compiler.function.MaxPtJniException;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.ScalarFunction;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.QueryContext;
import com.aliyun.odps.compiler.meta.ScratchDir;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TemporalType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.aliyun.odps.compiler.value.NacValue;
import com.aliyun.odps.compiler.value.NullValue;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.lot.cbo.expr.ExecutorUtils;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.PartitionBatchGenerator;
import com.aliyun.odps.optimizer.BatchExpressionEvaluator;
import com.aliyun.odps.optimizer.ExpressionEvaluator;
import com.aliyun.odps.optimizer.OptimizerFactory;
import com.aliyun.odps.optimizer.PlannerContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;

/**
 * Most visit methods call super.visit first, so every child already has a value recorded before
 * the parent combines those values. NUL and NAC come from the two implemented value interfaces.
 */
public class ConstantFolding extends TreeScannerWithSymbols<Void, ConstantFolding.ConstantFoldingContext>
      implements CompilerComponent, NullValue, NacValue {
   /**
    * Read from odps.compiler.verify; when true, runtime error messages carry the full stack trace
    * instead of only the exception message.
    */
   private boolean verify;
   private CompilerContext context;
   private Logger logger;
   private TypeConversion typeConversion;
   private Properties settings;
   /**
    * Either given to the constructor or chosen in initialize. The declared order MOST, ENABLED,
    * VALUE, LEAST matters because several checks compare ordinals: below VALUE, folded nodes are
    * replaced by literals.
    */
   private ConstantFolding.FoldingMode mode;
   /**
    * When true, checkParameterValues reports argument value constraint violations as errors
    * instead of forgiving them.
    */
   private boolean functionStrictMode;
   private TreeBuilder treeBuilder;
   /**
    * When true, functions marked for forced folding lose their exemption and pass through the same
    * mode and determinism gate as other functions in invokeFunctionCall.
    */
   private boolean isLocalOptimizer;
   private boolean legacyTypeSystem;
   private boolean isHiveCompatible;
   /**
    * Saved and restored around each Select; while true, fold replaces an expression with a literal
    * even when it contains an aggregation.
    */
   private boolean currentSelectHasGroupByKeys;
   /**
    * Selects the window boundary offset check: a sign check when true, a 0 to 1000000 range check
    * for numeric offsets when false.
    */
   private boolean newWindowFunc;
   /**
    * Set while a loop body is scanned, so that IF statements inside the loop keep both branches
    * even when their condition has a value.
    */
   private boolean inLoopBody;

   public ConstantFolding() {
   }

   public ConstantFolding(ConstantFolding.FoldingMode mode) {
      this.mode = mode;
   }

   /**
    * Starts with an empty context, so no variable has a value until an assignment or parameter is
    * seen. initialize must have run first.
    */
   void fold(SyntaxTreeNode s) {
      ConstantFolding.ConstantFoldingContext ctx = new ConstantFolding.ConstantFoldingContext();
      this.scan(s, ctx);
   }

   /**
    * Copies the logger, type conversion and settings out of the compiler context and derives every
    * flag from the settings.
    */
   public void initialize(CompilerContext context) {
      this.context = context;
      this.logger = context.getLogger();
      this.typeConversion = context.getTypeConversion();
      this.settings = context.getCompileCommand().getProperties();
      // A missing property set is replaced by an empty one, so later getProperty calls never need
      // a null check.
      if (this.settings == null) {
         this.settings = new Properties();
      }

      this.verify = Boolean.parseBoolean(this.settings.getProperty("odps.compiler.verify"));
      // A mode passed to the constructor wins. Otherwise odps.compiler.constant.folding gives
      // MOST, then odps.compiler.constant.folding.value.only gives VALUE, and ENABLED is the
      // default, so LEAST can only come from the constructor.
      if (this.mode == null) {
         if (Boolean.parseBoolean(this.settings.getProperty("odps.compiler.constant.folding"))) {
            this.mode = ConstantFolding.FoldingMode.MOST;
         } else if (Boolean.parseBoolean(this.settings.getProperty("odps.compiler.constant.folding.value.only"))) {
            this.mode = ConstantFolding.FoldingMode.VALUE;
         } else {
            this.mode = ConstantFolding.FoldingMode.ENABLED;
         }
      }

      this.isHiveCompatible = Boolean.parseBoolean(this.settings.getProperty("odps.sql.hive.compatible"));
      // Hive compatibility turns strict argument checking on even when the strict mode setting is
      // absent.
      this.functionStrictMode = Boolean.parseBoolean(this.settings.getProperty("odps.sql.udf.strict.mode")) || this.isHiveCompatible;
      this.treeBuilder = new TreeBuilder();
      this.treeBuilder.initialize(context);
      // The default of an empty string means that run mode is not local unless the setting equals
      // local in any letter case.
      this.isLocalOptimizer = this.settings.getProperty("odps.optimizer.runmode", "").equalsIgnoreCase("local");
      this.legacyTypeSystem = context.getCompileCommand().isLegacyTypeSystem();
      this.currentSelectHasGroupByKeys = false;
      this.newWindowFunc = Boolean.parseBoolean(this.settings.getProperty("odps.sql.window.function.newimpl", "false"));
   }

   /**
    * The lifecycle must fold to a number between 1 and 37231 inclusive; for example 0 or 40000
    * logs lifecycle.range, while a NAC or NUL value logs expect.const.
    */
   public Void visit(LifecycleClause t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Object value = TreeExt.value(t.getLifecycleDays());
      if (value != NAC && value != NUL) {
         long limit = ((Number)value).longValue();
         if (limit > 0L && limit <= 37231L) {
            return null;
         } else {
            this.error(t.getLifecycleDays(), "lifecycle.range", 1, 37231);
            return null;
         }
      } else {
         this.error(t.getLifecycleDays(), "expect.const", PrimitiveTypes.BIGINT);
         return null;
      }
   }

   /**
    * Children are visited first, so in MOST and ENABLED modes constant arguments have already been
    * replaced by Literal nodes and pass the instanceof check below. GroupWindowUtils gives the
    * positions of group-window calls among the keys; each of their arguments after the first must
    * be a literal.
    */
   public Void visit(GroupByClause t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      super.visit(t, constantFoldingContext);
      List<Integer> gws = GroupWindowUtils.groupWindow(t);
      if (gws != null) {
         Iterator<Integer> gwIt = gws.iterator();

         while(gwIt.hasNext()) {
            Integer index = gwIt.next();
            FunctionCall functionCall = (FunctionCall)t.getKeys().get(index);

            // group window arguments after the first one must be literals
            for(int i = 1; i < functionCall.getArguments().size(); ++i) {
               Expression arg = functionCall.getArguments().get(i);
               if (!(arg instanceof Literal)) {
                  this.error(arg, "function.param.value.constraint", i, functionCall.getName().getName().name(), "a constant value");
               }
            }
         }
      }

      return null;
   }

   /**
    * The function definition is scanned with a fresh context, so its variable values do not leak
    * into the statement's context.
    */
   public Void visit(AlterMaterializedViewRebuildStatement alterMaterializedViewRebuildStatement, ConstantFolding.ConstantFoldingContext p) {
      FunctionDefinition functionDefinition = alterMaterializedViewRebuildStatement.getFunctionDefinition();
      if (functionDefinition != null) {
         this.scan(functionDefinition, new ConstantFolding.ConstantFoldingContext());
      }

      return super.visit(alterMaterializedViewRebuildStatement, p);
   }

   /**
    * After the children are folded, the bucket count must lie between 1 and the configured
    * maximum; with the default maximum of 4096, for example, 5000 logs bucket.num.range.
    */
   public Void visit(ClusteredByClause t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      if (t.getNumOfBuckets() == null) {
         return null;
      } else {
         Object value = TreeExt.value(t.getNumOfBuckets());
         long numOfBuckets = ((Number)value).longValue();
         int maxNumOfBuckets = this.getMaxNumOfBuckets();
         if (numOfBuckets > 0L && numOfBuckets <= (long)maxNumOfBuckets) {
            return null;
         } else {
            this.error(t.getNumOfBuckets(), "bucket.num.range", 1, maxNumOfBuckets);
            return null;
         }
      }
   }

   /**
    * A missing setting makes parseInt throw NumberFormatException, which falls back to 4096, as do
    * unparsable and non-positive values; for example "0" gives 4096 and "100" gives 100.
    */
   int getMaxNumOfBuckets() {
      String maxBucketNumSetting = this.settings.getProperty("odps.sql.max.bucket.num");

      int maxNumOfBuckets;
      try {
         maxNumOfBuckets = Integer.parseInt(maxBucketNumSetting);
         if (maxNumOfBuckets <= 0) {
            maxNumOfBuckets = 4096;
         }
      } catch (NumberFormatException e) {
         maxNumOfBuckets = 4096;
      }

      return maxNumOfBuckets;
   }

   /**
    * A declaration with neither a right-hand side nor a type is dropped and replaced with an empty
    * statement.
    */
   public Void visit(AssignmentStatement t, ConstantFolding.ConstantFoldingContext p) {
      if (t.getRHS() == null && t.getTypeDeclaration() == null) {
         t.replaceBy(new EmptyStatement(t.pt));
         return null;
      } else {
         super.visit(t, p);
         if (t.getRHS() == null) {
            return null;
         } else {
            // The right-hand side value, NAC included, is written both to the context for the
            // symbol and onto the left-hand node, so that later VariableFactor visits read it. A
            // null value means none was recorded, and nothing is stored.
            Object value = TreeExt.value(t.getRHS());
            if (value != null) {
               p.putValue(this.symbols.get(t.getLHS().name), value);
               TreeExt.setValue(t.getLHS(), value);
            }

            return null;
         }
      }
   }

   /**
    * The query of a virtual view is folded in a fresh context, and only when it already has a
    * type.
    */
   public Void visit(TableNameRef t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);
      if (tableTypeInfo != null && tableTypeInfo.isVirtualView() && TreeExt.type(tableTypeInfo.getViewQuery()) != null) {
         this.scan(tableTypeInfo.getViewQuery(), new ConstantFolding.ConstantFoldingContext());
      }

      return super.visit(t, constantFoldingContext);
   }

   /**
    * Literals seed the values that all parent expressions combine.
    */
   public Void visit(Literal t, ConstantFolding.ConstantFoldingContext p) {
      TreeExt.setValue(t, t.value());
      return null;
   }

   /**
    * A symbol missing from the context gets NAC. A known value is also inlined as a literal in
    * MOST and ENABLED modes only; the literal takes the symbol's declared type rather than the
    * literal's own type.
    */
   public Void visit(VariableFactor t, ConstantFolding.ConstantFoldingContext p) {
      Symbol sym = this.symbols.get(t.getVariable().name);
      Object value = p.getValue(sym);
      if (value != null) {
         TreeExt.setValue(t, value);
         if (value != NAC && this.mode.ordinal() < ConstantFolding.FoldingMode.VALUE.ordinal()) {
            Expression exp = this.value2Literal(t.pt, value);
            if (exp != null) {
               TreeExt.setType(exp, sym.type);
               t.replaceBy(exp);
            }
         }
      } else {
         TreeExt.setValue(t, NAC);
      }

      return null;
   }

   /**
    * Column values are only known at run time, so column references always get NAC.
    */
   public Void visit(ColumnVariableFactor t, ConstantFolding.ConstantFoldingContext p) {
      TreeExt.setValue(t, NAC);
      return null;
   }

   /**
    * Tuples are never folded: fold with NAC records the value but never replaces the node.
    */
   public Void visit(TupleExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      this.fold(t, NAC);
      return null;
   }

   public Void visit(LambdaExpression t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      TreeExt.setValue(t, NAC);
      return null;
   }

   public Void visit(FunctionNameReference t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      TreeExt.setValue(t, NAC);
      return null;
   }

   /**
    * The inner expression must fold to a Long. A month factor gives a year-month interval,
    * otherwise the second factor gives a day-time interval; for example a month factor of 12 and a
    * value of 2 give IntervalYearMonth(24).
    */
   public Void visit(IntervalExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Object value = TreeExt.value(t.getExpr());
      if (!(value instanceof Long)) {
         this.error(t.getExpr(), "expect.const", PrimitiveTypes.BIGINT);
         return null;
      } else {
         Object literal;
         if (t.getMonthFactor() != null) {
            literal = new IntervalYearMonthLiteral(t.pt, new IntervalYearMonth(t.getMonthFactor().intValue() * ((Long)value).intValue()));
         } else {
            literal = new IntervalDayTimeLiteral(t.pt, new IntervalDayTime(t.getSecondFactor().intValue() * ((Long)value).intValue(), 0));
         }

         // The new literal is scanned so that its value is recorded, then given the interval
         // expression's type before it takes that expression's place.
         this.scan((SyntaxTreeNode)literal, p);
         TreeExt.setType((Expression)literal, TreeExt.type(t));
         t.replaceBy((Expression)literal);
         return null;
      }
   }

   /**
    * The condition is scanned before either branch, because the branch choice depends on its
    * value.
    */
   public Void visit(IfStatement t, ConstantFolding.ConstantFoldingContext p) {
      this.scan(t.getCondition(), p);
      Object cond = TreeExt.value(t.getCondition());
      // With a known condition outside a loop, the whole IF is replaced by the chosen branch, and
      // NUL selects the false branch like FALSE does; a missing branch becomes an empty statement.
      if (cond != NAC && !this.inLoopBody) {
         Object subst;
         if (cond == NUL) {
            subst = t.getFalseStatement();
         } else {
            subst = (Boolean)cond ? t.getTrueStatement() : t.getFalseStatement();
         }

         if (subst == null) {
            subst = new EmptyStatement(t.parseTreeInfo());
         }

         // The chosen branch is scanned in the caller's own context, so its assignments stay
         // visible after the IF.
         this.scan((SyntaxTreeNode)subst, p);
         t.replaceBy((SyntaxTreeNode)subst);
      } else {
         // With an unknown condition, each branch is scanned on its own copy of the context.
         // mergeConditional then turns to NAC every symbol whose value differs between the
         // branches and the parent.
         ConstantFolding.ConstantFoldingContext trueBranch = p.branch();
         this.scan(t.getTrueStatement(), trueBranch);
         ConstantFolding.ConstantFoldingContext falseBranch = p.branch();
         this.scan(t.getFalseStatement(), falseBranch);
         p.mergeConditional(trueBranch, falseBranch);
      }

      return null;
   }

   /**
    * The loop variable is set to NAC, since it changes on each iteration; the bounds are scanned
    * in the outer context.
    */
   public Void visit(LoopStatement t, ConstantFolding.ConstantFoldingContext p) {
      this.scan(t.getLoopVariable(), p);
      TreeExt.setValue(t.getLoopVariable(), NAC);
      p.putValue(this.symbols.get(t.getLoopVariable().name), NAC);
      this.scan(t.getLowerBound(), p);
      this.scan(t.getUpperBound(), p);

      // rescan the body until the merged values reach a fixed point; nothing in the body is inlined,
      // since the values of the earlier passes need not hold in later iterations (the expanded
      // loop is folded again)
      ConstantFolding.FoldingMode mode = this.mode;
      boolean inLoopBody = this.inLoopBody;
      // MOST and ENABLED are lowered to VALUE for the body, so values are recorded but no node in
      // the body is replaced; VALUE and LEAST stay as they are.
      this.mode = mode.ordinal() < ConstantFolding.FoldingMode.VALUE.ordinal() ? ConstantFolding.FoldingMode.VALUE : mode;
      this.inLoopBody = true;
      ConstantFolding.ConstantFoldingContext branch;
      // Each pass starts from the outer values as updated by the previous merge. For example, with
      // x = 1 before the loop and x = x + 1 in the body, pass one gives 2, the merge turns x to
      // NAC and reports a change; pass two gives NAC again, nothing changes, and the loop ends.
      do {
         branch = p.branch();
         this.scan(t.getBody(), branch);
      } while(p.merge(branch));
      // The outer mode and loop flag are restored only after the fixed point is reached.
      this.mode = mode;
      this.inLoopBody = inLoopBody;

      return null;
   }

   /**
    * Partition expressions without a value are dynamic partitions and are not checked here.
    */
   public Void visit(PartitionExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      if (t.getValue() == null) {
         return null;
      } else {
         this.checkPartitionValue(t.getValue());
         return null;
      }
   }

   /**
    * Accepts 1 to 255 characters drawn from word characters, colon, hyphen, dollar, hash, dot, at
    * sign, exclamation mark and space; for example "ds_1" matches and "a/b" does not.
    */
   private static Pattern partValPattern = Pattern.compile("[\\w:\\-$#.@! ]{1,255}");
   /**
    * Reset at the start of each InsertTableClause and set by checkPartitionValue, so that the
    * insert skips its partition metadata lookup when any value was rejected.
    */
   private boolean hasInvalidPartitionValue = false;

   /**
    * The value is checked through its string form, so a Long 20 is tested as "20". NAC, NUL or a
    * pattern mismatch logs partition.invalid.value and sets the flag.
    */
   private void checkPartitionValue(Expression exp) {
      Object value = TreeExt.value(exp);
      String vs = value.toString();
      if (value == NAC || value == NUL || !partValPattern.matcher(vs).matches()) {
         this.error(exp, "partition.invalid.value", new Object[]{exp.toString()});
         this.hasInvalidPartitionValue = true;
      }

   }

   /**
    * Resolves the named partition of a partitioned table and checks that NOT CLUSTERED and NOT
    * SORTED apply to a partition that actually has bucket or sort columns.
    */
   public Void visit(AlterTableClustered t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      super.visit(t, constantFoldingContext);
      if (t.getPartitionSpec() == null) {
         return null;
      } else {
         TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTable());
         if (tableTypeInfo != null && tableTypeInfo.isPartitioned()) {
            Table table = tableTypeInfo.table;
            if (table == null) {
               return null;
            } else {
               PartitionSpec spec = this.toPartitionSpec(tableTypeInfo.getPartitionsType(), t.getPartitionSpec());
               if (spec == null) {
                  return null;
               } else {
                  Partition partition = table.getPartition(spec);
                  if (partition == null) {
                     this.error(
                           t.getPartitionSpec(),
                           "partition.not.exists",
                           new Object[]{spec}
                     );
                     return null;
                  } else {
                     if (t.isNotClustered() || t.isNotSorted()) {
                        StorageDescriptor sd = partition.getStorageDescriptor();
                        if (t.isNotClustered() && (sd.getBucketColumns() == null || sd.getBucketColumns().isEmpty())) {
                           this.error(t.getPartitionSpec(), "partition.not.clustered", new Object[]{spec});
                           return null;
                        }

                        if (t.isNotSorted() && (sd.getSortColumns() == null || sd.getSortColumns().isEmpty())) {
                           this.error(t.getPartitionSpec(), "partition.not.sorted", new Object[]{spec});
                           return null;
                        }
                     }

                     // The existing partition is attached before MetaInfoGen.generate receives the
                     // statement. Afterwards the table info, the partition spec node and the table
                     // node are all switched to the regenerated table and its matching partition.
                     TreeExt.setPartition(t.getPartitionSpec(), partition);
                     Table modified = (Table) MetaInfoGen.generate(this.context.getDefaultProject(), t);
                     tableTypeInfo.table = modified;
                     TreeExt.setPartition(t.getPartitionSpec(), modified.getPartition(spec));
                     TreeExt.setTable(t.getTable(), modified);
                     return null;
                  }
               }
            }
         } else {
            return null;
         }
      }
   }

   /**
    * Only the statistics form is checked. A spec naming every partition column needs an exact
    * partition, while a partial spec needs at least one matching partition.
    */
   public Void visit(ShowStatement t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      super.visit(t, constantFoldingContext);
      if (t.getType() != ShowStatement.Type.STATISTIC) {
         return null;
      } else {
         TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTablePartition().getTable());
         if (tableTypeInfo != null && tableTypeInfo.isPartitioned()) {
            Table table = tableTypeInfo.table;
            SyntaxTreeNodeList<PartitionExpression> spec = t.getTablePartition().getPartitions();
            if (spec == null) {
               return null;
            } else {
               PartitionSpec partitionSpec = this.toPartitionSpec(tableTypeInfo.getPartitionsType(), spec);
               if (partitionSpec == null) {
                  return null;
               } else if (table == null) {
                  return null;
               } else {
                  if (spec.size() == tableTypeInfo.partitionsType.columnTypes.size()) {
                     Partition partition = table.getPartition(partitionSpec);
                     if (partition == null) {
                        this.error(spec, "partition.not.exists", new Object[]{spec});
                     }
                  } else {
                     boolean exists = false;
                     Iterable<Partition> partitions = table.getPartitions(partitionSpec);
                     // Only the first element is fetched, which is enough to prove that a match
                     // exists.
                     Iterator iterator = partitions.iterator();
                     if (iterator.hasNext()) {
                        Partition ignored = (Partition)iterator.next();
                        exists = true;
                     }

                     if (!exists) {
                        this.error(spec, "partition.not.exists", new Object[]{spec});
                     }
                  }

                  return null;
               }
            }
         } else {
            return null;
         }
      }
   }

   /**
    * Each source spec is expanded into full partitions. The LinkedHashSet keeps the first-seen
    * order and drops partitions named twice. Specs that match nothing log an error unless the
    * statement checks existence itself.
    */
   public Void visit(AlterTableMergePartition t, ConstantFolding.ConstantFoldingContext ctx) {
      super.visit(t, ctx);
      TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTable());
      if (tableTypeInfo != null && tableTypeInfo.isPartitioned()) {
         Table table = tableTypeInfo.table;
         if (table == null) {
            return null;
         } else {
            Set<PartitionWithLocation> expanded = new LinkedHashSet();
            Iterator srcIt = t.src.iterator();

            // The outer loop runs once: the inner loop consumes every spec and the statement after
            // it returns.
            while(true) {
               while(srcIt.hasNext()) {
                  SyntaxTreeNodeList<PartitionExpression> srcPart = (SyntaxTreeNodeList)srcIt.next();
                  PartitionSpec partitionSpec = this.toPartitionSpec(tableTypeInfo.getPartitionsType(), srcPart);
                  if (partitionSpec != null) {
                     boolean exists = this.expandPartitions(srcPart, null, partitionSpec, tableTypeInfo, expanded);
                     if (!exists && !t.checkExists) {
                        this.error(srcPart, "partition.not.exists", new Object[]{srcPart});
                     }
                  }
               }

               TreeExt.setExpanded(t, new SyntaxTreeNodeList(expanded));
               return null;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Non-partitioned tables and unresolved tables are left alone; for partitioned ones, ADD and
    * DROP are expanded separately.
    */
   public Void visit(AlterTablePartition t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      super.visit(t, constantFoldingContext);
      TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTable());
      if (tableTypeInfo != null && tableTypeInfo.isPartitioned()) {
         if (!t.isDrop()) {
            this.foldAlterTableAddPartitions(t, tableTypeInfo);
         } else {
            this.foldAlterTableDropPartitions(t, tableTypeInfo);
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Only specs that name every partition column are checked. An existing partition logs
    * partition.exists unless the statement has its existence check set, in which case it is
    * silently left out; only partitions that do not exist yet reach the expanded list.
    */
   private void foldAlterTableAddPartitions(AlterTablePartition t, TableTypeInfo tableTypeInfo) {
      SyntaxTreeNodeList<PartitionWithLocation> expanded = new SyntaxTreeNodeList();
      Iterator specIt = t.getPartitionSpecs().iterator();

      while(specIt.hasNext()) {
         PartitionWithLocation spec = (PartitionWithLocation)specIt.next();
         if (spec.getPartitionSpec().size() == tableTypeInfo.partitionsType.columnTypes.size()) {
            PartitionSpec partitionSpec = this.toPartitionSpec(tableTypeInfo.getPartitionsType(), spec.getPartitionSpec());
            // A spec that cannot be built ends the method before the expanded list is stored.
            if (partitionSpec == null) {
               return;
            }

            Partition partition = tableTypeInfo.table.getPartition(partitionSpec);
            if (partition != null && !t.isCheckExists()) {
               this.error(spec, "partition.exists", new Object[]{partitionSpec});
            } else if (partition == null) {
               expanded.add(spec);
            }
         }
      }

      TreeExt.setExpanded(t, expanded);
   }

   /**
    * Specs made only of column = literal tests can be looked up directly; any other predicate
    * needs PartitionFilter to evaluate it over every partition.
    */
   private void foldAlterTableDropPartitions(AlterTablePartition t, TableTypeInfo tableTypeInfo) {
      if (isAllPartitionSpecSimple(t.getDropPartitionSpecs())) {
         this.foldSimpleAlterTableDropPartitions(t, tableTypeInfo);
      } else {
         this.foldExpressionAlterTableDropPartitions(t, tableTypeInfo);
      }

   }

   /**
    * A null partition list leaves the statement without an expanded list.
    */
   private void foldExpressionAlterTableDropPartitions(AlterTablePartition t, TableTypeInfo tableTypeInfo) {
      Iterable<Partition> partitions = tableTypeInfo.table.getPartitions();
      if (partitions == null) {
         return;
      }
      LinkedHashSet<Partition> qualifiedPartitions = new LinkedHashSet<>();
      // Missing partitions are ignored when the statement checks existence or when
      // odps.sql.drop.ignorenonexistent equals true in any letter case.
      boolean silence = t.isCheckExists() || this.checkSetting("odps.sql.drop.ignorenonexistent", "true");
      SyntaxTreeNodeList partSpecs = t.getDropPartitionSpecs();
      PartitionFilter partitionFilter = new PartitionFilter(t.getTable(), partitions);

      for (Object partSpec : partSpecs) {
         // the expressions of one spec are combined with AND
         Expression partSpecExp = null;
         for (Object o : (SyntaxTreeNodeList) partSpec) {
            Expression partExp = (Expression) o;
            // For example, a spec (ds = 'a', hr > 1) becomes ds = 'a' AND hr > 1, which the filter
            // evaluates as one predicate.
            partSpecExp = (partSpecExp == null ? partExp : this.treeBuilder.and(partSpecExp, partExp));
         }

         List<Partition> partitionsToDrop = partitionFilter.filter(partSpecExp);
         // When not silenced, the first spec matching no partition logs an error and returns
         // before any expanded list is stored.
         if (partitionsToDrop.isEmpty() && !silence) {
            this.error(partSpecs, "partition.not.exists", new Object[]{partSpec});
            return;
         }

         qualifiedPartitions.addAll(partitionsToDrop);
      }

      // Each qualifying partition is turned back into a partition spec node, in the order it was
      // first matched, so later stages handle it like a literal spec.
      SyntaxTreeNodeList<PartitionWithLocation> expanded = new SyntaxTreeNodeList(qualifiedPartitions.size());
      Iterator partIt = qualifiedPartitions.iterator();

      while(partIt.hasNext()) {
         Partition part = (Partition)partIt.next();
         expanded.add(this.toPartitionAst(t.pt, part.getPartitionSpec()));
      }

      TreeExt.setExpanded(t, expanded);
   }

   /**
    * isAllPartitionSpecSimple has already been checked, so each expression can be cast to a binary
    * equality with a column on the left and a literal on the right.
    */
   private void foldSimpleAlterTableDropPartitions(AlterTablePartition t, TableTypeInfo tableTypeInfo) {
      boolean silence = t.isCheckExists() || this.checkSetting("odps.sql.drop.ignorenonexistent", "true");
      Set<PartitionWithLocation> expanded = new LinkedHashSet();
      Iterator specIt = t.getDropPartitionSpecs().iterator();

      while(true) {
         while(specIt.hasNext()) {
            SyntaxTreeNodeList<Expression> spec = (SyntaxTreeNodeList)specIt.next();
            SyntaxTreeNodeList<PartitionExpression> partExps = new SyntaxTreeNodeList();
            Iterator expIt = spec.iterator();

            while(expIt.hasNext()) {
               Expression e = (Expression)expIt.next();
               BinaryExpression binExp = (BinaryExpression)e;
               ColumnVariableFactor partCol = (ColumnVariableFactor)binExp.getLHS();
               partExps.add(new PartitionExpression(partCol.getName(), (Literal)binExp.getRHS()));
            }

            PartitionSpec partitionSpec = this.toPartitionSpec(tableTypeInfo.getPartitionsType(), partExps);
            if (partitionSpec != null) {
               boolean exists = this.expandPartitions(partExps, null, partitionSpec, tableTypeInfo, expanded);
               if (!exists && !silence) {
                  this.error(spec, "partition.not.exists", new Object[]{spec});
               }
            }
         }

         TreeExt.setExpanded(t, new SyntaxTreeNodeList(expanded));
         return;
      }
   }

   /**
    * Returns false at the first spec containing a non-simple expression; an empty spec list gives
    * true.
    */
   private static boolean isAllPartitionSpecSimple(SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> partSpecs) {
      Iterator specIt = partSpecs.iterator();

      SyntaxTreeNodeList partSpec;
      do {
         if (!specIt.hasNext()) {
            return true;
         }

         partSpec = (SyntaxTreeNodeList)specIt.next();
      } while(getSimplePartitionExpCount(partSpec) == partSpec.size());

      return false;
   }

   // counts the expressions of the form "column = literal"
   private static int getSimplePartitionExpCount(SyntaxTreeNodeList<Expression> partSpec) {
      int simplePartitionExpCount = 0;

      for (Expression partExp : partSpec) {
         if (partExp instanceof BinaryExpression) {
            BinaryExpression binExp = (BinaryExpression)partExp;
            if (binExp.getLHS() instanceof ColumnVariableFactor && binExp.getOperator().type() == OperatorType.EQUAL
                  && binExp.getRHS() instanceof Literal) {
               simplePartitionExpCount++;
            }
         }
      }

      return simplePartitionExpCount;
   }

   /**
    * The argument must be an equality with a column on the left and a literal on the right; the
    * assert checks only the operator, and only when assertions are enabled. For example, a BIGINT
    * partition column compared with the literal 10 becomes a STRING column reference compared with
    * the string of the literal's source text.
    */
   private Expression hackIntPartitionValueIfNecessary(Expression exp) {
      BinaryExpression binExp = (BinaryExpression)exp;
      assert binExp.getOperator().type() == OperatorType.EQUAL;

      ColumnVariableFactor partCol = (ColumnVariableFactor)binExp.getLHS();
      Literal value = (Literal)binExp.getRHS();
      Type partType = TreeExt.type(partCol);
      if (partType != PrimitiveTypes.STRING && (value instanceof BigintLiteral || value instanceof IntLiteral)) {
         exp = this.treeBuilder.eq((Expression) this.treeBuilder.colRef(
               partCol.getTableName(), partCol.getName(), PrimitiveTypes.STRING),
               this.treeBuilder.literal(value.pt, value.pt.text())
         );
      }

      return exp;
   }

   /**
    * Builds one name = string literal expression per key, in the spec's key order, with no
    * location.
    */
   private PartitionWithLocation toPartitionAst(ParseTreeInfo pt, PartitionSpec partitionSpec) {
      Set<String> keys = partitionSpec.keys();
      SyntaxTreeNodeList<PartitionExpression> partExps = new SyntaxTreeNodeList(keys.size());
      Iterator keyIt = keys.iterator();

      while(keyIt.hasNext()) {
         String key = (String)keyIt.next();
         partExps.add(new PartitionExpression(this.treeBuilder.identifier(pt, key), this.treeBuilder.literal(pt, partitionSpec.get(key))));
      }

      return new PartitionWithLocation(pt, partExps, null);
   }

   // Evaluates a partition filter expression over the table's partitions in batches.
   private class PartitionFilter {
      private final TableRef table;
      private final TableType tableType;
      private final PlannerContext ctx;
      private final List<Partition> partitions;
      private final ExpressionEvaluator<RexNode> evaluator;
      private int batchSize;

      /**
       * Builds a planner context from the compiler context, so that the optimizer's expression
       * evaluator can run during folding.
       */
      PartitionFilter(TableRef table, Iterable<Partition> partitions) {
         this.table = table;
         this.tableType = TreeExt.tableType(table);
         ConstantFolding.this.logger = ConstantFolding.this.context.getLogger();
         ConstantFolding.this.context.getCompileCommand().getProperties();
         ConstantFolding.this.typeConversion = ConstantFolding.this.context.getTypeConversion();
         FunctionResolver functionResolver = ConstantFolding.this.context.getFunctionResolver();
         Odps odps = ConstantFolding.this.context.getOdps();
         ScratchDir scratchDir = ConstantFolding.this.context.getCompileCommand().getScratchDir();
         QueryContext queryContext = ConstantFolding.this.context.getCompileCommand().getQueryContext();
         DataVersionExceptoinManager dataVersionExceptoinManager = new DataVersionExceptoinManager();
         this.ctx = PlannerContext.builder()
               .typeConversion(ConstantFolding.this.typeConversion)
               .logger(ConstantFolding.this.logger)
               .resolver(functionResolver)
               .odps(odps)
               .settings(ConstantFolding.this.settings)
               .scratchDir(scratchDir)
               .queryContext(queryContext)
               .dataVersionExceptionManager(dataVersionExceptoinManager)
               .build();
         // The partitions are copied into a list because evaluation results are matched to
         // partitions by position.
         this.partitions = new ArrayList<>();
         for (Partition partition : partitions) {
            this.partitions.add(partition);
         }

         // The batch size comes from odps.optimizer.ppr.batch.size, defaults to 1024 on a missing
         // or unparsable value, and is capped at the partition count; for example 300 partitions
         // give a batch size of 300.
         int size;
         try {
            size = Integer.parseInt(ConstantFolding.this.settings.getProperty("odps.optimizer.ppr.batch.size", "1024"));
         } catch (NumberFormatException e) {
            size = 1024;
         }

         if (size > this.partitions.size()) {
            size = this.partitions.size();
         }

         this.batchSize = size;
         this.evaluator = OptimizerFactory.getExpressionEvaluator(this.ctx);
      }

      /**
       * Returns the partitions for which the predicate evaluates to TRUE, in table order.
       */
      List<Partition> filter(Expression exp) {
         // A predicate already folded to a literal needs no evaluation: NUL or FALSE selects
         // nothing, TRUE selects every partition.
         if (exp instanceof Literal) {
            assert TreeExt.type(exp) == PrimitiveTypes.BOOLEAN;

            Object value = ((Literal)exp).value();
            if (value == NullValue.NUL || value == Boolean.FALSE) {
               return Collections.emptyList();
            }

            assert value == Boolean.TRUE;

            return this.partitions;
         }

         // wrap the filter into a dummy task so that it can be translated into a RexNode
         TableScanOp scanOp = new TableScanOp(this.table.parseTreeInfo(), this.table.getName().getProjectName().name(),
               this.table.getName().getName().name(), TreeExt.tableTypeInfo(this.table), null, null);
         ExpressionColumnSpec column = new ExpressionColumnSpec(exp.pt, exp,
               new SyntaxTreeNodeList<Identifier>(new Identifier[]{ConstantFolding.this.treeBuilder.identifier("dummy")}));
         TableSinkOp dummySink = new TableSinkOp(new SelectOp(exp.pt, scanOp,
               new SyntaxTreeNodeList<ExpressionColumnSpec>(new ExpressionColumnSpec[]{column})));
         OdpsDataTask task = new OdpsDataTask(this.table.pt, "dummy", 0,
               new SyntaxTreeNodeList<>(new TableSinkOp[]{dummySink}), SyntaxTreeNodeList.emptyList(), null);
         // The first function builds the relational tree of the dummy task and takes the single
         // projected expression as the filter. The second maps each input reference in that filter
         // to its partition column name, so PartitionBatchGenerator can supply partition values
         // batch by batch.
         Iterable<BatchExpressionEvaluator.BatchResult> filteredPartitions = this.evaluator.batchEvaluate((config, cluster) -> {
            RelNodeBuilder builder = new RelNodeBuilder("dummy", 0, ConstantFolding.this.context, this.ctx.getSettings(),
                  "", config, cluster);
            RelNode dummyRelNode = builder.build(task);
            return ((OdpsLogicalProject)dummyRelNode.getInput(0)).getProjects().get(0);
         }, filterExp -> {
            Map<String, RexInputRef> name2InputRef = new LinkedHashMap<>();
            for (RexInputRef partInput : OdpsRelOptUtils.findUniqueInputRef(filterExp)) {
               name2InputRef.put(this.tableType.getFieldName(partInput.getIndex()), partInput);
            }
            return new PartitionBatchGenerator(name2InputRef, this.partitions, this.batchSize);
         }, this.batchSize);

         // partitionId runs across all batches; for example, 2500 partitions with batch size 1024
         // give batches of 1024, 1024 and 452, and result i of the third batch belongs to
         // partition 2048 + i. Only Boolean.TRUE selects a partition, so NULL and FALSE results
         // drop it.
         int partitionId = 0;
         List<Partition> qualifiedPartitions = new ArrayList<>();
         for (BatchExpressionEvaluator.BatchResult batchResult : filteredPartitions) {
            int currentBatchSize = batchResult.batchSize;
            for (int i = 0; i < currentBatchSize; ++i) {
               if (Boolean.TRUE == batchResult.results[i]) {
                  qualifiedPartitions.add(this.partitions.get(partitionId));
               }
               ++partitionId;
            }
         }

         return qualifiedPartitions;
      }
   }

   /**
    * Returns whether at least one partition matched; any null argument or an unresolved table
    * gives false. Matches are added to the expanded set.
    */
   private boolean expandPartitions(SyntaxTreeNodeList<PartitionExpression> partitionExpressions, StringLiteral location, PartitionSpec partitionSpec, TableTypeInfo tableTypeInfo, Set<PartitionWithLocation> expanded) {
      if (partitionExpressions != null && partitionSpec != null && tableTypeInfo != null && tableTypeInfo.table != null) {
         Table table = tableTypeInfo.table;
         // A spec naming every partition column is looked up exactly and kept as written, together
         // with the given location.
         if (partitionExpressions.size() == tableTypeInfo.partitionsType.columnTypes.size()) {
            Partition partition = table.getPartition(partitionSpec);
            if (partition == null) {
               return false;
            } else {
               expanded.add(new PartitionWithLocation(partitionExpressions.pt, partitionExpressions, location));
               return true;
            }
         } else {
            // A partial spec is expanded into every matching partition, each rebuilt with one
            // expression per partition column.
            Iterable<Partition> partitions = table.getPartitions(partitionSpec);
            if (partitions == null) {
               return false;
            } else {
               Iterator<Partition> iter = partitions.iterator();
               if (!iter.hasNext()) {
                  return false;
               } else {
                  while(iter.hasNext()) {
                     Partition partition = iter.next();
                     PartitionSpec part = partition.getPartitionSpec();
                     SyntaxTreeNodeList<PartitionExpression> exprs = new SyntaxTreeNodeList();

                     // Partition metadata holds values as strings. Non-string columns are
                     // converted to their own type before becoming literals, and a column with no
                     // converter is left out of that partition's expressions.
                     for(int i = 0; i < tableTypeInfo.getPartitionsType().size(); ++i) {
                        ColumnType pType = tableTypeInfo.getPartitionsType().get(i);
                        String key = pType.getName().toLowerCase();
                        Object value = part.get(key);
                        if (pType.getType() != PrimitiveTypes.STRING) {
                           TypeConverter converter = this.typeConversion.getConverter(PrimitiveTypes.STRING, pType.getType());
                           if (converter == null) {
                              continue;
                           }

                           value = converter.convert(value);
                        }

                        exprs.add(new PartitionExpression(this.treeBuilder.identifier(key), this.value2Literal(partitionExpressions.pt, value)));
                     }

                     expanded.add(new PartitionWithLocation(partitionExpressions.pt, exprs, null));
                  }

                  return true;
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Source partitions that do not exist simply add nothing; no error is logged here.
    */
   public Void visit(CloneTableStatement copy, ConstantFolding.ConstantFoldingContext p) {
      super.visit(copy, p);
      if (copy.getPartitionSpec() != null) {
         Set<PartitionWithLocation> parts = new LinkedHashSet();
         TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(copy.getSourceTable());
         Iterator specIt = copy.getPartitionSpec().iterator();

         while(specIt.hasNext()) {
            SyntaxTreeNodeList<PartitionExpression> pes = (SyntaxTreeNodeList)specIt.next();
            this.expandPartitions(pes, null, this.toPartitionSpec(tableTypeInfo.getPartitionsType(), pes), tableTypeInfo, parts);
         }

         TreeExt.setExpanded(copy, new SyntaxTreeNodeList(parts));
      }

      return null;
   }

   /**
    * After the children are folded, each known cell value is folded into a literal. The first
    * ARRAY or MAP cell ends the visit, so that cell and every later cell and row are left as they
    * are.
    */
   public Void visit(ValuesTable t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Iterator rowIt = t.getValues().iterator();

      while(true) {
         SyntaxTreeNodeList row;
         do {
            if (!rowIt.hasNext()) {
               return null;
            }

            row = (SyntaxTreeNodeList)rowIt.next();
         } while(row.isEmpty());

         Iterator colIt = row.iterator();

         while(colIt.hasNext()) {
            Expression col = (Expression)colIt.next();
            Object value = TreeExt.value(col);
            Type type = TreeExt.type(col);
            if (!(type instanceof InstantiatedGenericType) || !(type.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition) && !(type.getGenericTypeDefinition() instanceof BuiltInMapTypeDefinition)) {
               if (value != NAC) {
                  this.fold(col, value);
               }
            } else {
               return null;
            }
         }
      }
   }

   /**
    * A WHERE condition that folds to TRUE filters nothing and is removed; FALSE, NUL and NAC
    * conditions are kept.
    */
   public Void visit(PreSelectClauses t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      if (t.getWhere() != null) {
         Object filterValue = TreeExt.value(t.getWhere().getExpression());
         if (filterValue != NAC && filterValue != NUL && (Boolean)filterValue) {
            t.setWhere((Filter)null);
         }
      }

      return null;
   }

   /**
    * The flag is restored in finally, so a nested Select does not leak its GROUP BY state to the
    * enclosing one. A pre-select left empty, for example after its WHERE was removed, is dropped.
    */
   public Void visit(Select t, ConstantFolding.ConstantFoldingContext p) {
      boolean preValue = this.currentSelectHasGroupByKeys;

      Void result;
      try {
         GroupByClause groupBy = t.getPreSelect() == null ? null : t.getPreSelect().getGroupBy();
         this.currentSelectHasGroupByKeys = groupBy != null && !groupBy.getKeys().isEmpty();
         super.visit(t, p);
         if (t.getPreSelect() != null && t.getPreSelect().isEmpty()) {
            t.setPreSelect((PreSelectClauses)null);
         }

         result = null;
      } finally {
         this.currentSelectHasGroupByKeys = preValue;
      }

      return result;
   }

   /**
    * Checks the static partition target of an insert against metadata once its values have been
    * folded.
    */
   public Void visit(InsertTableClause t, ConstantFolding.ConstantFoldingContext p) {
      this.hasInvalidPartitionValue = false;
      super.visit(t, p);
      // Metadata is not consulted when any partition value was rejected during this clause's scan.
      if (!this.hasInvalidPartitionValue && t.getPartitions() != null && !t.getPartitions().isEmpty()) {
         TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTable());
         if (tableTypeInfo != null && tableTypeInfo.isPartitioned()) {
            Table table = tableTypeInfo.table;
            if (table == null) {
               return null;
            } else {
               PartitionSpec partitionSpec = this.toPartitionSpec(tableTypeInfo.getPartitionsType(), t.getPartitions());
               if (partitionSpec == null) {
                  return null;
               } else {
                  Partition partition = table.getPartition(partitionSpec);
                  // For a new partition, INSERT INTO is checked against the table's clustering; an
                  // existing partition is marked as existing and checked against its own
                  // clustering.
                  if (partition == null) {
                     if (!t.isOverwrite()) {
                        String key = this.checkInsertIntoClustered(table.getStorageDescriptor());
                        if (key != null) {
                           this.error(t.getPartitions(), key, partitionSpec, t.getTable().toString());
                        }
                     }

                     return null;
                  } else {
                     TreeExt.setExists(t.getPartitions(), true);
                     if (!t.isOverwrite()) {
                        String key = this.checkInsertIntoClustered(partition.getStorageDescriptor());
                        if (key != null) {
                           this.error(t.getPartitions(), key, partitionSpec, t.getTable().toString());
                        }
                     }

                     Map<String, String> parameters = partition.getParameters();
                     if (parameters == null) {
                        return null;
                     } else {
                        // Partitions whose parameters have is_exstore set to true reject inserts.
                        String isExstore = partition.getParameters().get("is_exstore");
                        if ("true".equals(isExstore)) {
                           this.error(t.getPartitions(), "insert.exstore.partition", new Object[]{t.getPartitions().toString()});
                        }

                        return null;
                     }
                  }
               }
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns an error message key or null. Range clustering rejects INSERT INTO; hash clustering
    * rejects it unless odps.sql.cluster.hash.insert.into is true.
    */
   private String checkInsertIntoClustered(StorageDescriptor sd) {
      if (sd != null) {
         String bucketType = sd.getParameters() == null ? null : sd.getParameters().get("odps.cluster.type");
         if (bucketType != null && bucketType.equals("range")) {
            return "insert.into.range.clustered.partition";
         }

         if (bucketType != null && bucketType.equals("hash") && !Boolean.parseBoolean(this.context.getCompileCommand().getProperty("odps.sql.cluster.hash.insert.into"))) {
            return "insert.into.hash.clustered.partition";
         }
      }

      return null;
   }

   /**
    * Sorts the given list in place, so the tree's partition expressions end up in the table's
    * column order; names are matched ignoring case.
    */
   private PartitionSpec toPartitionSpec(List<ColumnType> partitionTypes, SyntaxTreeNodeList<PartitionExpression> partitions) {
      Map<String, Integer> index = new HashMap();

      for(int i = 0; i < partitionTypes.size(); ++i) {
         index.put(partitionTypes.get(i).getName().toLowerCase(), i);
      }

      // order the partition expressions as the table declares its partition columns
      partitions.sort(Comparator.comparing((a) -> {
         return index.get(a.getName().name().toLowerCase());
      }));
      PartitionSpec partitionSpec = new PartitionSpec();
      Iterator<PartitionExpression> partitionIt = partitions.iterator();

      while(partitionIt.hasNext()) {
         PartitionExpression partExp = partitionIt.next();
         // A dynamic partition or an expression with no recorded value makes the whole spec null,
         // which callers treat as "cannot check".
         if (partExp.getValue() == null) {
            return null;
         }

         Object value = TreeExt.value(partExp.getValue());
         if (value == null) {
            return null;
         }

         String partKey = partExp.getName().name().toLowerCase();
         // String values are used as they are. Other values use the value expression's source text
         // when the name carries source text, so a BIGINT written as 08 stays "08" instead of
         // becoming "8".
         if (value instanceof String) {
            partitionSpec.set(partKey, (String)value);
         } else if (partExp.getName().pt.text() != null) {
            partitionSpec.set(partKey, partExp.getValue().pt.text());
         } else {
            partitionSpec.set(partKey, value.toString());
         }
      }

      return partitionSpec;
   }

   /**
    * Dynamic partitions are converted first, so only those still lacking a value are checked
    * against range clustering.
    */
   public Void visit(InsertTable t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      if (t.getInsert().getPartitions() != null) {
         this.convertDynamicPartitionToStatic(t);
         Iterator partitionIt = t.getInsert().getPartitions().iterator();

         // Each partition still without a value logs insert.clustered.partition.dynamic when the
         // table is range-clustered; static ones are skipped by the inner loop.
         dynamicPartitionLoop:
         while(true) {
            PartitionExpression partition;
            do {
               if (!partitionIt.hasNext()) {
                  break dynamicPartitionLoop;
               }

               partition = (PartitionExpression)partitionIt.next();
            } while(partition.getValue() != null);

            TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getInsert().getTable());
            if (tableTypeInfo != null && tableTypeInfo.table != null) {
               StorageDescriptor sd = tableTypeInfo.table.getStorageDescriptor();
               if (sd != null && sd.getParameters() != null) {
                  String bucketType = sd.getParameters().get("odps.cluster.type");
                  if (bucketType != null && bucketType.equals("range")) {
                     this.error(t.getInsert().getPartitions(), "insert.clustered.partition.dynamic", new Object[0]);
                  }
               }
            }
         }
      }

      // With legacy types, BIGINT static partition values are turned into string literals holding
      // the original source text; the tags are copied over and a null value stays null.
      if (t.getInsert().getPartitions() != null && this.context.usingLegacyTypes()) {
         Iterator partitionIt = t.getInsert().getPartitions().iterator();

         while(partitionIt.hasNext()) {
            PartitionExpression partition = (PartitionExpression)partitionIt.next();
            Expression value = partition.getValue();
            if (partition.getValue() != null && TreeExt.type(value) == PrimitiveTypes.BIGINT) {
               BigintLiteral oldValue = (BigintLiteral)value;
               value = new StringLiteral(value.parseTreeInfo(), value.parseTreeInfo().text());
               ((Literal)value).setTags(oldValue.getTags());
               TreeExt.setType(value, PrimitiveTypes.STRING);
               TreeExt.setValue(value, oldValue.value == null ? null : oldValue.parseTreeInfo().text());
               partition.setValue(value);
            }
         }
      }

      return null;
   }

   // turns trailing dynamic partitions whose select columns are constants into static ones
   private void convertDynamicPartitionToStatic(InsertTable t) {
      if (t.getDataSource() instanceof Select) {
         int numOfDynamicPartitions = t.getInsert().getPartitions() == null ? 0 : t.getInsert().getPartitions().size();
         if (numOfDynamicPartitions != 0) {
            // Counts down once per leading static partition until the first dynamic one; for
            // example (ds = 'a', hr, mi) gives 3 - 1 = 2 dynamic partitions.
            for(ListIterator<PartitionExpression> partitionIt = t.getInsert().getPartitions().listIterator(); partitionIt.hasNext(); --numOfDynamicPartitions) {
               PartitionExpression partition = partitionIt.next();
               if (partition.getValue() == null) {
                  break;
               }
            }

            if (numOfDynamicPartitions != 0) {
               SyntaxTreeNodeList<ColumnSpec> columns = ((Select)t.getDataSource()).getSelect().getColumns();
               Iterator columnIt = columns.iterator();

               // Any column that is not a plain expression, such as a star, prevents the
               // conversion.
               while(columnIt.hasNext()) {
                  ColumnSpec column = (ColumnSpec)columnIt.next();
                  if (!(column instanceof ExpressionColumnSpec)) {
                     return;
                  }
               }

               final Map<ColumnVariableFactor, Expression> replacedCols = new HashMap();
               // The last columns of the select list feed the dynamic partitions in order, so both
               // iterators start that many places from their ends.
               ListIterator<ColumnSpec> colIt = columns.listIterator(columns.size() - numOfDynamicPartitions);
               ListIterator partitionItx = t.getInsert().getPartitions().listIterator(t.getInsert().getPartitions().size() - numOfDynamicPartitions);

               while(partitionItx.hasNext()) {
                  PartitionExpression partition = (PartitionExpression)partitionItx.next();
                  ExpressionColumnSpec colSpec = (ExpressionColumnSpec)colIt.next();
                  Expression colExp = colSpec.getExpression();
                  Object colValue = TreeExt.value(colExp);
                  // Conversion stops at the first non-constant column, so only a leading run of
                  // the dynamic partitions becomes static; for example, a constant hr column
                  // converts hr while a column-valued mi stays dynamic.
                  if (colValue == NAC || colValue == NUL) {
                     break;
                  }

                  this.checkPartitionValue(colExp);
                  Expression literal = this.value2Literal(colExp.pt, colValue);
                  partition.setValue(literal);
                  // The removed column's alias is recorded, so references to it in post-select
                  // clauses can be replaced with the same literal.
                  if (colSpec.getAliases() != null) {
                     ColumnVariableFactor replacedColRef = this.treeBuilder.colRef(
                           colSpec.getAliases().get(0),
                           TreeExt.type(colSpec));
                     replacedCols.put(replacedColRef, literal);
                  }

                  TreeExt.setType(partition.getValue(), TreeExt.type(colExp));
                  // The column is removed from the select list because its value now lives in the
                  // partition spec.
                  colIt.remove();
               }

               if (!replacedCols.isEmpty()) {
                  PostSelectClauses postSelect = ((Select)t.getDataSource()).getPostSelect();
                  if (postSelect != null) {
                     postSelect.accept(new TreeNoSubQueryScanner<Void, Void>() {
                        public Void visit(ColumnVariableFactor t, Void v) {
                           super.visit(t, v);
                           Expression subst = replacedCols.get(t);
                           if (subst != null) {
                              t.replaceBy(subst);
                           }

                           return null;
                        }
                     }, null);
                  }
               }

            }
         }
      }
   }

   /**
    * Insert targets are checked after all children have been folded.
    */
   public Void visit(MultiInsertStatement t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      (new InsertTargetChecker(this.logger)).check(t);
      return null;
   }

   /**
    * Combines the folded values of both operands, short-circuiting AND and OR and propagating NULL
    * before attempting a real evaluation.
    */
   public Void visit(BinaryExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Object lhsValue = TreeExt.value(t.getLHS());
      Object rhsValue = TreeExt.value(t.getRHS());

      assert lhsValue != null && rhsValue != null;

      // FALSE on either side decides AND, and TRUE decides OR, even when the other side is NAC;
      // for example col AND FALSE folds to FALSE. AND with TRUE falls through to normal
      // evaluation.
      if (t.getOperator().type() == OperatorType.AND) {
         if (lhsValue == Boolean.FALSE || rhsValue == Boolean.FALSE) {
            this.fold(t, Boolean.FALSE);
            return null;
         }
      } else if (t.getOperator().type() == OperatorType.OR) {
         if (lhsValue == Boolean.TRUE || rhsValue == Boolean.TRUE) {
            this.fold(t, Boolean.TRUE);
            return null;
         }
      } else if (t.getOperator().type() != OperatorType.EQUAL_NS && (lhsValue == NUL || rhsValue == NUL)) {
         this.fold(t, NUL);
         return null;
      }

      Object resultValue = NAC;
      // Evaluated only when both operands are known and the mode allows this operator and these
      // types. A runtime failure is logged and leaves NAC.
      if (this.allowBinaryFolding(t) && lhsValue != NAC && rhsValue != NAC) {
         try {
            resultValue = this.invoke(TreeExt.sig(t), t.getLHS(), t.getRHS());
         } catch (RuntimeException e) {
            this.error(t.getOperator(), "function.runtime.error", t.getOperator().type.getText(), getExceptionMessage(e, this.verify));
         }
      }

      // A DATE comparison rewrite takes priority: the rewritten node replaces this one, and its
      // value has already been set to NAC.
      BinaryExpression newExpre = this.optimizeBinaryExpression(t);
      if (newExpre != t) {
         t.replaceBy(newExpre);
         return null;
      } else {
         this.fold(t, resultValue);
         return null;
      }
   }

   /**
    * Picks the argument order for optimizeIntervalDay from the operand shapes: a column or cast on
    * the left of a binary operand keeps the order, a binary on the left of one swaps it, and two
    * casts are sorted by which side wraps the column. Other shapes are returned unchanged.
    */
   private BinaryExpression optimizeBinaryExpression(BinaryExpression binaryExpression) {
      Expression lhs = binaryExpression.getLHS();
      Expression rhs = binaryExpression.getRHS();
      if (!(lhs instanceof CastFunction) && !(lhs instanceof ColumnVariableFactor) || !(rhs instanceof BinaryExpression)) {
         if (lhs instanceof BinaryExpression && (rhs instanceof CastFunction || rhs instanceof ColumnVariableFactor)) {
            return this.optimizeIntervalDay(binaryExpression, rhs, lhs, false);
         } else {
            if (lhs instanceof CastFunction && rhs instanceof CastFunction) {
               Expression leftExpre = ((CastFunction)lhs).getExpression();
               Expression rightExpre = ((CastFunction)rhs).getExpression();
               if (leftExpre instanceof ColumnVariableFactor && rightExpre instanceof DateLiteral) {
                  return this.optimizeIntervalDay(binaryExpression, lhs, rhs, true);
               }

               if (rightExpre instanceof ColumnVariableFactor && leftExpre instanceof DateLiteral) {
                  return this.optimizeIntervalDay(binaryExpression, rhs, lhs, false);
               }
            }

            return binaryExpression;
         }
      } else {
         return this.optimizeIntervalDay(binaryExpression, lhs, rhs, true);
      }
   }

   // rewrites comparisons of a DATE column with date arithmetic so that the column is compared without a cast
   private BinaryExpression optimizeIntervalDay(BinaryExpression outBinaryExpression, Expression exp1, Expression exp2, boolean retainOrder) {
      Object valueExpre = null;
      if (exp1 instanceof CastFunction) {
         valueExpre = ((CastFunction)exp1).getExpression();
      } else {
         valueExpre = exp1;
      }

      BinaryExpression result = null;
      if (valueExpre instanceof ColumnVariableFactor && TreeExt.type((Expression) valueExpre) == PrimitiveTypes.DATE) {
         // A DATE column cast to anything other than TIMESTAMP is not rewritten.
         if (exp1 instanceof CastFunction && TreeExt.type(exp1) != PrimitiveTypes.TIMESTAMP) {
            return outBinaryExpression;
         }

         // A TIMESTAMP cast of a DATE literal is compared with the DATE column directly, without
         // either cast.
         if (!(exp2 instanceof BinaryExpression)) {
            CastFunction castFunc;
            if (exp2 instanceof CastFunction) {
               castFunc = (CastFunction)exp2;
               Expression anotherCastExpre = castFunc.getExpression();
               if (anotherCastExpre instanceof DateLiteral && TreeExt.type(anotherCastExpre) == PrimitiveTypes.DATE && TreeExt.type(castFunc) == PrimitiveTypes.TIMESTAMP) {
                  if (retainOrder) {
                     result = this.treeBuilder.expression((Expression) valueExpre, anotherCastExpre, outBinaryExpression.getOperator());
                  } else {
                     result = this.treeBuilder.expression(anotherCastExpre, (Expression) valueExpre, outBinaryExpression.getOperator());
                  }
               }
            }
         } else {
            BinaryExpression binaryExpression = (BinaryExpression)exp2;
            Expression lhs = binaryExpression.getLHS();
            Expression rhs = binaryExpression.getRHS();
            // A DATE literal plus or minus a day-time interval becomes the literal plus or minus a
            // day count.
            if (lhs instanceof DateLiteral && TreeExt.type(lhs) == PrimitiveTypes.DATE && rhs instanceof IntervalDayTimeLiteral && TreeExt.type(rhs) == PrimitiveTypes.INTERVAL_DAY_TIME) {
               result = this.buildOptimizedBinaryExpression(outBinaryExpression.getOperator(), binaryExpression.getOperator(), (Expression) valueExpre, ((IntervalDayTimeLiteral)rhs).value, (DateLiteral)lhs, retainOrder);
            } else {
               CastFunction lhsCastFunction;
               StringLiteral stringLiteral;
               // A string cast to DATE is parsed into a DATE literal first; a day-time interval
               // then goes through the day-count check, while a BIGINT offset is kept as written.
               if (lhs instanceof CastFunction && TreeExt.type(lhs) == PrimitiveTypes.DATE && ((CastFunction)lhs).getExpression() instanceof StringLiteral && rhs instanceof IntervalDayTimeLiteral && TreeExt.type(rhs) == PrimitiveTypes.INTERVAL_DAY_TIME) {
                  lhsCastFunction = (CastFunction)lhs;
                  stringLiteral = (StringLiteral)lhsCastFunction.getExpression();
                  DateLiteral dateLiteral = this.convertToDateLiteral(stringLiteral);
                  if (dateLiteral != null) {
                     result = this.buildOptimizedBinaryExpression(outBinaryExpression.getOperator(), binaryExpression.getOperator(), (Expression) valueExpre, ((IntervalDayTimeLiteral)rhs).value, dateLiteral, retainOrder);
                  }
               } else if (lhs instanceof CastFunction && TreeExt.type(lhs) == PrimitiveTypes.DATE && ((CastFunction)lhs).getExpression() instanceof StringLiteral && rhs instanceof BigintLiteral) {
                  lhsCastFunction = (CastFunction)lhs;
                  stringLiteral = (StringLiteral)lhsCastFunction.getExpression();
                  DateLiteral dateLiteral = this.convertToDateLiteral(stringLiteral);
                  if (dateLiteral != null) {
                     BinaryExpression innerBinaryExpre = this.treeBuilder.expression(dateLiteral, rhs, binaryExpression.getOperator());
                     if (retainOrder) {
                        result = this.treeBuilder.expression((Expression) valueExpre, innerBinaryExpre, outBinaryExpression.getOperator());
                     } else {
                        result = this.treeBuilder.expression(innerBinaryExpre, (Expression) valueExpre, outBinaryExpression.getOperator());
                     }
                  }
               }
            }
         }

         if (result != null) {
            TreeExt.setValue(result, NAC);
            return result;
         }
      }

      return outBinaryExpression;
   }

   // only whole-day intervals added or subtracted can be turned into a day count
   private BinaryExpression buildOptimizedBinaryExpression(Operator outerOperator, Operator innerOperator, Expression castExpre, IntervalDayTime rValue, DateLiteral dateLiteral, boolean retainOrder) {
      BinaryExpression result = null;
      if (rValue.getTotalSeconds() % 86400L == 0L && rValue.getNanos() == 0 && (innerOperator.type == OperatorType.ADD || innerOperator.type == OperatorType.SUBTRACT)) {
         BigintLiteral bigintLiteral = this.treeBuilder.literal(rValue.getDays());
         BinaryExpression innerBinaryExpre = this.treeBuilder.expression(dateLiteral, bigintLiteral, innerOperator);
         if (retainOrder) {
            result = this.treeBuilder.expression(castExpre, innerBinaryExpre, outerOperator);
         } else {
            result = this.treeBuilder.expression(innerBinaryExpre, castExpre, outerOperator);
         }
      }

      return result;
   }

   /**
    * Three groups of digits separated by hyphens.
    */
   private static Pattern argCheckPattern = Pattern.compile("(\\d+)-(\\d+)-(\\d+)");

   /**
    * Returns null when the string does not have the digit-dash pattern or cannot be parsed as
    * yyyy-MM-dd, in which case no rewrite is made.
    */
   private DateLiteral convertToDateLiteral(StringLiteral stringLiteral) {
      String value = stringLiteral.value;
      Matcher matcher = argCheckPattern.matcher(value);
      if (!matcher.matches()) {
         return null;
      } else {
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
         dateFormat.setTimeZone(BuiltInDateTimeFunctionProvider.UTC_TIMEZONE);
         Date startDate = null;

         try {
            startDate = dateFormat.parse(value);
         } catch (ParseException e) {
            return null;
         }

         // The date is parsed in UTC, in which DATE values are held, so the rewritten literal
         // names the same day as the casted string.
         this.initDateTimeProvider();
         Calendar cal = Calendar.getInstance(this.dateTimeProvider.getTimeZone());
         cal.setTime(startDate);
         java.sql.Date sqlDate = new java.sql.Date(cal.getTimeInMillis());
         DateLiteral dateLiteral = new DateLiteral(Token.EOF, sqlDate, this.dateTimeProvider);
         TreeExt.setType(dateLiteral, PrimitiveTypes.DATE);
         return dateLiteral;
      }
   }

   /**
    * With verify on, the full stack trace is returned; otherwise only the exception message, which
    * may be null.
    */
   private static String getExceptionMessage(Throwable t, boolean verify) {
      String ret;
      if (verify) {
         StringWriter buf = new StringWriter();
         PrintWriter sw = new PrintWriter(buf);

         try {
            t.printStackTrace(sw);
         } finally {
            sw.close();
         }

         ret = buf.toString();
      } else {
         ret = t.getMessage();
      }

      return ret;
   }

   /**
    * MOST allows any operator. Other modes exclude the LIKE and RLIKE family and any operand of a
    * decimal or temporal type; for example 1 + 2 folds in ENABLED mode, while DECIMAL + 1 does
    * not.
    */
   boolean allowBinaryFolding(BinaryExpression exp) {
      if (this.mode == ConstantFolding.FoldingMode.MOST) {
         return true;
      } else {
         switch(exp.getOperator().type) {
         case LIKE:
         case NOT_LIKE:
         case RLIKE:
         case NOT_RLIKE:
            return false;
         default:
            Type lhsType = TreeExt.type(exp.getLHS());
            Type rhsType = TreeExt.type(exp.getRHS());
            if (!(lhsType instanceof DecimalType) && !(rhsType instanceof DecimalType)) {
               return !(lhsType instanceof TemporalType) && !(rhsType instanceof TemporalType);
            }

            return false;
         }
      }
   }

   /**
    * Unlike binary expressions, a unary operator is evaluated whenever its operand's value is
    * anything but NAC, NUL included, which reaches the function as null.
    */
   public Void visit(UnaryExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Object value = TreeExt.value(t.getExpression());
      if (value != NAC) {
         try {
            value = this.invoke(TreeExt.sig(t), t.getExpression());
         } catch (RuntimeException e) {
            this.error(t.getOperator(), "function.runtime.error", t.getOperator().type.getText(), getExceptionMessage(e, this.verify));
         }
      }

      this.fold(t, value);
      return null;
   }

   /**
    * Subquery-based and field expressions never get a compile-time value.
    */
   public Void visit(ExistsExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      this.fold(t, NAC);
      return null;
   }

   public Void visit(ScalarSubQuery t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      this.fold(t, NAC);
      return null;
   }

   public Void visit(FieldExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      this.fold(t, NAC);
      return null;
   }

   /**
    * context is the receiver of an instance method call, or null. The result is stored on t as a
    * value, or t is replaced by a literal when the mode allows.
    */
   public void invokeFunctionCall(FunctionCall t, Expression context, ConstantFolding.ConstantFoldingContext p) {
      String warningInfo;
      // version() cannot run under short query acceleration: with odps.task.sql.sqa.enable true, a
      // warning is logged and a rerun exception is thrown out of folding.
      if ("version".equals(t.getName().getName().name().toLowerCase())) {
         boolean enableShortQueryAcceleration = Boolean.parseBoolean(this.settings.getProperty("odps.task.sql.sqa.enable", "false"));
         if (enableShortQueryAcceleration) {
            warningInfo = "SQA will fallback to offline mode.";
            this.warning(t, "select.version.disbale.sqa", warningInfo);
            throw OdpsRelOptUtils.getSqlRerunExceptionForSession(warningInfo, enableShortQueryAcceleration);
         }
      }

      ResolvedFunctionSignature sig = TreeExt.sig(t);
      if (sig == null) {
         TreeExt.setValue(t, NAC);
      } else {
         Function fun = sig.getTarget();
         // Argument constraints that still fail with the folded values leave the call unfolded.
         if (!this.checkParameterValues(t)) {
            TreeExt.setValue(t, NAC);
         } else if (!(fun instanceof ScalarFunction) && !(fun instanceof SqlFunction)) {
            TreeExt.setValue(t, NAC);
         } else {
            FunctionDefinition def = TreeExt.def(t);
            // A SQL function with a definition folds its body through foldSqlFunction; the value
            // on t is then set to NAC.
            if (def != null && fun instanceof SqlFunction) {
               this.foldSqlFunction(t, def, p);
               TreeExt.setValue(t, NAC);
            } else {
               ScalarFunction scalarFun = (ScalarFunction)fun;
               boolean forceFolding = forceFolding(scalarFun);
               // A scalar function is evaluated when it is force-folded outside the local
               // optimizer, or when the mode is not LEAST, it is deterministic and built in, and
               // either the mode is MOST or ExecutorUtils enables this name and argument count.
               if ((!forceFolding || this.isLocalOptimizer) && (this.mode == ConstantFolding.FoldingMode.LEAST || !scalarFun.isDeterministic() || !scalarFun.isBuiltIn()
                     || this.mode != ConstantFolding.FoldingMode.MOST && !ExecutorUtils.isEnabled(fun.getName(), t.getArguments().size(), this.isHiveCompatible))) {
                  TreeExt.setValue(t, NAC);
               } else {
                  boolean hasNAC = false;
                  Object[] params = new Object[t.getArguments().size()];

                  for(int i = 0; i < params.length; ++i) {
                     Object paramValue = TreeExt.value(t.getArguments().get(i));
                     if (paramValue == NAC) {
                        // One unknown argument stops evaluation, except for force-folded
                        // functions, which receive null for it.
                        if (!forceFolding) {
                           hasNAC = true;
                           break;
                        }

                        paramValue = NUL;
                     }

                     if (paramValue == NUL) {
                        paramValue = null;
                     }

                     params[i] = paramValue;
                  }

                  if (hasNAC) {
                     TreeExt.setValue(t, NAC);
                  } else {
                     // For method calls the receiver must be known as well; a NUL receiver logs a
                     // NullPointerException runtime error instead of calling the method.
                     if (context != null) {
                        Object value = TreeExt.value(context);
                        if (value == NAC) {
                           TreeExt.setValue(t, NAC);
                           return;
                        }

                        if (value == NUL) {
                           this.error(t, "function.runtime.error", t.getName(), "NullPointerException");
                           TreeExt.setValue(t, NAC);
                           return;
                        }

                        ((InstanceMethodResolvedFunctionSignature)sig).setInstance(value);
                     }

                     try {
                        Object ret = scalarFun.invoke(sig, params);
                        // Force-folded results are always inlined as literals. Other results keep
                        // MOST, and any other mode is lowered to VALUE, so in ENABLED mode
                        // function results are recorded but not inlined.
                        if (forceFolding) {
                           this.fold(t, ret, ConstantFolding.FoldingMode.MOST);
                        } else {
                           this.fold(t, ret, this.mode == ConstantFolding.FoldingMode.MOST ? ConstantFolding.FoldingMode.MOST : ConstantFolding.FoldingMode.VALUE);
                        }

                     } catch (IllegalArgumentException ie) {
                        this.error(t, "function.runtime.error", t.getName(), getExceptionMessage(ie, this.verify));
                        TreeExt.setValue(t, NAC);
                     } catch (RuntimeException re) {
                        if (!forceFolding) {
                           TreeExt.setValue(t, NAC);
                        } else {
                           // Outside Service run mode, this exception carries a partition spec,
                           // and that spec becomes the call's value.
                           if (re instanceof MaxPtJniException && !Objects.equals(this.context.getCompileCommand().getProperty("odps.compiler.runmode"), "Service")) {
                              this.fold(t, ((MaxPtJniException)re).getPartSpec());
                              return;
                           }

                           this.error(t, "function.runtime.error", t.getName(), getExceptionMessage(re, this.verify));
                           TreeExt.setValue(t, NAC);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public Void visit(FunctionCall t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      TreeExt.sig(t);
      this.invokeFunctionCall(t, null, p);
      return null;
   }

   /**
    * The receiver expression is passed so that its folded value can become the method's instance.
    */
   public Void visit(UdtMethodCall t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      this.invokeFunctionCall(t, t.getContext(), p);
      return null;
   }

   public Void visit(NewExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      this.invokeFunctionCall(t, null, p);
      return null;
   }

   /**
    * A default value must fold to something other than NAC. NUL removes the default clause, and a
    * literal of another type is converted to the column type when the cast is foldable and
    * assignable.
    */
   public Void visit(NameType t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      super.visit(t, constantFoldingContext);
      if (t.getDefaultValueString() != null) {
         DefaultValueSpec defaultValue = t.getConstraints().getDefaultValue();
         Literal literal = defaultValue.getValue();
         Object value = TreeExt.value(literal);
         if (value != null && value != NAC) {
            if (value == NUL) {
               defaultValue.replaceBy(null);
            } else if (t.getType() != null) {
               Type required = TreeExt.type(t.getType());
               Type defaultType = TreeExt.type(defaultValue.getValue());
               // For example, an INT default on a BIGINT column is converted and replaced by a
               // BIGINT literal when the conversion is allowed. A failed conversion is ignored
               // here and reported by the type check below.
               if (required != defaultType && this.typeConversion.canAssignTo(defaultType, required) && this.isFoldableCast(literal, defaultType, required)) {
                  try {
                     value = this.typeConversion.getConverter(defaultType, required).convert(value);
                     if (value != null) {
                        Expression newLiteral = this.value2Literal(defaultValue.pt, value);
                        TreeExt.setType(newLiteral, required);
                        literal.replaceBy(newLiteral);
                        defaultType = required;
                     }
                  } catch (RuntimeException e) {
                  }
               }

               if (required != defaultType) {
                  this.error(defaultValue, "default.value.type.not.match", defaultType, required);
               }
            }
         } else {
            this.error(defaultValue, "default.value.not.constant", defaultValue.getValue());
         }
      }

      return null;
   }

   /**
    * A UDT type name used as an expression gets the value NUL.
    */
   public Void visit(UdtTypeNameRef udtTypeNameRef, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      super.visit(udtTypeNameRef, constantFoldingContext);
      TreeExt.setValue(udtTypeNameRef, NUL);
      return null;
   }

   /**
    * Only Java method functions that ask for it are force-folded.
    */
   static boolean forceFolding(ScalarFunction fun) {
      return fun instanceof JavaMethodScalarFunction && ((JavaMethodScalarFunction)fun).forceFold();
   }

   /**
    * Folds the function body with the call's argument values. The context copy keeps the caller's
    * variables without letting the body change them.
    */
   void foldSqlFunction(FunctionCall t, FunctionDefinition def, ConstantFolding.ConstantFoldingContext ctx) {
      ConstantFolding.ConstantFoldingContext context = new ConstantFolding.ConstantFoldingContext(ctx);
      SymbolTable symbols = this.symbols(def);
      // The definition is shared by all its calls, so each call folds its own copy of the body.
      FunctionDefinition copy = TreeExt.clone(def);
      if (t.getArguments() != null) {
         for(int i = 0; i < t.getArguments().size(); ++i) {
            Expression arg = t.getArguments().get(i);
            // Table-valued arguments have no scalar value, so their parameters are left unset and
            // the FunctionDefinition visit later seeds them as NAC.
            Type argType = TreeExt.type(arg);
            if (!(argType instanceof TableType)) {
               Object value = TreeExt.value(arg);
               // The argument values (NAC when unknown) are placed on the parameter variables
               // before the body is folded on a copy of the context.
               TreeExt.setValue(copy.getParameters().get(i).getVariable(), value);
            }
         }
      }

      // The FunctionDefinition visitor moves the parameter values into the context before the body
      // is scanned.
      this.scan(copy, context);
      // When the return variable ends with a value, the call is folded to it; an unresolved symbol
      // table leaves the call as it is.
      if (symbols != null) {
         Object value = context.getValue(symbols.get(def.getReturnVariable().name));
         if (value != null) {
            this.fold(t, value);
         }
      }

   }

   /**
    * Window functions are only checked for argument value errors; their value is always NAC.
    */
   public Void visit(WindowFunctionCall t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      this.checkParameterValues(t);
      TreeExt.setValue(t, NAC);
      return null;
   }

   /**
    * A start boundary after the end only warns for ROWS frames, but is an error for other frame
    * types.
    */
   public Void visit(WindowingClause t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      super.visit(t, constantFoldingContext);
      if (WindowingClauseChecker.WINDOW_BOUNDARY_COMPARAR.compare(t.getFirst(), t.getSecond()) > 0) {
         if (t.getType() == WindowingClause.WindowFrameType.ROWS) {
            this.warning(t, "window.boundary.start.greater.than.end", t.getFirst(), t.getSecond());
         } else {
            this.error(t, "window.boundary.start.greater.than.end", t.getFirst(), t.getSecond());
         }
      }

      return null;
   }

   /**
    * Only valued boundaries carry an offset. A constant offset is range-checked; a non-constant
    * one is an error unless expectConstant accepts it.
    */
   public Void visit(WindowingBoundary t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      if (t.getBoundaryType() != WindowingBoundary.BoundaryType.VALUED) {
         return null;
      } else {
         Object value = TreeExt.value(t.valueExp);
         if (value != NAC && value != NUL) {
            Type offsetType = TreeExt.type(t.getValueExp());
            // The new implementation rejects negative numbers and intervals and marks the query as
            // needing a 2.0-only feature; for example an offset of -1 logs
            // window.boundary.offset.positive.
            if (this.newWindowFunc) {
               boolean isNegtive = false;
               if (value instanceof Number) {
                  isNegtive = ((Number) value).longValue() < 0L || ((Number) value).doubleValue() < 0.0D;
               } else if (value instanceof IntervalDayTime) {
                  isNegtive = ((IntervalDayTime) value).getTotalSeconds() < 0L || ((IntervalDayTime) value).getNanos() < 0;
               } else if (value instanceof IntervalYearMonth) {
                  isNegtive = ((IntervalYearMonth) value).getTotalMonths() < 0;
               }

               this.context.getCompileCommand().setCompiling2dot0OnlyFeature();
               if (isNegtive) {
                  this.error(t.valueExp, "window.boundary.offset.positive", value);
               }
            } else if (offsetType.isNumeric()) {
               Long boundary = ((Number) value).longValue();
               if (boundary < 0L || boundary > 1000000L) {
                  this.error(t.valueExp, "window.boundary.range", 0, 1000000L, boundary);
               }

               TreeExt.setValue(t.valueExp, value);
            }

            return null;
         } else {
            if (!this.expectConstant(t.valueExp)) {
               this.error(t.valueExp, "expect.const", TreeExt.type(t.valueExp));
            }

            return null;
         }
      }
   }

   // while creating a view, an expression referring only to parameters counts as constant
   private boolean expectConstant(Expression ast) {
      if (!this.isCreatingView) {
         return false;
      } else {
         final boolean[] hasParamRef = new boolean[]{false};
         final boolean[] hasColRef = new boolean[]{false};
         ast.accept(new TreeScanner<Void, Void>() {
            public Void visit(ColumnVariableFactor t, Void aVoid) {
               hasColRef[0] = true;
               return null;
            }

            public Void visit(VariableFactor t, Void aVoid) {
               hasParamRef[0] = true;
               return null;
            }

            protected Void scan(SyntaxTreeNode t, Void aVoid) {
               return hasColRef[0] ? null : super.scan(t, aVoid);
            }
         }, null);
         return !hasColRef[0] && hasParamRef[0];
      }
   }

   /**
    * Resolves the function again with argument info that carries the folded values, and returns
    * true only when every reported problem is forgiven.
    */
   boolean checkParameterValues(FunctionCall t) {
      ResolvedFunctionSignature sig = TreeExt.sig(t);
      Function fun = sig.getTarget();
      List<FunctionResolveException> resolveErrors = new ArrayList();
      fun.resolve(createArgumentsInfo(t.getArguments(), t.star, t.distinct), resolveErrors);
      int errorCnt = resolveErrors.size();
      Iterator<FunctionResolveException> errorIt = resolveErrors.iterator();

      while(errorIt.hasNext()) {
         FunctionResolveException e = errorIt.next();
         if (e instanceof FunctionArgumentConstraintViolationException) {
            FunctionArgumentConstraintViolationException valueException = (FunctionArgumentConstraintViolationException)e;
            // Fatal violations are neither forgiven nor reported here, so they keep the result
            // false.
            if (valueException.isFatal()) {
               continue;
            }

            FunctionParameterInfo parameterInfo = valueException.getParameterInfo();
            FunctionArgumentInfo argumentInfo = valueException.getArgumentInfo();
            Object value = valueException.getArgumentIndex() < t.getArguments().size() ? TreeExt.value(t.getArguments().get(valueException.getArgumentIndex())) : null;
            if (value != null) {
               // the constraint may hold once the folded argument value is known
               FunctionArgumentInfo arg = new SimpleFunctionArgumentInfo(argumentInfo.getType(), true, value);
               if (valueException.getConstraint().test(parameterInfo, parameterInfo.getType(), arg, this.typeConversion)) {
                  --errorCnt;
                  continue;
               }
            }

            // Outside strict mode a violation is forgiven silently; in strict mode it is reported
            // and still counts.
            if (!this.functionStrictMode) {
               --errorCnt;
               continue;
            }

            FunctionParameterConstraint constraint = valueException.getConstraint();
            List<Expression> arguments = t.getArguments();
            int argIndex = valueException.getArgumentIndex();
            this.error(arguments.get(argIndex), "function.param.value.constraint", argIndex + 1, t.getName(), constraint.getName());
            continue;
         }

         // Value exceptions are never forgiven; strict mode also reports them.
         if (e instanceof FunctionArgumentValueException) {
            FunctionArgumentValueException valueException = (FunctionArgumentValueException)e;
            int argumentIndex = valueException.getArgumentIndex();
            List<Expression> arguments = t.getArguments();
            if (this.functionStrictMode) {
               this.error(arguments.get(argumentIndex), "function.param.value", valueException.getActualValue(), argumentIndex + 1, t.getName(), valueException.getValueExpectation());
            }
            continue;
         }

         // Any other resolve error is thrown to the caller.
         throw e;
      }

      return errorCnt == 0;
   }

   /**
    * A NUL argument counts as having a value, which is null, while NAC counts as having no value,
    * so constraint checks can tell a known NULL from an unknown value.
    */
   static FunctionArgumentsInfo createArgumentsInfo(List<Expression> params, boolean isStar, boolean isDistinct) {
      List<FunctionArgumentInfo> arguments = new ArrayList();
      if (params != null) {
         Iterator paramIt = params.iterator();

         while(paramIt.hasNext()) {
            Expression param = (Expression)paramIt.next();
            TreeExt.type(param);
            Object value = TreeExt.value(param);
            boolean hasValue = value != NAC;
            if (value == NAC || value == NUL) {
               value = null;
            }

            SimpleFunctionArgumentInfo argument = new SimpleFunctionArgumentInfo(TreeExt.type(param), hasValue, value);
            arguments.add(argument);
         }
      }

      return new SimpleFunctionArgumentsInfo(arguments, isDistinct, isStar);
   }

   /**
    * Both LIMIT and OFFSET must be constants in range when they are present.
    */
   public Void visit(LimitClause t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      this.checkLimitValue(t.getLimit());
      this.checkLimitValue(t.getOffset());
      return null;
   }

   /**
    * The accepted range is 0 to Integer.MAX_VALUE; for example -1 logs expect.ge.0 and 3000000000
    * logs expect.lt.max. Non-constants are accepted only when expectConstant allows them.
    */
   private void checkLimitValue(Expression ast) {
      if (ast == null) {
         return;
      }

      Object value = TreeExt.value(ast);
      if (value != NAC && value != NUL) {
         long limit = ((Number)value).longValue();
         if (limit < 0L) {
            this.error(ast, "expect.ge.0", limit);
            return;
         }

         if (limit > Integer.MAX_VALUE) {
            this.error(ast, "expect.lt.max", limit);
         }
      } else if (!this.expectConstant(ast)) {
         this.error(ast, "expect.const", PrimitiveTypes.BIGINT);
      }

   }

   public Void visit(IsNull t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Object v = TreeExt.value(t.getExpression());
      if (v != NAC) {
         // Parsed as (v == NUL) == !isNot: IS NULL on NUL gives true, IS NOT NULL on NUL gives
         // false, and on a known 5 they give false and true.
         v = v == NUL == !t.isNot();
      }

      this.fold(t, v);
      return null;
   }

   /**
    * Prunes branches that cannot match, then evaluates the rest through a CASE or WHEN function
    * call, so the same function gate decides whether the CASE is folded.
    */
   public Void visit(CaseWhen t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      int numOfBranches = t.getConditions().size();
      Object result = null;
      if (t.getValueExp() != null) {
         Object value = TreeExt.value(t.getValueExp());
         // A NULL simple-case value matches no branch, so only the ELSE remains.
         if (value == NUL) {
            this.foldAsElse(t);
            return null;
         }
      }

      // drop the branches that can never match
      SyntaxTreeNodeList<Expression> conditions = null;
      SyntaxTreeNodeList<Expression> results = null;
      Object value = t.getValueExp() != null ? TreeExt.value(t.getValueExp()) : null;

      for(int i = 0; i < numOfBranches; ++i) {
         Object c = TreeExt.value(t.getConditions().get(i));
         boolean prunable = false;
         // NUL conditions never match. In a searched CASE a FALSE condition is pruned; in a simple
         // CASE with a known value, an equality built from the value and the WHEN expression is
         // scanned and pruned when it folds to FALSE.
         if (c == NUL) {
            prunable = true;
         } else if (value == null) {
            if (c instanceof Boolean && !(Boolean)c) {
               prunable = true;
            }
         } else if (value != NAC) {
            Expression eqExp = this.treeBuilder.eq(t.getValueExp(), t.getConditions().get(i));
            this.scan(eqExp, p);
            Object isEqual = TreeExt.value(eqExp);
            if (isEqual instanceof Boolean && !(Boolean)isEqual) {
               prunable = true;
            }
         }

         // The lists are only copied at the first pruned branch, taking every branch before it;
         // after that each kept branch is appended.
         if (prunable) {
            if (conditions == null) {
               conditions = new SyntaxTreeNodeList(t.getConditions().subList(0, i));
               results = new SyntaxTreeNodeList(t.getResults().subList(0, i));
            }
         } else if (conditions != null) {
            conditions.add(t.getConditions().get(i));
            results.add(t.getResults().get(i));
         }
      }

      if (conditions != null) {
         // When every branch is pruned, the ELSE decides the result.
         if (conditions.isEmpty()) {
            this.foldAsElse(t);
            return null;
         }

         t.setConditions(conditions);
         t.setResults(results);
      }

      numOfBranches = t.getConditions().size();
      SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList();
      String funName;
      if (t.getValueExp() != null) {
         funName = "CASE";
         args.add(TreeExt.clone(t.getValueExp()));
      } else {
         funName = "WHEN";
      }

      int i;
      for(i = 0; i < numOfBranches; ++i) {
         args.add(TreeExt.clone(t.getConditions().get(i)));
         args.add(TreeExt.clone(t.getResults().get(i)));
      }

      // A missing ELSE is passed as a NULL of the CASE's type, scanned so that it carries the NUL
      // value.
      if (t.getElseResult() != null) {
         args.add(TreeExt.clone(t.getElseResult()));
      } else {
         Null nul = this.treeBuilder.nul(t.pt, TreeExt.type(t));
         this.scan(nul, p);
         args.add(nul);
      }

      FunctionCall funCall = this.treeBuilder.functionCall(
            this.treeBuilder.qName(this.treeBuilder.identifier(t.pt, funName)),
            args, FunctionCategory.SCALAR, true);
      // The signature resolved for the function call is stored on the CASE node as well.
      TreeExt.setSig(t, TreeExt.sig(funCall));
      this.invokeFunctionCall(funCall, null, p);
      result = TreeExt.value(funCall);
      this.fold(t, result);
      return null;
   }

   /**
    * With a known ELSE value in VALUE or LEAST mode, only the value is recorded. Otherwise the
    * CASE node is replaced by the ELSE expression itself. With no ELSE, the result is NUL.
    */
   private void foldAsElse(CaseWhen t) {
      if (t.getElseResult() != null) {
         Object result = TreeExt.value(t.getElseResult());
         if (result != NAC && this.mode.ordinal() > ConstantFolding.FoldingMode.ENABLED.ordinal()) {
            this.fold(t, result);
         } else {
            t.replaceBy(t.getElseResult());
         }
      } else {
         this.fold(t, NUL);
      }

   }

   /**
    * A source with no recorded value gives the cast the value NUL without replacing the node; a
    * NUL source folds to NUL.
    */
   public Void visit(CastFunction t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Object srcValue = TreeExt.value(t.getExpression());
      if (srcValue == null) {
         TreeExt.setValue(t, NUL);
         return null;
      } else if (srcValue == NUL) {
         this.fold(t, srcValue);
         return null;
      } else {
         Type srcType = TreeExt.type(t.getExpression());
         Type targetType = TreeExt.type(t.getTypeDeclaration());
         boolean sameType = this.typeConversion.equalsTo(srcType, targetType);
         // A cast to the same type passes the source value through, NAC included.
         if (sameType) {
            this.fold(t, srcValue);
            return null;
         } else if (srcValue == NAC) {
            this.fold(t, NAC);
            return null;
         } else {
            TypeConverter converter = TreeExt.converter(t);
            assert converter != null;

            Object result = null;

            try {
               // Conversion runs in MOST mode or for casts isFoldableCast allows. Unsupported
               // conversions quietly give NAC, and other failures give NAC plus an illegal.cast
               // error in MOST mode only.
               result = this.mode != ConstantFolding.FoldingMode.MOST && !this.isFoldableCast(t) ? NAC : converter.convert(srcValue);
            } catch (UnsupportedOperationException ignore) {
               result = NAC;
            } catch (RuntimeException e) {
               result = NAC;
               if (this.mode == ConstantFolding.FoldingMode.MOST) {
                  this.error(t, "illegal.cast", t, e.getMessage());
               }
            }

            if (result == null) {
               result = NUL;
            }

            this.fold(t, result);
            return null;
         }
      }
   }

   private boolean isFoldableCast(CastFunction t) {
      Expression src = t.getExpression();
      Type targetType = TreeExt.type(t.getTypeDeclaration());
      Type srcType = TreeExt.type(src);
      return this.isFoldableCast(src, srcType, targetType);
   }

   /**
    * Decimal to decimal is allowed only when neither precision nor scale shrinks; for example
    * DECIMAL(10,2) to DECIMAL(12,2) is allowed and to DECIMAL(12,1) is not. Any other decimal
    * source or target, any UDT, an error type or a missing type is refused.
    */
   private boolean isFoldableCast(Expression src, Type srcType, Type targetType) {
      if (srcType != null && srcType != ErrorType.Err) {
         if (srcType instanceof DecimalType) {
            if (targetType instanceof DecimalType) {
               DecimalType srcDecimalType = (DecimalType)srcType;
               DecimalType targetDecimalType = (DecimalType)targetType;
               return srcDecimalType.getPrecision() <= targetDecimalType.getPrecision() && srcDecimalType.getScale() <= targetDecimalType.getScale();
            } else {
               return false;
            }
         } else if (targetType instanceof DecimalType) {
            return false;
         } else if (this.context.isHiveCompatible() && targetType instanceof TemporalType && src instanceof Literal && srcType == StringType.STRING) {
            return !(targetType instanceof DateTimeType) && !(targetType instanceof TimestampType) && !(targetType instanceof DateType);
         } else if (!(srcType instanceof TemporalType) && !(targetType instanceof TemporalType)) {
            return !srcType.isUdtType() && !targetType.isUdtType();
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * A NUL test value folds to NUL, and an unknown one to NAC.
    */
   public Void visit(InExpression t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Object value = TreeExt.value(t.getValue());
      if (value == NUL) {
         this.fold(t, NUL);
         return null;
      } else if (value == NAC) {
         this.fold(t, NAC);
         return null;
      } else if (t.getValueList().size() == 1 && TreeExt.value(t.getValueList().get(0)) == NUL) {
         TreeExt.setValue(t, NUL);
         return null;
      } else {
         ArrayList valueList = new ArrayList();
         Iterator expIt = t.getValueList().iterator();

         while(expIt.hasNext()) {
            Expression exp = (Expression)expIt.next();
            Object v = TreeExt.value(exp);
            // One unknown list element makes the whole IN unknown.
            if (v == NAC) {
               this.fold(t, NAC);
               return null;
            }

            valueList.add(v);
         }

         SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList();
         args.add(TreeExt.clone(t.getValue()));
         args.addAll(TreeExt.clone(t.getValueList()));
         // The IN function call is built only to resolve a signature; the evaluation uses the
         // original nodes and their values.
         FunctionCall inFunCall = this.treeBuilder.functionCall(this.treeBuilder.qName(new Identifier(t.pt, "IN")), args, FunctionCategory.SCALAR, true);
         ResolvedFunctionSignature sig = TreeExt.sig(inFunCall);
         TreeExt.setSig(t, sig);

         Expression[] argValues = new Expression[1 + t.getValueList().size()];
         argValues[0] = t.getValue();

         int i;
         for(i = 0; i < t.getValueList().size(); ++i) {
            argValues[i + 1] = t.getValueList().get(i);
         }

         Object result = this.invoke(sig, argValues);
         if (result == null) {
            result = NUL;
         }

         this.fold(t, result);
         return null;
      }
   }

   /**
    * Set while a view or SQL function is created and reset in finally; expectConstant only accepts
    * parameter-only expressions while it is set.
    */
   private boolean isCreatingView = false;
   /**
    * Created on first use by initDateTimeProvider, because date and time literals need it.
    */
   BuiltInDateTimeFunctionProvider dateTimeProvider;

   public Void visit(CreateViewStatement t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      this.isCreatingView = true;

      Void result;
      try {
         result = super.visit(t, constantFoldingContext);
      } finally {
         this.isCreatingView = false;
      }

      return result;
   }

   public Void visit(CreateSqlFunctionStatement t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      this.isCreatingView = true;

      Void result;
      try {
         result = super.visit(t, constantFoldingContext);
      } finally {
         this.isCreatingView = false;
      }

      return result;
   }

   /**
    * Membership in a subquery result is never known at compile time; only a NUL test value gives
    * NUL.
    */
   public Void visit(InSubQuery t, ConstantFolding.ConstantFoldingContext p) {
      super.visit(t, p);
      Object value = TreeExt.value(t.getValue());
      if (value == NUL) {
         this.fold(t, NUL);
         return null;
      } else if (value == NAC) {
         this.fold(t, NAC);
         return null;
      } else {
         this.fold(t, NAC);
         return null;
      }
   }

   /**
    * Seeds the context with each parameter's value before the body is scanned: a value placed by
    * foldSqlFunction is used, and an unset parameter gets NAC.
    */
   public Void visit(FunctionDefinition t, ConstantFolding.ConstantFoldingContext p) {
      if (t.getParameters() != null) {
         Iterator paramIt = t.getParameters().iterator();

         while(paramIt.hasNext()) {
            ParameterDefinition param = (ParameterDefinition)paramIt.next();
            Object value = TreeExt.value(param.getVariable());
            if (value == null) {
               value = NAC;
            }

            p.putValue(this.symbols.get(param.getVariable().name), value);
         }
      }

      super.visit(t, p);
      return null;
   }

   /**
    * A DELETE without a filter on a non-partitioned table removes every row, so it is rewritten as
    * a TRUNCATE.
    */
   public Void visit(DeleteFromStatement t, ConstantFolding.ConstantFoldingContext constantFoldingContext) {
      super.visit(t, constantFoldingContext);
      TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTablePartition().getTable());
      if (t.getFilter() == null && !tableTypeInfo.isPartitioned()) {
         t.replaceBy(new TruncateTableStatement(t.pt, t.getTablePartition()));
      }

      return null;
   }

   /**
    * Uses the instance's current mode, which a loop body may have lowered to VALUE.
    */
   private void fold(SyntaxTreeNode t, Object value) {
      this.fold(t, value, this.mode);
   }

   // records the value and, in the modes below VALUE, replaces the node by a literal
   private void fold(SyntaxTreeNode t, Object value, ConstantFolding.FoldingMode mode) {
      if (value == null) {
         value = NUL;
      }

      TreeExt.setValue(t, value);
      if (value == NAC || mode.ordinal() >= ConstantFolding.FoldingMode.VALUE.ordinal()) {
         return;
      }

      // Values that value2Literal cannot represent are recorded but not inlined.
      Expression exp = this.value2Literal(t.pt, value);
      if (exp == null) {
         return;
      }

      TreeExt.setType(exp, TreeExt.type(t));
      // Outside a Select with GROUP BY keys, an expression containing an aggregation keeps its
      // node; a node with no parent is never replaced.
      boolean qualifiedToReplace = this.currentSelectHasGroupByKeys || !ExpressionContainsAggregation.test(t);
      if (t.getParent() != null && qualifiedToReplace) {
         t.replaceBy(exp);
      }
   }

   /**
    * Returns null for any value type not listed here. The literal carries the value it was built
    * from.
    */
   Expression value2Literal(ParseTreeInfo pt, Object value) {
      Object r;
      if (value == NUL) {
         r = new Null(pt);
      } else if (value instanceof Byte) {
         r = new TinyintLiteral(pt, ((Byte)value).byteValue());
      } else if (value instanceof Short) {
         r = new SmallintLiteral(pt, ((Short)value).shortValue());
      } else if (value instanceof Integer) {
         r = new IntLiteral(pt, ((Integer)value).intValue());
      } else if (value instanceof Long) {
         r = new BigintLiteral(pt, ((Long)value).longValue(), this.legacyTypeSystem);
      } else if (value instanceof Double) {
         r = new DoubleLiteral(pt, ((Double)value).doubleValue());
      } else if (value instanceof Float) {
         r = new FloatLiteral(pt, ((Float)value).floatValue());
      } else if (value instanceof Boolean) {
         r = new BooleanLiteral(pt, ((Boolean)value).booleanValue());
      } else if (value instanceof String) {
         r = new StringLiteral(pt, (String)value);
      } else if (value instanceof Varchar) {
         r = new StringLiteral(pt, ((Varchar)value).getValue());
      } else if (value instanceof Char) {
         r = new StringLiteral(pt, ((Char)value).getValue());
      } else if (value instanceof Date) {
         this.initDateTimeProvider();
         if (value instanceof Timestamp) {
            r = new TimestampLiteral(pt, (Timestamp)value, this.dateTimeProvider);
         } else if (value instanceof java.sql.Date) {
            r = new DateLiteral(pt, (java.sql.Date)value, this.dateTimeProvider);
         } else {
            assert value instanceof Date;
            r = new DateTimeLiteral(pt, (Date)value, this.dateTimeProvider);
         }
      } else {
         if (!(value instanceof BigDecimal)) {
            return null;
         }

         r = new DecimalLiteral(pt, (BigDecimal)value);
      }

      TreeExt.setValue((Expression)r, value);
      return (Expression)r;
   }

   /**
    * Needs the compiler context, so it only works after initialize.
    */
   void initDateTimeProvider() {
      if (this.dateTimeProvider == null) {
         this.dateTimeProvider = new BuiltInDateTimeFunctionProvider();
         this.dateTimeProvider.initialize(this.context);
      }
   }

   /**
    * Builds an ARRAY(...) call with one literal per element, in list order.
    */
   Expression array2Literal(ParseTreeInfo pt, List list) {
      SyntaxTreeNodeList<Expression> elements = new SyntaxTreeNodeList();

      for (Object element : list) {
         Expression elementExp = this.value2Literal(pt, element);
         elements.add(elementExp);
      }

      return new FunctionCall(new QualifiedName(pt, "ARRAY"), elements, false, false);
   }

   /**
    * Joins the entries as key=value separated by commas in the map's iteration order and wraps the
    * text in STR_TO_MAP; for example a map of a to 1 and b to 2 gives STR_TO_MAP('a=1,b=2').
    */
   Expression map2Literal(ParseTreeInfo pt, Map map) {
      StringBuilder buf = new StringBuilder();
      boolean first = true;

      Map.Entry entry;
      for(Iterator entryIt = map.entrySet().iterator(); entryIt.hasNext(); buf.append(entry.getValue())) {
         Object e = entryIt.next();
         if (first) {
            first = false;
         } else {
            buf.append(',');
         }

         entry = (Map.Entry)e;
         buf.append(entry.getKey());
         buf.append('=');
      }

      SyntaxTreeNodeList args = new SyntaxTreeNodeList();
      args.add(this.value2Literal(pt, buf.toString()));
      return new FunctionCall(new QualifiedName(pt, "STR_TO_MAP"), args, false, false);
   }

   /**
    * NUL arguments reach the function as null, a null result comes back as NUL, and
    * UnsupportedOperationException gives NAC. Any other exception reaches the caller.
    */
   Object invoke(ResolvedFunctionSignature sig, Expression... args) {
      List<FunctionArgumentInfo> argInfos = new ArrayList(args.length);
      Object[] argValues = new Object[args.length];
      int argIndex = 0;

      for (Expression arg : args) {
         argInfos.add(new SimpleFunctionArgumentInfo(TreeExt.type(arg)));
         Object value = TreeExt.value(arg);
         if (value == NUL) {
            value = null;
         }

         argValues[argIndex++] = value;
      }

      Object result;
      try {
         result = sig.getTarget().invoke(sig, argValues);
         if (result == null) {
            result = NUL;
         }
      } catch (UnsupportedOperationException uoe) {
         result = NAC;
      }

      return result;
   }

   /**
    * The key is lowercased before lookup, and the value is compared ignoring case.
    */
   private boolean checkSetting(String k, String v) {
      String value = this.settings.getProperty(k.toLowerCase());
      return value != null && value.equalsIgnoreCase(v);
   }

   /**
    * Errors are logged rather than thrown, so folding continues and can report several problems in
    * one pass.
    */
   void error(SyntaxTreeNode t, String key, Object... params) {
      this.logger.log(new ConstantFoldingError(t.parseTreeInfo(), key, params));
   }

   void warning(SyntaxTreeNode t, String key, Object... params) {
      this.logger.log(new ConstantFoldingWarning(t.parseTreeInfo(), key, params));
   }

   void error(ParseTreeInfo pt, String key, Object... params) {
      this.logger.log(new ConstantFoldingError(pt, key, params));
   }

   /**
    * Maps symbols to their current folded values. A symbol missing from the map has no known
    * value, which VariableFactor treats as NAC.
    */
   public static class ConstantFoldingContext {
      HashMap<SymbolKey, Object> values;

      public ConstantFoldingContext() {
         this.values = new HashMap();
      }

      public ConstantFoldingContext(ConstantFolding.ConstantFoldingContext other) {
         this.values = new HashMap(other.values);
      }

      /**
       * Also writes the value onto the symbol itself, so the symbol and this context agree after
       * each put.
       */
      void putValue(Symbol symbol, Object value) {
         symbol.value = value;
         this.values.put(new SymbolKey(symbol), value);
      }

      Object getValue(Symbol symbol) {
         return this.values.get(new SymbolKey(symbol));
      }

      /**
       * Copies the map, so changes made in a branch stay out of the parent until a merge.
       */
      ConstantFolding.ConstantFoldingContext branch() {
         ConstantFolding.ConstantFoldingContext b = new ConstantFolding.ConstantFoldingContext();
         b.values = new HashMap(this.values);
         return b;
      }

      // symbols whose values differ become NAC; returns whether anything changed
      boolean merge(ConstantFolding.ConstantFoldingContext rhs) {
         boolean changed = false;

         for (Map.Entry<SymbolKey, Object> rhsEntry : rhs.values.entrySet()) {
            SymbolKey key = rhsEntry.getKey();
            if (this.values.containsKey(key)) {
               Object value = this.values.get(key);
               Object rhsValue = rhsEntry.getValue();
               if (!value.equals(rhsValue)) {
                  if (value != ConstantFolding.NAC) {
                     changed = true;
                  }

                  this.putValue(key.symbol, ConstantFolding.NAC);
               }
            } else {
               changed = true;
               this.values.put(key, rhsEntry.getValue());
            }
         }

         return changed;
      }

      /**
       * Compares the entries of both branches against this context one by one. For example, with x
       * = 0 before, 1 in the true branch and 0 in the false one, the true entry turns x to NAC and
       * the false entry finds NAC unequal to 0, so x stays NAC. A new y of 5 in one branch and 6
       * in the other is first added as 5, then becomes NAC.
       */
      boolean mergeConditional(ConstantFolding.ConstantFoldingContext trueBranch, ConstantFolding.ConstantFoldingContext falseBranch) {
         boolean changed = false;
         List<Map.Entry<SymbolKey, Object>> list = new ArrayList();
         list.addAll(trueBranch.values.entrySet());
         list.addAll(falseBranch.values.entrySet());

         for (Map.Entry<SymbolKey, Object> rhsEntry : list) {
            SymbolKey key = rhsEntry.getKey();
            if (this.values.containsKey(key)) {
               Object value = this.values.get(key);
               Object trueBranchValue = rhsEntry.getValue();
               if (!value.equals(trueBranchValue)) {
                  if (value != ConstantFolding.NAC) {
                     changed = true;
                  }

                  this.putValue(key.symbol, ConstantFolding.NAC);
               }
            } else {
               changed = true;
               this.values.put(key, rhsEntry.getValue());
            }
         }

         return changed;
      }
   }

   /**
    * Ordinals run from most to least folding: below VALUE, folded nodes are replaced by literals;
    * VALUE records values only; LEAST also stops built-in scalar function evaluation unless a
    * function is force-folded.
    */
   static enum FoldingMode {
      MOST,
      ENABLED,
      VALUE,
      LEAST;

      private FoldingMode() {
      }
   }
}
