/*
 * Turns a compiled physical execution plan, given as protobuf messages, into Graphviz DOT text.
 * plan2Gv opens either a top-level digraph or a named cluster subgraph, and appendPlan fills it.
 * appendPlan emits an environment label, then each task as a cluster of operator nodes, then each
 * pipe as an edge, then an optional CreateTableAs node. appendTask passes each operator to a
 * type-specific append overload, which writes HTML-like table rows between appendHeader and
 * appendFooter; shared helpers render schemas, references, expressions and function calls
 * recursively. All output goes into the inherited buffer sb. The field dataSinkId, set while a
 * DataSink is drawn, becomes the parent of the CreateTableAs node, so tasks must be rendered
 * before the DDL.
 */
package com.aliyun.odps.compiler.lot;

import alsario.odps.ExpressionProtos;
import alsario.odps.OrderProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.pot.AggregateProtos;
import alsario.odps.pot.ApplyProtos;
import alsario.odps.pot.BroadcastProtos;
import alsario.odps.pot.BufferProtos;
import alsario.odps.pot.ConditionalProtos;
import alsario.odps.pot.CreateTableAsProtos;
import alsario.odps.pot.DataSinkProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.DynamicFilterCollectProtos;
import alsario.odps.pot.DynamicFilterProtos;
import alsario.odps.pot.DynamicPartitionPruneProtos;
import alsario.odps.pot.ExpandProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.FilterProtos;
import alsario.odps.pot.HashAggregateProtos;
import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.LimitProtos;
import alsario.odps.pot.MergeJoinProtos;
import alsario.odps.pot.MergeSortProtos;
import alsario.odps.pot.Metacollect;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.SelectProtos;
import alsario.odps.pot.Sortby;
import alsario.odps.pot.Streamedaggregate;
import alsario.odps.pot.Streamlineread;
import alsario.odps.pot.Streamlinewrite;
import alsario.odps.pot.Tablescan;
import alsario.odps.pot.Tablesink;
import alsario.odps.pot.Unionall;
import alsario.odps.pot.ValuesProtos;
import alsario.odps.pot.WindowProtos;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Generate the graph which can be shown by GraphVis.
 */
public class Pot2Gv extends Lot2GvBase {
  /**
   * Id of the most recently rendered DataSink; it stays null until append(DataSink) runs. It is
   * passed as the parent id of the CreateTableAs node. If a plan has several sinks, the last one
   * rendered wins.
   */
  String dataSinkId;

  /**
   * Draws the plan as a standalone top-level digraph by passing a null cluster id to the
   * three-argument overload.
   */
  public void plan2Gv(Pot.ExecutionPlan plan, PrintWriter out) {
    plan2Gv(plan, out, null);
  }

  /**
   * A null dataTaskNodeId opens a top-level digraph. Any other value opens a subgraph named
   * cluster_pot_<id> and labelled with that id, so the plan can be nested inside an enclosing
   * graph that draws the tasks.
   */
  public void plan2Gv(Pot.ExecutionPlan plan, PrintWriter out, String dataTaskNodeId) {
    if (dataTaskNodeId == null) {
      sb.append("digraph pot { node [shape=box];\n");
    } else {
      sb.append("subgraph cluster_pot_").append(dataTaskNodeId).append(" { node [shape=box]; labeljust=l;\n");
      sb.append("label = \"").append(dataTaskNodeId).append("\";\n");
    }

    // Everything between the opener above and the closing brace below goes into the same sb, so
    // the braces stay balanced only if the plan renderers close their own subgraphs.
    appendPlan(plan);

    sb.append("\n}");
    // The whole of sb is written, including anything that was in it before this call, because sb
    // is not cleared here. The writer is neither flushed nor closed.
    out.write(sb.toString());
  }

  /**
   * Rendering order is fixed: environment label, tasks, pipes, then the DDL node. The DDL must
   * come after the tasks because append(CreateTableAs) reads dataSinkId, which only a rendered
   * DataSink sets.
   */
  StringBuilder appendPlan(Pot.ExecutionPlan plan) {
    List<Pot.ExecutionPlan.Environment> envs = plan.getEnvironmentList();

    // Environment entries become the graph's HTML-like label as a two-column table, with the key
    // right-aligned and followed by " =" and the value passed through appendHtml. With no entries
    // no label is emitted at all, rather than an empty table.
    if (!envs.isEmpty()) {
      sb.append("label=<<TABLE BORDER=\"0\" CELLBORDER=\"0\" CELLSPACING=\"0\">\n");
      for (Pot.ExecutionPlan.Environment env : envs) {
        sb.append("<TR>");

        sb.append("<TD ALIGN=\"RIGHT\">");
        sb.append(env.getKey()).append(" =");
        sb.append("</TD>");

        sb.append("<TD ALIGN=\"LEFT\">");
        appendHtml(env.getValue());
        sb.append("</TD>");

        sb.append("</TR>\n");
      }
      sb.append("</TABLE>>\n");
    }

    Pot.TaskTree taskTree = plan.getPot();
    for (Pot.Task task : taskTree.getTasksList()) {
      appendTask(task);
    }
    // Edges are emitted only after every task cluster, so each node id they reference has already
    // been declared inside a cluster. For example, a pipe from operator A to operator B yields
    // "A"->"B";.
    for (Pot.TaskTree.Pipes pipe : taskTree.getPipesList()) {
      appendPipe(pipe);
    }
    // This check comes after the task loop on purpose, so that dataSinkId already holds the sink
    // id and the DDL node can be attached under it.
    if (plan.hasDDL()) {
      append(plan.getDDL().getCreateTableAs());
    }

    return sb;
  }

  /**
   * Both operator ids are wrapped in double quotes, so ids with dots or other punctuation are
   * still valid DOT node names.
   */
  StringBuilder appendPipe(Pot.TaskTree.Pipes pipe) {
    sb.append('"').append(pipe.getSource().getOperatorId()).append("\"->\"")
        .append(pipe.getDestination().getOperatorId()).append("\";\n");
    return sb;
  }

