/*
 * Builds a deep copy of a syntax tree, covering statement, clause, type, expression and operator
 * nodes, with one visit method per node type. The entry point clone(T) calls accept on a node, and
 * accept dispatches back to the matching visit method. That method builds a new node and passes
 * each child through clone again, so the recursion follows the shape of the tree. Flags, enums,
 * strings and other plain values go to the new constructor as they are. After each node is built,
 * clone copies the source tags onto it. Lists use a separate overload that copies them element by
 * element and keeps their order.
 */
package com.aliyun.odps.compiler;

/**
 * The result type is SyntaxTreeNode and the argument type is Void, so every visit receives null
 * and ignores it. The class declares no fields, so one instance can serve nested and repeated
 * copies without any reset between calls.
 */
public class Clone implements TreeVisitor<SyntaxTreeNode, Void> {

  /**
   * The program, the functions and the code blocks are copied independently. Any of the three may
   * be null, and clone returns null for it rather than failing.
   */
  @Override
  public Script visit(Script t, Void arg) {
    return new Script(t.pt, clone(t.getProgram()), clone(t.getFunctions()), clone(t.getCodeBlocks()));
  }

  /**
   * Reached when accept is called on a list object, for example through clone(T) with a static
   * type that is not a list. It hands the work to the list overload, so elements are still copied
   * one by one. When the call comes from clone(T), setTags then runs a second time with the same
   * tags.
   */
  @Override
  public <E extends SyntaxTreeNode> SyntaxTreeNode visit(SyntaxTreeNodeList<E> t, Void arg) {
    return clone(t);
  }

  /**
   * Only the project child goes through clone. The value of t.pt is handed to the new statement
   * unchanged, as in most visits below.
   */
  @Override
  public SyntaxTreeNode visit(SwitchProjectStatement switchProjectStatement, Void v) {
    return new SwitchProjectStatement(switchProjectStatement.pt,
        clone(switchProjectStatement.getProject()));
  }

  /**
   * Argument order must match the constructor. The plain values isExternal and checkExists sit
   * between the name and the column schema, and the other thirteen arguments after t.pt are
   * children passed through clone. Any child that is null stays null in the copy.
   */
  @Override
  public CreateTableStatement visit(CreateTableStatement t, Void arg) {
    return new CreateTableStatement(t.pt,
        clone(t.getName()),
        t.isExternal(),
        t.checkExists,
        clone(t.getColumnSchema()),
        clone(t.getPartitionSchema()),
        clone(t.getComment()),
        clone(t.getLifecycle()),
        clone(t.getTblProperties()),
        clone(t.getShards()),
        clone(t.getHubLifecycle()),
        clone(t.getChangeLogs()),
        clone(t.getClusteredBy()),
        clone(t.getDataFormatDesc()),
        clone(t.getOutOfLineConstraints()),
        clone(t.getDataSource()));
  }

  /**
   * Row format, file format, stored-by clause, location and resources are cloned separately. If
   * only some of them are set, the unset ones are null in the source and remain null in the copy.
   */
  @Override
  public DataFormatDesc visit(DataFormatDesc t,
                               Void arg) {
    return new DataFormatDesc(t.pt,
        clone(t.getRowFormat()),
        clone(t.getFileFormat()),
        clone(t.getStoredBy()),
        clone(t.getLocation()),
        clone(t.getResources()));
  }

  /**
   * checkExists is read directly as a field rather than through a getter and is passed as a value.
   * Both table names and the lifecycle clause are cloned.
   */
  @Override
  public SyntaxTreeNode visit(CreateTableLikeStatement t, Void arg) {
    return new CreateTableLikeStatement(t.pt,
        clone(t.getTable()),
        t.checkExists,
        clone(t.getLikeTable()),
        clone(t.getLifecycle()));
  }

  /**
   * No t.pt is given to this constructor. It receives only the four cloned children: name, type,
   * comment and constraints.
   */
  @Override
  public NameType visit(NameType t, Void arg) {
    return new NameType(clone(t.getName()),
        clone(t.getType()),
        clone(t.getComment()),
        clone(t.getConstraints()));
  }

  /**
   * This node has no children, so only t.pt and the isNot flag are carried over.
   */
  @Override
  public SyntaxTreeNode visit(NullableSpec t, Void aVoid) {
    return new NullableSpec(t.pt, t.isNot());
  }

  /**
   * The default value goes through clone, so it is rebuilt by whichever visit matches its runtime
   * class.
   */
  @Override
  public SyntaxTreeNode visit(DefaultValueSpec t, Void aVoid) {
    return new DefaultValueSpec(t.pt, clone(t.getValue()));
  }

  /**
   * The nullable, default-value and primary-key specs are cloned one by one. A spec that holds
   * only a nullable part has the other two null, and they stay null.
   */
  @Override
  public SyntaxTreeNode visit(ConstraintsSpec t, Void aVoid) {
    return new ConstraintsSpec(t.pt,
        clone(t.getNullable()),
        clone(t.getDefaultValue()),
        clone(t.getPrimaryKey()));
  }

  /**
   * The constraint name, the column list and the enable, validate and rely specs are each cloned.
   * The column list goes through the list overload, so column order is kept.
   */
  @Override
  public SyntaxTreeNode visit(PrimaryKeySpec t, Void aVoid) {
    return new PrimaryKeySpec(t.pt,
        clone(t.getName()),
        clone(t.getColumns()),
        clone(t.getEnableSpec()),
        clone(t.getValidateSpec()),
        clone(t.getRelySpec()));
  }

  /**
   * A primitive type declaration has no children, so only t.pt and the value of type() are reused.
   */
  @Override
  public PrimitiveTypeDeclaration visit(PrimitiveTypeDeclaration t, Void arg) {
    return new PrimitiveTypeDeclaration(t.pt, t.type());
  }

  /**
   * Precision and scale are tree nodes, since they pass through clone, and either may be null. A
   * declaration without a scale therefore copies to one without a scale.
   */
  @Override
  public SyntaxTreeNode visit(DecimalTypeDeclaration t, Void v) {
    return new DecimalTypeDeclaration(t.pt,
        clone(t.getPrecision()),
        clone(t.getScale()));
  }

  /**
   * The length is a tree node and is cloned. A null length stays null.
   */
  @Override
  public SyntaxTreeNode visit(CharTypeDeclaration t, Void v) {
    return new CharTypeDeclaration(t.pt, clone(t.getLength()));
  }

  /**
   * Same shape as the char case: only the length child is cloned, next to t.pt.
   */
  @Override
  public SyntaxTreeNode visit(VarCharTypeDeclaration t, Void v) {
    return new VarCharTypeDeclaration(t.pt, clone(t.getLength()));
  }

  /**
   * The columns and the variable-size field type are cloned separately. The column list keeps both
   * its order and its tags.
   */
  @Override
  public TableTypeDeclaration visit(TableTypeDeclaration t, Void arg) {
    return new TableTypeDeclaration(t.pt,
                                     clone(t.getColumns()),
                                     clone(t.getVarSizeFieldType()));
  }

  /**
   * The element type is cloned by recursion. An array of arrays is therefore copied at every
   * level, one visit per level.
   */
  @Override
  public ArrayTypeDeclaration visit(ArrayTypeDeclaration t, Void arg) {
    return new ArrayTypeDeclaration(t.pt,
                                     clone(t.getElementTypeDeclaration()));
  }

  /**
   * The key and value type declarations are cloned independently, each by the visit for its own
   * runtime class.
   */
  @Override
  public MapTypeDeclaration visit(MapTypeDeclaration t, Void arg) {
    return new MapTypeDeclaration(t.pt,
                                   clone(t.getKeyTypeDeclaration()),
                                   clone(t.getValueTypeDeclaration()));
  }

  /**
   * The field list goes through the list overload. Each field then reaches its own visit through
   * accept.
   */
  @Override
  public SyntaxTreeNode visit(StructTypeDeclaration t, Void v) {
    return new StructTypeDeclaration(t.pt, clone(t.getFields()));
  }

  /**
   * Name, type declaration and comment are cloned. A null comment stays null.
   */
  @Override
  public SyntaxTreeNode visit(FieldDeclaration t, Void v) {
    return new FieldDeclaration(t.pt,
        clone(t.getName()),
        clone(t.getTypeDeclaration()),
        clone(t.getComment()));
  }

  /**
   * Package name, class name and type arguments are cloned, while the array dimension is a plain
   * value passed unchanged. A source dimension of 2 gives 2 in the copy.
   */
  @Override
  public SyntaxTreeNode visit(UdtTypeNameRef t, Void aVoid) {
    return new UdtTypeNameRef(t.pt,
        clone(t.getPackageName()),
        clone(t.getClassName()),
        clone(t.getTypeArgs()),
        t.getArrayDimension());
  }

  /**
   * The name and type are handed to the constructor directly, without going through clone.
   */
  @Override
  public SyntaxTreeNode visit(UdtTypeDeclaration udtTypeDeclaration, Void aVoid) {
    return new UdtTypeDeclaration(udtTypeDeclaration.pt,
                                   udtTypeDeclaration.getName(),
                                   udtTypeDeclaration.getType());
  }

  /**
   * The parameter type list and the return type are cloned. The list keeps parameter order, so the
   * i-th parameter type of the copy matches the i-th of the source.
   */
  @Override
  public SyntaxTreeNode visit(FunctionTypeDeclaration t, Void aVoid) {
    return new FunctionTypeDeclaration(t.pt,
                                       clone(t.getParameterTypes()),
                                       clone(t.getReturnType()));
  }

  /**
   * The node itself is returned instead of a new one, so the source and the result are the same
   * instance. clone(T) still calls setTags on it with its own tags.
   */
  @Override
  public SyntaxTreeNode visit(ErrorTypeDeclaration t, Void v) {
    return t;
  }

