/*
 * Scans a statement tree and reports conflicting targets of a multi-insert. Each InsertTableClause
 * is reduced to an InsertTarget key of table plus partition list. insertTargets stores the
 * overwrite flag of the first clause seen for each key. A later clause with the same key is logged
 * when its flag differs or when both overwrite, while two plain INSERT INTO clauses to one target
 * pass. check does not clear the map, so targets from an earlier call still count.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertTargetChecker extends TreeScanner<Void, Void> {
    private static class InsertTarget {
        TableNameRef table;
        List<PartitionExpression> partitions;

        InsertTarget(TableNameRef table, List<PartitionExpression> partitions) {
            this.table = table;
            this.partitions = partitions;
        }


        public String toString() {
            if (partitions == null || partitions.size() == 0) {
                return table.toString();
            } else {
                return table + " PARTITION (" + SyntaxTreeNode.list2Str(partitions, ", ") + ")";
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            InsertTarget that = (InsertTarget) o;

            if (!table.equals(that.table)) return false;
            // Two null partition lists match, but null never matches a non-null list, so null and
            // an empty list are different keys.
            if (partitions == null && that.partitions == null) return true;
            if (partitions == null || that.partitions == null) return false;

            // let dynamic partitions not match with insert queries
            for (PartitionExpression partition : partitions) {
                if (partition.getValue() == null) {
                    return false;
                }
            }

            return partitions.equals(that.partitions);
        }

        @Override
        public int hashCode() {
            int result = table.hashCode();
            result = 31 * result + (partitions != null ? partitions.hashCode() : 0);
            return result;
        }
    }

    Map<InsertTarget, Boolean> insertTargets = new HashMap<>();

    Logger logger;

    InsertTargetChecker(Logger logger) {
        this.logger = logger;
    }


    public Void visit(InsertTableClause t, Void v) {
        InsertTarget insertTarget = new InsertTarget(t.getTable(), t.getPartitions());
        // A null result means this target has not been seen yet.
        Boolean overwrite = insertTargets.get(insertTarget);
        if (overwrite == null) {
            insertTargets.put(insertTarget, t.isOverwrite());
        } else {
            // Example: INSERT OVERWRITE t followed by INSERT INTO t logs
            // multi.insert.invalid.type, while two INSERT OVERWRITE t log multi.insert.dup.target.
            if ((!overwrite && t.isOverwrite() || (overwrite && !t.isOverwrite()))){
                logger.log(new TypeError(t.pt, "multi.insert.invalid.type", insertTarget.toString()));
            } else if (overwrite) {
                // multi-insert overwrite 同一分区
                logger.log(new TypeError(t.getTable().pt, "multi.insert.dup.target", t.toString()));
            }
        }

        return null;
    }

    void check(Statement t) {
        t.accept(this, null);
    }
}