  /**
   * Each task becomes a subgraph whose name starts with "cluster", which Graphviz draws as a
   * labelled box around its nodes. Each operator is dispatched on the first has* field found set,
   * so the order of the checks decides which renderer wins if a message sets more than one.
   */
  void appendTask(Pot.Task task) {
    sb.append("subgraph cluster").append(task.getId()).append(" { node [shape=box]; labeljust=l;\n");
    sb.append("label = \"").append(task.getId()).append("\";\n");

    for (Pot.PhysicalOperator op : task.getOperatorTreeList()) {
      if (op.hasDataSource()) {
        append(op.getDataSource());
      } else if (op.hasDataSink()) {
        append(op.getDataSink());
      } else if (op.hasStreamedAggregate()) {
        append(op.getStreamedAggregate());
      } else if (op.hasHashAggregate()) {
        append(op.getHashAggregate());
      } else if (op.hasApply()) {
        append(op.getApply());
      } else if (op.hasStreamlineWrite()) {
        append(op.getStreamlineWrite());
      } else if (op.hasStreamlineRead()) {
        append(op.getStreamlineRead());
      } else if (op.hasFilter()) {
        append(op.getFilter());
      } else if (op.hasHashJoin()) {
        append(op.getHashJoin());
      } else if (op.hasMergeJoin()) {
        append(op.getMergeJoin());
      } else if (op.hasBroadcast()) {
        append(op.getBroadcast());
      } else if (op.hasLimit()) {
        append(op.getLimit());
      } else if (op.hasSelect()) {
        append(op.getSelect());
      } else if (op.hasSortBy()) {
        append(op.getSortBy());
      } else if (op.hasMergeSort()) {
        append(op.getMergeSort());
      } else if (op.hasDataSource()) {
        append(op.getDataSource());
      } else if (op.hasUnionAll()) {
        append(op.getUnionAll());
      } else if (op.hasWindow()) {
        append(op.getWindow());
      } else if (op.hasMetaCollect()) {
        append(op.getMetaCollect());
      } else if (op.hasValues()) {
        append(op.getValues());
      } else if (op.hasConditional()) {
        append(op.getConditional());
      } else if (op.hasBuffer()) {
        append(op.getBuffer());
      } else if (op.hasExpand()) {
        append(op.getExpand());
      } else if (op.hasDynamicFilter()) {
        append(op.getDynamicFilter());
      } else if (op.hasDynamicFilterCollect()) {
        append(op.getDynamicFilterCollect());
      } else if (op.hasDynamicPartitionPrune()) {
        append(op.getDynamicPartitionPrune());
      } else {
        // An operator with none of the listed fields set throws AssertionError when assertions are
        // enabled. When they are disabled it is skipped without output.
        assert false;
      }
    }
    sb.append("\n}\n");
  }

  /**
   * Draws a dynamic partition prune node with three rows: one cell for each partition prune info
   * entry, the cardinality, and one cell for each build key reference.
   */
  private void append(DynamicPartitionPruneProtos.DynamicPartitionPrune dpp) {
    appendHeader(dpp.getId(), dpp.getParentId());

    sb.append("<TR>");
    for (DynamicPartitionPruneProtos.PartitionPruneInfo ppi : dpp.getPartitionPruneInfoList()) {
      sb.append("<TD>");
      sb.append("</TD>");
    }
    sb.append("</TR>");

    sb.append("<TR>");
    sb.append("<TD>");
    sb.append(dpp.getCardinality());
    sb.append("</TD>");
    sb.append("</TR>");

    sb.append("<TR>");
    for (ExpressionProtos.Reference k : dpp.getBuildKeyList()) {
      sb.append("<TD>");
    appendReference(k);
    sb.append("</TD>");
    }
    sb.append("</TR>");

    appendFooter();
  }

  /**
   * The bloom filter collect list is walked twice to build two parallel rows: first the key
   * references, then the cardinalities. Cell i of the second row therefore belongs to the key in
   * cell i of the first row. The output schema follows.
   */
  private void append(DynamicFilterCollectProtos.DynamicFilterCollect collect) {
    appendHeader(collect.getId(), collect.getParentId());

    sb.append("<TR>");
    for (ExpressionProtos.Reference key : collect.getBloomFilterCollectList().stream().map(s -> s.getKey()).collect(Collectors.toList())) {
      sb.append("<TD>");
      appendReference(key);
      sb.append("</TD>");
    }
    sb.append("</TR>");

    sb.append("<TR>");
    for (long key : collect.getBloomFilterCollectList().stream().map(s -> s.getCardinality()).collect(Collectors.toList())) {
      sb.append("<TD>");
      sb.append(key);
      sb.append("</TD>");
    }
    sb.append("</TR>");

    sb.append("<TR><TD>");
    appendSchema(collect.getSchema());
    sb.append("</TD></TR>");
    appendFooter();
  }

  /**
   * Shows one cell for each bloom filter predicate key, then the dynamic param parent id as plain
   * text, then the schema.
   */
  private void append(DynamicFilterProtos.DynamicFilter filter) {
    appendHeader(filter.getId(), filter.getParentId());

    sb.append("<TR>");
    for (ExpressionProtos.Reference key : filter.getBloomFilterPredicateList().stream().map(s -> s.getBloomFilterKey()).collect(Collectors.toList())) {
      sb.append("<TD>");
      appendReference(key);
      sb.append("</TD>");
    }
    sb.append("</TR>");

    sb.append("<TR><TD>");
    sb.append(filter.getDynamicParamParentId());
    sb.append("</TD></TR>");

    sb.append("<TR><TD>");
    appendSchema(filter.getSchema());
    sb.append("</TD></TR>");
    appendFooter();
  }