  /**
   * Bucket columns, sort columns and the bucket count are cloned. The isRange flag is copied as a
   * value.
   */
  @Override
  public ClusteredByClause visit(ClusteredByClause t, Void arg) {
    return new ClusteredByClause(t.pt,
                                  clone(t.getBucketCols()),
                                  clone(t.getSortCols()),
                                  clone(t.getNumOfBuckets()),
                                  t.isRange());
  }

  /**
   * Each of the eight row-format parts after t.pt is cloned separately. Any part that is null
   * stays null.
   */
  @Override
  public SyntaxTreeNode visit(TableRowFormat t,
                               Void arg) {
    return new TableRowFormat(t.pt,
        clone(t.getFieldTerminator()),
        clone(t.getFieldEsc()),
        clone(t.getCollectionItemTerminator()),
        clone(t.getMapKeyTerminator()),
        clone(t.getLineTerminator()),
        clone(t.getNullDef()),
        clone(t.getSerDeName()),
        clone(t.getSerDeProperties()));
  }

  /**
   * The format name, the input format and the output format are each cloned.
   */
  @Override
  public SyntaxTreeNode visit(TableFileFormat t, Void arg) {
    return new TableFileFormat(t.pt,
        clone(t.getFormatName()),
        clone(t.getInputFormat()),
        clone(t.getOutputFormat()));
  }

  /**
   * The storage handler and its serde properties are cloned as two separate children.
   */
  @Override
  public SyntaxTreeNode visit(StoredByClause t, Void v) {
    return new StoredByClause(t.pt,
        clone(t.getStorageHandler()),
        clone(t.getSerDeProperties()));
  }

  /**
   * The statement list is copied element by element, so statements run in the same order in the
   * copy; a block of three gives a list of three.
   */
  @Override
  public CompoundStatement visit(CompoundStatement t,
                                  Void arg) {
    return new CompoundStatement(t.pt, clone(t.getStatements()));
  }

  /**
   * Function name, class path, resources and code blocks are cloned, and isTemporary is passed
   * last as a plain flag.
   */
  @Override
  public SyntaxTreeNode visit(CreateUserDefinedFunctionStatement t, Void arg) {
    return new CreateUserDefinedFunctionStatement(t.pt,
        clone(t.getFunctionName()),
        clone(t.getClassPath()),
        clone(t.getResources()),
        clone(t.getCodeBlocks()),
        t.isTemporary());
  }

  /**
   * Only the name is a child. The checkExists flag is copied as a value.
   */
  @Override
  public SyntaxTreeNode visit(DropFunctionStatement t, Void arg) {
    return new DropFunctionStatement(t.pt,
        clone(t.getName()),
        t.isCheckExists());
  }

  /**
   * Name, parameters, return variable, return type and body are cloned. The body is walked
   * completely, which costs one visit per node it contains.
   */
  @Override
  public FunctionDefinition visit(FunctionDefinition t,
      Void arg) {
    return new FunctionDefinition(t.pt,
        clone(t.getName()),
        clone(t.getParameters()),
        clone(t.getReturnVariable()),
        clone(t.getReturnType()),
        clone(t.getBody()));
  }

  /**
   * No t.pt is passed here. The variable, type, default value and comment are cloned in the
   * constructor's order.
   */
  @Override
  public ParameterDefinition visit(ParameterDefinition t,
      Void arg) {
    return new ParameterDefinition(clone(t.getVariable()),
        clone(t.getType()),
        clone(t.getDefaultValue()),
        clone(t.getComment()));
  }

  /**
   * The condition and both branches are cloned. A null false branch stays null.
   */
  @Override
  public IfStatement visit(IfStatement t,
                            Void arg) {
    return new IfStatement(t.pt,
        clone(t.getCondition()),
        clone(t.getTrueStatement()),
        clone(t.getFalseStatement()));
  }

  /**
   * The loop variable, both bounds and the body are cloned in the order the constructor expects
   * them.
   */
  @Override
  public LoopStatement visit(LoopStatement t,
                              Void arg) {
    return new LoopStatement(t.pt,
        clone(t.getLoopVariable()),
        clone(t.getLowerBound()),
        clone(t.getUpperBound()),
        clone(t.getBody()));
  }

  /**
   * No t.pt is passed. LHS, type declaration and RHS are cloned, while isCache and the cache
   * properties are handed over without clone.
   */
  @Override
  public AssignmentStatement visit(AssignmentStatement t, Void arg) {
    return new AssignmentStatement(clone(t.getLHS()),
        clone(t.getTypeDeclaration()),
        clone(t.getRHS()),
        t.isCache(),
        t.getCacheProperties());
  }

  /**
   * The name is the only child. The checkExists and purge flags are copied as values.
   */
  @Override
  public DropTableStatement visit(DropTableStatement t, Void arg) {
    return new DropTableStatement(t.pt,
        clone(t.getName()),
        t.isCheckExists(),
        t.isPurge());
  }

  /**
   * The table and the new column schema are both cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableAddColumns t, Void arg) {
    return new AlterTableAddColumns(t.pt,
        clone(t.getTable()),
        clone(t.getColumnsSchema()));
  }

  /**
   * The table and the list of columns to drop are cloned; the list keeps its order.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableDropColumn t, Void aVoid) {
    return new AlterTableDropColumn(t.pt,
        clone(t.getTable()),
        clone(t.getColumns()));
  }

  /**
   * Column path, type, comment, constraints and the after-column are cloned. isChangePosition is a
   * plain flag and comes last.
   */
  @Override
  public SyntaxTreeNode visit(ColumnOperationDesc t, Void aVoid) {
    return new ColumnOperationDesc(t.pt,
        clone(t.getColumnPath()),
        clone(t.getType()),
        clone(t.getComment()),
        clone(t.getConstraints()),
        clone(t.getAfterColumn()),
        t.isChangePosition());
  }

  /**
   * Path segments are cloned as a list. A path with three segments gives a copied list of three in
   * the same order.
   */
  @Override
  public SyntaxTreeNode visit(ColumnPath t, Void aVoid) {
    return new ColumnPath(t.pt, clone(t.getPaths()));
  }

  /**
   * Three plain flags, drop, checkExists and purge, sit between the table and the two partition
   * spec lists. Both lists are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTablePartition t, Void arg) {
    return new AlterTablePartition(t.pt,
        clone(t.getTable()),
        t.isDrop(), t.isCheckExists(),
        t.isPurge(),
        clone(t.getPartitionSpecs()),
        clone(t.getDropPartitionSpecs()));
  }

  /**
   * src and dest are read as fields and cloned. checkExists and purge are also read as fields but
   * passed as values.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableMergePartition t, Void aVoid) {
    return new AlterTableMergePartition(t.pt,
        clone(t.getTable()),
        clone(t.src),
        clone(t.dest),
        t.checkExists,
        t.purge);
  }

  /**
   * The table and the target name are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableRename alterTableRename, Void v) {
    return new AlterTableRename(alterTableRename.pt,
        clone(alterTableRename.getTable()),
        clone(alterTableRename.getToName()));
  }

  /**
   * The table, the column and the change-to description are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableChangeColumn t, Void v) {
    return new AlterTableChangeColumn(t.pt,
        clone(t.getTable()),
        clone(t.getColumn()),
        clone(t.getChangeTo()));
  }

  /**
   * The table partition and the list of target partitions are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterPartitionRename t, Void v) {
    return new AlterPartitionRename(t.pt,
        clone(t.getTablePartition()),
        clone(t.getToPartitions()));
  }

  /**
   * All six children after t.pt are cloned: table, properties, lifecycle clause, comment, change
   * logs and hub lifecycle. Any of them may be null.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableProperties alterTableProperties, Void v) {
    return new AlterTableProperties(alterTableProperties.pt,
        clone(alterTableProperties.getTable()),
        clone(alterTableProperties.getProperties()),
        clone(alterTableProperties.getLifecycleClause()),
        clone(alterTableProperties.getComment()),
        clone(alterTableProperties.getChangeLogs()),
        clone(alterTableProperties.getHubLifecycle()));
  }

  /**
   * The table is the only child.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableMergeFiles t, Void v) {
    return new AlterTableMergeFiles(t.pt, clone(t.getTable()));
  }

  /**
   * Table, keys, sorts, shard count and hub lifecycle days are all tree nodes and are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableShards alterTableShards, Void v) {
    return new AlterTableShards(alterTableShards.pt,
        clone(alterTableShards.getTable()),
        clone(alterTableShards.getKeys()),
        clone(alterTableShards.getSorts()),
        clone(alterTableShards.getShards()),
        clone(alterTableShards.getHubLifecycleDays()));
  }

  /**
   * The table, partition spec and clustered-by clause are cloned. The notClustered and notSorted
   * flags are passed as values.
   */
  @Override
  public AlterTableClustered visit(AlterTableClustered t, Void v) {
    return new AlterTableClustered(t.pt,
        clone(t.getTable()),
        clone(t.getPartitionSpec()),
        clone(t.getClusteredBy()),
        t.isNotClustered(),
        t.isNotSorted());
  }

