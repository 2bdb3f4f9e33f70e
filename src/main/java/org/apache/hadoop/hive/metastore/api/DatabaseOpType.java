/*
 * Lists the kinds of database operation, each with a fixed integer used as its Thrift wire value.
 * `findByValue` maps an integer back to its constant.
 */
package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

public enum DatabaseOpType
        implements TEnum
{
    GET(1),
    CREATE(2),
    DROP(3),
    UPDATE(4),
    LIST(5),
    LIST_NAMES(6);

    private final int value;

    private DatabaseOpType(int value) {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }

    /**
     * Returns null for any value outside 1 to 6, for example one sent by a newer peer, so callers
     * must handle null.
     */
    public static DatabaseOpType findByValue(int value) {
        switch (value)
        {
            case 1:
                return GET;
            case 2:
                return CREATE;
            case 3:
                return DROP;
            case 4:
                return UPDATE;
            case 5:
                return LIST;
            case 6:
                return LIST_NAMES;
        }
        return null;
    }
}