  private void append(BufferProtos.Buffer buffer) {
    appendHeader(buffer.getId(), buffer.getParentId());
    sb.append("<TR><TD>");
    appendSchema(buffer.getSchema());
    sb.append("</TD></TR>");
    appendFooter();
  }

  /**
   * A Values node has no parent, so appendHeader gets only its id. Each tuple becomes one row,
   * with one cell per scalar expression, followed by the schema row.
   */
  private void append(ValuesProtos.Values values) {
    appendHeader(values.getId());
    for (ValuesProtos.Values.Tuples t : values.getTuplesList()) {
      sb.append("<TR>");
      for (Expression.ScalarExpression exp : t.getTupleList()) {
        sb.append("<TD>");
        appendExpression(exp);
        sb.append("</TD>");
      }
      sb.append("</TR>");
    }

    sb.append("<TR><TD>");
    appendSchema(values.getSchema());
    sb.append("</TD></TR>\n");
    appendFooter();
  }

  /**
   * Prints a CLUSTER BY heading followed by its orders, then an ORDER BY heading followed by the
   * sort orders. Null ordering shows as First or Last when nullFirst is present, and as
   * Unspecified when the field is absent.
   */
  private void append(Metacollect.MetaCollect metaCollect) {
    appendHeader(metaCollect.getId(), metaCollect.getParentId());
    sb.append("<TR><TD>CLUSTER BY</TD></TR>");
    for (OrderProtos.Order order : metaCollect.getClusterByList()) {
      sb.append("<TR><TD>");
      appendReference(order.getColumn());
      sb.append(' ').append(order.getAsc() ? "ASC" : "DESC");
      sb.append(' ').append(order.hasNullFirst() ? (order.getNullFirst() ? "First" : "Last") : "Unspecified");
      sb.append("</TD></TR>");
    }


    sb.append("<TR><TD>ORDER BY</TD></TR>");
    for (OrderProtos.Order order : metaCollect.getSortByList()) {
      sb.append("<TR><TD>");
      appendReference(order.getColumn());
      sb.append(' ').append(order.getAsc() ? "ASC" : "DESC");
      sb.append(' ').append(order.hasNullFirst() ? (order.getNullFirst() ? "First" : "Last") : "Unspecified");
      sb.append("</TD></TR>");
    }

    sb.append("<TR><TD>");
    appendSchema(metaCollect.getSchema());
    sb.append("</TD></TR>");
    appendFooter();
  }

  private void append(MergeSortProtos.MergeSort mergeSort) {
    // A merge sort can have several inputs, so every parent id goes to appendHeader. The sort keys
    // are plain longs, printed one per row as they are.
    appendHeader(mergeSort.getId(), mergeSort.getParentIdsList().toArray(new String[mergeSort.getParentIdsCount()]));
    for (long l : mergeSort.getSortByList()) {
      sb.append("<TR><TD>").append(l).append("</TD></TR>\n");
    }

    sb.append("<TR><TD>");
    appendSchema(mergeSort.getSchema());
    sb.append("</TD></TR>\n");
    appendFooter();
  }

  /**
   * A broadcast node shows only its output schema under the header.
   */
  private void append(BroadcastProtos.Broadcast broadcast) {
    appendHeader(broadcast.getId(), broadcast.getParentId());

    sb.append("<TR><TD>");
    appendSchema(broadcast.getSchema());
    sb.append("</TD></TR>\n");
    appendFooter();
  }

  /**
   * The header id is the literal "CreateTableAs" and the parent is dataSinkId, which is null if no
   * DataSink was rendered first. Columns are listed in one cell as "name type" pairs joined by
   * commas. Table properties go into a nested key/value table shaped like the environment label.
   */
  StringBuilder append(CreateTableAsProtos.CreateTableAs createTableAs) {
    appendHeader("CreateTableAs", dataSinkId);

    sb.append("<TR><TD>");
    sb.append(createTableAs.getProject()).append('.').append(createTableAs.getTable());
    sb.append("</TD></TR>\n");

    sb.append("<TR><TD>");
    boolean first = true;
    for (CreateTableAsProtos.CreateTableAs.Columns c : createTableAs.getColumnsList()) {
      if (first) {
        first = false;
      } else {
        sb.append(',');
      }
      sb.append(c.getName()).append(' ');
      appendType(c.getTypeInfo());
    }
    sb.append("</TD></TR>\n");

    sb.append("<TR><TD><TABLE BORDER=\"0\" CELLBORDER=\"0\" CELLSPACING=\"0\">");
    for (CreateTableAsProtos.CreateTableAs.Properties prop : createTableAs.getPropertiesList()) {
      sb.append("<TR>");

      sb.append("<TD ALIGN=\"RIGHT\">");
      sb.append(prop.getKey()).append(" =");
      sb.append("</TD>");

      sb.append("<TD ALIGN=\"LEFT\">");
      appendHtml(prop.getValue());
      sb.append("</TD>");

      sb.append("</TR>");
    }
    sb.append("</TABLE></TD></TR>\n");

    return appendFooter();
  }