  /**
   * The table and its partition list are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableTouch t, Void v) {
    return new AlterTableTouch(t.pt, clone(t.getTable()), clone(t.getPartitions()));
  }

  /**
   * The table partition and the properties are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterPartitionProperties t, Void v) {
    return new AlterPartitionProperties(t.pt,
        clone(t.getTablePartition()),
        clone(t.getProperties()));
  }

  /**
   * Reads the first constructor argument through parseTreeInfo() rather than the pt field. The
   * table, shards and lifecycle are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableEnableHub alterTableEnableHub, Void v) {
    return new AlterTableEnableHub(alterTableEnableHub.parseTreeInfo(),
        clone(alterTableEnableHub.getTable()),
        clone(alterTableEnableHub.getShards()),
        clone(alterTableEnableHub.getLifecycle()));
  }

  /**
   * The table and the new owner are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableChangeOwner alterTableChangeOwner, Void v) {
    return new AlterTableChangeOwner(alterTableChangeOwner.pt, clone(alterTableChangeOwner.getTable()),
        clone(alterTableChangeOwner.getOwner()));
  }

  /**
   * The table partition is cloned. The enable field is read directly and passed as a value.
   */
  @Override
  public SyntaxTreeNode visit(AlterPartitionLifecycle t, Void v) {
    return new AlterPartitionLifecycle(t.pt, clone(t.getTablePartition()), t.enable);
  }

  /**
   * The target format is read from the toFileFormat field, not through a getter, and cloned
   * together with the table.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableSetFileFormat alterTableSetFileFormat, Void v) {
    return new AlterTableSetFileFormat(alterTableSetFileFormat.pt,
        clone(alterTableSetFileFormat.getTable()),
        clone(alterTableSetFileFormat.toFileFormat));
  }

  /**
   * The operation type is a plain value. Table, name, new name and constraint are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterTableConstraintStatement t, Void aVoid) {
    return new AlterTableConstraintStatement(t.pt, t.getOpType(),
        clone(t.getTable()),
        clone(t.getName()),
        clone(t.getNewName()),
        clone(t.getConstraint()));
  }

  /**
   * The table partition is handed over as returned by its getter, without going through clone.
   */
  @Override
  public SyntaxTreeNode visit(AlterPartitionMergeFiles t, Void v) {
    return new AlterPartitionMergeFiles(t.pt, t.getTablePartition());
  }

  /**
   * The lifecycle days are held as a child node and cloned.
   */
  @Override
  public SyntaxTreeNode visit(LifecycleClause t, Void arg) {
    return new LifecycleClause(t.pt, clone(t.getLifecycleDays()));
  }

  /**
   * The key and the value are both nodes and are cloned.
   */
  @Override
  public SyntaxTreeNode visit(KeyValueProperty keyValueProperty, Void v) {
    return new KeyValueProperty(keyValueProperty.pt,
        clone(keyValueProperty.getKey()),
        clone(keyValueProperty.getValue()));
  }

  /**
   * The key and the value are cloned, just as for key-value properties.
   */
  @Override
  public SyntaxTreeNode visit(OptionItem t, Void v) {
    return new OptionItem(t.pt, clone(t.getKey()), clone(t.getValue()));
  }

  /**
   * The with clause and the insert are cloned. A statement without a with clause has null there,
   * and it stays null.
   */
  @Override
  public InsertTableStatement visit(InsertTableStatement t, Void arg) {
    return new InsertTableStatement(t.pt, clone(t.getWith()), clone(t.getInsert()));
  }

  /**
   * The with clause, the shared from part and the branch list are cloned. The branch list keeps
   * the order of the insert branches.
   */
  @Override
  public MultiInsertStatement visit(MultiInsertStatement t, Void arg) {
    return new MultiInsertStatement(t.pt,
       clone(t.getWith()),
       clone(t.getFrom()),
       clone(t.getBranches()));
  }

  /**
   * No t.pt is passed. Only the insert clause and the data source are cloned.
   */
  @Override
  public InsertTable visit(InsertTable t, Void arg) {
    return new InsertTable(clone(t.getInsert()), clone(t.getDataSource()));
  }

  /**
   * The overwrite, ifNotExists and delete flags are values. Table, partitions, columns and stats
   * are cloned, with the delete flag placed last.
   */
  @Override
  public InsertTableClause visit(InsertTableClause t, Void arg) {
    return new InsertTableClause(t.pt,
        t.isOverwrite(),
        t.isIfNotExists(),
        clone(t.getTable()),
        clone(t.getPartitions()),
        clone(t.getColumns()),
        clone(t.getStats()),
        t.isDelete());
  }

  /**
   * The rows of values, the table name and the column names are cloned.
   */
  @Override
  public ValuesTable visit(ValuesTable t, Void arg) {
    return new ValuesTable(t.pt,
        clone(t.getValues()),
        clone(t.getTableName()),
        clone(t.getColumnNames()));
  }

  /**
   * No t.pt is passed. The partition name and value are cloned.
   */
  @Override
  public PartitionExpression visit(PartitionExpression t, Void arg) {
    return new PartitionExpression(clone(t.getName()), clone(t.getValue()));
  }

  /**
   * Wraps a clone of the expression, and no t.pt is passed.
   */
  @Override
  public ExpressionStatement visit(ExpressionStatement t, Void arg) {
    return new ExpressionStatement(clone(t.getExpression()));
  }

  /**
   * The key, skew info and file path are cloned, but the value from getValue() is passed without
   * clone.
   */
  @Override
  public SetStatement visit(SetStatement t, Void arg) {
    return new SetStatement(t.pt, clone(t.getKey()), t.getValue(), clone(t.getSkewInfo()),
        clone(t.getFilePath()));
  }

  /**
   * Neither t.pt nor any clone call is used. The skewed source, key and values are passed exactly
   * as the getters return them.
   */
  @Override
  public SkewInfo visit(SkewInfo t, Void v) {
    return new SkewInfo(t.getSkewedSource(), t.getSkewedKey(), t.getSkewedValues());
  }

  /**
   * The key and the value are cloned.
   */
  @Override
  public SyntaxTreeNode visit(SetProjectStatement setProjectStatement, Void v) {
    return new SetProjectStatement(setProjectStatement.pt,
        clone(setProjectStatement.getKey()),
        clone(setProjectStatement.getValue()));
  }

  /**
   * An empty statement has no children, so only t.pt is kept.
   */
  @Override
  public EmptyStatement visit(EmptyStatement t, Void arg) {
    return new EmptyStatement(t.pt);
  }

  /**
   * Table, partitions, columns and limit are cloned.
   */
  @Override
  public ReadStatement visit(ReadStatement readStatement, Void v) {
    return new ReadStatement(readStatement.pt, clone(readStatement.getTable()),
        clone(readStatement.getPartitions()), clone(readStatement.getColumns()), clone(readStatement.getLimit()));
  }

  /**
   * From, pre-select clauses, select clause and post-select clauses are cloned. A query with no
   * where, group or order parts carries nulls, and they stay null.
   */
  @Override
  public Select visit(Select t, Void arg) {
    return new Select(t.pt,
        clone(t.getFrom()),
        clone(t.getPreSelect()),
        clone(t.getSelect()),
        clone(t.getPostSelect()));
  }

  /**
   * The distinct flag is a value. The hints and the column list are cloned.
   */
  @Override
  public SyntaxTreeNode visit(SelectClause t, Void arg) {
    return new SelectClause(t.pt, t.isDistinct(), clone(t.getHints()), clone(t.getColumns()));
  }

  /**
   * The list of small tables is cloned.
   */
  @Override
  public MapJoinHint visit(MapJoinHint t, Void v) {
    return new MapJoinHint(t.pt, clone(t.getSmallTables()));
  }

  /**
   * The hint arguments are cloned.
   */
  @Override
  public SkewJoinHint visit(SkewJoinHint t, Void v) {
    return new SkewJoinHint(t.pt, clone(t.getHintArgs()));
  }

  /**
   * The participant list is cloned.
   */
  @Override
  public DynamicFilterHint visit(DynamicFilterHint t, Void v) {
    return new DynamicFilterHint(t.pt, clone(t.getParticipants()));
  }

  /**
   * The type argument A is kept on the new hint. The hint name and its argument list are cloned.
   */
  @Override
  public <A extends SyntaxTreeNode> Hint<A> visit(Hint<A> t, Void aVoid) {
    return new Hint<A>(t.pt, clone(t.getHintName()), clone(t.getHintArgs()));
  }

  /**
   * The operand and its hints are cloned.
   */
  @Override
  public From visit(From t, Void arg) {
    return new From(t.pt, clone(t.getOperand()), clone(t.getHints()));
  }

  /**
   * Operand, function, table alias and column aliases are cloned. The isOuter flag is passed last
   * as a value.
   */
  @Override
  public LateralView visit(LateralView t, Void arg) {
    return new LateralView(t.pt,
        clone(t.getOperand()),
        clone(t.getFunction()),
        clone(t.getTableAlias()),
        clone(t.getColumnAliases()),
        t.isOuter());
  }

  /**
   * Lateral view, where, group by, having and window clauses are cloned in the order the
   * constructor takes them.
   */
  @Override
  public PreSelectClauses visit(PreSelectClauses t, Void arg) {
    return new PreSelectClauses(t.pt,
        clone(t.getLateralView()),
        clone(t.getWhere()),
        clone(t.getGroupBy()),
        clone(t.getHaving()),
        clone(t.getWindows()));
  }

  /**
   * Order by, distribute by, sort by, cluster by, limit and z-order by are cloned. Any clause that
   * is null stays null.
   */
  @Override
  public PostSelectClauses visit(PostSelectClauses t, Void arg) {
    return new PostSelectClauses(t.pt,
        clone(t.getOrderBy()),
        clone(t.getDistributeBy()),
        clone(t.getSortBy()),
        clone(t.getClusterBy()),
        clone(t.getLimit()),
        clone(t.getZorderBy()));
  }

  /**
   * Table, alias and columns are cloned. The last constructor argument is the literal null, not a
   * value read from t.
   */
  @Override
  public TableFactor visit(TableFactor t, Void arg) {
    return new TableFactor(t.pt,
        clone(t.getTable()),
        clone(t.getAlias()),
        clone(t.getColumns()),
        null);
  }

  /**
   * No t.pt is passed. The name and the properties are cloned.
   */
  @Override
  public TableNameRef visit(TableNameRef t, Void arg) {
    return new TableNameRef(clone(t.getName()), clone(t.getProps()));
  }

