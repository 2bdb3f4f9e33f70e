/*
 * Walks a syntax tree depth first, visiting the child nodes each node type exposes and folding the
 * children's results into one value of type R. Each visit method scans its children in a fixed
 * order through scan. For a non-null node, scan calls the node's accept with this scanner and the
 * unchanged context p, so control comes back into the matching visit here or in a subclass.
 * Results are merged by scanAndReduce and reduce. The default reduce keeps its first argument, so
 * a method built on scanAndReduce returns its last scanned child's result, while one that passes
 * the running value first keeps its first child's result.
 */
package com.aliyun.odps.compiler;

/**
 * R is the result type and P a context passed down unchanged to every child; the class holds no
 * fields, so any state lives in p or in a subclass, and leaf node types return null.
 */
public class TreeScanner<R, P> implements TreeVisitor<R, P> {

  @Override
  public R visit(Script t, P p) {
    R r = scan(t.getCodeBlocks(), p);
    r = scanAndReduce(t.getProgram(), p, r);
    r = scanAndReduce(t.getFunctions(), p, r);
    return r;
  }

  @Override
  public <E extends SyntaxTreeNode> R visit(SyntaxTreeNodeList<E> t, P p) {
    // An empty list yields null without visiting anything, the same value scan gives for a missing
    // node.
    if (t.isEmpty()) {
      return null;
    }
    // The first element's result seeds the fold, so reduce never sees an artificial seed; for
    // elements a, b, c the result is reduce(scan(c), reduce(scan(b), scan(a))), which the default
    // reduce collapses to scan(c).
    boolean first = true;
    R r = null;
    for (SyntaxTreeNode node : t) {
      if (first) {
        r = scan(node, p);
        first = false;
      } else {
        r = scanAndReduce(node, p, r);
      }
    }
    return r;
  }

  @Override
  public R visit(SwitchProjectStatement switchProjectStatement, P p) {
    return scan(switchProjectStatement.getProject(), p);
  }

  @Override
  public R visit(CreateTableStatement t, P p) {
    R r = scan(t.getDataSource(), p);
    r = scanAndReduce(t.getColumnSchema(), p, r);
    r = scanAndReduce(t.getPartitionSchema(), p, r);
    r = scanAndReduce(t.getComment(), p, r);
    r = scanAndReduce(t.getLifecycle(), p, r);
    r = scanAndReduce(t.getTblProperties(), p, r);
    r = scanAndReduce(t.getName(), p, r);
    r = scanAndReduce(t.getShards(), p, r);
    r = scanAndReduce(t.getHubLifecycle(), p, r);
    r = scanAndReduce(t.getChangeLogs(), p, r);
    r = scanAndReduce(t.getClusteredBy(), p, r);
    r = scanAndReduce(t.getDataFormatDesc(), p, r);
    r = scanAndReduce(t.getOutOfLineConstraints(), p, r);
    return r;
  }

  @Override
  public R visit(DataFormatDesc t, P p) {
    R r = scan(t.getRowFormat(), p);
    r = scanAndReduce(t.getFileFormat(), p, r);
    r = scanAndReduce(t.getStoredBy(), p, r);
    r = scanAndReduce(t.getLocation(), p, r);
    r = scanAndReduce(t.getResources(), p, r);
    return r;
  }

  @Override
  public R visit(CreateTableLikeStatement t, P p) {
    R r = scan(t.getLikeTable(), p);
    r = scanAndReduce(t.getTable(), p, r);
    return scanAndReduce(t.getLifecycle(), p, r);
  }

