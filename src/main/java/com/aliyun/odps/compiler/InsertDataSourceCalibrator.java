/*
 * Rewrites the data source of an insert so its output columns carry the destination table's names
 * and types in order. calibrate dispatches on the kind of table expression. It recurses through
 * subqueries, WITH expressions and both sides of set operations, and wraps plain table references
 * and VALUES tables. For a select, getCalibrationMode chooses between renaming aliases and adding
 * casts in place, or wrapping the source in an outer "shim" select that reads it as a subquery
 * aliased by the shim name. calibrateColumnList builds a similar shim for inserts with an explicit
 * column list, matching columns by name and filling gaps with defaults or NULL. initialize must
 * run before any calibration, because it sets the type conversion and the tree builder that the
 * rewrites use.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class InsertDataSourceCalibrator implements CompilerComponent
{
  /**
   * Decides whether a source and a destination type are the same; filled in by initialize.
   */
  TypeConversion typeConversion;
  TreeBuilder treeBuilder;

  /**
   * NONE leaves the select untouched, IN_PLACE edits its own columns, and SHIM wraps it in an
   * outer select.
   */
  enum Mode {NONE, IN_PLACE, SHIM}
  /**
   * Columns are paired by position; a count mismatch or any error type yields NONE.
   */
  Mode getCalibrationMode(Select dataSource, TableType destType) {
    boolean hasDifferentName = false;
    boolean hasDifferentType = false;
    TableType srcType = TreeExt.tableType(dataSource);
    if (srcType == TableType.Err || srcType.getColumnCount() != destType.getColumnCount()) {
      return Mode.NONE;
    }
    Iterator<ColumnType> srcColTypeIter = srcType.iterator();
    for (ColumnType destCol : destType) {
      ColumnType srcCol = srcColTypeIter.next();
      Type srcColType = srcCol.getType();
      if (srcColType == ErrorType.Err || destCol.getType() == ErrorType.Err) {
        return Mode.NONE;
      }
      // Names are compared case-sensitively, so `Key` against `key` counts as a difference and
      // forces calibration.
      if (!hasDifferentName && !srcCol.getName().equals(destCol.getName())) {
        hasDifferentName = true;
      }
      if (!typeConversion.equalsTo(srcColType, destCol.getType())) {
        // a void (null) source column always needs a shim
        if (srcColType == PrimitiveTypes.VOID) {
          return Mode.SHIM;
        }
        hasDifferentType = true;
      }
    }
    if (!hasDifferentName && !hasDifferentType) {
      return Mode.NONE;
    }

    // should shim if there is any post-select column reference
    PostSelectClauses postSelect = dataSource.getPostSelect();
    boolean hasPostSelectColumnRef = false;
    if (dataSource.getPostSelect() != null) {
      hasPostSelectColumnRef = postSelect.getClusterBy() != null
          || postSelect.getDistributeBy() != null || postSelect.getOrderBy() != null
          || postSelect.getSortBy() != null;
    }
    if(hasPostSelectColumnRef) {
      return Mode.SHIM;
    }

    boolean hasUdtf = hasUdtf(dataSource.getSelect());
    if (!hasUdtf) {
      return Mode.IN_PLACE;
    }

    // A single table-valued column is only renamed in place and never cast, so a type change needs
    // a shim. A transform column can instead have its declared output types rewritten.
    if(hasDifferentType && !(dataSource.getSelect().getColumns().get(0)
             instanceof SelectTransformColumnSpec)) {
      return Mode.SHIM;
    }
    return Mode.IN_PLACE;
  }

  /**
   * Counts as a UDTF only when the select has exactly one column and it is table-valued or a
   * transform; a UDTF mixed with other columns returns false.
   */
  static boolean hasUdtf(SelectClause selectClause) {
    if (selectClause.getColumns().size() != 1) {
      return false;
    }
    ColumnSpec columnSpec = selectClause.getColumns().get(0);
    return columnSpec instanceof TableValuedColumnSpec || columnSpec instanceof SelectTransformColumnSpec;
  }


  @Override
  public void initialize(CompilerContext context) {
    this.typeConversion = context.getTypeConversion();
    this.treeBuilder = new TreeBuilder();
    treeBuilder.initialize(context);
  }

  TableExpression calibrate(TableExpression dataSource, TableType destType) {
    return calibrate(dataSource, destType, "_shim");
  }

  /**
   * Each branch returns the node that should replace dataSource; for subqueries, WITH and set
   * operations it also resets the node's type to match the calibrated inner expression.
   */
  TableExpression calibrate(TableExpression dataSource, TableType destType, String shimName) {
    if(dataSource instanceof SubQuery) {
      ((SubQuery) dataSource).setQuery(calibrate(((SubQuery) dataSource).getQuery(), destType, shimName));
      TreeExt.setType(dataSource, TreeExt.type(((SubQuery) dataSource).getQuery()));
      return dataSource;
    }
    else if (dataSource instanceof TableRef) {
      Identifier name = ((TableRef)dataSource).getName().getName();
      // Builds a select over a clone of the table reference, calibrates that select, and wraps the
      // result in a subquery.
      return treeBuilder.subQuery(Token.EOF, calibrate(
          treeBuilder.select(Token.EOF, treeBuilder.tableFactor(dataSource.pt, TreeExt.clone(dataSource), name)), destType, shimName));
    }
    else if (dataSource instanceof Select) {
      Select select = (Select) dataSource;
      Mode mode = getCalibrationMode(select, destType);
      switch(mode) {
        case IN_PLACE:
          select = calibrateInPlace(select, destType);
          break;
        case SHIM:
          select = getSelectShim(select, destType, shimName);
          break;
        default:
          break;
      }
      return select;
    } else if (dataSource instanceof WithTableExpression) {
      WithTableExpression withTableExpression = (WithTableExpression) dataSource;
      withTableExpression.setExpression(calibrate(withTableExpression.getExpression(), destType, shimName));
      TreeExt.setType(dataSource, (TreeExt.tableType(withTableExpression.getExpression())));
      return dataSource;
    } else if (dataSource instanceof SetOperation) {
      SetOperation setOperationDataSource = (SetOperation) dataSource;
      // Both branches of a set operation are calibrated against the same destination, so they line
      // up column by column, and the combined type drops the table name.
      setOperationDataSource.setLHS(calibrate(setOperationDataSource.getLHS(), destType, shimName));
      setOperationDataSource.setRHS(calibrate(setOperationDataSource.getRHS(), destType, shimName));
      TreeExt.setType(dataSource, destType.replaceTableName(null));
      return dataSource;
    } else if (dataSource instanceof ValuesTable) {
      ValuesTable values = (ValuesTable) dataSource;
      TableType columnTypes = TreeExt.tableType(values);
      boolean needCalibrate = false;
      //check  passed types are compatible
      for (int i = 0; i < columnTypes.getColumnCount(); i++) {
        if (!typeConversion.equalsTo(columnTypes.getColumnsType().get(i).getType(),
                                     destType.getColumnsType().get(i).getType())) {
          needCalibrate = true;
          break;
        }
      }

      // When every column type already matches and the table has no name, retyping it is enough
      // and no shim is built.
      if (!needCalibrate && values.getTableName() == null) {
        TreeExt.setType(dataSource, destType);
        return dataSource;
      } else {
        //update valuesTable
        if (values.getTableName() == null) {
          // An unnamed VALUES table gets the shim name and its current field names as column
          // names, so the shim's qualified references `shimName.col` resolve against it.
          values.setTableName(treeBuilder.identifier(shimName));
          values.setColumnNames(new SyntaxTreeNodeList<>(
              columnTypes.getFieldNames().stream().map(x -> treeBuilder.identifier(x)).collect(Collectors.toList())));
        }
        Select shim = getShim(dataSource, destType, shimName);
        // Replaces the subquery wrapper that getShimSelect put in FROM with the VALUES table
        // itself.
        shim.getFrom().setOperand(values);
        return shim;
      }
    } else {
      return getShim(dataSource, destType, shimName);
    }
  }

  /**
   * Walks select columns in step with destination columns, renaming aliases to destination names
   * and casting where types differ. Z-order references are renamed along with the aliases they
   * point to.
   */
  Select calibrateInPlace(final Select t, TableType destType) {
    // Keyed by the referenced column name, so a renamed alias can be found and its Z-order
    // reference updated to the new name.
    Map<String, ColumnVariableFactor> zorderCols = Maps.newHashMap();
    if (t.getPostSelect() != null && t.getPostSelect().getZorderBy() != null){
      ZorderByClause zorder = t.getPostSelect().getZorderBy();
      for(SyntaxTreeNode node: zorder.getColumns()) {
        if (node instanceof ColumnVariableFactor) {
          ColumnVariableFactor colRef = (ColumnVariableFactor) node;
          if (colRef.getName() != null) {
            zorderCols.put(colRef.getName().name, colRef);
          }
        }
      }
    }
    Iterator<ColumnType> destColIter = destType.iterator();
    for(ColumnSpec c : t.getSelect().getColumns()) {
      ColumnType destCol = null;
      if (c instanceof ExpressionColumnSpec) {
        ExpressionColumnSpec expCol = (ExpressionColumnSpec) c;
        SyntaxTreeNodeList<Identifier> aliases = expCol.getAliases();
        // Single-alias expression, e.g. `b+1 AS y` against destination column `v BIGINT`: the
        // alias becomes `v`, and if `b+1` is not already BIGINT the expression is wrapped in a
        // cast.
        if (aliases.size() == 1) {
          destCol = destColIter.next();
          String newAlias = destCol.getName();
          String oldAlias = expCol.getAliases().get(0).name();
          if (!oldAlias.equals(newAlias)) {
            if (zorderCols.containsKey(oldAlias)) {
              zorderCols.get(oldAlias).setName(new Identifier(newAlias));
            }
            expCol.setAliases(new SyntaxTreeNodeList<>(new Identifier(newAlias)));
          }
          Type destColType = destCol.getType();
          if (!typeConversion.equalsTo(TreeExt.type(expCol.getExpression()), destColType)) {
            expCol.setExpression(treeBuilder.cast(expCol.getExpression(), destColType));
          }
          ColumnType generatedColType =
              new ColumnType(c.pt, destColType, newAlias, null, true);
          TreeExt.setType(c, new TableType(Arrays.asList(generatedColType)));
        } else {
          // For multi-alias expressions, aliases are only renamed, never cast, and renaming stops
          // when destination columns run out. The recorded types are taken from the destination.
          List<ColumnType> columnTypes = new ArrayList<>();
          for (int i = 0; i < aliases.size() && destColIter.hasNext(); i++) {
            Identifier alias = aliases.get(i);
            destCol = destColIter.next();
            String newAlias = destCol.getName();
            if (!alias.name().equals(newAlias)) {
              aliases.set(i, new Identifier(destCol.getName()));
            }
            columnTypes.add(new ColumnType(alias.pt, destCol.getType(), newAlias, null, true));
          }
          TreeExt.setType(c, new TableType(columnTypes));
        }
      } else if (c instanceof TableValuedColumnSpec) {
        TableValuedColumnSpec tableValuedCol = (TableValuedColumnSpec) c;
        List<Identifier> aliases = tableValuedCol.getAliases();
        assert aliases != null && aliases.size() > 0;
        for(int i = 0; i< aliases.size() && destColIter.hasNext(); i++){
          Identifier alias = aliases.get(i);
          destCol = destColIter.next();
          String newAlias = destCol.getName();
          if (!alias.name().equals(newAlias)) {
            aliases.set(i, new Identifier(destCol.getName()));
          }
        }
        // Assigning the whole destination type is correct only because such a column is the only
        // column in the select (see hasUdtf).
        TreeExt.setType(c, destType);
      } else if (c instanceof SelectTransformColumnSpec) {
        SyntaxTreeNodeList<NameType> outputs =
            ((SelectTransformColumnSpec) c).getOutputs();
        assert outputs != null;
        for (int i = 0; i < outputs.size(); i++) {
          NameType ntc = outputs.get(i);
          // Output declarations are overwritten with the destination type and name only when their
          // declared type differs.
          destCol = destColIter.next();
          Type type = destCol.getType();
          Type oType = (TreeExt.type(ntc.getType()));
          if (!typeConversion.equalsTo(oType, type)) {
            ntc.setType(Type2Decl.fromType(type));
            TreeExt.setType(ntc.getType(), type);
            TreeExt.setType(ntc, type);
            ntc.setName(new Identifier(destCol.getName()));
          }
        }
        TreeExt.setType(c, destType);
      } else {
        assert false;
      }
    }
    // After this the select reports exactly the destination type, including its table name.
    TreeExt.setType(t, destType);
    return t;
  }

  /**
   * Shim the select after fixing duplicate aliases.
   */
  Select getSelectShim(Select dataSource, TableType destType, String shimName) {
    // Duplicate output names must be made unique first, because the shim refers to source columns
    // by name through the shim alias.
    fixDuplicateAliases(dataSource);
    return getShim(dataSource, destType, shimName);
  }


  /**
   * Example: source (a INT, b VOID) into destination (k BIGINT, v STRING) yields roughly `SELECT
   * CAST(_shim.a AS BIGINT) AS k, CAST(NULL AS STRING) AS v FROM (source) _shim`. Columns are
   * paired by position, and the caller must ensure the counts agree.
   */
  Select getShim(TableExpression dataSource, TableType destType, String shimName) {
    SyntaxTreeNodeList<ColumnSpec> shimColumns = new SyntaxTreeNodeList<>(destType.getColumnCount());
    TableType srcType = TreeExt.tableType(dataSource);
    Iterator<ColumnType> srcColTypeIter = srcType.iterator();
    Map<String, String> colMap = Maps.newHashMap();
    for(ColumnType destCol : destType) {
      ColumnType srcCol = srcColTypeIter.next();
      Type destColType = destCol.getType();
      Type srcColType = srcCol.getType();
      Expression exp;
      // A NULL literal column is re-emitted as a NULL literal rather than referenced by name.
      if (srcColType == PrimitiveTypes.VOID) {
        exp = new Null(srcCol.pt);
      } else {
        exp = new ColumnVariableFactor(srcCol.pt, shimName, srcCol.getName());
      }
      TreeExt.setType(exp, srcColType);
      if (!typeConversion.equalsTo(srcColType, destColType)) {
        exp = treeBuilder.cast(exp, destCol.getType());
      }
      // Records each source name's destination name so Z-order references moved to the shim can be
      // renamed; a repeated source name keeps only its last mapping.
      colMap.put(srcCol.getName(), destCol.getName());
      ExpressionColumnSpec columnSpec = new ExpressionColumnSpec(exp,
          new SyntaxTreeNodeList<Identifier>(new Identifier(srcCol.pt, destCol.getName())));
      ColumnType generatedColType =
          new ColumnType(srcCol.pt, destColType, destCol.getName(), shimName, true);
      TreeExt.setType(columnSpec, new TableType(Collections.singletonList(generatedColType)));
      shimColumns.add(columnSpec);
    }

    return getShimSelect(dataSource, destType, shimName, shimColumns, colMap);
  }

  /**
   * Z-order must apply to the shim's output, so it is moved from the inner select to the shim's
   * post-select. It is rewritten through colMap because the outer select exposes destination
   * names. The inner Z-order is then cleared so it is not applied twice.
   */
  private Select getShimSelect(TableExpression dataSource, TableType destType, String shimName,
                               SyntaxTreeNodeList<ColumnSpec> shimColumns, Map<String, String> colMap) {
    PostSelectClauses postSelect = null;
    if (dataSource instanceof Select
        && ((Select) dataSource).getPostSelect() != null
        && ((Select) dataSource).getPostSelect().getZorderBy() != null) {
      ZorderByClause zorder = ((Select) dataSource).getPostSelect().getZorderBy();
      new TreeNoSubQueryScanner<Void, Void>() {
        @Override
        public Void visit(ColumnVariableFactor t, Void v) {
          String newAlias = colMap.get(t.getName().name);
          if (newAlias != null) {
            t.setName(new Identifier(newAlias));
          }
          return null;
        }
      } .scan(zorder, null);
      if (zorder != null) {
        postSelect = new PostSelectClauses(dataSource.pt, null, null, null, null, null, zorder);
      }
      ((Select) dataSource).getPostSelect().setZorderBy(null);
    }
    SubQuery subQuery = new SubQuery(dataSource.pt, dataSource);
    // Marks the wrapping subquery as one generated for an insert shim.
    TreeExt.setIsInsertShim(subQuery, true);
    TreeExt.setType(subQuery, TreeExt.type(dataSource));
    TableFactor tableFactor = new TableFactor(subQuery.pt, subQuery, new Identifier(shimName));
    // The FROM item exposes the source columns qualified by the shim name, which is what the
    // shim's column references use.
    TableType srcType = TreeExt.tableType(dataSource).replaceTableName(shimName);
    TreeExt.setType(tableFactor, srcType);
    From shimFrom = new From(dataSource.pt, tableFactor, null);
    TreeExt.setType(shimFrom, srcType);
    SelectClause shimSelectClause = new SelectClause(dataSource.pt, false, null, shimColumns);
    Select shim = new Select(dataSource.pt, shimFrom, null, shimSelectClause, postSelect);
    // The shim produces the destination columns with no table name attached.
    TreeExt.setType(shim, destType.replaceTableName(null));
    return shim;
  }

  /**
   * Shim  dataSource when insert InsertOperation:cols(key, value) select a, b from t;
   **/
  TableExpression calibrateColumnList(TableExpression dataSource, TableType destType,
                                      Map<Integer, Literal> defaultValues) {
    //select a, b from ;
    String shimName = "_cols_shim";
    // Example: destination (key, value, ts), source (key, value) and defaults {2: lit} give
    // `SELECT _cols_shim.key AS key, _cols_shim.value AS value, CAST(lit) AS ts`. Destination
    // columns are matched to the source by name, not by position.
    TableType srcType = TreeExt.tableType(dataSource);

    //select key, value from _cols_shim
    SyntaxTreeNodeList<ColumnSpec> shimColumns = new SyntaxTreeNodeList<>(destType.getColumnCount());
    Map<String, String> colMap = Maps.newHashMap();
    for (int i = 0; i < destType.getColumnsType().size(); i++) {
      ColumnType destCol = destType.getColumn(i);
      Type destColType = destCol.getType();
      ColumnType srcCol = srcType.lookup(null, destCol.getName());
      Expression exp;
      if (srcCol == null) {
        // Defaults are keyed by destination column index; with no default the column becomes a
        // NULL cast to the destination type.
        Expression expr = defaultValues.get(i);

        if (expr == null) {
          expr = new Null(destCol.pt);
        }
        exp = treeBuilder.cast(expr, destColType);
      } else {
        // A matched source column is referenced without a cast, but its expression is still typed
        // as the destination type below.
        exp = new ColumnVariableFactor(srcCol.pt, shimName, srcCol.getName());
        colMap.put(srcCol.getName(), destCol.getName());
      }
      TreeExt.setType(exp, destColType);

      ExpressionColumnSpec columnSpec = new ExpressionColumnSpec(exp,
                                                                 new SyntaxTreeNodeList<Identifier>(new Identifier(exp.pt, destCol.getName())));
      ColumnType generatedColType =
          new ColumnType(exp.pt, destColType, destCol.getName(), shimName, true);
      TreeExt.setType(columnSpec, new TableType(Arrays.asList(generatedColType)));
      shimColumns.add(columnSpec);
    }

    return getShimSelect(dataSource, destType, shimName, shimColumns, colMap);
  }

  /**
   * Renames repeated output names (case-insensitive) to generated ones. It then updates
   * post-select references to renamed qualified columns and rewrites the select's table type to
   * the new names.
   */
  static void fixDuplicateAliases(Select select) {
    SelectClause selectClause = select.getSelect();
    HashMap<ColumnVariableFactor, String> colRef2Alias = new HashMap<>();
    // Maps each lower-cased original alias to the next suffix number for generated names.
    HashMap<String, Integer> alias2Id = new HashMap<>();
    List<String> newAliases = new ArrayList<>();
    String newAlias = null;
    for(ColumnSpec c : selectClause.getColumns()) {
      List<Identifier> aliases = null;
      ExpressionColumnSpec expCol = null;
      if (c instanceof ExpressionColumnSpec) {
        expCol = (ExpressionColumnSpec) c;
        aliases = expCol.getAliases();
      } else if (c instanceof TableValuedColumnSpec) {
        aliases = ((TableValuedColumnSpec) c).getAliases();
      } else if (c instanceof SelectTransformColumnSpec) {
        if (((SelectTransformColumnSpec) c).getOutputs() == null) {
          // schema less
          return;
        }
        aliases = ((SelectTransformColumnSpec) c).getOutputs().stream().map(
            NameType::getName).collect(Collectors.toList());
      } else {
        assert false; // Unreachable
      }

      for (int i = 0; i < aliases.size(); ++i) {
        Identifier alias = aliases.get(i);
        String aliasName = alias.name().toLowerCase();
        Integer id = alias2Id.get(aliasName);
        if (id == null) {
          id = new Integer(0);
          alias2Id.put(aliasName, id);
        } else {
          // Example: aliases a, A, a. The first stores a→0. The second becomes __shim_gen_a_0 and
          // a→1. The third becomes __shim_gen_a_1 and a→2. The loop skips any candidate already
          // present as an alias key.
          do {
            newAlias = "__shim_gen_" + aliasName + '_' + id;
            id += 1;
          } while (alias2Id.containsKey(newAlias));
          alias2Id.put(aliasName, id);
          if (expCol != null) {
            // An expression column gets the new name as its single alias.
            expCol.setAliases(new SyntaxTreeNodeList<>(new Identifier(newAlias)));
            if (expCol.getExpression() instanceof ColumnVariableFactor) {
              ColumnVariableFactor colRef = (ColumnVariableFactor) expCol.getExpression();
              // Only qualified column references are recorded; each is later replaced in the
              // post-select by an unqualified reference to the new alias.
              if (colRef.getTableName() != null) {
                colRef2Alias.put(colRef, newAlias);
              }
            }
          } else {
            aliases.set(i, new Identifier(newAlias));
          }
          //use new alias for the table type update below
          aliasName = newAlias;
        }
        //no need to dedup again for new alias name, already unique
        newAliases.add(aliasName);
      }
    }
    //fix column references from old alias to new alias
    //but the colref has table name, we only mod postSelect scope's colref
    if (!colRef2Alias.isEmpty()) {
      // Only the post-select is scanned, and each match is swapped for an unqualified reference
      // that keeps the old node's type.
      new TreeNoSubQueryScanner<Void, Void>() {
        @Override
        public Void visit(ColumnVariableFactor t, Void v) {
          String newAlias = colRef2Alias.get(t);
          if (newAlias != null) {
            ColumnVariableFactor newColRef = new ColumnVariableFactor(t.parseTreeInfo(),
                                                                      null, newAlias);
            TreeExt.setType(newColRef, TreeExt.type(t));
            t.replaceBy(newColRef);
          }
          return null;
        }
      } .scan(select.getPostSelect(), null);
    }
    // update table type since the new aliasName is changed
    if (newAlias != null) {
      TableType tableType = TreeExt.tableType(select);
      List<ColumnType> colTypes = new ArrayList<>();
      for(int i = 0; i < tableType.getColumnCount(); i++) {
        ColumnType colType = tableType.getColumn(i);
        // newAliases is indexed by output position, so this relies on it holding one entry per
        // column of the select's table type.
        String alias = newAliases.get(i);
        if (!colType.getName().equalsIgnoreCase(alias)) {
          colType = new ColumnType(colType.pt, colType.getType(), alias, colType.tableName, true);
        }
        colTypes.add(colType);
      }
      tableType = new TableType(tableType.decl, colTypes);
      TreeExt.setType(select, tableType);
    }
  }
}