  /**
   * The alias is the only child.
   */
  @Override
  public TableAsRef visit(TableAsRef t, Void arg) {
    return new TableAsRef(t.pt, clone(t.getAlias()));
  }

  /**
   * Wraps a clone of the variable, without t.pt.
   */
  @Override
  public TableVariableRef visit(TableVariableRef t, Void arg) {
    return new TableVariableRef(clone(t.getVariable()));
  }

  /**
   * The table function call is cloned.
   */
  @Override
  public TableFunctionRef visit(TableFunctionRef t, Void arg) {
    return new TableFunctionRef(t.pt, clone(t.getFunction()));
  }

  /**
   * Model name, algorithm name, data source and properties are cloned.
   */
  @Override
  public CreateModelStatement visit(CreateModelStatement t, Void arg) {
    return new CreateModelStatement(t.pt,
        clone(t.getModelName()),
        clone(t.getAlgoName()),
        clone(t.getDataSource()),
        clone(t.getProperties()));
  }

  /**
   * The inner query is cloned, so the whole nested query is copied.
   */
  @Override
  public SubQuery visit(SubQuery t, Void arg) {
    return new SubQuery(t.pt, clone(t.getQuery()));
  }

  /**
   * LHS, RHS, condition, user-defined join and using-columns are cloned. The join token and the
   * implicit and natural flags are passed as values in their fixed positions.
   */
  @Override
  public Join visit(Join t, Void arg) {
    return new Join(t.pt,
        clone(t.getLHS()),
        clone(t.getRHS()),
        t.getJoinToken(),
        t.isImplicit(),
        clone(t.getCondition()),
        clone(t.getUserDefinedJoin()),
        t.isNatural(),
        clone(t.getUsingCols()));
  }

  /**
   * No t.pt is passed. All ten children are cloned, including the left and right sort lists and
   * parameter lists.
   */
  @Override
  public UserDefinedJoin visit(UserDefinedJoin t, Void aVoid) {
    return new UserDefinedJoin(clone(t.getName()),
                                clone(t.getTableAlias()),
                                clone(t.getParams()),
                                clone(t.getAliases()),
                                clone(t.getProperties()),
                                clone(t.getColumnList()),
                                clone(t.getLeftSortByList()),
                                clone(t.getRightSortByList()),
                                clone(t.getLeftParams()),
                                clone(t.getRightParams()));
  }

  /**
   * The expression is cloned. isHaving is passed as a value, so a having filter stays a having
   * filter.
   */
  @Override
  public Filter visit(Filter t, Void arg) {
    return new Filter(t.pt, clone(t.getExpression()), t.isHaving());
  }

  /**
   * The keys and grouping sets are cloned. The selectDistinct flag is a value.
   */
  @Override
  public GroupByClause visit(GroupByClause t, Void arg) {
    return new GroupByClause(t.pt,
        clone(t.getKeys()),
        t.isSelectDistinct(),
        clone(t.getGroupingSets()));
  }

  /**
   * The replace, ifNotExists and isPlainOldView fields are read directly as values. The query text
   * string is passed as is, while the parsed query is cloned, so both forms of the query reach the
   * copy.
   */
  @Override
  public SyntaxTreeNode visit(CreateViewStatement t, Void arg) {
    return new CreateViewStatement(t.pt,
        t.replace,
        t.ifNotExists,
        clone(t.getName()),
        clone(t.getColumns()),
        clone(t.getComment()),
        clone(t.getTblProperties()),
        t.getQueryText(),
        clone(t.getQuery()),
        clone(t.getResources()),
        t.isPlainOldView);
  }

  /**
   * The query text and the value of getFunDef() are passed without clone. Name, comment,
   * properties and data source are cloned.
   */
  @Override
  public SyntaxTreeNode visit(CreateMaterializedViewStatement t, Void arg) {
    return new CreateMaterializedViewStatement(t.pt,
        t.isIfNotExists(),
        clone(t.getName()),
        clone(t.getComment()),
        clone(t.getTblProperties()),
        t.getFunDef(),
        t.getQueryText(),
        t.isRewriteEnabled(),
        clone(t.getDataSource()));
  }

  /**
   * The query text is passed as a string, and the parsed query is cloned next to it.
   */
  @Override
  public SyntaxTreeNode visit(CreateSqlFunctionStatement t, Void arg) {
    return new CreateSqlFunctionStatement(t.pt,
        t.replace,
        t.ifNotExists,
        clone(t.getName()),
        clone(t.getComment()),
        t.getQueryText(),
        clone(t.getQuery()),
        clone(t.getResources()));
  }

  /**
   * The name is cloned and ifNotExists is a value.
   */
  @Override
  public SyntaxTreeNode visit(CreateSchemaStatement t, Void aVoid) {
    return new CreateSchemaStatement(t.pt, clone(t.getName()), t.isIfNotExists());
  }

  /**
   * Name, data wrapper name and options are cloned. ifNotExists and replace are values.
   */
  @Override
  public SyntaxTreeNode visit(CreateServerStatement t, Void aVoid) {
    return new CreateServerStatement(t.pt,
                                      clone(t.getName()),
                                      t.isIfNotExists(),
                                      t.isReplace(),
                                      clone(t.getFdwName()),
                                      clone(t.getOptions()));
  }

  /**
   * The name is cloned and the rewrite flag is copied.
   */
  @Override
  public SyntaxTreeNode visit(AlterMaterializedViewRewriteStatement t, Void arg) {
    return new AlterMaterializedViewRewriteStatement(t.pt, clone(t.getName()), t.isRewriteEnabled());
  }

  /**
   * The name and the function definition are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterMaterializedViewRebuildStatement t, Void arg) {
    return new AlterMaterializedViewRebuildStatement(t.pt, clone(t.getName()), clone(t.getFunctionDefinition()));
  }

  /**
   * The view and the target name are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterViewRename t, Void arg) {
    return new AlterViewRename(t.pt, clone(t.getView()), clone(t.getToName()));
  }

  /**
   * The view and the new owner are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterViewChangeOwner alterViewChangeOwner, Void v) {
    return new AlterViewChangeOwner(alterViewChangeOwner.pt,
                                     clone(alterViewChangeOwner.getView()),
                                     clone(alterViewChangeOwner.getOwner()));
  }

  /**
   * The view and its properties are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterViewProperties t, Void aVoid) {
    return new AlterViewProperties(t.pt,
                                    clone(t.getView()),
                                    clone(t.getProperties()));
  }

  /**
   * The view, the column and the comment are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterViewChangeColumn t, Void aVoid) {
    return new AlterViewChangeColumn(t.pt,
                                      clone(t.getView()),
                                      clone(t.getColumn()),
                                      clone(t.getComment()));
  }

  /**
   * The schema and the new owner are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterSchemaChangeOwner t, Void aVoid) {
    return new AlterSchemaChangeOwner(t.pt,
        clone(t.getSchema()),
        clone(t.getOwner()));
  }

  /**
   * The schema and the target name are cloned.
   */
  @Override
  public SyntaxTreeNode visit(AlterSchemaRename t, Void aVoid) {
    return new AlterSchemaRename(t.pt,
        clone(t.getSchema()),
        clone(t.getToName()));
  }

  /**
   * The name is cloned and checkExists is a value.
   */
  @Override
  public SyntaxTreeNode visit(DropViewStatement t, Void arg) {
    return new DropViewStatement(t.pt, clone(t.getName()), t.isCheckExists());
  }

  /**
   * Same shape as dropping a view: a cloned name and a checkExists value.
   */
  @Override
  public SyntaxTreeNode visit(DropMaterializedViewStatement t, Void arg) {
    return new DropMaterializedViewStatement(t.pt, clone(t.getName()), t.isCheckExists());
  }

  /**
   * The name is cloned. checkExists, purge and cascade are values.
   */
  @Override
  public SyntaxTreeNode visit(DropSchemaStatement t, Void aVoid) {
    return new DropSchemaStatement(t.pt,
                                    clone(t.getName()),
                                    t.isCheckExists(),
                                    t.isPurge(),
                                    t.isCascade());
  }

  /**
   * The name is cloned. checkExists and cascade are values.
   */
  @Override
  public SyntaxTreeNode visit(DropServerStatement t, Void aVoid) {
    return new DropServerStatement(t.pt,
                                    clone(t.getName()),
                                    t.isCheckExists(),
                                    t.isCascade());
  }

  /**
   * This copies a clone-table statement node; it is not a call into this visitor's own clone.
   * Source table, partition spec and target table are cloned, while overwrite and ignore are
   * values.
   */
  @Override
  public SyntaxTreeNode visit(CloneTableStatement copy, Void aVoid) {
    return new CloneTableStatement(copy.pt, clone(copy.getSourceTable()),
        clone(copy.getPartitionSpec()), clone(copy.getTargetTable()),
        copy.isOverwrite(), copy.isIgnore());
  }

  /**
   * The history type, the value of getLsn() and the new name are passed as they are. Table, table
   * id, partitions and partition ids are cloned.
   */
  @Override
  public SyntaxTreeNode visit(TableHistoryStatement copy, Void aVoid) {
    return new TableHistoryStatement(copy.pt, copy.getType(),
        clone(copy.getTable()), clone(copy.getTableId()),
        clone(copy.getPartitions()), clone(copy.getPartitionIds()),
        copy.getLsn(), copy.getNewName());
  }

  /**
   * The inner statement is cloned. The explain option is passed without clone.
   */
  @Override
  public SyntaxTreeNode visit(ExplainStatement explainStatement, Void v) {
    return new ExplainStatement(explainStatement.pt, clone(explainStatement.getExecStatement()), explainStatement.getExplainOption());
  }

