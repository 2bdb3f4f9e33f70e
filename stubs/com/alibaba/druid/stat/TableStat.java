// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.stat;

import java.util.Objects;

/**
 * How often a table is read.
 */
public class TableStat {
    private int selectCount;

    public int getSelectCount() {
        return selectCount;
    }

    public void incrementSelectCount() {
        selectCount++;
    }

    /**
     * A table name as written (project.table or table).
     */
    public static class Name {
        private final String name;

        public Name(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Name && ((Name) o).name.equalsIgnoreCase(name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name.toLowerCase());
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