  @Override
  public R visit(FunctionDefinition t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getParameters(), p, r);
    r = scanAndReduce(t.getReturnVariable(), p, r);
    r = scanAndReduce(t.getReturnType(), p, r);
    r = scanAndReduce(t.getBody(), p, r);
    return r;
  }

  @Override
  public R visit(ParameterDefinition t, P p) {
    R r = scan(t.getVariable(), p);
    r = scanAndReduce(t.getType(), p, r);
    r = scanAndReduce(t.getDefaultValue(), p, r);
    return r;
  }

  @Override
  public R visit(IfStatement t, P p) {
    R r = scan(t.getCondition(), p);
    r = scanAndReduce(t.getTrueStatement(), p, r);
    r = scanAndReduce(t.getFalseStatement(), p, r);
    return r;
  }

  @Override
  public R visit(LoopStatement t, P p) {
    R r = scan(t.getLowerBound(), p);
    r = scanAndReduce(t.getUpperBound(), p, r);
    r = scanAndReduce(t.getBody(), p, r);
    return r;
  }

  @Override
  public R visit(NameType t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getType(), p, r);
    r = scanAndReduce(t.getComment(), p, r);
    r = scanAndReduce(t.getConstraints(), p, r);
    return r;
  }

  @Override
  public R visit(NullableSpec t, P p) {
    return null;
  }

  @Override
  public R visit(DefaultValueSpec t, P p) {
    return scan(t.getValue(), p);
  }

  @Override
  public R visit(ConstraintsSpec t, P p) {
    R r = scan(t.getNullable(), p);
    r = scanAndReduce(t.getDefaultValue(), p, r);
    return scanAndReduce(t.getPrimaryKey(), p, r);
  }

  @Override
  public R visit(PrimaryKeySpec t, P p) {
    return scan(t.getColumns(), p);
  }

  @Override
  public R visit(PrimitiveTypeDeclaration t, P p) {
    return null;
  }

  @Override
  public R visit(DecimalTypeDeclaration t, P p) {
    R r = scan(t.getPrecision(), p);
    return scanAndReduce(t.getScale(), p, r);
  }

  @Override
  public R visit(CharTypeDeclaration t, P p) {
    return scan(t.getLength(), p);
  }

  @Override
  public R visit(VarCharTypeDeclaration t, P p) {
    return scan(t.getLength(), p);
  }

  @Override
  public R visit(TableTypeDeclaration t, P p) {
    return scanAndReduce(t.getVarSizeFieldType(), p, scan(t.getColumns(), p));
  }

  @Override
  public R visit(ArrayTypeDeclaration t, P p) {
    return scan(t.getElementTypeDeclaration(), p);
  }

  @Override
  public R visit(MapTypeDeclaration t, P p) {
    R r = scan(t.getKeyTypeDeclaration(), p);
    return scanAndReduce(t.getValueTypeDeclaration(), p, r);
  }

  @Override
  public R visit(StructTypeDeclaration t, P p) {
    return scan(t.getFields(), p);
  }

  @Override
  public R visit(FieldDeclaration t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getTypeDeclaration(), p, r);
    return scanAndReduce(t.getComment(), p, r);
  }

  @Override
  public R visit(UdtTypeNameRef udtTypeNameRef, P p) {
    R r = scan(udtTypeNameRef.getPackageName(), p);
    r = scanAndReduce(udtTypeNameRef.getTypeArgs(), p, r);
    return scanAndReduce(udtTypeNameRef.getClassName(), p, r);
  }

  @Override
  public R visit(UdtTypeDeclaration t, P p) {
    return scan(t.getName(), p);
  }

  @Override
  public R visit(FunctionTypeDeclaration t, P p) {
    R r = scan(t.getParameterTypes(), p);
    return scanAndReduce(t.getReturnType(), p, r);
  }

  @Override
  public R visit(ErrorTypeDeclaration t, P p) {
    return null;
  }

  @Override
  public R visit(ClusteredByClause t, P p) {
    R r = scan(t.getBucketCols(), p);
    r = scanAndReduce(t.getSortCols(), p, r);
    return scanAndReduce(t.getNumOfBuckets(), p, r);
  }

  @Override
  public R visit(TableRowFormat t, P p) {
    R r = scan(t.getFieldTerminator(), p);
    r = scanAndReduce(t.getFieldEsc(), p, r);
    r = scanAndReduce(t.getCollectionItemTerminator(), p, r);
    r = scanAndReduce(t.getLineTerminator(), p, r);
    r = scanAndReduce(t.getMapKeyTerminator(), p, r);
    r = scanAndReduce(t.getNullDef(), p, r);
    r = scanAndReduce(t.getSerDeName(), p, r);
    return scanAndReduce(t.getSerDeProperties(), p, r);
  }

  @Override
  public R visit(TableFileFormat t, P p) {
    R r = scan(t.getFormatName(), p);
    r = scanAndReduce(t.getInputFormat(), p, r);
    return scanAndReduce(t.getOutputFormat(), p, r);
  }

  @Override
  public R visit(StoredByClause t, P p) {
    R r = scan(t.getStorageHandler(), p);
    return scanAndReduce(t.getSerDeProperties(), p, r);
  }

  @Override
  public R visit(CompoundStatement t, P p) {
    return scan(t.getStatements(), p);
  }

  @Override
  public R visit(CreateUserDefinedFunctionStatement t, P p) {
    R r = scan(t.getFunctionName(), p);
    r = scanAndReduce(t.getClassPath(), p, r);
    r = scanAndReduce(t.getResources(), p, r);
    return scanAndReduce(t.getCodeBlocks(), p, r);
  }

  @Override
  public R visit(DropFunctionStatement t, P p) {
    return scan(t.getName(), p);
  }

  @Override
  public R visit(AssignmentStatement t, P p) {
    R r = scan(t.getRHS(), p);
    r = scanAndReduce(t.getTypeDeclaration(), p, r);
    r = scanAndReduce(t.getLHS(), p, r);
    return r;
  }

  @Override
  public R visit(DropTableStatement t, P p) {
    return scan(t.getName(), p);
  }

  @Override
  public R visit(AlterTableAddColumns t, P p) {
    R r = scan(t.getTable(), p);
    return scanAndReduce(t.getColumnsSchema(), p, r);
  }

  @Override
  public R visit(AlterTablePartition t, P p) {
    R r = scan(t.getTable(), p);
    r = scanAndReduce(t.getPartitionSpecs(), p, r);
    return scanAndReduce(t.getDropPartitionSpecs(), p, r);
  }

  @Override
  public R visit(AlterTableMergePartition t, P p) {
    R r = scan(t.getTable(), p);
    r = scanAndReduce(t.src, p, r);
    r = scanAndReduce(t.dest, p, r);
    return r;
  }

  @Override
  public R visit(AlterTableRename t, P p) {
    R r = scan(t.getTable(), p);
    return scanAndReduce(t.getToName(), p, r);
  }

  @Override
  public R visit(AlterTableChangeColumn alterTableChangeColumn, P p) {
    R r = scan(alterTableChangeColumn.getTable(), p);
    r = scanAndReduce(alterTableChangeColumn.getChangeTo(), p, r);
    return scanAndReduce(alterTableChangeColumn.getColumn(), p, r);
  }

  @Override
  public R visit(AlterPartitionRename t, P p) {
    R r = scan(t.getTablePartition(), p);
    return scanAndReduce(t.getToPartitions(), p, r);
  }

  @Override
  public R visit(AlterTableProperties alterTableProperties, P p) {
    R r = scan(alterTableProperties.getTable(), p);
    r = scanAndReduce(alterTableProperties.getProperties(), p, r);
    r = scanAndReduce(alterTableProperties.getLifecycleClause(), p, r);
    r = scanAndReduce(alterTableProperties.getComment(), p, r);
    r = scanAndReduce(alterTableProperties.getHubLifecycle(), p, r);
    return scanAndReduce(alterTableProperties.getChangeLogs(), p, r);
  }

  @Override
  public R visit(AlterTableDropColumn t, P p) {
    R r = scan(t.getTable(), p);
    return scanAndReduce(t.getColumns(), p, r);
  }

  @Override
  public R visit(ColumnOperationDesc t, P p) {
    R r = visit((NameType) t, p);
    return scanAndReduce(t.getAfterColumn(), p, r);
  }

  @Override
  public R visit(ColumnPath t, P p) {
    return scan(t.getPaths(), p);
  }

  @Override
  public R visit(AlterTableMergeFiles alterTableMergeFiles, P p) {
    return scan(alterTableMergeFiles.getTable(), p);
  }

  @Override
  public R visit(AlterTableShards alterTableShards, P p) {
    R r = scan(alterTableShards.getTable(), p);
    r = scanAndReduce(alterTableShards.getKeys(), p, r);
    r = scanAndReduce(alterTableShards.getSorts(), p, r);
    r = scanAndReduce(alterTableShards.getShards(), p, r);
    return scanAndReduce(alterTableShards.getHubLifecycleDays(), p, r);
  }

  @Override
  public R visit(AlterTableClustered t, P p) {
    R r = scan(t.getTable(), p);
    r = scanAndReduce(t.getPartitionSpec(), p, r);
    return scanAndReduce(t.getClusteredBy(), p, r);
  }

  @Override
  public R visit(AlterTableTouch t, P p) {
    return reduce(scan(t.getTable(), p), scan(t.getPartitions(), p));
  }

  @Override
  public R visit(AlterPartitionProperties t, P p) {
    R r = scan(t.getTablePartition(), p);
    return scanAndReduce(t.getProperties(), p, r);
  }

  @Override
  public R visit(AlterTableEnableHub alterTableEnableHub, P p) {
    R r = scan(alterTableEnableHub.getTable(), p);
    r = scanAndReduce(alterTableEnableHub.getShards(), p, r);
    return scanAndReduce(alterTableEnableHub.getLifecycle(), p, r);
  }

  @Override
  public R visit(AlterTableChangeOwner alterTableChangeOwner, P p) {
    R r = scan(alterTableChangeOwner.getTable(), p);
    return scanAndReduce(alterTableChangeOwner.getOwner(), p, r);
  }

  @Override
  public R visit(AlterPartitionLifecycle t, P p) {
    return scan(t.getTablePartition(), p);
  }

  @Override
  public R visit(AlterTableSetFileFormat alterTableSetFileFormat, P p) {
    R r = scan(alterTableSetFileFormat.getTable(), p);
    return scanAndReduce(alterTableSetFileFormat.toFileFormat, p, r);
  }

  @Override
  public R visit(AlterTableConstraintStatement t, P p) {
    R r = scan(t.getTable(), p);
    r = scanAndReduce(t.getName(), p, r);
    r = scanAndReduce(t.getNewName(), p, r);
    r = scanAndReduce(t.getConstraint(), p, r);
    return r;
  }

  @Override
  public R visit(AlterPartitionMergeFiles t, P p) {
    return scan(t.getTablePartition(), p);
  }

  @Override
  public R visit(LifecycleClause t, P p) {
    return scan(t.getLifecycleDays(), p);
  }

  @Override
  public R visit(KeyValueProperty keyValueProperty, P p) {
    return reduce(scan(keyValueProperty.getKey(), p), scan(keyValueProperty.getValue(), p));
  }

  @Override
  public R visit(OptionItem optionItem, P p) {
    return reduce(scan(optionItem.getKey(), p), scan(optionItem.getValue(), p));
  }

  @Override
  public R visit(InsertTableStatement t, P p) {
    R r = scan(t.getWith(), p);
    return scanAndReduce(t.getInsert(), p, r);
  }

  @Override
  public R visit(MultiInsertStatement t, P p) {
    R r = scan(t.getWith(), p);
    r = scanAndReduce(t.getFrom(), p, r);
    return scanAndReduce(t.getBranches(), p, r);
  }

  @Override
  public R visit(InsertTable t, P p) {
    R r = scan(t.getDataSource(), p);
    return scanAndReduce(t.getInsert(), p, r);
  }

  @Override
  public R visit(InsertTableClause t, P p) {
    R r = scan(t.getTable(), p);
    r = scanAndReduce(t.getPartitions(), p, r);
    return scanAndReduce(t.getStats(), p, r);
  }

  @Override
  public R visit(ValuesTable t, P p) {
    R r = scan(t.getValues(), p);
    r = scanAndReduce(t.getTableName(), p, r);
    return scanAndReduce(t.getColumnNames(), p, r);
  }

  @Override
  public R visit(PartitionExpression t, P p) {
    R r = scan(t.getName(), p);
    return scanAndReduce(t.getValue(), p, r);
  }

  @Override
  public R visit(ExpressionStatement t, P p) {
    return scan(t.getExpression(), p);
  }

  @Override
  public R visit(SetStatement t, P p) {
    return scan(t.getKey(), p);
  }

  @Override
  public R visit(SkewInfo t, P p) {
    R r = scan(t.getSkewedSource(), p);
    r = scanAndReduce(t.getSkewedKey(), p, r);
    return scanAndReduce(t.getSkewedValues(), p, r);
  }

  @Override
  public R visit(SetProjectStatement t, P p) {
    return reduce(scan(t.getKey(), p), scan(t.getValue(), p));
  }

  @Override
  public R visit(EmptyStatement t, P p) {
    return null;
  }

  @Override
  public R visit(ReadStatement readStatement, P p) {
    R r = scan(readStatement.getTable(), p);
    r = reduce(r, scan(readStatement.getColumns(), p));
    r = reduce(r, scan(readStatement.getPartitions(), p));
    return reduce(r, scan(readStatement.getLimit(), p));
  }

  @Override
  public R visit(Select t, P p) {
    R r = scan(t.getFrom(), p);
    r = scanAndReduce(t.getPreSelect(), p, r);
    r = scanAndReduce(t.getSelect(), p, r);
    return scanAndReduce(t.getPostSelect(), p, r);
  }

  @Override
  public R visit(SelectClause t, P p) {
    R r = scan(t.getHints(), p);
    return scanAndReduce(t.getColumns(), p, r);
  }

  @Override
  public R visit(FunctionCall t, P p) {
    R r = scan(t.getName(), p);
    return scanAndReduce(t.getArguments(), p, r);
  }

  @Override
  public R visit(VariableCall t, P p) {
    return visit((FunctionCall) t, p);
  }

  @Override
  public R visit(WindowFunctionCall t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getArguments(), p, r);
    return scanAndReduce(t.getWindowSpec(), p, r);
  }

  @Override
  public R visit(AggregateFunctionCall t, P p) {
    R r = visit((FunctionCall) t, p);
    r = scanAndReduce(t.getOrderByClause(), p, r);
    return scanAndReduce(t.getWhere(), p, r);
  }

  @Override
  public R visit(WindowClause t, P p) {
    return scan(t.getWindows(), p);
  }

  @Override
  public R visit(WindowAsClause t, P p) {
    R r = scan(t.getName(), p);
    return scanAndReduce(t.getSpec(), p, r);
  }

  @Override
  public R visit(WindowSpec t, P p) {
    R r = scan(t.getRefName(), p);
    r = scanAndReduce(t.getPartitionBy(), p, r);
    r = scanAndReduce(t.getOrderBy(), p, r);
    return scanAndReduce(t.getWindowing(), p, r);
  }

  @Override
  public R visit(WindowingClause t, P p) {
    R r = scan(t.getFirst(), p);
    return scanAndReduce(t.getSecond(), p, r);
  }

  @Override
  public R visit(WindowingBoundary t, P p) {
    return scan(t.getValueExp(), p);
  }

  @Override
  public R visit(UdtMethodCall t, P p) {
    R r = scan(t.getContext(), p);
    r = scanAndReduce(t.getClassDecl(), p, r);
    r = scanAndReduce(t.getName(), p, r);
    r = scanAndReduce(t.getArguments(), p, r);
    r = scanAndReduce(t.getTypeArgs(), p, r);
    return r;
  }

  @Override
  public R visit(PartitionByClause t, P p) {
    return scan(t.getColumns(), p);
  }

  @Override
  public R visit(CastFunction t, P p) {
    R r = scan(t.getTypeDeclaration(), p);
    return scanAndReduce(t.getExpression(), p, r);
  }

  @Override
  public R visit(NewExpression t, P p) {
    R r = scan(t.getClassDecl(), p);
    r = scanAndReduce(t.getArguments(), p, r);
    return r;
  }

  @Override
  public R visit(ExpressionColumnSpec t, P p) {
    R r = scan(t.getExpression(), p);
    return scanAndReduce(t.getAliases(), p, r);
  }

  @Override
  public R visit(TableValuedColumnSpec t, P p) {
    R r = scan(t.getFunction(), p);
    return scanAndReduce(t.getAliases(), p, r);
  }

  @Override
  public R visit(RegexColumnExpression t, P p) {
    R r = scan(t.getTableName(), p);
    return scanAndReduce(t.getRegex(), p, r);
  }

  @Override
  public R visit(WildCardColumnExpression t, P p) {
    return scan(t.getTableName(), p);
  }

  @Override
  public R visit(Variable t, P p) {
    return null;
  }

  @Override
  public R visit(ColumnVariableFactor t, P p) {
    R r = scan(t.getTableName(), p);
    return scanAndReduce(t.getName(), p, r);
  }

  @Override
  public R visit(FunctionNameReference t, P p) {
    R r = scan(t.getName(), p);
    return r;
  }

  @Override
  public R visit(ModelNameReference t, P p) {
    R r = scan(t.getName(), p);
    return r;
  }

  @Override
  public R visit(LambdaExpression t, P p) {
    return scan(t.getDef(), p);
  }

  @Override
  public R visit(MapJoinHint t, P p) {
    return visit((Hint<?>) t, p);
  }

  @Override
  public R visit(DynamicFilterHint t, P p) {
    return visit((Hint<?>) t, p);
  }

  @Override
  public R visit(SkewJoinHint t, P p) {
    return visit((Hint<?>) t, p);
  }

  @Override
  public <A extends SyntaxTreeNode> R visit(Hint<A> t, P p) {
    // The hint name is scanned first, as the argument that seeds the fold, then the hint
    // arguments.
    return scanAndReduce(t.getHintArgs(), p, scan(t.getHintName(), p));
  }

  @Override
  public R visit(From t, P p) {
    R r = scan(t.getOperand(), p);
    return scanAndReduce(t.getHints(), p, r);
  }

  @Override
  public R visit(LateralView t, P p) {
    R r = scan(t.getOperand(), p);
    r = scanAndReduce(t.getFunction(), p, r);
    r = scanAndReduce(t.getTableAlias(), p, r);
    return scanAndReduce(t.getColumnAliases(), p, r);
  }

  @Override
  public R visit(PreSelectClauses t, P p) {
    R r = scan(t.getLateralView(), p);
    r = scanAndReduce(t.getWhere(), p, r);
    r = scanAndReduce(t.getGroupBy(), p, r);
    r = scanAndReduce(t.getHaving(), p, r);
    return scanAndReduce(t.getWindows(), p, r);
  }

  @Override
  public R visit(PostSelectClauses t, P p) {
    R r = scan(t.getOrderBy(), p);
    r = scanAndReduce(t.getDistributeBy(), p, r);
    r = scanAndReduce(t.getSortBy(), p, r);
    r = scanAndReduce(t.getClusterBy(), p, r);
    r = scanAndReduce(t.getLimit(), p, r);
    return scanAndReduce(t.getZorderBy(), p, r);
  }

  @Override
  public R visit(Literal t, P p) {
    return null;
  }

  @Override
  public R visit(SelectTransformColumnSpec t, P p) {
    R r = scan(t.getInputs(), p);
    r = scanAndReduce(t.getUsing(), p, r);
    r = scanAndReduce(t.getOutputs(), p, r);
    r = scanAndReduce(t.getWriterFormat(), p, r);
    r = scanAndReduce(t.getWriter(), p, r);
    r = scanAndReduce(t.getReaderFormat(), p, r);
    return scanAndReduce(t.getReader(), p, r);
  }

  @Override
  public R visit(Operator t, P p) {
    return null;
  }

  @Override
  public R visit(UnaryExpression t, P p) {
    R r = scan(t.getExpression(), p);
    return scanAndReduce(t.getOperator(), p, r);
  }

  @Override
  public R visit(BinaryExpression t, P p) {
    R r = scan(t.getLHS(), p);
    r = scanAndReduce(t.getRHS(), p, r);
    return scanAndReduce(t.getOperator(), p, r);
  }

  @Override
  public R visit(IsNull t, P p) {
    return scan(t.getExpression(), p);
  }

  @Override
  public R visit(InExpression t, P p) {
    R r = scan(t.getValue(), p);
    return scanAndReduce(t.getValueList(), p, r);
  }

  @Override
  public R visit(InSubQuery t, P p) {
    R r = scan(t.getValue(), p);
    return scanAndReduce(t.getSubQuery(), p, r);
  }

  @Override
  public R visit(ExistsExpression t, P p) {
    return scan(t.getSubQuery(), p);
  }

  @Override
  public R visit(ScalarSubQuery t, P p) {
    return scan(t.getSubQuery(), p);
  }

  @Override
  public R visit(FieldExpression t, P p) {
    R r = scan(t.getOperand(), p);
    return scanAndReduce(t.getField(), p, r);
  }

  @Override
  public R visit(CaseWhen t, P p) {
    R r = scan(t.getValueExp(), p);
    r = scanAndReduce(t.getConditions(), p, r);
    r = scanAndReduce(t.getResults(), p, r);
    return scanAndReduce(t.getElseResult(), p, r);
  }

  @Override
  public R visit(VariableFactor t, P p) {
    return scan(t.getVariable(), p);
  }

  @Override
  public R visit(TableFactor t, P p) {
    R r = scan(t.getTable(), p);
    return scanAndReduce(t.getAlias(), p, r);
  }

  @Override
  public R visit(TableNameRef t, P p) {
    R r = scan(t.getName(), p);
    return scanAndReduce(t.getProps(), p, r);
  }

  @Override
  public R visit(TableAsRef t, P p) {
    return scan(t.getAlias(), p);
  }

  @Override
  public R visit(TableVariableRef t, P p) {
    return scan(t.getVariable(), p);
  }

  @Override
  public R visit(TableFunctionRef t, P p) {
    return scan(t.getFunction(), p);
  }

  @Override
  public R visit(CreateModelStatement t, P p) {
    R r = scan(t.getModelName(), p);
    r = scanAndReduce(t.getAlgoName(), p, r);
    r = scanAndReduce(t.getDataSource(), p, r);
    return scanAndReduce(t.getProperties(), p, r);
  }

  @Override
  public R visit(SubQuery t, P p) {
    return scan(t.getQuery(), p);
  }

  @Override
  public R visit(Join t, P p) {
    R r = scan(t.getLHS(), p);
    r = scanAndReduce(t.getRHS(), p, r);
    r = scanAndReduce(t.getCondition(), p, r);
    r = scanAndReduce(t.getUserDefinedJoin(), p, r);
    return scanAndReduce(t.getUsingCols(), p, r);
  }

  @Override
  public R visit(UserDefinedJoin t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getTableAlias(), p, r);
    r = scanAndReduce(t.getParams(), p, r);
    r = scanAndReduce(t.getProperties(), p, r);
    r = scanAndReduce(t.getColumnList(), p, r);
    return scanAndReduce(t.getAliases(), p, r);
  }

  @Override
  public R visit(Filter t, P p) {
    return scan(t.getExpression(), p);
  }

  @Override
  public R visit(GroupByClause t, P p) {
    R r = scan(t.getKeys(), p);
    return scanAndReduce(t.getGroupingSets(), p, r);
  }

  @Override
  public R visit(OrderByClause t, P p) {
    return scan(t.getColumns(), p);
  }

  @Override
  public R visit(OrderByExpression t, P p) {
    return scan(t.getExpression(), p);
  }

  @Override
  public R visit(DistributeByClause t, P p) {
    return scan(t.getColumns(), p);
  }

  @Override
  public R visit(ClusterByClause t, P p) {
    return scan(t.getColumns(), p);
  }

  @Override
  public R visit(ZorderByClause t, P p) {
    return scan(t.getColumns(), p);
  }

  @Override
  public R visit(SortByClause t, P p) {
    return scan(t.getColumns(), p);
  }

  @Override
  public R visit(LimitClause t, P p) {
    R r = scan(t.getLimit(), p);
    return scanAndReduce(t.getOffset(), p, r);
  }

  @Override
  public R visit(SetOperation t, P p) {
    R r = scan(t.getLHS(), p);
    return scanAndReduce(t.getRHS(), p, r);
  }

  @Override
  public R visit(WithTableExpression t, P p) {
    R r = scan(t.getWith(), p);
    return scanAndReduce(t.getExpression(), p, r);
  }

  @Override
  public R visit(WithClause t, P p) {
    return scan(t.getBranches(), p);
  }

  @Override
  public R visit(WithAsClause t, P p) {
    return scan(t.getFunctionDefinition(), p);
  }

  @Override
  public R visit(QualifiedName t, P p) {
    R r = scan(t.getProjectName(), p);
    r = scanAndReduce(t.getSchemaName(), p, r);
    return scanAndReduce(t.getName(), p, r);
  }

  @Override
  public R visit(ColumnAssignmentClause t, P p) {
    R r = scan(t.getColumnNames(), p);
    return scanAndReduce(t.getValue(), p, r);
  }

  @Override
  public R visit(Identifier t, P p) {
    return null;
  }

  @Override
  public R visit(SkewJoinHintArgs t, P p) {
    return null;
  }

  @Override
  public R visit(CodeBlock t, P p) {
    return null;
  }

  @Override
  public R visit(CreateViewStatement t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getColumns(), p, r);
    r = scanAndReduce(t.getComment(), p, r);
    r = scanAndReduce(t.getTblProperties(), p, r);
    r = scanAndReduce(t.getResources(), p, r);
    return scanAndReduce(t.getQuery(), p, r);
  }

  @Override
  public R visit(CreateMaterializedViewStatement t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getComment(), p, r);
    r = scanAndReduce(t.getTblProperties(), p, r);
    r = scanAndReduce(t.getDataSource(), p, r);
    return r;
  }

  @Override
  public R visit(CreateSqlFunctionStatement t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getComment(), p, r);
    r = scanAndReduce(t.getResources(), p, r);
    return scanAndReduce(t.getQuery(), p, r);
  }

  @Override
  public R visit(CreateSchemaStatement t, P p) {
    R r = scan(t.getName(), p);
    return r;
  }

  @Override
  public R visit(CreateServerStatement t, P p) {
    R r = scan(t.getName(), p);
    r = scanAndReduce(t.getFdwName(), p, r);
    return scanAndReduce(t.getOptions(), p, r);
  }

  @Override
  public R visit(AlterViewRename alterViewRename, P p) {
    R r = scan(alterViewRename.getView(), p);
    return reduce(r, scan(alterViewRename.getToName(), p));
  }

  @Override
  public R visit(AlterMaterializedViewRewriteStatement alterMaterializedViewRewriteStatement, P p) {
    R r = scan(alterMaterializedViewRewriteStatement.getName(), p);
    return r;
  }

  @Override
  public R visit(AlterMaterializedViewRebuildStatement alterMaterializedViewRebuildStatement, P p) {
    R r = scan(alterMaterializedViewRebuildStatement.getName(), p);
    return r;
  }


  @Override
  public R visit(AlterViewChangeOwner alterViewChangeOwner, P p) {
    return reduce(scan(alterViewChangeOwner.getView(), p), scan(alterViewChangeOwner.getOwner(), p));
  }

  @Override
  public R visit(AlterViewProperties t, P p) {
    return scanAndReduce(t.getProperties(), p, scan(t.getView(), p));
  }

  @Override
  public R visit(AlterViewChangeColumn t, P p) {
    R r = scan(t.getView(), p);
    r = scanAndReduce(t.getColumn(), p, r);
    return scanAndReduce(t.getComment(), p, r);
  }

  @Override
  public R visit(AlterSchemaChangeOwner t, P p) {
    R r = scan(t.getSchema(), p);
    return scanAndReduce(t.getOwner(), p, r);
  }

  @Override
  public R visit(AlterSchemaRename t, P p) {
    R r = scan(t.getSchema(), p);
    return scanAndReduce(t.getToName(), p, r);
  }

  @Override
  public R visit(DropViewStatement dropViewStatement, P p) {
    return scan(dropViewStatement.getName(), p);
  }

  @Override
  public R visit(DropMaterializedViewStatement dropMaterializedViewStatement, P p) {
    return scan(dropMaterializedViewStatement.getName(), p);
  }

  @Override
  public R visit(DropSchemaStatement t, P p) {
    return scan(t.getName(), p);
  }

  @Override
  public R visit(DropServerStatement t, P p) {
    return scan(t.getName(), p);
  }

  @Override
  public R visit(CloneTableStatement copy, P p) {
    R r = scan(copy.getSourceTable(), p);
    r = scanAndReduce(copy.getPartitionSpec(), p, r);
    return scanAndReduce(copy.getTargetTable(), p, r);
  }

  @Override
  public R visit(TableHistoryStatement copy, P p) {
    R r = scan(copy.getTable(), p);
    r = scanAndReduce(copy.getTableId(), p, r);
    r = scanAndReduce(copy.getPartitions(), p, r);
    r = scanAndReduce(copy.getPartitionIds(), p, r);
    r = scanAndReduce(copy.getLsn(), p, r);
    return scanAndReduce(copy.getNewName(), p, r);
  }

  @Override
  public R visit(TablePartition tablePartition, P p) {
    R r = scan(tablePartition.getTable(), p);
    return reduce(r, scan(tablePartition.getPartitions(), p));
  }

  @Override
  public R visit(PartitionWithLocation t, P p) {
    R r = scan(t.getPartitionSpec(), p);
    return scanAndReduce(t.getLocation(), p, r);
  }

  @Override
  public R visit(ExplainStatement explainStatement, P p) {
    return scan(explainStatement.getExecStatement(), p);
  }

  @Override
  public R visit(ShowStatement showTableStatement, P p) {
    R r = scan(showTableStatement.getTablePartition(), p);
    r = reduce(r, scan(showTableStatement.getColumns(), p));
    r = reduce(r, scan(showTableStatement.getJobName(), p));
    r = reduce(r, scan(showTableStatement.getFrom(), p));
    r = reduce(r, scan(showTableStatement.getTo(), p));
    return reduce(r, scan(showTableStatement.getLimit(), p));
  }

  @Override
  public R visit(StatisticStatement t, P p) {
    R r = scan(t.getTable(), p);
    return scanAndReduce(t.getInfo(), p, r);
  }

  @Override
  public R visit(DeleteStatisticValueStatement t, P p) {
    R r = (scan(t.getTable(), p));
    return scanAndReduce(t.getColumns(), p, r);
  }

  @Override
  public R visit(StatisticInfo t, P p) {
    R r = scan(t.getColumns(), p);
    return scanAndReduce(t.getFilter(), p, r);
  }

  @Override
  public R visit(AnalyzeStatement t, P p) {
    R r = scan(t.getTablePartition(), p);
    return scanAndReduce(t.getColumns(), p, r);
  }

  @Override
  public R visit(CountTableStatement t, P p) {
    return scan(t.getTablePartition(), p);
  }

  @Override
  public R visit(DeleteFromStatement t, P p) {
    R r = scan(t.getTablePartition(), p);
    return scanAndReduce(t.getFilter(), p, r);
  }

  @Override
  public R visit(UpdateTableStatement t, P p) {
    R r = scan(t.getTablePartition(), p);
    r = scanAndReduce(t.getAssignments(), p, r);
    return scanAndReduce(t.getFilter(), p, r);
  }

  @Override
  public R visit(TupleExpression t, P p) {
    return scan(t.getValueList(), p);
  }

  @Override
  public R visit(MergeActionExpression t, P p) {
    R r = scan(t.getCondition(), p);
    r = reduce(r, scan(t.getValues(), p));
    return reduce(r, scan(t.getAssigns(), p));
  }

  @Override
  public R visit(MergeIntoStatement t, P p) {
    R r = scan(t.getTarget(), p);
    r = reduce(r, scan(t.getSource(), p));
    r = reduce(r, scan(t.getMergeActionExpressions(), p));
    return reduce(r, scan(t.getCondition(), p));
  }

  @Override
  public R visit(MergeColumnAssignmentClause t, P p) {
    R r = scan(t.getColumn(), p);
    return reduce(r, scan(t.getValue(), p));
  }

  @Override
  public R visit(MergeValues t, P p) {
    return scan(t.getValues(), p);
  }

  @Override
  public R visit(CallStatement t, P p) {
    return scan(t.getFunctionCall(), p);
  }

  @Override
  public R visit(InstanceManagementStatement t, P p) {
    return scan(t.instanceId, p);
  }

  @Override
  public R visit(ResourceManagementStatement resourceManagementStatement, P p) {
    R r = scan(resourceManagementStatement.path, p);
    r = reduce(r, scan(resourceManagementStatement.project, p));
    r = reduce(r, scan(resourceManagementStatement.table, p));
    r = reduce(r, scan(resourceManagementStatement.alias, p));
    return reduce(r, scan(resourceManagementStatement.comment, p));
  }

  @Override
  public R visit(DropOfflineModelStatement dropOfflineModelStatement, P p) {
    return scan(dropOfflineModelStatement.modelName, p);
  }

  @Override
  public R visit(ExstoreStatement exstoreStatement, P p) {
    return scan(exstoreStatement.tablePartition, p);
  }

  @Override
  public R visit(TruncateTableStatement truncateTableStatement, P p) {
    return scan(truncateTableStatement.getTablePartition(), p);
  }

  @Override
  public R visit(UndoStatement undoStatement, P p) {
    return reduce(scan(undoStatement.getTablePartition(), p), scan(undoStatement.getLogId(), p));
  }

  @Override
  public R visit(RedoStatement redoStatement, P p) {
    return reduce(scan(redoStatement.getTablePartition(), p), scan(redoStatement.getLogId(), p));
  }

  @Override
  public R visit(PurgeStatement purgeStatement, P p) {
    return scan(purgeStatement.getTable(), p);
  }

  @Override
  public R visit(LoadStatement t, P p) {
    R r = scan(t.getDataFormatDesc(), p);
    r = scanAndReduce(t.getInsertClause(), p, r);
    return scanAndReduce(t.getProperties(), p, r);
  }

  @Override
  public R visit(UnloadStatement t, P p) {
    R r = scan(t.getDataFormatDesc(), p);
    r = scanAndReduce(t.getTablePartition(), p, r);
    r = scanAndReduce(t.getDataSource(), p, r);
    return scanAndReduce(t.getProperties(), p, r);
  }

  @Override
  public R visit(PlaceholderExpression t, P p) {
    return null;
  }

  @Override
  public R visit(IntervalExpression t, P p) {
    return scan(t.getExpr(), p);
  }

  @Override
  public R visit(OdpsDataJob t, P p) {
    return scan(t.root, p);
  }

  @Override
  public R visit(GrantRoleStatement grantRoleStatement, P p) {
    R r = scan(grantRoleStatement.getPrincipals(), p);
    return reduce(r, scan(grantRoleStatement.getRoleNames(), p));
  }

  @Override
  public R visit(GrantPrivilegesStatement grantPrivilegesStatement, P p) {
    R r = scan(grantPrivilegesStatement.getPrivileges(), p);
    r = scanAndReduce(grantPrivilegesStatement.getObject(), p, r);
    r = scanAndReduce(grantPrivilegesStatement.getPrincipals(), p, r);
    return scanAndReduce(grantPrivilegesStatement.getProperties(), p, r);
  }

  @Override
  public R visit(RoleOperationStatement roleOperationStatement, P p) {
    R r = scan(roleOperationStatement.roleName, p);
    return scanAndReduce(roleOperationStatement.comment, p, r);
  }

  @Override
  public R visit(ListStatement listRolesStatement, P p) {
    return null;
  }

  @Override
  public R visit(ShowMetaStatement showMetaStatement, P p) {
    R r = scan(showMetaStatement.getTablePartition(), p);
    r = scanAndReduce(showMetaStatement.getProjectName(), p, r);
    r = scanAndReduce(showMetaStatement.getPattern(), p, r);
    return scanAndReduce(showMetaStatement.getChangelogId(), p, r);
  }

  @Override
  public R visit(ShowCreateTableStatement t, P p) {
    return scan(t.getTableName(), p);
  }

  @Override
  public R visit(TableVariableStatement tableVariableStatement, P p) {
    R r = scan(tableVariableStatement.getTableVariable(), p);
    return r;
  }

  @Override
  public R visit(MsckRepairTableStatement msckRepairTableStatement, P p) {
    return null;
  }

  @Override
  public R visit(RevokeRoleStatement revokeRoleStatement, P p) {
    // Role names before principals; the role names' result is returned by the default reduce.
    return reduce(scan(revokeRoleStatement.roleNames, p), scan(revokeRoleStatement.principals, p));
  }

  @Override
  public R visit(RevokePrivilegesStatement revokePrivilegesStatement, P p) {
    R r = scan(revokePrivilegesStatement.privileges, p);
    r = scanAndReduce(revokePrivilegesStatement.privObject, p, r);
    r = scanAndReduce(revokePrivilegesStatement.principals, p, r);
    return scanAndReduce(revokePrivilegesStatement.properties, p, r);
  }

  @Override
  public R visit(PrivilegePrincipal privilegePrincipal, P p) {
    return scan(privilegePrincipal.getName(), p);
  }

  @Override
  public R visit(PrivilegeObject privilegeObject, P p) {
    // The object name is scanned first, as the argument seeding the fold, then its columns.
    return scanAndReduce(privilegeObject.columns, p, scan(privilegeObject.name, p));
  }

  @Override
  public R visit(Privilege privilege, P p) {
    return null;
  }

  @Override
  public R visit(UserOperationStatement userOperationStatement, P p) {
    R r = scan(userOperationStatement.getUserName(), p);
    return scanAndReduce(userOperationStatement.getComment(), p, r);
  }

  @Override
  public R visit(GroupOperationStatement t, P p) {
    R r = scan(t.name, p);
    r = scanAndReduce(t.comment, p, r);
    r = scanAndReduce(t.user, p, r);
    return r;
  }

  @Override
  public R visit(DescribeStatement describeStatement, P p) {
    R r = scan(describeStatement.getTablePartition(), p);
    return scanAndReduce(describeStatement.getName(), p, r);
  }

  @Override
  public R visit(WhoAmIStatement whoAmIStatement, P p) {
    return null;
  }

  @Override
  public R visit(TrustedProjectOperationStatement trustedProjectOperationStatement, P p) {
    return scan(trustedProjectOperationStatement.projectName, p);
  }

  @Override
  public R visit(PackageOperationStatement t, P p) {
    R r = scan(t.getPackageName(), p);
    r = scanAndReduce(t.getAllowedProject(), p, r);
    r = scanAndReduce(t.getAllowedPrivileges(), p, r);
    r = scanAndReduce(t.getLabel(), p, r);
    r = scanAndReduce(t.getExpire(), p, r);
    r = scanAndReduce(t.getGrantedPrivileges(), p, r);
    r = scanAndReduce(t.getPrivilegeObject(), p, r);
    r = scanAndReduce(t.getPackagedObject(), p, r);
    return scanAndReduce(t.getPackageProject(), p, r);
  }

  @Override
  public R visit(PolicyManagementStatement policyManagementStatement, P p) {
    R r = scan(policyManagementStatement.getFilePath(), p);
    return reduce(r, scan(policyManagementStatement.getRole(), p));
  }

  @Override
  public R visit(LabelManagementStatement labelManagementStatement, P p) {
    R r = scan(labelManagementStatement.label, p);
    // Label, table, columns, user name and expiry are each scanned and folded with the running
    // value first.
    r = reduce(r, scan(labelManagementStatement.table, p));
    r = reduce(r, scan(labelManagementStatement.columns, p));
    r = reduce(r, scan(labelManagementStatement.userName, p));
    return reduce(r, scan(labelManagementStatement.expired, p));
  }

  @Override
  public R visit(AccountProviderStatement accountProviderStatement, P p) {
    return scan(accountProviderStatement.getName(), p);
  }

  @Override
  public R visit(ShowPrivilegeStatusStatement t, P p) {
    R r = scan(t.principal, p);
    r = scanAndReduce(t.privObject, p, r);
    return scanAndReduce(t.properties, p, r);
  }

  @Override
  public R visit(PurgePrivilegeStatement t, P p) {
    return scan(t.getPrincipal(), p);
  }

  @Override
  public R visit(OdpsDataTask t, P p) {
    R r = scan(t.dependencies, p);
    r = scanAndReduce(t.sinks, p, r);
    return scanAndReduce(t.ddls, p, r);
  }

  @Override
  public R visit(TableScanOp o, P p) {
    return null;
  }

  @Override
  public R visit(TableSinkOp o, P p) {
    R r = scan(o.getOperand(), p);
    r = scanAndReduce(o.partitions, p, r);
    return scanAndReduce(o.stats, p, r);
  }

  @Override
  public R visit(JoinOp o, P p) {
    R r = scan(o.lhs, p);
    r = scanAndReduce(o.rhs, p, r);
    return scanAndReduce(o.getCondition(), p, r);
  }

  @Override
  public R visit(UnionAllOp o, P p) {
    R r = scan(o.lhs, p);
    return scanAndReduce(o.rhs, p, r);
  }

  @Override
  public R visit(ApplyOp o, P p) {
    R r = scan(o.getOperand(), p);
    return scanAndReduce(o.function, p, r);
  }

  @Override
  public R visit(WindowOp o, P p) {
    R r = scan(o.getOperand(), p);
    return scanAndReduce(o.windows, p, r);
  }

  @Override
  public R visit(AggOp o, P p) {
    R r = scan(o.getOperand(), p);
    r = scanAndReduce(o.aggs, p, r);
    return scanAndReduce(o.groupKeys, p, r);
  }

  @Override
  public R visit(SelectOp o, P p) {
    R r = scan(o.getOperand(), p);
    return scanAndReduce(o.exps, p, r);
  }

  @Override
  public R visit(FilterOp o, P p) {
    R r = scan(o.getOperand(), p);
    return scanAndReduce(o.getCondition(), p, r);
  }

  @Override
  public R visit(SortOp o, P p) {
    R r = scan(o.getOperand(), p);
    return scanAndReduce(o.orderByList, p, r);
  }

  @Override
  public R visit(DistributeOp o, P p) {
    R r = scan(o.getOperand(), p);
    return scanAndReduce(o.distributeByList, p, r);
  }

  @Override
  public R visit(LimitOp o, P p) {
    return scan(o.getOperand(), p);
  }

  @Override
  public R visit(ZorderOp o, P p) {
    R r = scan(o.getOperand(), p);
    return scanAndReduce(o.zorderByList, p, r);
  }

  @Override
  public R visit(CreateTableAsOp o, P p) {
    return scan(o.getOperand(), p);
  }

  @Override
  public R visit(DdlTaskOp o, P p) {
    // The ast is scanned first as the seeding argument, then the op.
    return scanAndReduce(o.op, p, scan(o.ast, p));
  }

  @Override
  public R visit(OperationalOp o, P p) {
    return scan(o.ast, p);
  }

  @Override
  public R visit(AlgoOp o, P p) {
    return scan(o.ast, p);
  }

  @Override
  public R visit(TableAliasOp o, P p) {
    return scan(o.getOperand(), p);
  }

  @Override
  public R visit(IfOp o, P p) {
    R r = scan(o.ast, p);
    r = scanAndReduce(o.trueBranch, p, r);
    return scanAndReduce(o.falseBranch, p, r);
  }

  /**
   * Every descent goes through here: null children, used for optional parts, yield null instead of
   * failing, so visit methods need no null checks; a non-null node gets this scanner and the same
   * p through its accept, which picks the visit method for its type.
   */
  protected R scan(SyntaxTreeNode t, P p) {
    return t == null ? null : t.accept(this, p);
  }

  /**
   * Computes reduce(scan(node), r), new result first; with the default reduce the running value is
   * dropped, so r = A and a node returning B gives B, and a missing node gives null.
   */
  protected R scanAndReduce(SyntaxTreeNode node, P p, R r) {
    return reduce(scan(node, p), r);
  }

  /**
   * Returns the first argument and ignores the second. An override must handle null on either
   * side, since missing nodes and leaves give null, and must expect both argument orders:
   * scanAndReduce passes the new result first, while methods such as ReadStatement or
   * ShowStatement pass the running value first.
   */
  public R reduce(R r1, R r2) {
    return r1;
  }
}