  /**
   * Only t.pt and the type field are used; there are no children.
   */
  @Override
  public SyntaxTreeNode visit(ListStatement listStatement, Void v) {
    return new ListStatement(listStatement.pt, listStatement.type);
  }

  /**
   * The type field is a value. Project name, table partition, pattern and changelog id are cloned.
   */
  @Override
  public SyntaxTreeNode visit(ShowMetaStatement t, Void v) {
    return new ShowMetaStatement(t.pt, t.type, clone(t.getProjectName()), clone(t.getTablePartition()), clone(t.getPattern()), clone(t.getChangelogId()));
  }

  /**
   * The table name is cloned.
   */
  @Override
  public SyntaxTreeNode visit(ShowCreateTableStatement t, Void aVoid) {
    return new ShowCreateTableStatement(t.pt, clone(t.getTableName()));
  }

  /**
   * Reads the first argument through parseTreeInfo(). Only the table variable is cloned; type,
   * pattern and the extended flag are values.
   */
  @Override
  public SyntaxTreeNode visit(TableVariableStatement t, Void v) {
    return new TableVariableStatement(t.parseTreeInfo(),
        t.getType(),
        t.getPattern(),
        clone(t.getTableVariable()),
        t.isExtended());
  }

  /**
   * The statement is built in two steps: the constructor takes the table name and the type, then
   * the setters fill in location, table owner and partition spec. None of these values goes
   * through clone.
   */
  @Override
  public SyntaxTreeNode visit(MsckRepairTableStatement msckRepairTableStatement, Void aVoid) {
    MsckRepairTableStatement statement = new MsckRepairTableStatement(msckRepairTableStatement.parseTreeInfo(),
        msckRepairTableStatement.getTableName(), msckRepairTableStatement.getType());
    // The setters run on the new statement before it is returned, so clone(T) receives a fully
    // filled copy when it sets the tags.
    statement.setLocation(msckRepairTableStatement.getLocation());
    statement.setTableOwner(msckRepairTableStatement.getTableOwner());
    statement.setPartitionSpec(msckRepairTableStatement.getPartitionSpec());
    return statement;
  }

  /**
   * The type is a value. Table partition, columns, job name, from, to and limit are cloned.
   */
  @Override
  public SyntaxTreeNode visit(ShowStatement s, Void v) {
    return new ShowStatement(s.pt, s.getType(), clone(s.getTablePartition()),clone(s.getColumns()), clone(s.getJobName()), clone(s.getFrom()), clone(s.getTo()), clone(s.getLimit()));
  }

  /**
   * The table and its partition list are cloned.
   */
  @Override
  public SyntaxTreeNode visit(TablePartition tablePartition, Void v) {
    return new TablePartition(tablePartition.pt, clone(tablePartition.getTable()),
        clone(tablePartition.getPartitions()));
  }

  /**
   * The partition spec and its location are cloned.
   */
  @Override
  public PartitionWithLocation visit(PartitionWithLocation t, Void aVoid) {
    return new PartitionWithLocation(t.pt, clone(t.getPartitionSpec()), clone(t.getLocation()));
  }

  /**
   * roleNames and principals are read as fields and cloned. The tenant flag is copied.
   */
  @Override
  public SyntaxTreeNode visit(RevokeRoleStatement revokeRoleStatement, Void v) {
    return new RevokeRoleStatement(revokeRoleStatement.pt, clone(revokeRoleStatement.roleNames),
        clone(revokeRoleStatement.principals), revokeRoleStatement.isTenant());
  }

  /**
   * isSuper is read as a field. Privileges, object, principals and properties are cloned.
   */
  @Override
  public SyntaxTreeNode visit(RevokePrivilegesStatement t, Void v) {
    return new RevokePrivilegesStatement(t.pt, t.isSuper, clone(t.privileges), clone(t.privObject),
        clone(t.principals), clone(t.properties));
  }

  /**
   * The principal type and the tenant flag are values, and the name is cloned.
   */
  @Override
  public SyntaxTreeNode visit(PrivilegePrincipal t, Void v) {
    return new PrivilegePrincipal(t.pt, t.getType(), clone(t.getName()), t.isTenant());
  }

  /**
   * The type field is a value. The name and the column list are cloned.
   */
  @Override
  public PrivilegeObject visit(PrivilegeObject privilegeObject, Void v) {
    return new PrivilegeObject(privilegeObject.pt,
        privilegeObject.type, clone(privilegeObject.name),
        clone(privilegeObject.columns));
  }

  /**
   * A privilege has only a type, so nothing is cloned.
   */
  @Override
  public SyntaxTreeNode visit(Privilege privilege, Void v) {
    return new Privilege(privilege.pt, privilege.type);
  }

  /**
   * The type and the tenant flag are values. User name, comment and properties are cloned.
   */
  @Override
  public SyntaxTreeNode visit(UserOperationStatement t, Void v) {
    return new UserOperationStatement(t.pt, t.getType(), clone(t.getUserName()),
        clone(t.getComment()), clone(t.getProps()), t.isTenant());
  }

  /**
   * The operation type and the tenant flag are values. Name, comment and user are cloned.
   */
  @Override
  public SyntaxTreeNode visit(GroupOperationStatement t, Void aVoid) {
    return new GroupOperationStatement(t.pt, t.opType, clone(t.name),
                                        clone(t.comment), clone(t.user), t.isTenant());
  }

  /**
   * The extended flag and the type are values. The table partition and the name are cloned.
   */
  @Override
  public SyntaxTreeNode visit(DescribeStatement ds, Void v) {
    return new DescribeStatement(ds.pt, ds.isExtended(), clone(ds.getTablePartition()),clone(ds.getName()), ds.getType());
  }

  /**
   * There are no children, so only t.pt is kept.
   */
  @Override
  public SyntaxTreeNode visit(WhoAmIStatement whoAmIStatement, Void v) {
    return new WhoAmIStatement(whoAmIStatement.pt);
  }

  /**
   * The type is a value and the project name is cloned.
   */
  @Override
  public SyntaxTreeNode visit(TrustedProjectOperationStatement trustedProjectOperationStatement, Void v) {
    return new TrustedProjectOperationStatement(trustedProjectOperationStatement.pt,
        trustedProjectOperationStatement.type,
        clone(trustedProjectOperationStatement.projectName));
  }

  /**
   * Passes this visitor to the statement's own clone method and returns its result. clone(T) then
   * sets the tags on it as usual.
   */
  @Override
  public SyntaxTreeNode visit(PackageOperationStatement p, Void v) {
    return p.clone(this);
  }

  /**
   * The type and the tenant flag are values. The file path and the role are cloned.
   */
  @Override
  public SyntaxTreeNode visit(PolicyManagementStatement policyManagementStatement, Void v) {
    return new PolicyManagementStatement(policyManagementStatement.pt,
        policyManagementStatement.getType(),
        clone(policyManagementStatement.getFilePath()),
        clone(policyManagementStatement.getRole()),
        policyManagementStatement.isTenant());
  }

  /**
   * The type and category fields are values. Label, table, columns, user name, expired and
   * properties are cloned.
   */
  @Override
  public SyntaxTreeNode visit(LabelManagementStatement t, Void v) {
    return new LabelManagementStatement(t.pt, t.type, t.category,
        clone(t.label), clone(t.table), clone(t.columns), clone(t.userName),
        clone(t.expired), clone(t.properties));
  }

  /**
   * The type is a value and the name is cloned.
   */
  @Override
  public SyntaxTreeNode visit(AccountProviderStatement t, Void v) {
    return new AccountProviderStatement(t.pt, t.getType(), clone(t.getName()));
  }

  /**
   * The type and isTenant fields are values. Principal, privilege object and properties are
   * cloned.
   */
  @Override
  public SyntaxTreeNode visit(ShowPrivilegeStatusStatement t, Void v) {
    return new ShowPrivilegeStatusStatement(t.pt, t.type, clone(t.principal), clone(t.privObject) ,clone(t.properties), t.isTenant);
  }

  /**
   * The principal is the only child.
   */
  @Override
  public SyntaxTreeNode visit(PurgePrivilegeStatement t, Void v) {
    return new PurgePrivilegeStatement(t.pt,clone(t.getPrincipal()));
  }

  /**
   * The type is a value. The table and the statistic info are cloned.
   */
  @Override
  public SyntaxTreeNode visit(StatisticStatement t, Void v) {
    return new StatisticStatement(t.pt, t.getType(), clone(t.getTable()),clone(t.getInfo()));
  }

  /**
   * The table and the column list are cloned.
   */
  @Override
  public SyntaxTreeNode visit(DeleteStatisticValueStatement t, Void aVoid) {
    return new DeleteStatisticValueStatement(t.pt, clone(t.getTable()), clone(t.getColumns()));
  }

  /**
   * The id and the category are passed as they are. The columns and the filter are cloned.
   */
  @Override
  public SyntaxTreeNode visit(StatisticInfo t, Void v) {
    return new StatisticInfo(t.pt, t.getId(),t.getCategory(),clone(t.getColumns()), clone(t.getFilter()));
  }

  /**
   * The table partition and the columns are cloned, and isForColumns is a value between them.
   */
  @Override
  public SyntaxTreeNode visit(AnalyzeStatement t, Void v) {
    return new AnalyzeStatement(t.pt, clone(t.getTablePartition()), t.isForColumns(), clone(t.getColumns()));
  }

  /**
   * The table partition is handed over as returned by its getter, without going through clone.
   */
  @Override
  public SyntaxTreeNode visit(CountTableStatement t, Void v) {
    return new CountTableStatement(t.pt, t.getTablePartition());
  }

  /**
   * The table partition and the filter are cloned. A null filter stays null.
   */
  @Override
  public SyntaxTreeNode visit(DeleteFromStatement t, Void aVoid) {
    return new DeleteFromStatement(t.pt, clone(t.getTablePartition()), clone(t.getFilter()));
  }

