/*
 * Models the row shape of a table or an intermediate result as an ordered list of ColumnType
 * entries, and implements the compiler's struct type interface over that list. Name resolution
 * looks columns up case-insensitively, optionally qualified by table and project. It either
 * returns a single match and fails on ambiguity, or collects every match. Join, table-name
 * replacement, wildcard and regex lookups all build new TableType objects over new lists rather
 * than changing this one. The three shared constants have no columns and compare equal under
 * equals, so only identity tells them apart, as replaceTableName does for Err.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.TypeVisitor;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Table type
 */
public class TableType implements StructType, Iterable<ColumnType> {
    public final static TableType EMPTY = new TableType(null, new ArrayList<ColumnType>(0));
    public final static TableType ANY_TABLE = new TableType(null, new ArrayList<ColumnType>(0));
    public final static TableType Err = new TableType(null, new ArrayList<ColumnType>(0));

    SyntaxTreeNode decl;
    /**
     * Used only by equals and hashCode, where it is compared ignoring case; the constructors here
     * leave it null.
     */
    String tableName;
    /**
     * Stored by reference, so callers and copies that are handed the same list see the same
     * columns.
     */
    final List<ColumnType> columnTypes;

    public TableType(TableType rhs) {
        // The copy shares the source's column list (or an empty list if that is null) rather than
        // duplicating it.
        this(rhs.decl, rhs.getColumnsType());
    }

    public TableType(List<ColumnType> columnTypes) {
        this(null, columnTypes);
    }

    public TableType(SyntaxTreeNode decl, List<ColumnType> columnTypes) {
        this.decl = decl;
        this.columnTypes = columnTypes;
    }

    public int getColumnCount() {
        return columnTypes.size();
    }

    public boolean isEmpty() {
        return columnTypes.isEmpty();
    }

    public ColumnType getColumn(int index) {
        return columnTypes.get(index);
    }

    public Iterator<ColumnType> iterator() {
        return columnTypes.iterator();
    }

    public SyntaxTreeNode getDecl() {
        return decl;
    }

    TableType replaceTableName(String newTableName) {
        return replaceTableName(null, newTableName);
    }

    TableType replaceTableName(SyntaxTreeNode decl, String newTableName) {
        // The error type is returned as is, so an error keeps propagating as Err instead of
        // turning into an ordinary empty table.
        if (this == TableType.Err) {
            return this;
        }

        ArrayList<ColumnType> columns = new ArrayList<ColumnType>(columnTypes.size());
        for (ColumnType c : columnTypes) {
            // Each column gets the new table decl and name, but keeps its own column decl when it
            // has one and falls back to the new decl otherwise. Type and nullability are kept.
            columns.add(new ColumnType(
                    decl,
                    newTableName,
                    c.columnDecl != null ? c.columnDecl : decl,
                    c.columnName,
                    c.type,
                    c.isNullable()));
        }
        return new TableType(decl, columns);
    }

    /**
     * Join two columnTypes.
     *
     * @param rhs the other table columnTypes
     * @return new table columnTypes
     */
    TableType join(TableType rhs) {
        // The result holds this table's columns first, then rhs's, with this table's decl. For
        // example, (a, b) joined with (c) gives (a, b, c).
        ArrayList<ColumnType> result = new ArrayList<ColumnType>(columnTypes);
        result.addAll(rhs.columnTypes);
        return new TableType(decl, result);
    }