  /**
   * The label is "JavaSource" for a language source; otherwise it is project.table from the table
   * scan. Only when a table scan is present are needed column indices, storage descriptor and
   * partition specs added.
   */
  StringBuilder append(DataSourceProtos.DataSource ds) {
    appendHeader(ds.getId());

    String type = null;
    String tableName = null;
    if (ds.hasLanguageSource()) {
      tableName = "JavaSource";
    } else {
      Tablescan.TableScan ts = ds.getTableScan();
      tableName = ts.getProject() + '.' + ts.getTable();
    }
    sb.append("<TR><TD>").append(tableName).append("</TD></TR>");

    if (ds.hasTableScan()) {
      Tablescan.TableScan ts = ds.getTableScan();

      // Indices are joined with ", " written through appendHtml; for example, needed indexes 0, 2
      // and 5 render as "Indices: 0, 2, 5".
      sb.append("<TR><TD>Indices: ");
      boolean first = true;
      for (int index : ts.getNeededIndexesList()) {
        if (first) {
          first = false;
        } else {
          appendHtml(", ");
        }
        sb.append(index);
      }
      sb.append("</TD></TR>");


      if (ts.hasSd()) {
        appendStorageDescriptor(ts.getSd());
      }

      if (ts.getPartitionsCount() > 0) {
        sb.append("<TR><TD ALIGN=\"LEFT\">");
        appendHtml("Partitions: ");
        sb.append("</TD></TR>");

        // Each partition spec gets its own left-aligned row of key=value items separated by ", ".
        // The first flag is reset for every spec so that no row starts with a separator.
        for (PartitionSpecProtos.PartitionSpec p : ts.getPartitionsList()) {
          first = true;
          sb.append("<TR><TD ALIGN=\"LEFT\">");
          for (PartitionSpecProtos.PartitionSpec.Items item : p.getItemsList()) {
            if (first) {
              first = false;
            } else {
              appendHtml(", ");
            }
            appendHtml(item.getKey());
            appendHtml("=");
            appendConstant(item.getValue());
          }

          sb.append("</TD></TR>");

        }
      }
    }

    sb.append("<TR><TD>");
    appendSchema(ds.getSchema());
    sb.append("</TD></TR>\n");
    return appendFooter();
  }

  /**
   * OUTER is shown only when the flag is set. Each table-valued function gets a row with its call
   * text on the right and its own output schema in parentheses on the left, followed by the
   * operator's overall schema.
   */
  void append(ApplyProtos.Apply apply) {
    appendHeader(apply.getId(), apply.getParentId());

    if (apply.getOuter()) {
      sb.append("<TR><TD>OUTER</TD></TR>\n");
    }

    for (Expression.TableValuedFunction f : apply.getUdtfsList()) {
      sb.append("<TR><TD ALIGN=\"RIGHT\">");
      appendTableValuedFunction(f);

      sb.append("</TD><TD ALIGN=\"LEFT\">");
      sb.append('(');
      appendSchema(f.getSchema());
      sb.append(')');

      sb.append("</TD></TR>");

    }

    sb.append("<TR><TD>");
    appendSchema(apply.getSchema());
    sb.append("</TD></TR>\n");

    appendFooter();
  }

  /**
   * Renders a table-valued function call as signature(params), using the same signature and
   * parameter helpers as aggregation and window calls.
   */
  StringBuilder appendTableValuedFunction(Expression.TableValuedFunction f) {
    appendFunctionSignature(f.getFunction(), f.getIsBuiltin()).append('(');
    appendParameterList(f.getParametersList())
        .append(')');
    return sb;
  }

  /**
   * A non-builtin function is prefixed with its project and a colon; for example, project p and
   * name f give "p:f", while a builtin f gives just "f". Returns sb so that callers can chain the
   * opening parenthesis.
   */
  StringBuilder appendFunctionSignature(Expression.FunctionSignature sig, boolean isBuiltIn) {
    if (!isBuiltIn) {
      sb.append(sig.getProject()).append(':');
    }
    sb.append(sig.getName());
    return sb;
  }

  void append(WindowProtos.Window window) {
    appendHeader(window.getId(), window.getParentId());
    // Only the PRE_FILTER stage shows the limit; other stages omit it.
    if (window.getStage() == WindowProtos.Window.WindowStage.PRE_FILTER) {
      sb.append("<TR><TD>PRE_FILTER (LIMIT = ").append(window.getLimit()).append(")</TD></TR>\n");
    }

    // Each window function row holds the rendered OVER call on the right and its output alias on
    // the left.
    for (WindowProtos.Window.Functions f : window.getFunctionsList()) {
      sb.append("<TR><TD ALIGN=\"RIGHT\">");
      appendWindowFunction(f.getFunction());

      sb.append("</TD><TD ALIGN=\"LEFT\">");
      sb.append(f.getAlias());
      sb.append("</TD></TR>");

    }

    sb.append("<TR><TD>");
    appendSchema(window.getSchema());
    sb.append("</TD></TR>\n");

    appendFooter();
  }

  /**
   * Builds SQL-like text of the form sig(DISTINCT params) OVER (PARTITION BY … ORDER BY … ROWS
   * BETWEEN … AND …). The space between the partition and order parts is added only when both are
   * present.
   */
  void appendWindowFunction(Expression.WindowFunction f) {
    appendFunctionSignature(f.getFunction(), f.getIsBuiltin()).append('(');
    if (f.getIsDistinct()) {
      sb.append("DISTINCT ");
    }
    appendParameterList(f.getParametersList());
    sb.append(") OVER (");

    if (f.getPartitionByCount() > 0) {
      sb.append("PARTITION BY");
      appendParameterList(f.getPartitionByList());
    }

    if (f.getOrderByCount() > 0) {
      if (f.getPartitionByCount() > 0) {
        sb.append(' ');
      }

      sb.append("ORDER BY ");
      boolean first = true;
      // Order-by entries are separated by a comma. Each one is the parameter text from
      // appendParameter, which already ends with its type, followed by ASC or DESC.
      for (Expression.WindowFunction.OrderBy orderBy : f.getOrderByList()) {
        if (first) {
          first = false;
        } else {
          sb.append(',');
        }

        appendParameter(orderBy.getParameter());
        sb.append(orderBy.getIsAsc() ? " ASC" : " DESC");
      }
    }

    // The boundary and the windowing clause are checked independently, so a function that sets
    // both gets two ROWS BETWEEN clauses, in this order.
    if (f.hasBoundary()) {
      sb.append(" ROWS BETWEEN ");
      Expression.WindowFunction.Boundary boundary = f.getBoundary();
      appendWindowingBoundary(boundary.getBegin());
      sb.append(" AND ");
      appendWindowingBoundary(boundary.getEnd());
    }

    if (f.hasWindowingClause()) {
      sb.append(" ROWS BETWEEN ");
      Expression.WindowFunction.WindowingClause windowing = f.getWindowingClause();
      appendWindowingBoundary(windowing.getBegin());
      sb.append(" AND ");
      appendWindowingBoundary(windowing.getEnd());
    }

    sb.append(')');
  }