  /**
   * The table partition, the assignment list and the filter are cloned. The assignments keep their
   * order.
   */
  @Override
  public SyntaxTreeNode visit(UpdateTableStatement t, Void aVoid) {
    return new UpdateTableStatement(t.pt,
        clone(t.getTablePartition()), clone(t.getAssignments()), clone(t.getFilter()));
  }

  /**
   * The value list is cloned in order.
   */
  @Override
  public SyntaxTreeNode visit(TupleExpression t, Void aVoid) {
    return new TupleExpression(t.pt, clone(t.getValueList()));
  }

  /**
   * The matched and delete flags are values. The condition, values and assignments are cloned.
   */
  @Override
  public SyntaxTreeNode visit(MergeActionExpression t, Void aVoid) {
    return new MergeActionExpression(t.pt,
        t.isMatched(), t.isDeleteAction(),
        clone(t.getCondition()),
        clone(t.getValues()),
        clone(t.getAssigns()));
  }

  /**
   * Target, source, condition and the list of merge actions are cloned. The actions keep their
   * order, which matters when more than one of them could apply.
   */
  @Override
  public SyntaxTreeNode visit(MergeIntoStatement t, Void aVoid) {
    return new MergeIntoStatement(t.pt,
        clone(t.getTarget()),
        clone(t.getSource()),
        clone(t.getCondition()),
        clone(t.getMergeActionExpressions()));
  }

  /**
   * The column and the value are cloned.
   */
  @Override
  public SyntaxTreeNode visit(MergeColumnAssignmentClause t, Void aVoid) {
    return new MergeColumnAssignmentClause(t.pt, clone(t.getColumn()), clone(t.getValue()));
  }

  /**
   * The values list is cloned.
   */
  @Override
  public SyntaxTreeNode visit(MergeValues t, Void aVoid) {
    return new MergeValues(t.pt, clone(t.getValues()));
  }

  /**
   * The function call is the only child.
   */
  @Override
  public SyntaxTreeNode visit(CallStatement t, Void aVoid) {
    return new CallStatement(t.pt,
        clone(t.getFunctionCall()));
  }

  /**
   * The type field is a value and the instance id is cloned.
   */
  @Override
  public SyntaxTreeNode visit(InstanceManagementStatement t, Void v) {
    return new InstanceManagementStatement(t.pt, t.type, clone(t.instanceId));
  }

  /**
   * Every field here is passed as read from t, including type, resourceType, path, project, table,
   * alias, comment and withF. No clone call is made.
   */
  @Override
  public SyntaxTreeNode visit(ResourceManagementStatement t, Void v) {
    return new ResourceManagementStatement(t.pt, t.type, t.resourceType, t.path, t.project, t.table, t.alias, t.comment,
        t.withF);
  }

  /**
   * checkExists and modelName are passed as read, with no clone call.
   */
  @Override
  public SyntaxTreeNode visit(DropOfflineModelStatement t, Void v) {
    return new DropOfflineModelStatement(t.pt, t.checkExists, t.modelName);
  }

  /**
   * The tablePartition field is cloned.
   */
  @Override
  public SyntaxTreeNode visit(ExstoreStatement exstoreStatement, Void v) {
    return new ExstoreStatement(exstoreStatement.pt, clone(exstoreStatement.tablePartition));
  }

  /**
   * The table partition is cloned.
   */
  @Override
  public SyntaxTreeNode visit(TruncateTableStatement truncateTableStatement, Void v) {
    return new TruncateTableStatement(truncateTableStatement.pt, clone(truncateTableStatement.getTablePartition()));
  }

  /**
   * The table partition and the log id are cloned.
   */
  @Override
  public SyntaxTreeNode visit(UndoStatement undoStatement, Void v) {
    return new UndoStatement(undoStatement.pt, clone(undoStatement.getTablePartition()), clone(undoStatement.getLogId()));
  }

  /**
   * Same shape as undo: a cloned table partition and log id.
   */
  @Override
  public SyntaxTreeNode visit(RedoStatement redoStatement, Void v) {
    return new RedoStatement(redoStatement.pt, clone(redoStatement.getTablePartition()), clone(redoStatement.getLogId()));
  }

  /**
   * Table, instance id and backup hours are cloned. isTemporary is a value.
   */
  @Override
  public PurgeStatement visit(PurgeStatement purgeStatement, Void v) {
    return new PurgeStatement(purgeStatement.pt,clone(purgeStatement.getTable()),
        clone(purgeStatement.getInstanceId()),purgeStatement.isTemporary(),
        clone(purgeStatement.getBackupHours()));
  }

  /**
   * The insertClause field is read directly and cloned, together with the data format description
   * and the properties.
   */
  @Override
  public LoadStatement visit(LoadStatement loadStatement, Void v) {
    return new LoadStatement(loadStatement.pt,
                             clone(loadStatement.insertClause),
                             clone(loadStatement.getDataFormatDesc()),
                             clone(loadStatement.getProperties()));
  }

  /**
   * Data source, table partition, data format description and properties are cloned.
   */
  @Override
  public UnloadStatement visit(UnloadStatement t, Void v) {
    return new UnloadStatement(t.pt,
        clone(t.getDataSource()), clone(t.getTablePartition()),
        clone(t.getDataFormatDesc()), clone(t.getProperties()));
  }

  /**
   * Only the root is cloned. The properties and detail fields are passed as read from t.
   */
  @Override
  public SyntaxTreeNode visit(OdpsDataJob t, Void v) {
    return new OdpsDataJob(t.pt, this.clone(t.root), t.properties, t.detail);
  }

  /**
   * id and seqId are values. The sinks, ddls and dependencies are cloned.
   */
  @Override
  public SyntaxTreeNode visit(OdpsDataTask t, Void aVoid) {
    return new OdpsDataTask(t.pt, t.id, t.seqId, this.clone(t.sinks), this.clone(t.ddls), this.clone(t.dependencies));
  }

  /**
   * Only values is cloned. Project, table name, table type info and props are passed as they are.
   */
  @Override
  public TableScanOp visit(TableScanOp t, Void arg) {
    return new TableScanOp(t.pt, t.project, t.tableName, t.tableTypeInfo, clone(t.values), t.props);
  }

  /**
   * Of the twelve arguments after t.pt, only the operand, partitions and stats go through clone.
   * project, tableName, tableTypeInfo, the overwrite and create-as flags, cacheValidSince,
   * zorderCols, desc and the rebuild flag are passed as read.
   */
  @Override
  public TableSinkOp visit(TableSinkOp t, Void arg) {
    return new TableSinkOp(t.pt,
        clone(t.getOperand()),
        t.project,
        t.tableName,
        t.tableTypeInfo,
        t.overwrite,
        t.isCreateTableAs,
        clone(t.partitions),
        clone(t.stats),
        t.cacheValidSince,
        t.zorderCols,
        t.desc,
        t.isReBuildMaterializedView);
  }

  /**
   * Of the eight arguments after t.pt, lhs, rhs, the condition and the user-defined join are
   * cloned. lhsSmall, rhsSmall, joinType and dynamicFilterInfo are passed as read.
   */
  @Override
  public JoinOp visit(JoinOp t, Void arg) {
    return new JoinOp(t.pt,
        clone(t.lhs),
        t.lhsSmall,
        clone(t.rhs),
        t.rhsSmall,
        t.joinType,
        clone(t.getCondition()),
        clone(t.getUserDefinedJoin()),
        t.dynamicFilterInfo);
  }

  /**
   * Both inputs are cloned, so a chain of unions is copied at every level.
   */
  @Override
  public UnionAllOp visit(UnionAllOp t, Void arg) {
    return new UnionAllOp(t.pt, clone(t.lhs), clone(t.rhs));
  }

  @Override
  public SyntaxTreeNode visit(ApplyOp t, Void v) {
    assert (false);
    return null;
  }

  @Override
  public SyntaxTreeNode visit(WindowOp t, Void v) {
    assert (false);
    return null;
  }

  @Override
  public SyntaxTreeNode visit(AggOp t, Void v) {
    assert (false);
    return null;
  }

  /**
   * The operand and the expression list exps are cloned.
   */
  @Override
  public SyntaxTreeNode visit(SelectOp t, Void arg) {
    return new SelectOp(t.pt, clone(t.getOperand()), clone(t.exps));
  }

  /**
   * The operand and the condition are cloned.
   */
  @Override
  public SyntaxTreeNode visit(FilterOp t, Void arg) {
    return new FilterOp(t.pt, clone(t.getOperand()), clone(t.getCondition()));
  }

  /**
   * The operand and orderByList are cloned, and the partial flag is a value.
   */
  @Override
  public SyntaxTreeNode visit(SortOp t, Void arg) {
    return new SortOp(t.pt,
        clone(t.getOperand()),
        t.partial,
        clone(t.orderByList));
  }

  /**
   * The operand and distributeByList are cloned.
   */
  @Override
  public SyntaxTreeNode visit(DistributeOp t, Void arg) {
    return new DistributeOp(t.pt,
        clone(t.getOperand()),
        clone(t.distributeByList));
  }

  /**
   * limit and offset are plain values; a limit of 10 with offset 5 stays 10 and 5. Only the
   * operand is cloned.
   */
  @Override
  public SyntaxTreeNode visit(LimitOp t, Void arg) {
    return new LimitOp(t.pt,
        clone(t.getOperand()),
        t.limit,
        t.offset);
  }

  /**
   * The operand and zorderByList are cloned.
   */
  @Override
  public SyntaxTreeNode visit(ZorderOp t, Void arg) {
    return new ZorderOp(t.pt,
        clone(t.getOperand()),
        clone(t.zorderByList));
  }

