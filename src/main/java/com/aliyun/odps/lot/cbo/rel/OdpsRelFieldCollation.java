/*
 * Calcite field collation whose default null ordering depends on the sort direction: ascending
 * orders put nulls first and descending orders put nulls last. That default is omitted from the
 * string forms and from the order protobuf. The constructors all lead to the three-argument one,
 * which puts in the default when the null direction is null. The index is kept in a field of this
 * class, which copy, shift, equals, hashCode and toString read. The static convert methods turn
 * plain Calcite collations into this type.
 */
package com.aliyun.odps.lot.cbo.rel;

import alsario.odps.ExpressionProtos;
import alsario.odps.OrderProtos;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.calcite.rel.RelFieldCollation;

/**
 * 继承RelFieldCollation，修改默认NullDrection
 */
public class OdpsRelFieldCollation extends RelFieldCollation {

    //~ Instance fields --------------------------------------------------------
    private final int fieldIndex;

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates an ascending field collation.
     */
    public OdpsRelFieldCollation(int fieldIndex) {
        this(fieldIndex, Direction.ASCENDING);
    }

    /**
     * Creates a field collation with the given direction and its default null direction.
     */
    public OdpsRelFieldCollation(
            final int fieldIndex,
            final Direction direction) {
        this(fieldIndex, direction, odpsDefaultNullDirection(direction));
    }


    public OdpsRelFieldCollation(
            int fieldIndex,
            Direction direction,
            NullDirection nullDirection) {
        // A null nullDirection becomes the default for the direction; for example, DESCENDING with
        // null gives LAST.
        super(fieldIndex, direction, nullDirection == null ? odpsDefaultNullDirection(direction) : nullDirection);
        this.fieldIndex = fieldIndex;
    }

    //~ Methods ----------------------------------------------------------------

    public OdpsRelFieldCollation copy(int target) {
        // Returns this instance when the index does not change, because the object cannot be
        // modified and a copy would be equal anyway.
        return target == fieldIndex ? this
                : new OdpsRelFieldCollation(target, direction, nullDirection);
    }

    /**
     * Example: a collation on field 2 shifted by 3 gives the same direction and null order on
     * field 5.
     */
    public OdpsRelFieldCollation shift(int offset) {
        return copy(fieldIndex + offset);
    }

    // override Object
    public boolean equals(Object o) {
        // Matches only other OdpsRelFieldCollation instances with the same index, direction and
        // null direction.
        return this == o
                || o instanceof OdpsRelFieldCollation
                && fieldIndex
                == ((OdpsRelFieldCollation) o).fieldIndex
                && direction
                == ((OdpsRelFieldCollation) o).direction
                && nullDirection
                == ((OdpsRelFieldCollation) o).nullDirection;
    }

    // override Object
    public int hashCode() {
        return Objects.hash(fieldIndex, direction, nullDirection);
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public Direction getDirection() {
        return direction;
    }

    // override Object
    public String toString() {
        // Example: field 3 ascending with nulls first prints as "3", descending with nulls last as
        // "3 DESC", and ascending with nulls last as "3 ASC LAST".
        if ((direction == Direction.ASCENDING)
                && (nullDirection == odpsDefaultNullDirection(direction))) {
            return String.valueOf(fieldIndex);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(fieldIndex).append(" ").append(direction.shortString);
            if (nullDirection != odpsDefaultNullDirection(direction)) {
                sb.append(" ").append(nullDirection);
            }
            return sb.toString();
        }
    }

    public String shortString() {
        if (nullDirection == odpsDefaultNullDirection(direction)) {
            return direction.shortString;
        } else {
            // Only a null order that is not the default reaches here; for example, ascending with
            // LAST gives "ASC-nulls-last".
            switch (nullDirection) {
                case FIRST:
                    return direction.shortString + "-nulls-first";
                case LAST:
                    return direction.shortString + "-nulls-last";
                default:
                    return direction.shortString;
            }
        }
    }

    /**
     * Strict directions share the defaults of their non-strict forms; any other direction, such as
     * CLUSTERED, gets UNSPECIFIED.
     */
    public static NullDirection odpsDefaultNullDirection(Direction direction) {
        switch (direction) {
            case ASCENDING:
            case STRICTLY_ASCENDING:
                return NullDirection.FIRST;

            case DESCENDING:
            case STRICTLY_DESCENDING:
                return NullDirection.LAST;

            default:
                return NullDirection.UNSPECIFIED;
        }
    }

    public static OdpsRelFieldCollation convert(RelFieldCollation fc) {
        OdpsRelFieldCollation odpsfc;
        // An instance that already has this type is returned as it is; any other value is copied
        // field by field, and a null null direction gets the default.
        if (fc instanceof OdpsRelFieldCollation) {
            odpsfc = (OdpsRelFieldCollation) fc;
        } else {
            odpsfc = new OdpsRelFieldCollation(fc.getFieldIndex(), fc.direction, fc.nullDirection);
        }

        return odpsfc;
    }

    public static List<OdpsRelFieldCollation> convert(List<RelFieldCollation> fieldCollations) {
        // Keeps the input order and size, converting each element on its own.
        List<OdpsRelFieldCollation> odpsFieldCollations = new ArrayList<>(fieldCollations.size());
        for (RelFieldCollation fc : fieldCollations) {
            odpsFieldCollations.add(convert(fc));
        }
        return odpsFieldCollations;
    }

    /**
     * The asc flag is true only for Direction.ASCENDING.
     */
    public static OrderProtos.Order.Builder createOrderBuilder(
            ExpressionProtos.Reference columnRef, Direction direction, NullDirection nullDirection) {
        OrderProtos.Order.Builder builder = OrderProtos.Order.newBuilder();
        // column
        builder.setColumn(columnRef);
        // isasc
        builder.setAsc(direction == Direction.ASCENDING);
        // null order is only set when it differs from the default
        if (nullDirection != odpsDefaultNullDirection(direction)) {
            // Example: ascending with LAST sets nullFirst to false, and descending with FIRST sets
            // it to true.
            builder.setNullFirst(nullDirection == NullDirection.FIRST);
        }
        return builder;
    }
}