  /**
   * A negative offset is shown by its magnitude as PRECEDING, and zero or a positive offset as
   * FOLLOWING. For example, -3 gives "3 PRECEDING", 0 gives "0 FOLLOWING" and 2 gives "2
   * FOLLOWING". Long.MIN_VALUE stays negative after negation and prints with its minus sign.
   */
  void appendWindowingBoundary(long b) {
    if (b < 0) {
      sb.append(-b).append(" PRECEDING");
    } else {
      sb.append(b).append(" FOLLOWING");
    }
  }

  /**
   * Shows the join-hasher flag, limit and dist as plain values, then the shuffle-by references and
   * the sort-by orders each under a left-aligned heading, then the schema.
   */
  void append(Streamlinewrite.StreamlineWrite w) {
    appendHeader(w.getId(), w.getParentId());

    sb.append("<TR><TD>isJoinHasher = ").append(w.getIsJoinHasher()).append("</TD></TR>\n");
    sb.append("<TR><TD>limit = ").append(w.getLimit()).append("</TD></TR>\n");
    sb.append("<TR><TD>dist = ").append(w.getDist()).append("</TD></TR>\n");

    sb.append("<TR><TD ALIGN=\"LEFT\">shuffleBy:</TD></TR>\n");
    for (ExpressionProtos.Reference ref : w.getShuffleByList()) {
      sb.append("<TR><TD>");
      appendReference(ref);
      sb.append("</TD></TR>");
    }

    sb.append("<TR><TD ALIGN=\"LEFT\">sortBy:</TD></TR>\n");
    for (OrderProtos.Order order : w.getSortByList()) {
      sb.append("<TR><TD>");
      appendReference(order.getColumn());
      sb.append(" ").append(order.getAsc() ? "ASC" : "DESC");
      sb.append(' ').append(order.hasNullFirst() ? (order.getNullFirst() ? "First" : "Last") : "Unspecified");
      sb.append("</TD></TR>");
    }

    sb.append("<TR><TD>");
    appendSchema(w.getSchema());
    sb.append("</TD></TR>\n");
    appendFooter();
  }

  /**
   * Same sort-by layout as the write side, but with only a limit row and no shuffle or hasher
   * information.
   */
  void append(Streamlineread.StreamlineRead r) {
    appendHeader(r.getId(), r.getParentId());

    sb.append("<TR><TD>limit = ").append(r.getLimit()).append("</TD></TR>\n");
    sb.append("<TR><TD ALIGN=\"LEFT\">sortBy:</TD></TR>\n");
    for (OrderProtos.Order order : r.getSortByList()) {
      sb.append("<TR><TD>");
      appendReference(order.getColumn());
      sb.append(" ").append(order.getAsc() ? "ASC" : "DESC");
      sb.append(' ').append(order.hasNullFirst() ? (order.getNullFirst() ? "First" : "Last") : "Unspecified");
      sb.append("</TD></TR>");
    }

    sb.append("<TR><TD>");
    appendSchema(r.getSchema());
    sb.append("</TD></TR>\n");
    appendFooter();
  }

  /**
   * Each order is drawn as reference, direction and null ordering, with Unspecified when nullFirst
   * is absent.
   */
  void append(Sortby.SortBy sort) {
    appendHeader(sort.getId(), sort.getParentId());

    for (int i=0; i < sort.getOrdersCount(); ++i) {
      OrderProtos.Order order = sort.getOrders(i);
      sb.append("<TR><TD>");
      appendReference(order.getColumn());
      sb.append(" ").append(order.getAsc() ? "ASC" : "DESC");
      sb.append(' ').append(order.hasNullFirst() ? (order.getNullFirst() ? "First" : "Last") : "Unspecified");
      sb.append("</TD></TR>");
    }

    sb.append("<TR><TD>");
    appendSchema(sort.getSchema());
    sb.append("</TD></TR>\n");

    appendFooter();
  }

  void append(Unionall.UnionAll union) {
    // A union has any number of parents, all passed to appendHeader, and its body shows only the
    // output schema.
    appendHeader(union.getId(), union.getParentIdsList().toArray(new String[0]));

    sb.append("<TR><TD>");
    appendSchema(union.getSchema());
    sb.append("</TD></TR>");

    appendFooter();
  }

  /**
   * The header id is the literal "conditional" and no parent is passed; the body is a single empty
   * row.
   */
  private void append(ConditionalProtos.Conditional conditional) {
    appendHeader("conditional");

    sb.append("<TR><TD>");
    sb.append("</TD></TR>");

    appendFooter();
  }