  /**
   * The operand is cloned and alias is passed as read.
   */
  @Override
  public SyntaxTreeNode visit(TableAliasOp t, Void arg) {
    return new TableAliasOp(t.pt, clone(t.getOperand()), t.alias);
  }

  /**
   * Only dataSource is cloned. The table identity, ifNotExists, lifecycle, comment, flags and both
   * query texts are passed as read.
   */
  @Override
  public SyntaxTreeNode visit(CreateTableAsOp t, Void arg) {
    return new CreateTableAsOp(t.pt,
                                t.project,
                                t.tableName,
                                t.ifNotExists,
                                t.lifecycle,
                                t.comment,
                                clone(t.dataSource),
                                t.isMaterializedView,
                                t.rewriteEnabled,
                                t.queryText,
                                t.expandedQueryText);
  }

  /**
   * No t.pt is passed. The ast and op fields are both cloned.
   */
  @Override
  public SyntaxTreeNode visit(DdlTaskOp t, Void arg) {
    return new DdlTaskOp(clone(t.ast), clone(t.op));
  }
  
  /**
   * No pt is passed and the ast is the only cloned child.
   */
  @Override
  public SyntaxTreeNode visit(OperationalOp o, Void aVoid) {
    return new OperationalOp(clone(o.ast));
  }

  /**
   * No pt is passed. ast, the model name and the properties are cloned, the algorithm name is
   * passed as is, and both TableTypeInfo values are rebuilt through their constructor from the
   * source's input and output type info.
   */
  @Override
  public SyntaxTreeNode visit(AlgoOp o, Void aVoid) {
    return new AlgoOp(
        clone(o.ast),
        o.getAlgoName(),
        clone(o.getModelName()),
        new TableTypeInfo(o.getInputTableTypeInfo()),
        new TableTypeInfo(o.getOutputTableTypeInfo()),
        clone(o.getProperties()));
  }

  /**
   * ast and both branches are cloned. isForSink is a value.
   */
  @Override
  public SyntaxTreeNode visit(IfOp o, Void aVoid) {
    return new IfOp(o.pt, this.clone(o.ast), this.clone(o.trueBranch), this.clone(o.falseBranch), o.isForSink);
  }

  /**
   * The role names and the principals are cloned, and the tenant flag is a value.
   */
  @Override
  public SyntaxTreeNode visit(GrantRoleStatement t, Void v) {
    return new GrantRoleStatement(t.pt, clone(t.getRoleNames()),
        clone(t.getPrincipals()), t.isTenant());
  }

  /**
   * isSuper is a value. Privileges, object, principals and properties are cloned.
   */
  @Override
  public SyntaxTreeNode visit(GrantPrivilegesStatement t, Void v) {
    return new GrantPrivilegesStatement(t.pt, t.isSuper(),
        clone(t.getPrivileges()), clone(t.getObject()), clone(t.getPrincipals()), clone(t.getProperties()));
  }

  /**
   * type, the project name and the tenant flag are values. roleName, comment and props are cloned.
   */
  @Override
  public SyntaxTreeNode visit(RoleOperationStatement r, Void v) {
    return new RoleOperationStatement(r.pt, r.type, clone(r.roleName),
        clone(r.comment), clone(r.props), r.getProjectName(), r.isTenant());
  }

  /**
   * The columns are cloned, and isWindow is copied so a window ORDER BY stays one.
   */
  @Override
  public OrderByClause visit(OrderByClause t, Void arg) {
    return new OrderByClause(t.pt, clone(t.getColumns()), t.isWindow());
  }

  /**
   * The expression is cloned. The desc and null-first flags are values.
   */
  @Override
  public SyntaxTreeNode visit(OrderByExpression t, Void arg) {
    return new OrderByExpression(t.pt, clone(t.getExpression()), t.isDesc(), t.isNullFirst());
  }

  /**
   * The column list is cloned.
   */
  @Override
  public DistributeByClause visit(DistributeByClause t, Void arg) {
    return new DistributeByClause(t.pt, clone(t.getColumns()));
  }

  /**
   * The column list is cloned.
   */
  @Override
  public ClusterByClause visit(ClusterByClause t, Void arg) {
    return new ClusterByClause(t.pt, clone(t.getColumns()));
  }

  /**
   * The column list is cloned.
   */
  @Override
  public SortByClause visit(SortByClause t, Void arg) {
    return new SortByClause(t.pt, clone(t.getColumns()));
  }

  /**
   * The limit and the offset are child nodes here, unlike in LimitOp, so they are cloned; a null
   * offset stays null.
   */
  @Override
  public LimitClause visit(LimitClause t, Void arg) {
    return new LimitClause(t.pt, clone(t.getLimit()), clone(t.getOffset()));
  }

  /**
   * The column list is cloned.
   */
  @Override
  public ZorderByClause visit(ZorderByClause t, Void arg) {
    return new ZorderByClause(t.pt, clone(t.getColumns()));
  }

  /**
   * LHS and RHS are cloned. operator and all are passed as read, so UNION ALL stays ALL.
   */
  @Override
  public SetOperation visit(SetOperation t, Void arg) {
    return new SetOperation(t.pt,
        clone(t.getLHS()),
        clone(t.getRHS()),
        t.operator,
        t.all);
  }

  /**
   * The with clause and the expression are cloned.
   */
  @Override
  public SyntaxTreeNode visit(WithTableExpression t, Void aVoid) {
    return new WithTableExpression(t.pt, clone(t.getWith()), clone(t.getExpression()));
  }

  /**
   * The branch list is cloned in order. Order can matter when later branches refer to earlier
   * ones.
   */
  @Override
  public SyntaxTreeNode visit(WithClause t, Void aVoid) {
    return new WithClause(t.pt, clone(t.getBranches()));
  }

  /**
   * The function definition is cloned.
   */
  @Override
  public SyntaxTreeNode visit(WithAsClause t, Void aVoid) {
    return new WithAsClause(t.pt, clone(t.getFunctionDefinition()));
  }

  /**
   * No t.pt is passed. The expression and the operator are cloned.
   */
  @Override
  public SyntaxTreeNode visit(UnaryExpression t, Void arg) {
    return new UnaryExpression(clone(t.getExpression()), clone(t.getOperator()));
  }

  /**
   * LHS, RHS and the operator node are cloned. The operator is itself a node and is rebuilt by
   * visit(Operator).
   */
  @Override
  public BinaryExpression visit(BinaryExpression t, Void arg) {
    return new BinaryExpression(t.pt,
        clone(t.getLHS()),
        clone(t.getRHS()),
        clone(t.getOperator()));
  }

  /**
   * No t.pt is passed. The expression is cloned and isNot is a value.
   */
  @Override
  public IsNull visit(IsNull t, Void arg) {
    return new IsNull(clone(t.getExpression()), t.isNot());
  }

  /**
   * No t.pt is passed. The value and the value list are cloned.
   */
  @Override
  public InExpression visit(InExpression t, Void arg) {
    return new InExpression(clone(t.getValue()), clone(t.getValueList()));
  }

  /**
   * The value and the subquery are cloned, and isNot is a value.
   */
  @Override
  public InSubQuery visit(InSubQuery t, Void arg) {
    return new InSubQuery(t.pt, clone(t.getValue()), clone(t.getSubQuery()), t.isNot());
  }

  /**
   * The subquery is cloned, and isNot keeps NOT EXISTS negated.
   */
  @Override
  public ExistsExpression visit(ExistsExpression t, Void arg) {
    return new ExistsExpression(t.pt, clone(t.getSubQuery()), t.isNot());
  }

  /**
   * The subquery is cloned.
   */
  @Override
  public ScalarSubQuery visit(ScalarSubQuery t, Void arg) {
    return new ScalarSubQuery(t.pt, clone(t.getSubQuery()));
  }

  /**
   * The operand and the field are cloned.
   */
  @Override
  public FieldExpression visit(FieldExpression t, Void arg) {
    return new FieldExpression(t.pt, clone(t.getOperand()), clone(t.getField()));
  }

  /**
   * The conditions and results are cloned as two lists, each keeping its order. So the i-th
   * condition still lines up with the i-th result: with two WHEN arms, index 0 pairs with 0 and
   * index 1 with 1.
   */
  @Override
  public CaseWhen visit(CaseWhen t, Void arg) {
    return new CaseWhen(t.pt,
        clone(t.getValueExp()),
        clone(t.getConditions()),
        clone(t.getResults()),
        clone(t.getElseResult()));
  }

  /**
   * The variable is cloned.
   */
  @Override
  public VariableFactor visit(VariableFactor t, Void arg) {
    return new VariableFactor(t.pt, clone(t.getVariable()));
  }

  /**
   * Delegates to the literal's own clone method instead of a constructor. clone(T) still sets tags
   * on whatever it returns.
   */
  @Override
  public Literal visit(Literal t, Void arg) {
    return t.clone();
  }

  /**
   * All eight children are cloned, including inputs, outputs, using, resources, and the reader and
   * writer with their formats.
   */
  @Override
  public SyntaxTreeNode visit(SelectTransformColumnSpec t, Void aVoid) {
    return new SelectTransformColumnSpec(t.pt,
        clone(t.getInputs()),
        clone(t.getOutputs()),
        clone(t.getUsing()),
        clone(t.getResources()),
        clone(t.getReaderFormat()),
        clone(t.getReader()),
        clone(t.getWriterFormat()),
        clone(t.getWriter()));
  }

  /**
   * Only t.pt and the type field are kept.
   */
  @Override
  public Operator visit(Operator t, Void arg) {
    return new Operator(t.pt, t.type);
  }

  /**
   * The name and the arguments are cloned. distinct and star are values, so count(*) and
   * count(distinct x) keep their form.
   */
  @Override
  public FunctionCall visit(FunctionCall t, Void arg) {
    return new FunctionCall(t.pt, clone(t.getName()), clone(t.getArguments()), t.distinct, t.star);
  }

