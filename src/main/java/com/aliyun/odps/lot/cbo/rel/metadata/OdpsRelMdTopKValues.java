/*
 * Supplies the most frequent value tuples, each paired with a count, for a set of output columns
 * of a relational node; these are metadata that the cost-based optimizer queries. SOURCE registers
 * a handler with Calcite's reflective provider, which routes each call to the getTopKValues
 * overload matching the node's class. The overloads inherited from OdpsRelMdTopKValuesBase pass
 * the request down to the node's inputs until a TableScan answers it. The scan answers from
 * configured skew values first and falls back to column statistics for a single column.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public class OdpsRelMdTopKValues extends OdpsRelMdTopKValuesBase implements
        MetadataHandler<OdpsMetadata.TopKValues> {

    /**
     * Interface method that the reflective provider binds the overloads below to.
     */
    private static final Method METHOD_GETTOPKVALUES = Types.lookupMethod(
            OdpsMetadata.TopKValues.class, "getTopKValues", ImmutableBitSet.class);

    public static final RelMetadataProvider SOURCE =
            ReflectiveRelMetadataProvider.reflectiveSource(
                    METHOD_GETTOPKVALUES, new OdpsRelMdTopKValues());

    /**
     * Fallback for any node without a more specific overload; an empty list means no frequent
     * values are known.
     */
    @Override
    public List<Pair<List<Object>, Double>> getTopKValues(RelNode rel,
                                                                    RelMetadataQuery mq, ImmutableBitSet groupKey) {
        // empty
        return Lists.newArrayList();
    }

    public List<Pair<List<Object>, Double>> getTopKValues(TableScan rel,
                                                                    RelMetadataQuery mq, ImmutableBitSet groupKey) {
        // Configured skew values take precedence; column statistics are consulted only when none
        // match this table and key.
        List<Pair<List<Object>, Double>> topKValues = fetchFromSkewInfo(rel, mq, groupKey);
        if (!topKValues.isEmpty()) {
            return topKValues;
        }
        // Column statistics hold top-k data for one column at a time, so multi-column keys end
        // with an empty result here.
        if (groupKey.cardinality() == 1) {
            Map<Object, Double> topK = fetchFromColumnStats(rel, mq, groupKey);
            if (!topK.isEmpty()) {
                List<Map.Entry<Object, Double>> topKList = Lists.newArrayList(topK.entrySet());
                // sort by count, descending
                Collections.sort(topKList, new Comparator<Map.Entry<Object, Double>>() {
                    @Override
                    public int compare(Map.Entry<Object, Double> o1, Map.Entry<Object, Double> o2) {
                        return o2.getValue().compareTo(o1.getValue());
                    }
                });
                topKValues = Lists.newArrayList();
                for (Map.Entry<Object, Double> entry : topKList) {
                    // Each single-column value is wrapped in a one-element list, so it has the
                    // same tuple shape as the multi-column skew results.
                    topKValues.add(Pair.of(Lists.<Object>newArrayList(entry.getKey()), entry.getValue()));
                }
                return topKValues;
            }
        }

        return Lists.newArrayList();
    }

    @Override
    public MetadataDef<OdpsMetadata.TopKValues> getDef() {
        return OdpsMetadata.TopKValues.DEF;
    }

}