  StringBuilder append(DataSinkProtos.DataSink ds) {
    // Records the sink id before anything is rendered, so that a CreateTableAs node rendered later
    // in appendPlan can attach under this sink.
    dataSinkId = ds.getId();
    appendHeader(dataSinkId, ds.getParentId());

    String tableName = null;
    String sinkType = null;
    // The label is chosen in this order: adhoc sink, language sink, table sink, meta sink. If none
    // is set, tableName stays null and StringBuilder prints "null". Only a table sink gets the
    // OVERWRITE or INTO row.
    if (ds.hasAdhocSink()) {
      tableName = "CONSOLE";
    } else if (ds.hasLanguageSink()) {
      tableName = "LanguageSink";
    } else if (ds.hasTableSink()) {
      Tablesink.TableSink ts = ds.getTableSink();
      tableName = ts.getProject() + '.' + ts.getTable();
      sinkType = ts.getIsOverwrite() ? "OVERWRITE" : "INTO";
    } else if (ds.hasMetaSink()){
      tableName = ds.getMetaSink().getTableSinkId();
    }

    sb.append("<TR><TD>").append(tableName).append("</TD></TR>");
    if (sinkType != null) {
      sb.append("<TR><TD>").append(sinkType).append("</TD></TR>");
    }

    if (ds.hasTableSink()) {
      Tablesink.TableSink ts = ds.getTableSink();
      if (ts.hasSd()) {
        appendStorageDescriptor(ts.getSd());
      }

      // The static partition spec becomes a nested key/value table. An item with no value gets an
      // empty right cell, which shows a dynamic partition key whose value is not fixed here.
      if (ts.hasPartition()) {
        sb.append("<TR><TD><TABLE BORDER='0' CELLBORDER='0' CELLSPACING='0'>");
        PartitionSpecProtos.PartitionSpec partitionSpec = ts.getPartition();
        for (PartitionSpecProtos.PartitionSpec.Items item : partitionSpec.getItemsList()) {
          sb.append("<TR><TD ALIGN=\"RIGHT\">");
          sb.append(item.getKey());

          sb.append("</TD><TD ALIGN=\"LEFT\">");
          if (item.hasValue()) {
            appendConstant(item.getValue());
          }
          sb.append("</TD></TR>");
        }
        sb.append("</TABLE></TD></TR>");
      }
    }

    sb.append("<TR><TD>");
    appendSchema(ds.getSchema());
    sb.append("</TD></TR>\n");
    return appendFooter();
  }

  /**
   * Joins parameters with a bare comma and no space; each parameter's own text comes from
   * appendParameter.
   */
  StringBuilder appendParameterList(List<Expression.Parameter> params) {
    boolean first = true;
    for (Expression.Parameter p : params) {
      if (first) {
        first = false;
      } else {
        sb.append(',');
      }
      appendParameter(p);
    }
    return sb;
  }

  /**
   * Writes the value (NULL, constant or reference), then a space, then the type. If none of the
   * three value fields is set, only the space and the type appear.
   */
  StringBuilder appendParameter(Expression.Parameter p) {
    if (p.hasNull()) {
      sb.append("NULL");
    } else if (p.hasConstant()) {
      appendConstant(p.getConstant());
    } else if (p.hasReference()) {
      appendReference(p.getReference());
    }

    sb.append(' ');

    return appendType(p.getTypeInfo());
  }

  /**
   * Wraps the inherited appendTypeInfo so that it can be chained with the other helpers that
   * return sb.
   */
  StringBuilder appendType(TypeInfoProtos.TypeInfo ti) {
    appendTypeInfo(ti);
    return sb;
  }

  /**
   * Joins scalar expressions with commas; each expression brings its own surrounding parentheses
   * from appendExpression.
   */
  StringBuilder appendExpressionParameterList(List<Expression.ScalarExpression> params) {
    boolean first = true;
    for (Expression.ScalarExpression p : params) {
      if (first) {
        first = false;
      } else {
        sb.append(',');
      }
      appendExpression(p);
    }
    return sb;
  }

  /**
   * For example, a builtin count marked distinct with one parameter renders as "count(DISTINCT ref
   * type)".
   */
  StringBuilder appendAggregationFunction(Expression.AggregationFunction f) {
    appendFunctionSignature(f.getFunction(), f.getIsBuiltin()).append('(');
    if (f.getIsDistinct()) {
      sb.append("DISTINCT ");
    }
    return appendParameterList(f.getParametersList())
        .append(')');
  }

  /**
   * Group-by references come one per row, then an empty row as a separator, then each aggregation
   * call with its alias, then the schema.
   */
  StringBuilder append(Streamedaggregate.StreamedAggregate agg) {
    appendHeader(agg.getId(), agg.getParentId());

    for (int i =0; i < agg.getGroupByColumnsCount(); ++i) {
      sb.append("<TR><TD>");
      appendReference(agg.getGroupByColumns(i));
      sb.append("</TD></TR>");
    }

    sb.append("<TR><TD></TD></TR>");
    for (AggregateProtos.AggregationItem item : agg.getAggregationItemsList()) {
      sb.append("<TR><TD ALIGN=\"RIGHT\">");
      appendAggregationFunction(item.getFunction());
      sb.append("</TD><TD ALIGN=\"LEFT\">");
      sb.append(item.getAlias());
      sb.append("</TD></TR>");
    }


    sb.append("<TR><TD>");
    appendSchema(agg.getSchema());
    sb.append("</TD></TR>\n");
    return appendFooter();
  }

  /**
   * Uses the same layout as the streamed aggregate: group-by references, an empty separator row,
   * aggregation calls with aliases, then the schema.
   */
  private StringBuilder append(HashAggregateProtos.HashAggregate agg) {
    appendHeader(agg.getId(), agg.getParentId());

    for (int i =0; i < agg.getGroupByColumnsCount(); ++i) {
      sb.append("<TR><TD>");
      appendReference(agg.getGroupByColumns(i));
      sb.append("</TD></TR>");
    }

    sb.append("<TR><TD></TD></TR>");
    for (AggregateProtos.AggregationItem item : agg.getAggregationItemsList()) {
      sb.append("<TR><TD ALIGN=\"RIGHT\">");
      appendAggregationFunction(item.getFunction());
      sb.append("</TD><TD ALIGN=\"LEFT\">");
      sb.append(item.getAlias());
      sb.append("</TD></TR>");
    }


    sb.append("<TR><TD>");
    appendSchema(agg.getSchema());
    sb.append("</TD></TR>\n");
    return appendFooter();
  }

