/*
 * Computes frequent-value metadata for each kind of relational node, answering at table scans and
 * passing the request to inputs elsewhere. At a scan, the "odps.sql.skewinfo" setting is parsed
 * into per-table skew key columns and value tuples, each of which gets an infinite count. Column
 * top-k statistics are the alternative source; string values in either source are converted to the
 * column's SQL type unless it is VARCHAR. Project, aggregate and filter nodes remap or check the
 * requested columns before delegating, union nodes sum the counts from all inputs, and join and
 * values nodes report nothing.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.freeride.ColumnStatRef;
import com.aliyun.odps.lot.cbo.plan.OdpsColMetadata;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.Spool;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.metadata.RelMdUtil;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.Util;

public class OdpsRelMdTopKValuesBase {

    /**
     * Default implementation.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(RelNode rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        // empty
        return Lists.newArrayList();
    }

    /**
     * A spool yields its input's rows, so the request passes to the input unchanged.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(Spool rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        return ((OdpsRelMetadataQuery) mq).getTopKValue(rel.getInput(), groupKey);
    }


    /**
     * Matches one parenthesised tuple of one or more double-quoted strings separated by commas,
     * e.g. ("a","b").
     */
    private static Pattern SKEW_VALUES_PATTERN = Pattern.compile(
            "\\s*\\(\\s*\\\"[^\\\"]*\\\"(\\s*,\\s*\\\"[^\\\"]*\\\")*\\s*\\)\\s*");
    /**
     * Table prefix: text containing no ']' up to a colon and an opening parenthesis; excluding ']'
     * keeps a later match from reaching back into the previous value list.
     */
    static String skewTablePattern = "[^\\]]+:\\s*\\(";
    static String skewKeyPattern = "\\s*[^\\)]*\\s*(\\s*,\\s*[^\\)]*\\s*)*\\s*\\)";
    static String findSkewKeyPattern = "\\s*\\(\\s*[^\\)]*\\s*(\\s*,\\s*[^\\)]*\\s*)*\\s*\\)";
    static String skewSingleValueSplitPattern = "\\\"\\s*,\\s*\\\"";
    static String squareBracket = "\\s*\\[[^\\]]+\\]\\s*";
    /**
     * Matches a whole "table: (keys)" header; the text between successive headers is that table's
     * value list.
     */
    private static Pattern SKEW_TABLE_AND_KEY = Pattern.compile(skewTablePattern + skewKeyPattern);
    private static Pattern SKEW_TABLE_PATTERN = Pattern.compile(skewTablePattern);
    private static Pattern FIND_SKEW_KEY_PATTERN = Pattern.compile(findSkewKeyPattern);
    private static Pattern SKEW_SINGLE_VALUE_SPLIT_PATTERN = Pattern.compile(skewSingleValueSplitPattern);
    private static Pattern SQUARE_BRACKET_PATTERN = Pattern.compile(squareBracket);


    /**
     * Splits skewInfo into parallel lists of table names, key-column texts and value-list texts,
     * filled in that order; it returns false if no header is found, any value text lacks a
     * bracketed part, or the three list sizes differ. Callers must pass empty lists, and on false
     * the lists may be partly filled.
     */
    private boolean getSkewInfos(String skewInfo, List<String> tableList, List<String> keyList, List<String> valueList) {
        Matcher tableAndKeyMatcher = SKEW_TABLE_AND_KEY.matcher(skewInfo);
        while (tableAndKeyMatcher.find()) {
            String tableAndKey = tableAndKeyMatcher.group();
            Matcher tableMatcher = SKEW_TABLE_PATTERN.matcher(tableAndKey);
            if (tableMatcher.find()) {
                // The match ends in ":(" (optionally with spaces between), so the first cut drops
                // '(' and the second drops ':', e.g. "t1 :(" becomes "t1".
                String temp = tableMatcher.group().trim();
                // remove :(
                temp = temp.substring(0, temp.length() - 1).trim();
                temp = temp.substring(0, temp.length() - 1).trim();
                tableList.add(temp);
            } else {
                tableList.add("");
            }

            // Finds the "(...)" key part; stripping its first and last characters leaves the
            // comma-separated column names.
            Matcher keyMatcher = FIND_SKEW_KEY_PATTERN.matcher(tableAndKey);
            if (keyMatcher.find()) {
                String temp = keyMatcher.group().trim();
                temp = temp.substring(1, temp.length() - 1).trim();
                keyList.add(temp);
            } else {
                keyList.add("");
            }
        }
        // The header pattern serves as a delimiter here: for "t1:(a)[x] t2:(b)[y]" the pieces are
        // the text before "t1" (empty), "[x] t2" cut before the header, i.e. "[x] ", and "[y]".
        List<String> values = Arrays.asList(SKEW_TABLE_AND_KEY.split(skewInfo));
        if (tableList.size() == 0 || keyList.size() == 0 || values.size() < 2) {
            return false;
        }
        // skip the part before the first table
        valueList.addAll(values.subList(1, values.size()));

        // Each value piece must contain a "[...]" list; a single malformed piece discards the
        // whole setting.
        for (String v : valueList) {
            Matcher squareBracketMatcher = SQUARE_BRACKET_PATTERN.matcher(v);
            if (!squareBracketMatcher.find()) {
                return false;
            }
        }
        if (tableList.size() != keyList.size() ||
                tableList.size() != valueList.size()) {
            return false;
        }

        return true;
    }


    /**
     * Parses the skew setting and returns the tuples listed for this scan's table, provided the
     * setting's key columns equal the requested columns. Every tuple gets a count of positive
     * infinity, so in a descending sort or a union sum it outranks any finite statistic.
     */
    protected List<Pair<List<Object>, Double>> fetchFromSkewInfo(
            final TableScan rel, final RelMetadataQuery mq, final ImmutableBitSet groupKey) {
        final OdpsRelContext ctx = OdpsRelContext.getInstance(rel.getCluster());

        // An absent setting yields an empty string, which has no header, so getSkewInfos returns
        // false.
        String skewInfo = ctx.getConfig().get("odps.sql.skewinfo", "");
        List<String> tableList = Lists.newArrayList();
        List<String> keyList = Lists.newArrayList();
        List<String> valueList = Lists.newArrayList();

        if (!getSkewInfos(skewInfo, tableList, keyList, valueList)) {
            return Lists.newArrayList();
        }

        // Table names are compared without case; the first matching entry is used if a table is
        // listed twice.
        String name = ((OdpsRelOptTable) rel.getTable()).getTable().getName();
        int index = -1;
        for (Ord<String> ord : Ord.zip(tableList)) {
            if (ord.getValue().equalsIgnoreCase(name)) {
                index = ord.getKey();
                break;
            }
        }
        if (index == -1) {
            return Lists.newArrayList();
        }

        // The piece is trimmed before its first and last characters are dropped, since the split
        // keeps the spaces before the next header.
        String[] multiKeys = keyList.get(index).split(",");
        String value = valueList.get(index).trim();
        // remove [ and ]
        value = value.substring(1, value.length() - 1);

        // asList returns column indexes in ascending order, so the configured key names must be
        // listed in that order too: key "(b,a)" does not match columns a(0), b(1).
        List<Integer> columnIndexs = groupKey.asList();
        List<String> columnNames = Lists.newArrayList();
        columnIndexs.forEach(columnIndex -> columnNames.add(rel.getRowType().getFieldList().get(columnIndex).getName()));
        if (multiKeys.length != columnNames.size()) {
            return Lists.newArrayList();
        }
        boolean equalColumns = true;
        for (int i = 0; i < multiKeys.length; i++) {
            if (!multiKeys[i].trim().equalsIgnoreCase(columnNames.get(i))) {
                equalColumns = false;
            }
        }
        if (!equalColumns) {
            return Lists.newArrayList();
        }

        // The value text is walked tuple by tuple; text between tuples that does not fit the
        // pattern is skipped.
        Matcher values = SKEW_VALUES_PATTERN.matcher(value);
        List<Pair<List<Object>, Double>> topKValues = Lists.newArrayList();

        int keyCount = 0;
        boolean first = true;
        while (values.find()) {
            String v = values.group().trim();
            String[] vs = SKEW_SINGLE_VALUE_SPLIT_PATTERN.split(v);
            // Single value: ("x") loses its parentheses, then its quotes, leaving x.
            if (vs.length == 1) {
                String temp = vs[0].trim().substring(1, vs[0].trim().length() - 1);
                vs[0] = temp.trim().substring(1, temp.trim().length() - 1);
            } else {
                // For ("a","b","c") the split gives (\"a | b | c\"); the first piece gets a quote
                // appended and loses '(' and both quotes, the last gets a quote prepended and
                // loses ')' and both quotes, and middle pieces are already bare.
                for (int j = 0; j < vs.length; j++) {
                    String temp = vs[j];
                    if (j == 0) {
                        temp += "\"";
                        temp = temp.trim().substring(1);
                        temp = temp.trim().substring(1, temp.trim().length() - 1);
                    } else if (j == vs.length - 1) {
                        temp = "\"" + temp;
                        temp = temp.trim().substring(0, temp.trim().length() - 1);
                        temp = temp.trim().substring(1, temp.trim().length() - 1);
                    }
                    vs[j] = temp;
                }
            }

            // Every tuple must have as many values as the first one, otherwise an
            // IllegalArgumentException is thrown; its arity is not compared with the key column
            // count.
            if (first) {
                keyCount = vs.length;
                first = false;
            } else {
                if (keyCount != vs.length) {
                    throw new IllegalArgumentException("The number of skew values should be the same.");
                }
            }
            topKValues.add(Pair.of(Lists.<Object>newArrayList(vs), Double.POSITIVE_INFINITY));
        }

        // The tuples are still strings here; element i is converted with the type of the i-th
        // requested column.
        return parseTypeIfRequried(topKValues, rel, columnIndexs);
    }


    /**
     * Reads the top-k map of a single column from the table's column statistics; it returns an
     * empty map for multi-column keys, when no statistics are available, or when no top-k data is
     * present.
     */
    protected Map<Object, Double> fetchFromColumnStats(
            final TableScan rel, final RelMetadataQuery mq, final ImmutableBitSet groupKey) {
        final ColumnStatRef csRef = OdpsRelContext.getInstance(rel.getCluster()).getColumnStatRef();
        if (groupKey.cardinality() != 1) {
            return ImmutableMap.of();
        }
        int columnIndex = groupKey.asList().get(0);
        String columnName = rel.getRowType().getFieldList().get(columnIndex).getName();
        OdpsRelOptTable tbl = (OdpsRelOptTable) rel.getTable();
        // Partition columns are left out of the record of TOPK statistics references, but their
        // statistics are still read below.
        if (!tbl.getTable().getPartitionColumnNames().contains(columnName)) {
            csRef.addColumnStatRef(tbl.getName(), columnName, ColumnStatRef.ColumnStatItem.TOPK);
        }
        List<OdpsColMetadata> colStats = ((OdpsRelOptTable) rel.getTable()).getColStats(ImmutableList.of(columnName), false, null);
        OdpsColMetadata colMetadata;
        if (colStats != null && !colStats.isEmpty()) {
            assert colStats.size() == 1;
            colMetadata = colStats.get(0);
        } else {
            colMetadata = null;
        }
        if (colMetadata == null) {
            return ImmutableMap.of();
        }
        Map<Object, Double> topKValues = colMetadata.getTopK();
        if (topKValues == null) {
            return ImmutableMap.of();
        }

        return parseTypeIfRequried(topKValues, rel, columnIndex);
    }

    /**
     * Converts, in place within each tuple list, any String element whose column is not VARCHAR
     * into a value of that column's type; values that are already non-strings stay as they are.
     * Positions in each tuple correspond to the entries of columnIndexs.
     */
    private List<Pair<List<Object>, Double>> parseTypeIfRequried(
            List<Pair<List<Object>, Double>> topKValues, RelNode rel, List<Integer> columnIndexs) {
        List<Pair<List<Object>, Double>> newTopKValues = Lists.newArrayList();
        List<SqlTypeName> dataTypes = Lists.newArrayList();
        columnIndexs.forEach(index ->
                dataTypes.add(rel.getRowType().getFieldList().get(index).getType().getSqlTypeName()));
        for (Pair<List<Object>, Double> pair : topKValues) {
            List<Object> keys = pair.getKey();
            Double value = pair.getValue();
            for (int i = 0; i < keys.size(); i++) {
                Object key = keys.get(i);
                if (key instanceof String && dataTypes.get(i) != SqlTypeName.VARCHAR) {
                    key = OdpsRelOptUtils.getValue(dataTypes.get(i), (String) key);
                    keys.set(i, key);
                }
            }
            newTopKValues.add(Pair.of(keys, value));
        }
        return newTopKValues;
    }

    /**
     * Map form of the same conversion for a single column; a new map is built because the keys
     * themselves change, and keys that convert to equal values collapse into one entry, keeping
     * the count put last.
     */
    private Map<Object, Double> parseTypeIfRequried(
            Map<Object, Double> topKValues, RelNode rel, int columnIndex) {
        Map<Object, Double> newMap = Maps.newHashMap();
        SqlTypeName dataType = rel.getRowType().getFieldList().get(columnIndex).getType().getSqlTypeName();
        for (Map.Entry<Object, Double> entry : topKValues.entrySet()) {
            Object key = entry.getKey();
            Double value = entry.getValue();
            if (key instanceof String && dataType != SqlTypeName.VARCHAR) {
                key = OdpsRelOptUtils.getValue(dataType, (String) key);
            }
            newMap.put(key, value);
        }
        return newMap;
    }


    /**
     * Adds up counts for equal tuples across all inputs, since a union emits every input's rows;
     * inputs with no known values contribute nothing. Lists compare by their elements, so tuples
     * produced by different inputs merge when their values are equal.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(Union rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        if (groupKey.cardinality() == 0) {
            return Lists.newArrayList();
        }

        assert (mq instanceof OdpsRelMetadataQuery);

        // A count of infinity from skew values stays infinite when added to a finite count.
        Map<List<Object>, Double> newTopKValues = Maps.newHashMap();
        for (RelNode input : rel.getInputs()) {
            List<Pair<List<Object>, Double>> inputTopKValues = ((OdpsRelMetadataQuery) mq).getTopKValue(input, groupKey);

            for (Pair<List<Object>, Double> pair : inputTopKValues) {
                List<Object> value = pair.getKey();
                Double count = pair.getValue();
                if (newTopKValues.containsKey(value)) {
                    newTopKValues.put(value, newTopKValues.get(value) + count);
                } else {
                    newTopKValues.put(value, count);
                }
            }
        }

        // The merged map has no order, so the entries are sorted by count, highest first, before
        // being returned.
        List<Map.Entry<List<Object>, Double>> topKList = Lists.newArrayList(newTopKValues.entrySet());
        // sort by count, descending
        Collections.sort(topKList, new Comparator<Map.Entry<List<Object>, Double>>() {
            @Override
            public int compare(Map.Entry<List<Object>, Double> o1, Map.Entry<List<Object>, Double> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });
        List<Pair<List<Object>, Double>> finalTopKValues = Lists.newArrayList();
        topKList.forEach(m -> finalTopKValues.add(Pair.of(m.getKey(), m.getValue())));
        return finalTopKValues;
    }

    /**
     * A sort reorders rows without changing their values, so the request goes to the input with
     * the same key.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(Sort rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        assert (mq instanceof OdpsRelMetadataQuery);
        return ((OdpsRelMetadataQuery) mq).getTopKValue(rel.getInput(), groupKey);
    }

    public List<Pair<List<Object>, Double>> getTopKValues(Exchange rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        assert (mq instanceof OdpsRelMetadataQuery);
        return ((OdpsRelMetadataQuery) mq).getTopKValue(rel.getInput(), groupKey);
    }

    /**
     * A condition on columns outside the key leaves the input's frequent values as the answer; a
     * condition touching a key column returns nothing, since it may remove those values.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(Filter rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        if (groupKey.isEmpty()) {
            return Lists.newArrayList();
        }
        assert (mq instanceof OdpsRelMetadataQuery);
        // InputFinder collects every input column that the filter condition references.
        final ImmutableBitSet bitSet = RelOptUtil.InputFinder.bits(rel.getCondition());
        if (groupKey.intersects(bitSet)) {
            // skip if input key relates to filter para
            if (!rel.getCondition().isA(SqlKind.IS_NOT_NULL)) {
                return Lists.newArrayList();
            }
        }
        return ((OdpsRelMetadataQuery) mq).getTopKValue(rel.getInput(), groupKey);
    }

    /**
     * Joins report no frequent values, whatever the key.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(Join rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        return Lists.newArrayList();
    }

    public List<Pair<List<Object>, Double>> getTopKValues(OdpsPhysicalStreamlineRead rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        assert (mq instanceof OdpsRelMetadataQuery);
        return ((OdpsRelMetadataQuery) mq).getTopKValue(rel.getInput(), groupKey);
    }

    public List<Pair<List<Object>, Double>> getTopKValues(OdpsPhysicalStreamlineWrite rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        assert (mq instanceof OdpsRelMetadataQuery);
        return ((OdpsRelMetadataQuery) mq).getTopKValue(rel.getInput(), groupKey);
    }

    /**
     * Maps the aggregate's output key columns to input columns through OdpsRelMdUtils and asks the
     * input for those.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(Aggregate rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        assert (mq instanceof OdpsRelMetadataQuery);
        if (groupKey.isEmpty()) {
            return Lists.newArrayList();
        }
        final ImmutableBitSet.Builder childKey = ImmutableBitSet.builder();
        OdpsRelMdUtils.setAggChildKeys(groupKey, rel, childKey);
        ImmutableBitSet childKeySet = childKey.build();
        // A size mismatch means some requested column could not be mapped to a distinct input
        // column, so the input's values would not line up with the key.
        if (childKeySet.cardinality() != groupKey.cardinality()) {
            return Lists.newArrayList();
        }

        return ((OdpsRelMetadataQuery) mq).getTopKValue(rel.getInput(), childKeySet);
    }

    /**
     * Output columns below getGroupCount are group-by columns; nth(bit) gives the bit-th set
     * column of the group set. With group set {2,5} and key {1}, the child key is {5}.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(AbstractAggregate aggRel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        assert (mq instanceof OdpsRelMetadataQuery);
        if (groupKey.isEmpty()) {
            return Lists.newArrayList();
        }
        final ImmutableBitSet.Builder childKey = ImmutableBitSet.builder();
        for (int bit : groupKey) {
            if (bit < aggRel.getGroupCount()) {   // group by key
                childKey.set(aggRel.getGroupSet().nth(bit));
            }
        }
        ImmutableBitSet childKeySet = childKey.build();
        // A key column that is an aggregate result is skipped above, leaving fewer child columns
        // and an empty result. nth increases with its argument, so child tuples already follow the
        // output key order and need no rearranging.
        if (childKeySet.cardinality() != groupKey.cardinality()) {
            return Lists.newArrayList();
        }
        return ((OdpsRelMetadataQuery) mq).getTopKValue(aggRel.getInput(), childKeySet);
    }

    /**
     * Literal rows report no frequent values.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(Values rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        return Lists.newArrayList();
    }

    /**
     * Handles keys whose every column is a plain input reference, asking the input for the
     * referenced columns and reordering the returned tuples to match the output key.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(Project rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        assert (mq instanceof OdpsRelMetadataQuery);
        if (groupKey.isEmpty()) {
            return Lists.newArrayList();
        }
        final ImmutableBitSet.Builder baseCols = ImmutableBitSet.builder();
        final ImmutableBitSet.Builder projCols = ImmutableBitSet.builder();
        final List<RexNode> projExprs = rel.getProjects();
        // splitCols puts the input index of each key expression that is an input reference into
        // baseCols and the other key positions into projCols.
        RelMdUtil.splitCols(projExprs, groupKey, baseCols, projCols);
        ImmutableBitSet baseColsSet = baseCols.build();
        // Fewer base columns than key columns means a computed expression, or two outputs that
        // refer to the same input column; either case returns nothing.
        if (baseColsSet.cardinality() != groupKey.cardinality()) {
            return Lists.newArrayList();
        }

        List<Pair<List<Object>, Double>> inputTopKValues =
                ((OdpsRelMetadataQuery) mq).getTopKValue(rel.getInput(), baseColsSet);
        // Input tuples follow ascending input column order; rearrange them to output column order.
        List<Integer> inputCols = baseColsSet.asList();
        List<Pair<List<Object>, Double>> topKValues = Lists.newArrayList();
        for (Pair<List<Object>, Double> pair : inputTopKValues) {
            List<Object> values = Lists.newArrayList();
            for (int bit : groupKey) {
                // Every key expression is an input reference at this point, so the cast holds.
                // Example: projections [$3, $1] with key {0,1} give base {1,3}, input tuples (v1,
                // v3) and output tuples (v3, v1).
                int inputCol = ((RexInputRef) projExprs.get(bit)).getIndex();
                values.add(pair.getKey().get(inputCols.indexOf(inputCol)));
            }
            topKValues.add(Pair.of(values, pair.getValue()));
        }
        return topKValues;
    }

    /**
     * For a planner subset, the best node found so far is used, or the original node if none has
     * been chosen.
     */
    public List<Pair<List<Object>, Double>> getTopKValues(RelSubset rel,
                                                                   RelMetadataQuery mq, ImmutableBitSet groupKey) {
        assert (mq instanceof OdpsRelMetadataQuery);

        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

        return omq.getTopKValue(
                Util.first(rel.getBest(), rel.getOriginal()),
                groupKey);
    }

}