    /**
     * Look up column name in the table columnTypes.
     *
     * @param tableName the table name or view name
     * @param columnName the column name
     * @return descriptor if the column is found or null
     */
    ColumnType lookup(String tableName, String columnName) {
        // Scans every column instead of stopping at the first hit, so a second column with the
        // same name (and the same table, if one is given) throws the ambiguity error, reported at
        // the first match's position. For example, with t1.id and t2.id, lookup(null, "id")
        // throws, while lookup("t2", "id") returns t2.id.
        ColumnType result = null;
        int numOfColumns = columnTypes.size();
        for (int i = 0; i < numOfColumns; ++i) {
            ColumnType c = columnTypes.get(i);
            boolean found = false;
            if (columnName.equalsIgnoreCase(c.columnName)) {
                if (tableName != null) {
                    if (tableName.equalsIgnoreCase(c.tableName)) {
                        found = true;
                    }
                } else {
                    found = true;
                }
                if (found) {
                    if (result != null) {
                        throw new TypeError(result.pt, "column.ambiguous",
                                columnName, c.tableName, result.tableName);
                    } else {
                        result = c;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Unlike lookup, this method never throws on several hits; it collects every matching column
     * in order.
     */
    List<ColumnType> lookupAll(QualifiedName qualifiedName, String columnName) {
        List<ColumnType> result = new ArrayList<ColumnType>();
        int numOfColumns = columnTypes.size();
        for (int i = 0; i < numOfColumns; ++i) {
            ColumnType c = columnTypes.get(i);
            boolean found = false;
            if (columnName.equalsIgnoreCase(c.columnName)) {
                if (qualifiedName != null) {
                    if (qualifiedName.getName().name().equalsIgnoreCase(c.tableName)) {
                        // With no project in the name, a table-name match is enough. With a
                        // project, the column only matches when its table decl is generated and
                        // its column decl is a TableNameRef naming the same project, ignoring
                        // case.
                        if (qualifiedName.getProjectName() == null) {
                          found = true;
                        } else {
                          if (c.tableDecl != null && TreeExt.isGenerated(c.tableDecl)) {
                            if (c.columnDecl instanceof TableNameRef) {
                                TableNameRef tableNameRef = (TableNameRef) c.columnDecl;
                                if (qualifiedName.getProjectName().name().equalsIgnoreCase(
                                        tableNameRef.getName().getProjectName().name())) {
                                    found = true;
                                }
                            }
                          }
                        }
                    }
                } else {
                    found = true;
                }
                if (found) {
                    result.add(c);
                }
            }
        }
        // For an unqualified name with several matches, prefer the columns whose table name is empty
        if (result.size() > 1 && qualifiedName == null) {
            List<ColumnType> columnTypesWithEmptyTable = new ArrayList<ColumnType>();
            for (ColumnType columnType : result) {
                if (columnType.tableName == null) {
                    columnTypesWithEmptyTable.add(columnType);
                }
            }
            // When no match has a null table name, all matches are kept. For example, unqualified
            // x against [x (no table), t.x] leaves just the first.
            if(!columnTypesWithEmptyTable.isEmpty()) {
                result = columnTypesWithEmptyTable;
            }
        }
        return result;
    }

    ColumnType lookup(Identifier columnName) {
        return lookup(null, columnName.name);
    }

    TableType lookupWildcard(String tableName) {
        // Find all columns in table given by tableName [if (tableName == null) use all columns].
        // Returns null if no columns found.
        if (tableName == null) {
            // A null name returns every column in a new TableType that shares this list, never
            // null, even for an empty table.
            return new TableType(this);
        }

        ArrayList<ColumnType> cols = new ArrayList<ColumnType>();

        for (int i = 0; i < columnTypes.size(); i++) {
            ColumnType c = columnTypes.get(i);
            boolean found = false;
            if (tableName.equalsIgnoreCase(c.tableName)) {
                cols.add(c);
            }
        }

        if (cols.isEmpty()) {
            return null;
        } else {
            return new TableType(decl, cols);
        }
    }

    /**
     * A table name first narrows the candidates via lookupWildcard, so an unknown table gives null
     * before the pattern is tried.
     */
    TableType lookupRegex(String tableName, String regex) throws PatternSyntaxException {
        Pattern pattern;

        try {
            // An invalid pattern makes the method return null, the same result as no match.
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException ex) {
            return null;
        }

        TableType candidates;

        if (tableName != null) {
            candidates = lookupWildcard(tableName);
        } else {
            candidates = this;
        }

        if (candidates == null) {
            return null;
        }

        ArrayList<ColumnType> matchedCols = new ArrayList<ColumnType>();
        for (ColumnType colType: candidates.columnTypes) {
            // matches() requires the whole column name to fit the pattern, ignoring case. For
            // example, "a.*" matches "Amount" but not "data".
            if (pattern.matcher(colType.getName()).matches()) {
                matchedCols.add(colType);
            }
        }

        if (matchedCols.isEmpty()) {
            return null;
        } else {
            return new TableType(decl, matchedCols);
        }
    }

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    @Override
    public boolean isPrimitive() {
        return false;
    }

    @Override
    public boolean isComparable() {
        return false;
    }

    @Override
    public boolean isEqualityComparable() {
        return false;
    }

    @Override
    public boolean isNumeric() {
        return false;
    }

    @Override
    public String getName() {
        return "TABLE";
    }

    @Override
    public boolean isTypeParameter() {
        return false;
    }

    @Override
    public boolean isGenericType() {
        return false;
    }

    @Override
    public boolean isGenericTypeDefinition() {
        return false;
    }

    @Override
    public boolean isUdtType() {
        return false;
    }

    @Override
    public Type getGenericTypeDefinition() {
        return null;
    }

    @Override
    public List<TypeParameter> getTypeParameters() {
        return null;
    }

    @Override
    public List<Type> getTypeArguments() {
        return null;
    }

    @Override
    public Type instantiate(List<Type> typeArguments) {
        return null;
    }

    StringBuilder appendColumns(StringBuilder buf) {
        // "(col0 type0, col1 type1)"
        buf.append('(');

        boolean first = true;
        for (ColumnType type: columnTypes) {
            if (first) {
                first = false;
            } else {
                // The first column is always printed. Later columns whose names end in
                // "__var_size_fields__" are skipped along with their separator, so (a T1,
                // b__var_size_fields__ T2, c T3) prints as "(a T1, c T3)".
                if (type.columnName.endsWith("__var_size_fields__")) {
                    continue;
                }

                buf.append(", ");
            }

            buf.append(type.columnName).append(' ').append(type.type);
        }

        buf.append(')');
        return buf;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("TABLE ");
        appendColumns(buf);
        return buf.toString();
    }

    @Override
    public <R, P> R accept(TypeVisitor<R, P> v, P p) {
        // The visitor must also be a TableTypeVisitor; any other TypeVisitor fails the cast with
        // ClassCastException.
        return ((TableTypeVisitor<R, P>) v).visit(this, p);
    }

    public List<ColumnType> getColumnsType() {
        // Guards against a null list so that callers can always iterate the result.
        return columnTypes == null ? Collections.<ColumnType>emptyList() : columnTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableType that = (TableType) o;
        // Table names compare ignoring case, and hashCode lowercases the name so that equal
        // objects hash alike.
        if (tableName != null ? !tableName.equalsIgnoreCase(that.tableName) : that.tableName != null) {
            return false;
        }
        return columnTypes != null ? columnTypes.equals(that.columnTypes) : that.columnTypes == null;
    }

    @Override
    public int hashCode() {
        int result = tableName != null ? tableName.toLowerCase().hashCode() : 0;
        result = 31 * result + (columnTypes != null ? columnTypes.hashCode() : 0);
        return result;
    }

    @Override
    public List<String> getFieldNames() {
        // A read-only view backed by the column list, not a snapshot, so it reflects the current
        // columns on each call.
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return columnTypes.get(index).getName();
            }

            @Override
            public int size() {
                return columnTypes.size();
            }
        };
    }

    @Override
    public String getFieldName(int index) {
        return columnTypes.get(index).getName();
    }

    @Override
    public Type getFieldType(String name) {
        for (ColumnType columnType : columnTypes) {
            // Unlike lookup, this matches names exactly, with case, and returns the first hit or
            // null.
            if (columnType.getName().equals(name)) {
                return columnType.getType();
            }
        }
        return null;
    }

    @Override
    public List<Type> getFieldTypes() {
        return new AbstractList<Type>() {
            @Override
            public Type get(int index) {
                return columnTypes.get(index).getType();
            }
            @Override
            public int size() {
                return columnTypes.size();
            }
        };
    }

    @Override
    public Type getFieldType(int index) {
        return columnTypes.get(index).type;
    }

    @Override
    public int getFieldCount() {
        return columnTypes.size();
    }

}
