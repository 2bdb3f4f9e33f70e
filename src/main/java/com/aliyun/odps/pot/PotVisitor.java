/*
 * Visits a Pot task tree while tracking which physical operator is being visited, and resolves
 * operator parents by id. handle first indexes every operator of every task by its ID field, then
 * scans the tree, so the id maps are filled before any parent lookup. Parent ids are read from
 * fields one level inside the operator and mapped back through id2Op. Dynamic filters name their
 * parents explicitly, while other operators use PARENTID, LEFTMOSTPARENT with JOINITEMS, or
 * PARENTIDS.
 */
package com.aliyun.odps.pot;

import alsario.odps.pot.DynamicFilterProtos;
import alsario.odps.pot.Pot;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class PotVisitor extends PBVisitor {

    /**
     * Maps the operator id, as text, to its operator, and id2Task maps it to the owning task id;
     * both are filled by preProcess.
     */
    protected Map<String, Pot.PhysicalOperator> id2Op = new HashMap<>();
    protected Map<String, String> id2Task = new HashMap<>();
    private Pot.PhysicalOperator currentOp;

    public void handle(Pot.TaskTree pot) {
        preProcess(pot);
        scan(pot);
    }

    protected void preProcess(Pot.TaskTree pot) {
        for (Pot.Task task : pot.getTasksList()) {
            for (Pot.PhysicalOperator physicalOperator : task.getOperatorTreeList()) {
                Object id = getFieldInOp(physicalOperator, "ID");
                // Operators without an ID field are not indexed, so they can never be found as
                // parents.
                if (id != null) {
                    String operatorId = id.toString();
                    // A repeated id overwrites the earlier entry in both maps, so the operator
                    // registered last wins.
                    id2Op.put(operatorId, physicalOperator);
                    id2Task.put(operatorId, task.getId());
                }
            }
        }
    }

    @Override
    public void scan(Object o) {
        Pot.PhysicalOperator prevOp = null;
        try {
            if (o instanceof Pot.PhysicalOperator) {
                // Remembers the enclosing operator so it can be restored when this nested scan
                // returns.
                prevOp = currentOp;
                currentOp = (Pot.PhysicalOperator) o;
            }
            super.scan(o);
        } finally {
            // Restores only when an enclosing operator existed, so after the outermost operator's
            // scan returns, currentOp still refers to that operator.
            if (prevOp != null) {
                currentOp = prevOp;
            }
        }
    }

    protected Pot.PhysicalOperator getCurrentOp() {
        return currentOp;
    }

    protected Pot.PhysicalOperator getParentOp() {
        return getParentOp(currentOp);
    }

    /**
     * Returns the operator for the first PARENTID found one level down, or null when there is none
     * or the id is not in id2Op.
     */
    protected Pot.PhysicalOperator getParentOp(Pot.PhysicalOperator operator) {
        if (operator == null) {
            return null;
        }

        for (Map.Entry<Descriptors.FieldDescriptor, Object> entry : operator.getAllFields().entrySet()) {
            if (entry.getValue() != null) {
                Object parentId = getField((GeneratedMessage) entry.getValue(), "PARENTID");
                if (parentId != null) {
                    return id2Op.get(parentId.toString());
                }
            }
        }

        return null;
    }

    protected List<Pot.PhysicalOperator> getParentOps(Pot.PhysicalOperator operator) {
        if (operator == null) {
            return null;
        }

        // The main parent always comes first, then the dynamic-param parent, then the bloom-filter
        // parent. Parents A, B and B give [A, B], and A, B and C give [A, B, C]; ids missing from
        // id2Op add null entries.
        if (operator.hasDynamicFilter()) {
            DynamicFilterProtos.DynamicFilter df = operator.getDynamicFilter();
            List<Pot.PhysicalOperator> ret = new ArrayList<>();
            ret.add(id2Op.get(df.getParentId()));

            if (df.hasDynamicParamParentId()) {
                ret.add(id2Op.get(df.getDynamicParamParentId()));
            }
            if (df.hasBloomFilterParamParentId()) {
                // The bloom-filter parent is added unless it equals an existing dynamic-param
                // parent.
                if (!df.hasDynamicParamParentId() ||
                        !Objects.equals(df.getDynamicParamParentId(), df.getBloomFilterParamParentId())) {
                    ret.add(id2Op.get(df.getBloomFilterParamParentId()));
                }
            }

            return ret;
        }

        for (Map.Entry<Descriptors.FieldDescriptor, Object> entry : operator.getAllFields().entrySet()) {
            if (entry.getValue() != null) {
                GeneratedMessage msg = (GeneratedMessage) entry.getValue();

                // The first matching field name decides the result, in the order getAllFields
                // returns the fields.
                for (Map.Entry<Descriptors.FieldDescriptor, Object> fields : msg.getAllFields().entrySet()) {
                    String fieldName = fields.getKey().getName().toUpperCase();
                    Object fieldValue = fields.getValue();

                    if (fieldName.equals("PARENTID")) {
                        // Returns an immutable one-element list, which holds null if the id is
                        // unknown.
                        return Collections.singletonList(id2Op.get(fieldValue.toString()));
                    } else if (fieldName.equals("LEFTMOSTPARENT")) {
                        // Join shape: the leftmost input's parent comes first, then each join
                        // item's parent in order. A leftmost parent 1 with items whose parents are
                        // 2 and 3 gives [op1, op2, op3].
                        GeneratedMessage leftMost = (GeneratedMessage) fieldValue;
                        List<Pot.PhysicalOperator> ret = new ArrayList<>();
                        Object id = getField(leftMost, "PARENTID");
                        // Asserts run only with assertions enabled; otherwise a missing id fails
                        // with NullPointerException at toString.
                        assert id != null;
                        ret.add(id2Op.get(id.toString()));

                        List<GeneratedMessage> items = getField(msg, "JOINITEMS");
                        assert items != null;
                        for (GeneratedMessage ji : items) {
                            Object parentId = getField(ji, "PARENTID");
                            assert parentId != null;
                            ret.add(id2Op.get(parentId.toString()));
                        }

                        return ret;
                    } else if (fieldName.equals("PARENTIDS")) {
                        // Maps each listed id to its operator, with null where the id is unknown,
                        // keeping list order.
                        return ((List<?>) fieldValue).stream().map(id -> id2Op.get(id.toString())).collect(Collectors.toList());
                    }
                }
            }
        }

        // Returns null, not an empty list, when no parent field is found.
        return null;
    }
}
