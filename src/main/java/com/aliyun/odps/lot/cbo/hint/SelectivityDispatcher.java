package com.aliyun.odps.lot.cbo.hint;

import com.aliyun.odps.lot.cbo.planner.Rewriters;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;

import java.util.List;

import org.apache.calcite.rel.RelNode;

/**
 * Replaces a hinted filter with a new filter that has the same input and condition. Its
 * selectivity comes from the first hint argument.
 */
public class SelectivityDispatcher implements Rewriters.Dispatcher {
    private List<String> args;

    public SelectivityDispatcher(List<String> args) {
        this.args = args;
    }


    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
        assert !args.isEmpty();
        OdpsLogicalFilter filter = (OdpsLogicalFilter) node;
        // For example, the argument "0.25" gives a selectivity of 0.25. A non-numeric argument
        // throws NumberFormatException, and any extra arguments are ignored.
        return OdpsLogicalFilter.create(filter.getInput(), filter.getCondition(), Double.valueOf(args.get(0)));
    }
}