  /**
   * The filter condition appears as one fully parenthesized expression above the schema.
   */
  StringBuilder append(FilterProtos.Filter filter) {
    appendHeader(filter.getId(), filter.getParentId());

    sb.append("<TR><TD>");
    appendExpression(filter.getCondition());
    sb.append("</TD></TR>");

    sb.append("<TR><TD>");
    appendSchema(filter.getSchema());
    sb.append("</TD></TR>\n");
    return appendFooter();

  }

  /**
   * The parent list is the left-most parent followed by each join item's parent in order; for
   * example, left L with items R1 and R2 gives parents [L, R1, R2].
   */
  StringBuilder append(HashJoinProtos.HashJoin join) {
    List<String> parents = new ArrayList<>();
    parents.add(join.getLeftMostParent().getParentId());
    for (HashJoinProtos.HashJoin.JoinItems item : join.getJoinItemsList()) {
      parents.add(item.getParentId());
    }

    appendHeader(join.getId(), parents.toArray(new String[parents.size()]));

    // The left-most parent section lists only its hash keys. Each later section starts with the
    // join type and the parent id.
    HashJoinProtos.HashJoin.LeftMostParent left = join.getLeftMostParent();
    sb.append("<TR><TD ALIGN=\"LEFT\">").append(left.getParentId()).append(":</TD></TR>\n");
    for (ExpressionProtos.Reference ref : left.getHashKeysList()) {
      sb.append("<TR><TD>");
      appendReference(ref);
      sb.append("</TD></TR>");
    }

    for (HashJoinProtos.HashJoin.JoinItems item : join.getJoinItemsList()) {
      sb.append("<TR><TD ALIGN=\"LEFT\">").append(item.getJoinType()).append(' ').append(item.getParentId()).append(":</TD></TR>\n");
      for (ExpressionProtos.Reference ref : item.getHashKeysList()) {
        sb.append("<TR><TD>");
        appendReference(ref);
        sb.append("</TD></TR>");
      }

      for (HashJoinProtos.HashJoin.JoinItems.EqualExprs exp : item.getEqualExprsList()) {
        sb.append("<TR><TD>");
        appendReference(exp.getLeftReference());
        sb.append('=');
        appendReference(exp.getRightReference());
        sb.append("</TD></TR>");
      }

      for (Expression.ScalarExpression exp : item.getLeftFiltersList()) {
        sb.append("<TR><TD>");
        appendExpression(exp);
        sb.append("</TD></TR>");
      }

      for (Expression.ScalarExpression exp : item.getRightFiltersList()) {
        sb.append("<TR><TD>");
        appendExpression(exp);
        sb.append("</TD></TR>");
      }
      // This row is always emitted for each join item. An unset non-equal expression is still read
      // as a default message and shows as an empty "()".
      sb.append("<TR><TD>");
      appendExpression(item.getNonEqualExpr());
      sb.append("</TD></TR>");
    }


    // TheBigOne is printed as it is stored.
    sb.append("<TR><TD ALIGN=\"LEFT\">TheBigOne = ").append(join.getTheBigOne()).append("</TD></TR>\n");

    sb.append("<TR><TD>");
    appendSchema(join.getSchema());
    sb.append("</TD></TR>\n");
    return appendFooter();
  }

  /**
   * Same layout as the hash join, but with sort keys instead of hash keys, a list of non-equal
   * expressions instead of a single one, and no TheBigOne row.
   */
  StringBuilder append(MergeJoinProtos.MergeJoin join) {
    List<String> parents = new ArrayList<>();
    parents.add(join.getLeftMostParent().getParentId());
    for (MergeJoinProtos.MergeJoin.JoinItems item : join.getJoinItemsList()) {
      parents.add(item.getParentId());
    }

    appendHeader(join.getId(), parents.toArray(new String[parents.size()]));

    MergeJoinProtos.MergeJoin.LeftMostParent left = join.getLeftMostParent();
    sb.append("<TR><TD ALIGN=\"LEFT\">").append(left.getParentId()).append(":</TD></TR>\n");
    for (ExpressionProtos.Reference ref : left.getSortKeysList()) {
      sb.append("<TR><TD>");
      appendReference(ref);
      sb.append("</TD></TR>");
    }

    for (MergeJoinProtos.MergeJoin.JoinItems item : join.getJoinItemsList()) {
      sb.append("<TR><TD ALIGN=\"LEFT\">").append(item.getJoinType()).append(' ').append(item.getParentId()).append(":</TD></TR>\n");
      for (ExpressionProtos.Reference ref : item.getSortKeysList()) {
        sb.append("<TR><TD>");
        appendReference(ref);
        sb.append("</TD></TR>");
      }

      for (MergeJoinProtos.MergeJoin.JoinItems.EqualExprs exp : item.getEqualExprsList()) {
        sb.append("<TR><TD>");
        appendReference(exp.getLeftReference());
        sb.append('=');
        appendReference(exp.getRightReference());
        sb.append("</TD></TR>");
      }

      for (Expression.ScalarExpression exp : item.getLeftFiltersList()) {
        sb.append("<TR><TD>");
        appendExpression(exp);
        sb.append("</TD></TR>");
      }

      for (Expression.ScalarExpression exp : item.getRightFiltersList()) {
        sb.append("<TR><TD>");
        appendExpression(exp);
        sb.append("</TD></TR>");
      }
      for (Expression.ScalarExpression exp : item.getNonEqualExprsList()) {
        sb.append("<TR><TD>");
        appendExpression(exp);
        sb.append("</TD></TR>");
      }
    }
    sb.append("<TR><TD>");
    appendSchema(join.getSchema());
    sb.append("</TD></TR>\n");
    return appendFooter();
  }

  /**
   * The row count is right-aligned above the schema.
   */
  StringBuilder append(LimitProtos.Limit limit) {
    appendHeader(limit.getId(), limit.getParentId());
    sb.append("<TR><TD ALIGN=\"RIGHT\">").append(limit.getCount()).append("</TD></TR>");

    sb.append("<TR><TD>");
    appendSchema(limit.getSchema());
    sb.append("</TD></TR>\n");

    return appendFooter();
  }

