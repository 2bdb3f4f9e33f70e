/*
 * Models a table-valued function applied to each row of an operand table, with optional OUTER and
 * a lateral-view alias. The constructor does all the work once: it reads the function's result
 * type, names one column per output name, and then appends leading operand columns. Those operand
 * columns are skipped when they clash with a function column. The finished list is returned by
 * columns() and read by the two visitor entry points. toString prints only the function's own
 * output columns.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

// The list of column infos of an apply operator is the following:
// - the fields of the result type of the table-valued function, plus
// - the first numOfColumnsToInherit columns of the operand that don't clash with them
class ApplyOp extends UnaryTableOp {

    /**
     * Lateral-view alias. It is passed into each function column's ColumnInfo and printed before
     * AS; it may be null.
     */
    String alias;
    boolean outer;
    FunctionCall function;

    /**
     * Only the columns produced by the function, in outputNames order. This is the subset that
     * toString prints.
     */
    List<ColumnInfo> outputColumns;
    /**
     * Full column list: the function columns first, then any inherited operand columns.
     */
    List<ColumnInfo> columns;

    /**
     * Short form that inherits no operand columns, is not OUTER, and has no alias.
     */
    ApplyOp(ParseTreeInfo pt, DataOp operand,
               FunctionCall tableFunctionCall, List<String> outputColumns) {
        this(pt, operand, 0, false, tableFunctionCall, outputColumns, null);
    }

    ApplyOp(ParseTreeInfo pt, DataOp operand,
               int numOfColumnsToInherit, boolean outer,
               FunctionCall tableFunctionCall, List<String> outputNames,
               String lateralViewAlias) {
        super(pt, operand);
        this.outer = outer;
        this.alias = lateralViewAlias;
        function = tableFunctionCall;
        outputColumns = new ArrayList<>(outputNames.size());

        resolveColumns(operand, function);

        // Little trick: if the function call resolves to a TUPLE, it has multiple fields.
        //               otherwise, it has only one field.
        List<Type> outputColumnTypes;
        // The function call must already have a type attached, because the column types come from
        // it.
        Type returnType = TreeExt.type(tableFunctionCall);
        if (returnType instanceof TupleType) {
            outputColumnTypes = ((TupleType) returnType).getFieldTypes();
        } else {
            outputColumnTypes = Arrays.asList(returnType);
        }
        // One name is needed per field. With assertions off, fewer types than names makes
        // typeIt.next() throw NoSuchElementException.
        assert outputColumnTypes.size() == outputNames.size();

        columns = new ArrayList<ColumnInfo>(outputNames.size() + numOfColumnsToInherit);
        Iterator<Type> typeIt = outputColumnTypes.iterator();
        HashSet<String> names = new HashSet<String>();
        int index = 0;
        for (String name : outputNames) {
            String uniqueName = name;
            // Names are deduplicated case-insensitively by appending the current index until the
            // lowercased name is new. For example, names [a, A] give "a", then "A1" at index 1.
            while (!names.add(uniqueName.toLowerCase())) {
                uniqueName += index;
            }
            // The ColumnInfo keeps both the name as written and the deduplicated uniqueName.
            ColumnInfo col =
                new ColumnInfo(this, index, alias, name, uniqueName, typeIt.next());
            columns.add(col);
            outputColumns.add(col);
            ++index;
        }
        if (numOfColumnsToInherit > 0) {
            List<ColumnInfo> operandColumns = operand.columns();

            int numOfColumns = columns.size();
            // operand.columns() must have at least numOfColumnsToInherit entries, or get(i)
            // throws.
            for (int i = 0; i < numOfColumnsToInherit; ++i) {
                ColumnInfo operandCol = operandColumns.get(i);
                boolean skip = false;

                // Only the function columns, counted before this loop, are checked, so two
                // inherited columns are never tested against each other.
                for (int j = 0; j < numOfColumns; ++j) {
                    ColumnInfo col = columns.get(j);
                    // A function column whose tableName is null never causes a skip.
                    if (col.tableName != null
                        && col.tableName.equalsIgnoreCase(operandCol.tableName)
                        && col.name.equalsIgnoreCase(operandCol.name)) {
                        skip = true;
                        break;
                    }
                }
                if (!skip) {
                    columns.add(operandCol);
                }
            }
        }
    }

    public List<ColumnInfo> columns() {
        return columns;
    }

    public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Produces text such as " OUTER APPLY <function> t AS (a, A1)" using the unique names. Without
     * an alias, a single space replaces " t AS ".
     */
    public StringBuilder toString(StringBuilder buf) {
        if (outer)
            buf.append(" OUTER");
        buf.append(" APPLY ").append(function).append(
            (alias == null) ? " " : (" " + alias + " AS ")).append('(');
        boolean first = true;
        for (ColumnInfo c : outputColumns) {
            if (first) first = false;
            else buf.append(", ");
            buf.append(c.uniqueName);
        }
        return buf.append(')');
    }
}