  /**
   * Like a plain function call, plus a cloned ORDER BY clause and where filter.
   */
  @Override
  public SyntaxTreeNode visit(AggregateFunctionCall t, Void aVoid) {
    return new AggregateFunctionCall(t.pt, clone(t.getName()), clone(t.getArguments()), t.distinct, t.star, clone(t.getOrderByClause()), clone(t.getWhere()));
  }

  /**
   * The variable and the arguments are cloned.
   */
  @Override
  public SyntaxTreeNode visit(VariableCall t, Void aVoid) {
    return new VariableCall(t.pt, clone(t.getVariable()), clone(t.getArguments()));
  }

  /**
   * The argument order differs from FunctionCall: distinct and star come before the cloned
   * arguments, followed by the cloned window spec.
   */
  @Override
  public WindowFunctionCall visit(WindowFunctionCall t, Void arg) {
    return new WindowFunctionCall(t.pt, clone(t.getName()), t.distinct, t.star,
        clone(t.getArguments()), clone(t.getWindowSpec()));
  }

  /**
   * The window list is cloned.
   */
  @Override
  public WindowClause visit(WindowClause t, Void arg) {
    return new WindowClause(t.pt, clone(t.getWindows()));
  }

  /**
   * The window name and its spec are cloned.
   */
  @Override
  public WindowAsClause visit(WindowAsClause t, Void arg) {
    return new WindowAsClause(t.pt, clone(t.getName()), clone(t.getSpec()));
  }

  /**
   * The reference name, partition by, order by and windowing clause are cloned. Any of them may be
   * null.
   */
  @Override
  public WindowSpec visit(WindowSpec t, Void arg) {
    return new WindowSpec(t.pt,
        clone(t.getRefName()),
        clone(t.getPartitionBy()),
        clone(t.getOrderBy()),
        clone(t.getWindowing()));
  }

  /**
   * The frame type and the exclusion are values. Both boundaries are cloned.
   */
  @Override
  public WindowingClause visit(WindowingClause t, Void arg) {
    return new WindowingClause(t.pt,
        t.getType(),
        clone(t.getFirst()),
        clone(t.getSecond()),
        t.getExclusion());
  }

  /**
   * The boundary type and the preceding flag are values. The offset expression is cloned.
   */
  @Override
  public SyntaxTreeNode visit(WindowingBoundary t, Void aVoid) {
    return new WindowingBoundary(t.pt, t.getBoundaryType(), clone(t.getValueExp()), t.isPreceding());
  }

  /**
   * No t.pt is passed. Context, class declaration, name, arguments and type arguments are cloned.
   */
  @Override
  public SyntaxTreeNode visit(UdtMethodCall t, Void arg) {
    return new UdtMethodCall(clone(t.getContext()),
        clone(t.getClassDecl()),
        clone(t.getName()),
        clone(t.getArguments()),
        clone(t.getTypeArgs()));
  }

  /**
   * The column list is cloned.
   */
  @Override
  public PartitionByClause visit(PartitionByClause t, Void arg) {
    return new PartitionByClause(t.pt, clone(t.getColumns()));
  }

  /**
   * The expression and the target type declaration are cloned.
   */
  @Override
  public CastFunction visit(CastFunction t, Void v) {
    return new CastFunction(t.pt,
        clone(t.getExpression()),
        clone(t.getTypeDeclaration()));
  }

  /**
   * The class declaration and the arguments are cloned. The array-size flag is a value.
   */
  @Override
  public SyntaxTreeNode visit(NewExpression t, Void aVoid) {
    return new NewExpression(t.pt,
        clone(t.getClassDecl()),
        clone(t.getArguments()),
        t.getArraySizeInParams());
  }

  /**
   * No t.pt is passed. The expression and the aliases are cloned.
   */
  @Override
  public ExpressionColumnSpec visit(ExpressionColumnSpec t, Void v) {
    return new ExpressionColumnSpec(clone(t.getExpression()), clone(t.getAliases()));
  }

  /**
   * No t.pt is passed. The function and the aliases are cloned.
   */
  @Override
  public TableValuedColumnSpec visit(TableValuedColumnSpec t, Void v) {
    return new TableValuedColumnSpec(clone(t.getFunction()), clone(t.getAliases()));
  }

  /**
   * The table name and the regex are passed as read, with no clone call.
   */
  @Override
  public SyntaxTreeNode visit(RegexColumnExpression t, Void arg) {
    return new RegexColumnExpression(t.pt, t.getTableName(), t.getRegex());
  }

  /**
   * With no table name, the constructor that takes only t.pt is used. Otherwise the cloned table
   * name is the only argument, and t.pt is not passed in that branch.
   */
  @Override
  public WildCardColumnExpression visit(WildCardColumnExpression t, Void arg) {
    return t.getTableName() == null ? new WildCardColumnExpression(t.pt)
                                     : new WildCardColumnExpression(clone(t.getTableName()));
  }

  /**
   * Only t.pt, name and isConstant are used, since a variable has no children.
   */
  @Override
  public Variable visit(Variable t, Void arg) {
    return new Variable(t.pt, t.name, t.isConstant);
  }

  /**
   * The qualified name and the name are cloned.
   */
  @Override
  public ColumnVariableFactor visit(ColumnVariableFactor t, Void arg) {
    return new ColumnVariableFactor(t.pt, clone(t.getQualifiedName()), clone(t.getName()));
  }

  /**
   * The name is cloned.
   */
  @Override
  public SyntaxTreeNode visit(FunctionNameReference t, Void aVoid) {
    return new FunctionNameReference(t.pt, clone(t.getName()));
  }

  /**
   * The name is cloned.
   */
  @Override
  public SyntaxTreeNode visit(ModelNameReference t, Void aVoid) {
    return new ModelNameReference(t.pt, clone(t.getName()));
  }

  /**
   * The lambda definition is cloned.
   */
  @Override
  public SyntaxTreeNode visit(LambdaExpression t, Void aVoid) {
    return new LambdaExpression(t.pt, clone(t.getDef()));
  }

  /**
   * Project, schema and name are cloned. Any of the three may be null, and a null part stays null.
   */
  @Override
  public QualifiedName visit(QualifiedName t, Void arg) {
    return new QualifiedName(t.pt, clone(t.getProjectName()), clone(t.getSchemaName()), clone(t.getName()));
  }

  /**
   * The column names and the value are cloned.
   */
  @Override
  public SyntaxTreeNode visit(ColumnAssignmentClause t, Void aVoid) {
    return new ColumnAssignmentClause(t.pt,
        clone(t.getColumnNames()), clone(t.getValue()));
  }

  /**
   * Only t.pt and name are used.
   */
  @Override
  public Identifier visit(Identifier t, Void arg) {
    return new Identifier(t.pt, t.name);
  }

  /**
   * Table name, columns and values are passed as read, with no clone call.
   */
  @Override
  public SkewJoinHintArgs visit(SkewJoinHintArgs t, Void v) {
    return new SkewJoinHintArgs(t.pt, t.getTableName(), t.getColumns(), t.getValues());
  }

  /**
   * The language, code and file name are passed as read.
   */
  @Override
  public CodeBlock visit(CodeBlock t, Void arg) {
    return new CodeBlock(t.pt, t.getLang(), t.getCode(), t.getFileName());
  }

  /**
   * Only t.pt and name are used.
   */
  @Override
  public PlaceholderExpression visit(PlaceholderExpression t, Void arg) {
    return new PlaceholderExpression(t.pt, t.name);
  }

  /**
   * The month and second factors are passed as plain values.
   */
  @Override
  public SyntaxTreeNode visit(IntervalExpression t, Void aVoid) {
    // The inner expression is cloned, so source and copy do not share it.
    return new IntervalExpression(t.pt, clone(t.getExpr()), t.getMonthFactor(), t.getSecondFactor());
  }

  /**
   * This is the entry point for a single node. Dispatch runs through accept to the visit for the
   * node's runtime class, and that visit calls clone again on each child, so a whole subtree is
   * copied by one call.
   */
  public <T extends SyntaxTreeNode> T clone(T t) {
    // A null child is allowed anywhere: it yields null, so optional clauses need no checks in the
    // visits above.
    if (t == null) {
      return null;
    }
    // Because of erasure this cast is not checked here. A visit returning some other type would
    // surface as a ClassCastException where the caller uses the result as T.
    @SuppressWarnings("unchecked")
    T copy = (T) t.accept(this, null);
    // The visits build nodes from their children only, so tags are copied here, once per node
    // reached through this method.
    copy.setTags(t.getTags());
    return copy;
  }

  <T extends SyntaxTreeNode> SyntaxTreeNodeList<T> clone(SyntaxTreeNodeList<T> nodes) {
    // List form of clone: null gives null, and an empty list gives a new empty list with the
    // source tags. Otherwise each element is copied in order, so a list of three gives three
    // copies at the same indices.
    if (nodes == null) {
      return null;
    }
    // The list is created with the source size as its argument, and elements are appended in
    // order, so it ends up with the same size.
    SyntaxTreeNodeList<T> result = new SyntaxTreeNodeList<T>(nodes.size());
    // Elements that are null pass through clone(T) as null and are still added, so positions do
    // not shift.
    for (T t : nodes) {
      T copy;
      // nested lists are copied element by element
      if (t instanceof SyntaxTreeNodeList) {
        // The raw cast makes Java pick this list overload rather than clone(T) for an element that
        // is itself a list.
        copy = (T) clone((SyntaxTreeNodeList) t);
      } else {
        copy = clone(t);
      }
      result.add(copy);
    }
    // List tags are set after all elements are added, just as clone(T) does for single nodes.
    result.setTags(nodes.getTags());
    return result;
  }
}
