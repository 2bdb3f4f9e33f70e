/*
 * Computes a string signature for a relational plan node by joining a tag for the operator, a hash
 * or text that describes the node itself, and the signatures of its inputs, which it gets
 * recursively through the OdpsRelMetadataQuery. Calcite's reflective metadata provider routes each
 * call to the overload whose parameter type best matches the node's class. Pass-through operators
 * return their input's signature, leaves such as table scans and values build text directly, and
 * most other operators go through computeSignatureInternal. A null result from any input makes the
 * enclosing node's signature null as well. Planner wrappers (RelSubset, HepRelVertex) are
 * unwrapped to the nodes they hold, and checkStats is only forwarded down the recursion.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.core.Materialize;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableFunctionScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfos;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsLogicalExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalBufferOperator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalTreeAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaCollector;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUniquenessValidator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.PhysicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.UserDefinedMultiJoin;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.CyclicMetadataException;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

public class OdpsRelMdSignatures implements MetadataHandler<OdpsMetadata.Signatures> {

    /**
     * Binds the Signatures metadata method, which takes one boolean, to this handler, so that a
     * query for a node runs whichever overload below best fits that node's runtime class.
     */
    public static final RelMetadataProvider SOURCE =
        ReflectiveRelMetadataProvider.reflectiveSource(
            Types.lookupMethod(OdpsMetadata.Signatures.class, "getRelNodeSignatures", boolean.class),
            new OdpsRelMdSignatures());

    /**
     * Terminator appended by every builder in this class, so each non-null signature built here
     * ends in "#", including those nested inside INPUTS[...] lists.
     */
    private static final String SUFFIX = "#";

    /**
     * The constant's name is the leading tag of a signature, and several handlers share one tag:
     * all four aggregate overloads use ABSTRACT_AGG, and both top-N handlers use TOPN_FILTER, so
     * nodes that differ only in class can end up with the same signature.
     */
    enum OperatorType {
        TABLE_SINK,
        ADHOC_SINK,
        STREAMLINE_READ,
        STREAMLINE_WRITE,
        BUFFER_OPERATOR,
        CONDITIONAL_TREE_AGG,
        DYNAMIC_FILTER,
        MATERIALIZE,
        PROJECT,
        CMJ,
        UNION,
        WINDOW,
        ABSTRACT_AGG,
        MULTI_JOIN,
        ODPS_MULTI_JOIN,
        VALUES,
        TABLE_SCAN,
        FILTER,
        META_COLLECTOR,
        EXPAND,
        TOPN_FILTER,
        WINDOW_LIMIT_FILTER,
        USER_DEFINE_MULTI_JOIN,
        QUERYABLE_TABLE_SCAN,
        TAbLE_FUNCTION_SCAN,
        LOJICAL_JOIN,
    }

    @Override
    public MetadataDef<OdpsMetadata.Signatures> getDef() {
        return OdpsMetadata.Signatures.DEF;
    }

    /**
     * Fallback for any node class without a more specific overload; returning null means such a
     * node has no signature, and any node built on top of it gets none either.
     */
    public String getRelNodeSignatures(RelNode relNode, RelMetadataQuery mq, boolean checkStats) {
        return null;
    }

    /**
     * Each of these pass-through overloads returns the input's signature unchanged, so the
     * operator itself adds nothing, and a Sort or Project over a scan has exactly the scan's
     * signature.
     */
    public String getRelNodeSignatures(TableSink r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(Exchange r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(AdhocSink r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalStreamlineRead r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalStreamlineWrite r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(Sort r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(Materialize r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(Spool r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(Project r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalUniquenessValidator r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalBufferOperator r, RelMetadataQuery mq, boolean checkStats) {
        return inherit(r, mq, checkStats);
    }

    /**
     * Shared by the pass-through overloads above; it casts the query to OdpsRelMetadataQuery, so
     * it requires that query type, and it looks only at the single input of a SingleRel.
     */
    private String inherit(SingleRel r, RelMetadataQuery mq, boolean checkStats){
        return ((OdpsRelMetadataQuery)mq).getRelNodeSignaturesInternal(r.getInput(), checkStats);
    }

    /**
     * A RelSubset holds equivalent alternatives, so any member with a signature stands for the
     * whole subset.
     */
    public String getRelNodeSignatures(RelSubset rel, RelMetadataQuery mq, boolean checkStats) {
        assert mq instanceof OdpsRelMetadataQuery;

        // Members are tried in list order and the first non-null signature wins; if every member
        // yields null or a cyclic dependency, the result is null.
        for (final RelNode r : rel.getRelList()) {
            try {
                String sig = ((OdpsRelMetadataQuery) mq).getRelNodeSignaturesInternal(r, checkStats);
                if (sig != null) {
                    return sig;
                }
            } catch (CyclicMetadataException e) {
                // current rel node may have cyclic dependency with its own input
                // go into the next rel node in the rel subset
            }
        }

        return null;
    }

    /**
     * A HepRelVertex only wraps a node, so the signature is taken from the node it currently
     * holds.
     */
    public String getRelNodeSignatures(HepRelVertex rel, RelMetadataQuery mq, boolean checkStats) {
        return ((OdpsRelMetadataQuery)mq).getRelNodeSignaturesInternal(rel.getCurrentRel(), checkStats);
    }

    /**
     * The physical variant supplies its own signature hash, which becomes the SELF_SIG part.
     */
    public String getRelNodeSignatures(OdpsPhysicalTableScanFunctionScan r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.TAbLE_FUNCTION_SCAN.name(), r.getInputs(), r.getSignature(true), mq, checkStats);
    }

    /**
     * The self hash sums the hash of every column mapping plus the hash of the call expression;
     * addition makes the order in which the set yields its mappings irrelevant, and int overflow
     * simply wraps.
     */
    public String getRelNodeSignatures(OdpsLogicalTableFunctionScan r, RelMetadataQuery mq, boolean checkStats) {
        int sig = 0;
        Set<RelColumnMapping> columnMappings = r.getColumnMappings();
        for (RelColumnMapping relColumnMapping : columnMappings) {
            sig += relColumnMapping.hashCode();
        }
        RexNode call = r.getCall();
        sig += call.hashCode();
        return computeSignatureInternal(OperatorType.TAbLE_FUNCTION_SCAN.name(), r.getInputs(), sig, mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalConditionalTreeAggregate r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.CONDITIONAL_TREE_AGG.name(), r.getInputs(), r.getSignature(true), mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalDynamicFilter r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.DYNAMIC_FILTER.name(), r.getInputs(), r.getSignature(true), mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalConditionalMapJoin r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.CMJ.name(), r.getInputs(), r.getSignature(true), mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalMetaCollector r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.META_COLLECTOR.name(), r.getInputs(), r.getSignature(true), mq, checkStats);
    }

    /**
     * A union carries no self hash, so two unions over the same inputs in the same order get equal
     * signatures, for example UNION:INPUTS[TABLE_SCAN:p.a#,TABLE_SCAN:p.b#]#.
     */
    public String getRelNodeSignatures(Union r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.UNION.name(), r.getInputs(), 0, mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalSortedAggregate r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.ABSTRACT_AGG.name(), r.getInputs(), r.getSignature(true), mq, checkStats);
    }

    /**
     * Folds the aggregate calls and the group set into one int with XOR, so the order of calls
     * does not matter; two identical calls cancel each other out, since x ^ x is 0.
     */
    public String getRelNodeSignatures(AbstractAggregate r, RelMetadataQuery mq, boolean checkStats) {
        int sefSig = 0;
        for (AggregateCall agg : r.getAggCallList()) {
            // XOR starts from 0, which is its identity, so a single call contributes its hash
            // unchanged.
            sefSig ^= agg.hashCode();
        }
        sefSig ^= r.getGroupSet().hashCode();
        return computeSignatureInternal(OperatorType.ABSTRACT_AGG.name(), r.getInputs(), sefSig, mq, checkStats);
    }

    /**
     * Same XOR folding as the AbstractAggregate overload, and the same ABSTRACT_AGG tag.
     */
    public String getRelNodeSignatures(OdpsLogicalAggregate r, RelMetadataQuery mq, boolean checkStats) {
        int sefSig = 0;
        for (AggregateCall agg : r.getAggCallList()) {
            sefSig ^= agg.hashCode();
        }
        sefSig ^= r.getGroupSet().hashCode();
        return computeSignatureInternal(OperatorType.ABSTRACT_AGG.name(), r.getInputs(), sefSig, mq, checkStats);
    }

    /**
     * The self hash sums the skew info, the condition and, for non-inner joins, the hash of the
     * join type's name; each part is skipped when absent, so a join with none of them gets 0 and
     * no SELF_SIG section.
     */
    public String getRelNodeSignatures(OdpsLogicalJoin r, RelMetadataQuery mq, boolean checkStats) {
        int sig = 0;
        OdpsJoinSkewInfos skewInfos = r.getSkewInfos();
        RexNode condition = r.getCondition();
        if(skewInfos != null) {
            // Only non-null parts are added, and the type of a non-inner join, so joins that differ
            // only in their join type get different self signatures while inner joins keep theirs.
            sig += skewInfos.hashCode();
        }
        if(condition != null) {
            sig += condition.hashCode();
        }
        if(r.getJoinType() != JoinRelType.INNER) {
            sig += r.getJoinType().name().hashCode();
        }
        return computeSignatureInternal(OperatorType.LOJICAL_JOIN.name(), r.getInputs(), sig, mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalHashAggregate r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.ABSTRACT_AGG.name(), r.getInputs(), r.getSignature(true), mq, checkStats);
    }

    public String getRelNodeSignatures(OdpsPhysicalGroupedTopNFilter r, RelMetadataQuery mq, boolean checkStats) {
        return computeSignatureInternal(OperatorType.TOPN_FILTER.name(), r.getInputs(), r.getSignature(true), mq, checkStats);
    }

    /**
     * Uses the TOPN_FILTER tag shared with OdpsPhysicalGroupedTopNFilter, with a self hash derived
     * from the filter's group.
     */
    public String getRelNodeSignatures(OdpsLogicalWindowLimitFilter r, RelMetadataQuery mq, boolean checkStats) {
        OdpsLogicalWindowLimitFilter.Group group = r.getGroup();
        // Mixes a fixed string hash with the group hash as h * 31 + g, so the result depends only
        // on the group for every node of this class.
        int selfSig = "OdpsPhysicalGroupedTopNFilter".hashCode() * 31 + group.hashCode();
        return computeSignatureInternal(OperatorType.TOPN_FILTER.name(), r.getInputs(), selfSig, mq, checkStats);
    }

    /**
     * Physical expands supply their own hash, logical ones are hashed from their projection
     * expressions, and any other OdpsExpand subclass keeps a self hash of 0.
     */
    public String getRelNodeSignatures(OdpsExpand r, RelMetadataQuery mq, boolean checkStats) {
        int selfSig = 0;
        if(r instanceof OdpsPhysicalExpand) {
            selfSig = ((OdpsPhysicalExpand)r).getSignature(true);
        } else if(r instanceof OdpsLogicalExpand) {
            OdpsLogicalExpand logicalExpand = (OdpsLogicalExpand)r;
            List<List<RexNode>> projects = logicalExpand.getProjects();
            for (List<RexNode> prj : projects) {
                for (RexNode node : prj) {
                    // Hashes each expression's text and XORs the results, so the order of
                    // projections is ignored and two identical expressions cancel out.
                    selfSig ^= node.toString().hashCode();
                }
            }
        }

        return computeSignatureInternal(OperatorType.EXPAND.name(), r.getInputs(), selfSig, mq, checkStats);
    }

    /**
     * The scan's root plan, not getInputs(), is used as the single input list; the physical
     * variant adds its own hash as SELF_SIG.
     */
    public String getRelNodeSignatures(AbstractQueryableTableScan r, RelMetadataQuery mq, boolean checkStats) {
        int selfSig = 0;
        RelNode root = r.getRoot();
        if(r instanceof PhysicalQueryableTableScan) {
            selfSig = ((PhysicalQueryableTableScan)r).getSignature(true);
        } else if(r instanceof LogicalQueryableTableScan) {
            String innerSig = getRelNodeSignatures(root, mq, checkStats);
            // A null inner signature leaves the self hash at 0, which omits the SELF_SIG section
            // rather than failing the whole signature.
            selfSig = innerSig == null? 0: Objects.hash(innerSig);
        }
        return computeSignatureInternal(OperatorType.QUERYABLE_TABLE_SCAN.name(), Lists.newArrayList(root), selfSig, mq, checkStats);
    }

    /**
     * Only the hash and merge user-defined joins contribute a self hash; any other subclass keeps
     * 0 and is identified by its inputs alone.
     */
    public String getRelNodeSignatures(UserDefinedMultiJoin r, RelMetadataQuery mq, boolean checkStats) {
        int selfSig = 0;
        if(r instanceof OdpsPhysicalUserDefinedHashJoin) {
            selfSig = ((OdpsPhysicalUserDefinedHashJoin)r).getSignature(true);
        } else if(r instanceof OdpsPhysicalUserDefinedMergeJoin) {
            selfSig = ((OdpsPhysicalUserDefinedMergeJoin)r).getSignature(true);
        }
        return computeSignatureInternal(OperatorType.USER_DEFINE_MULTI_JOIN.name(), r.getInputs(), selfSig, mq, checkStats);
    }

    /**
     * A leaf: the signature is the qualified table name, for example TABLE_SCAN:myproj.orders# for
     * table orders in project myproj.
     */
    public String getRelNodeSignatures(TableScan r, RelMetadataQuery mq, boolean checkStats) {
        RelOptTable table = r.getTable();
        if (table instanceof OdpsRelOptTable) {
            OdpsTable odpsTable = ((OdpsRelOptTable) table).getTable();
            return  OperatorType.TABLE_SCAN.name() + ":" + odpsTable.getProject() + "." + odpsTable.getName() + SUFFIX;
        }
        // Tables that are not OdpsRelOptTable have no project and name to use here, so the scan
        // and every node above it get no signature.
        return null;
    }

    /**
     * The literal rows are taken from the node's digest text rather than from the tuples
     * themselves.
     */
    public String getRelNodeSignatures(Values r, RelMetadataQuery mq, boolean checkStats) {
        String digest = r.getDigest();
        // Both markers must be present, otherwise indexOf could return -1 and the substring would
        // not start at the tuple text.
        if(digest != null && digest.contains("tuples") && digest.contains(")")) {
            // Keeps the text from "tuples" up to but excluding the digest's last character, so for
            // a digest ending in "tuples=[[{ 1 }]])" the signature is VALUES:tuples=[[{ 1 }]]#.
            return OperatorType.VALUES.name() + ":" + digest.substring(digest.indexOf("tuples"), digest.length() - 1) + SUFFIX;
        }
        return null;
    }

    /**
     * Builds WINDOW:GROUPS[...]CONSTANTS[...]INPUTS[input]#, using the text form of each group and
     * constant; an empty group or constant list omits its whole section.
     */
    public String getRelNodeSignatures(Window r, RelMetadataQuery mq, boolean checkStats) {
        OdpsRelMetadataQuery odpsmq = (OdpsRelMetadataQuery)mq;
        RelNode input = r.getInput();
        // The input is resolved first, so a missing input signature returns null before any text
        // is built.
        String inputSig = odpsmq.getRelNodeSignaturesInternal(input, checkStats);
        if(inputSig == null) {
            return null;
        }

        ImmutableList<Window.Group> groups = r.groups;
        ImmutableList<RexLiteral> constants = r.constants;

        StringBuilder sb = new StringBuilder();
        sb.append(OperatorType.WINDOW).append(":");

        boolean first = true;
        // Example with two groups g1, g2 and no constants: WINDOW:GROUPS[g1,g2]INPUTS[sig]#.
        if(!groups.isEmpty()) {
            sb.append("GROUPS").append("[");
            for (int i = 0; i < groups.size(); i++) {
                Window.Group group = groups.get(i);
                String groupSig = group.toString();
                if(!first) {
                    sb.append(",");
                }
                sb.append(groupSig);
                first = false;
            }
            sb.append("]");
        }

        if(!constants.isEmpty()) {
            sb.append("CONSTANTS").append("[");
            // Reset because the group loop leaves the flag false, which would otherwise put a
            // comma before the first constant.
            first = true;
            for (int i = 0; i < constants.size(); i++) {
                RexLiteral rexLiteral = constants.get(i);
                String rexLiteralSig = rexLiteral.toString();
                if(!first) {
                    sb.append(",");
                }
                sb.append(rexLiteralSig);
                first = false;
            }
            sb.append("]");
        }
        sb.append("INPUTS").append("[").append(inputSig).append("]").append(SUFFIX);
        return sb.toString();
    }

    /**
     * Unlike the bracketed builders, a filter appends its own part after the input's signature, so
     * a filter on $3 over a scan gives TABLE_SCAN:p.t#FILTER:3#.
     */
    public String getRelNodeSignatures(Filter r, RelMetadataQuery mq, boolean checkStats) {
        String intputSig = ((OdpsRelMetadataQuery)mq).getRelNodeSignaturesInternal(r.getInput(), checkStats);
        if(intputSig == null) {
            return null;
        }

        RexNode condition = r.getCondition();
        String conditionSig = computeConditionSignature(condition);
        if(conditionSig == null) {
            return null;
        }
        // The input signature already ends in "#", which separates it from the FILTER part.
        String filterSig = intputSig + OperatorType.FILTER.name() + ":" + conditionSig + SUFFIX;
        return filterSig;
    }

    /**
     * Builds ODPS_MULTI_JOIN:INPUTS[a#,b#]JOINITEMS[JOINTYPE=LEFT|EQUALEXPRS=cond,...]#, keeping
     * inputs and join items in their list order.
     */
    public String getRelNodeSignatures(OdpsMultiJoin r, RelMetadataQuery mq, boolean checkStats) {
        OdpsRelMetadataQuery odpsmq = (OdpsRelMetadataQuery)mq;
        StringBuilder sb = new StringBuilder();
        sb.append(OperatorType.ODPS_MULTI_JOIN.name());
        sb.append(":");

        // 拼接INPUTS
        sb.append("INPUTS").append("[");
        List<RelNode> inputs = r.getInputs();

        boolean first = true;
        // Any input without a signature aborts the whole build with null, discarding the partly
        // filled builder.
        for (int i = 0; i < inputs.size(); i++) {
            RelNode input = inputs.get(i);
            String signatures = odpsmq.getRelNodeSignaturesInternal(input, checkStats);
            if(signatures == null) {
                return null;
            }

            if(!first) {
                sb.append(",");
            }
            sb.append(signatures);
            first = false;
        }
        sb.append("]");

        // 拼接JOIN CONDITION
        List<OdpsJoinItem> joinItems = r.getJoinItems();
        sb.append("JOINITEMS").append("[");
        first = true;
        // One entry per join item; a condition that computeConditionSignature cannot express
        // returns null for the whole join.
        for (int i = 0; i < joinItems.size(); i++) {
            OdpsJoinItem odpsJoinItem = joinItems.get(i);
            RexNode condition = odpsJoinItem.getCondition();
            String conditionSig = computeConditionSignature(condition);
            if(conditionSig == null) {
                return null;
            }

            if(!first) {
                sb.append(",");
            }
            // The join type is written by name, so items with equal conditions but different join
            // types stay distinct.
            sb.append("JOINTYPE=" + odpsJoinItem.getJoinType().name() + "|");
            sb.append("EQUALEXPRS=" + conditionSig);
            first = false;
        }
        sb.append("]" + SUFFIX);

        return sb.toString();
    }

    /**
     * Same layout as the OdpsMultiJoin overload under the MULTI_JOIN tag, but the join items come
     * from two parallel lists of original join types and conditions.
     */
    public String getRelNodeSignatures(MultiJoin r, RelMetadataQuery mq, boolean checkStats) {
        OdpsRelMetadataQuery odpsmq = (OdpsRelMetadataQuery)mq;
        StringBuilder sb = new StringBuilder();
        sb.append(OperatorType.MULTI_JOIN.name());
        sb.append(":");

        sb.append("INPUTS").append("[");
        List<RelNode> inputs = r.getInputs();

        boolean first = true;
        for (int i = 0; i < inputs.size(); i++) {
            RelNode input = inputs.get(i);
            String signatures = odpsmq.getRelNodeSignaturesInternal(input, checkStats);
            if(signatures == null) {
                return null;
            }

            if(!first) {
                sb.append(",");
            }
            sb.append(signatures);
            first = false;
        }
        sb.append("]");

        // 拼接JOIN CONDITION
        List<JoinRelType> originJoinTypes = r.getOriginJoinTypes();
        List<RexNode> originConditions = r.getOriginConditions();
        // The two lists are paired by index, so lists of different length cannot be matched up and
        // yield no signature.
        if(originJoinTypes.size() != originConditions.size()) {
            return null;
        }

        sb.append("JOINITEMS").append("[");
        first = true;
        // Entry i joins the i-th join type with the i-th condition, for example
        // JOINTYPE=INNER|EQUALEXPRS=2.
        for (int i = 0; i < originJoinTypes.size(); i++) {
            JoinRelType joinRelType = originJoinTypes.get(i);
            RexNode condition = originConditions.get(i);
            String conditionSig = computeConditionSignature(condition);
            if(conditionSig == null) {
                return null;
            }

            if(!first) {
                sb.append(",");
            }
            sb.append("JOINTYPE=" + joinRelType.name() + "|");
            sb.append("EQUALEXPRS=" + conditionSig);
            first = false;
        }
        sb.append("]" + SUFFIX);

        return sb.toString();
    }

    /**
     * Turns a join or filter condition into text; a null condition gives empty text, so the entry
     * ends in "EQUALEXPRS=" with nothing after it, and an unsupported expression kind gives null,
     * which the callers pass up as a missing signature.
     */
    private String computeConditionSignature(RexNode condition) {
        if(condition == null) {
            return "";
        }

        String conditionSig;
        // Branches are checked top to bottom and the first matching type decides the form of the
        // text.
        if(condition instanceof OdpsRexLiteral) {
            OdpsRexLiteral rexLiteral = (OdpsRexLiteral) condition;
            conditionSig = rexLiteral.toString();
        } else if(condition instanceof OdpsRexCall) {
            OdpsRexCall rexCall = (OdpsRexCall) condition;
            conditionSig = rexCall.computeDigest(false);
        } else if(condition instanceof RexCall) {
            RexCall rexCall = (RexCall) condition;
            // A plain RexCall is represented only by its hash code in decimal, so the text is as
            // stable as that hash.
            int i = rexCall.hashCode();  //??依赖于对象的hashCode
            conditionSig = String.valueOf(i);
        } else if(condition instanceof RexInputRef) {
            RexInputRef rexInputRef = (RexInputRef) condition;
            conditionSig = String.valueOf(rexInputRef.getIndex());
        } else {
            // unexpect node
            return null;
        }

        return conditionSig;
    }

    /**
     * Shared builder producing NAME:SELF_SIG[h]INPUTS[s1,s2]#; with a self hash of 42 and one scan
     * input this gives ABSTRACT_AGG:SELF_SIG[42]INPUTS[TABLE_SCAN:p.t#]#.
     */
    private String computeSignatureInternal(String operatorName, List<RelNode> inputs, int sefSig, RelMetadataQuery mq, boolean checkStats){
        OdpsRelMetadataQuery odpsmq = (OdpsRelMetadataQuery)mq;
        StringBuilder sb = new StringBuilder();
        // 拼接OPERATOR
        sb.append(operatorName).append(":");
        // 自拼接HASH值
        if(sefSig != 0) {
            // A self hash of exactly 0 omits the section, so it cannot be told apart from a node
            // that has no self hash.
            sb.append("SELF_SIG").append("[").append(String.valueOf(sefSig)).append("]");
        }

        // 拼接INPUTS
        sb.append("INPUTS").append("[");
        boolean first = true;
        // Inputs are visited in order, so swapping two inputs changes the signature.
        for (int i = 0; i < inputs.size(); i++) {
            RelNode input = inputs.get(i);
            String signatures = odpsmq.getRelNodeSignaturesInternal(input, checkStats);
            // A missing input signature makes this node's signature null too, which carries the
            // failure up to the root.
            if(signatures == null) {
                return null;
            }

            if(!first) {
                sb.append(",");
            }
            sb.append(signatures);

            first = false;
        }
        // An empty input list still yields a signature, ending in INPUTS[]#.
        sb.append("]" + SUFFIX);

        return sb.toString();
    }
}
