package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;

/**
 * Match Filter over a Decode Project; if possible, pull the Decode Project up above the Filter
 *
 */
public class FilterDecodeTransposeRule extends OdpsRelOptRule {

    public static final FilterDecodeTransposeRule INSTANCE = new FilterDecodeTransposeRule();

    public FilterDecodeTransposeRule() {
        // Fires on any Filter whose input is a Project that passes the decode pull-up predicate.
        super(operandJ(OdpsPhysicalFilter.class, OdpsRel.CONVENTION, f -> true,
                          operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.DECODE_PULLUP_PREDICATE, any())),
              "FilterPullupDecodeRule");
    }

    @Override
    public void onMatch(RelOptRuleCall relOptRuleCall) {
        OdpsPhysicalFilter filter = relOptRuleCall.rel(0);
        OdpsPhysicalProject project = relOptRuleCall.rel(1);
        OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) relOptRuleCall.getMetadataQuery();
        RexBuilder rexBuilder = project.getCluster().getRexBuilder();

        // collect the InputRefs used by the filter condition
        EncodeUtils.InputRefCollector collector = new EncodeUtils.InputRefCollector();
        filter.getCondition().accept(collector);
        Set<Integer> filterInputRef = collector.getInputRefs();
        // remove the encoded fields that are used by the filters, they cannot be pull up and decode lazily.
        Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields = EncodeUtils.getDecodePackeges(project);
        // Decoded fields read by the condition must stay decoded below the filter; only the rest
        // can be decoded lazily above it.
        filterInputRef.forEach(e -> {
            DictionaryEncodeInfo.DecodePackage dp = decodeFields.remove(e);
        });

        // With every decoded field used by the condition, nothing can move and the rule leaves the
        // plan unchanged.
        if (decodeFields.isEmpty()) {
            return;
        }
        // create new bottom project
        RelNode newBottomProject = EncodeUtils.createBottomProjectAfterDecodePullup(project, decodeFields);
        // trim the new bottom project if needed
        if (OdpsRelOptUtils.isTrivial((OdpsPhysicalProject) newBottomProject)) {
            // A trivial bottom project is dropped so the filter sits on the project's input
            // directly.
            newBottomProject = newBottomProject.getInput(0);
        }
        // The same condition is reused unchanged, so field positions seen by the filter must be
        // the same in the new bottom input.
        OdpsPhysicalFilter newFilter = OdpsPhysicalFilter.create(newBottomProject, filter.getCondition());
        // adjust top project after filter
        RelNode topProject = EncodeUtils.createTopProjectAfterDecodePullup(newFilter, decodeFields);
        relOptRuleCall.transformTo(topProject);
    }
}