  /**
   * Each projection is one row with the expression on the right and the alias, indented by two
   * spaces, on the left.
   */
  StringBuilder append(SelectProtos.Select sel) {
    appendHeader(sel.getId(), sel.getParentId());

    boolean first = true;
    for (int i = 0; i < sel.getExpressionsCount(); ++i) {
      SelectProtos.Select.Expressions exp = sel.getExpressions(i);

      sb.append("<TR>");

      sb.append("<TD ALIGN=\"RIGHT\">");
      appendExpression(exp.getExpression());
      sb.append("</TD>");

      sb.append("<TD ALIGN=\"LEFT\">");
      sb.append("  ").append(exp.getAlias());
      sb.append("</TD>");

      sb.append("</TR>");
    }

    sb.append("<TR><TD>");
    appendSchema(sel.getSchema());
    sb.append("</TD></TR>\n");

    appendFooter();
    return sb;
  }

  StringBuilder append(ExpandProtos.Expand sel) {
    appendHeader(sel.getId(), sel.getParentId());

    boolean first = true;
    // Expressions from all expand sets are flattened into consecutive rows in set order, with
    // nothing marking where one set ends and the next begins.
    for (ExpandProtos.Expand.ExpandSet expandSet : sel.getExpandSetList()) {
      for (int i = 0; i < expandSet.getExpressionsCount(); ++i) {
        Expression.ScalarExpression exp = expandSet.getExpressions(i);

        sb.append("<TR>");

        sb.append("<TD ALIGN=\"RIGHT\">");
        appendExpression(exp);
        sb.append("</TD>");

        sb.append("</TR>");
      }
    }

    sb.append("<TR><TD>");
    appendSchema(sel.getSchema());
    sb.append("</TD></TR>\n");

    appendFooter();
    return sb;
  }

  /**
   * Columns are joined with ", ", each written as reference, a space, then type; an empty schema
   * adds nothing.
   */
  StringBuilder appendSchema(SchemaProtos.Schema schema) {
    boolean first = true;
    for (SchemaProtos.Schema.Columns c : schema.getColumnsList()) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      appendReference(c.getReference()).append(' ');
      appendType(c.getTypeInfo());
    }
    return sb;
  }

  /**
   * Maps plan function names to infix operator text for appendFunction. NEG maps to "-" and is
   * drawn as a prefix only when it has exactly one parameter.
   */
  static Map<String, String> fun2bop = new HashMap<>();
  /**
   * Functions that are always drawn as a prefix operator on their first parameter.
   */
  static Map<String, String> fun2uop = new HashMap<>();

  static {
    fun2bop.put("GT", ">");
    fun2bop.put("GE", ">=");
    fun2bop.put("LT", "<");
    fun2bop.put("LE", "<=");
    fun2bop.put("EQ", "=");
    fun2bop.put("NEQ", "<>");
    fun2bop.put("AND", "AND");
    fun2bop.put("OR", "OR");
    fun2bop.put("PLUS", "+");
    fun2bop.put("MINUS", "-");
    fun2bop.put("NEG", "-");
    fun2bop.put("MPL", "*");
    fun2bop.put("DIV", "/");
    fun2uop.put("NOT", "NOT");
  }

  /**
   * Names in fun2bop are drawn inline: with one parameter as a prefix, otherwise the operator goes
   * between every pair of parameters, so PLUS with a, b, c gives (a)+(b)+(c). Names in fun2uop use
   * only the first parameter. Any other name is drawn as signature(params). Both operator forms
   * need at least one parameter, or getParameters(0) throws.
   */
  StringBuilder appendFunction(Expression.ScalarFunction f) {
    String name = f.getFunction().getName();
    String opName = fun2bop.get(name);
    if (opName != null) {
      if (f.getParametersCount() == 1) { //unary expression
        appendHtml(opName);
        appendExpression(f.getParameters(0));
      } else {
        appendExpression(f.getParameters(0));

        for (int i = 1; i < f.getParametersCount(); ++i) {
          appendHtml(opName);
          appendExpression(f.getParameters(i));
        }
      }
    } else if ((opName = fun2uop.get(name)) != null) {
      appendHtml(opName);
      appendExpression(f.getParameters(0));
    } else {
      appendFunctionSignature(f.getFunction(), f.getIsBuiltin()).append('(');
      boolean first = true;
      for (int i = 0 ; i < f.getParametersCount(); ++i) {
        if (first) {
          first = false;
        } else {
          sb.append(',');
        }
        appendExpression(f.getParameters(i));
      }
      sb.append(')');
    }
    return sb;
  }

  /**
   * The source qualifier is written raw in italics, while the dot and the column name go through
   * appendHtml.
   */
  StringBuilder appendReference(ExpressionProtos.Reference r) {
    sb.append("<I>").append(r.getFrom()).append("</I>");
    appendHtml(".");
    return appendHtml(r.getName());
  }

  /**
   * Every expression is wrapped in parentheses, which makes nesting explicit without any
   * precedence logic; an expression with no field set renders as "()".
   */
  StringBuilder appendExpression(Expression.ScalarExpression exp) {
    sb.append('(');
    if (exp.hasNull()) {
      sb.append("NULL");
    } else if (exp.hasConstant()) {
      appendConstant(exp.getConstant());
    } else if (exp.hasReference()) {
      appendReference(exp.getReference());
    } else if (exp.hasFunction()) {
      appendFunction(exp.getFunction());
    }
    return sb.append(')');
  }

  /**
   * Always passes false as the second argument of the base class's two-argument appendConstant, so
   * every constant in this graph is rendered the same way.
   */
  @Override
  StringBuilder appendConstant(ExpressionProtos.Constant c) {
    return super.appendConstant(c, false);
  }

}
