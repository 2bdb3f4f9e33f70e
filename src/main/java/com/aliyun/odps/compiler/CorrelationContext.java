package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries state for one correlated subquery while it is rewritten against its outer query.
 */
public class CorrelationContext {
    public enum Type {
        IN,
        EXISTS,
        SCALAR,
        /**
         * Kind of correlation, decided by the construct the subquery appears in.
         */
        LAMBDA
    }


    // 关联上下文的类型
    Type type;

    // 外层的表结构
    TableType outerTable;

    // 外层是否是Having (Having外层不能用RightJoin)
    boolean outerIsHaving;

    // 是否太简单了，不适合全局关联消除
    boolean isSimpleFilter;

    /**
     * Set elsewhere; the constructor always leaves it false.
     */
    boolean needCountNulls;

    /**
     * Set elsewhere; the constructor always leaves it false.
     */
    boolean preferDataTask;

    // 是否有相关列
    boolean hasCorelatedCols;

    // 关联键 (lfact列)
    List<ColumnType> correlatedKeys = new ArrayList<>();

    // 连接条件 (lfact = rfact)
    List<Expression> joinKeys = new ArrayList<>();

    // 过滤条件 (lfact = rfact 或 rfact > 1 等)
    List<Expression> nonJoinKeys = new ArrayList<>();

    // 路过的投影列表
    ColumnSpec delayedAgg;

    // 形如: SELECT ... FROM dim GROUP BY id
    GroupByClause delayedGroupBy;

    // 形如: SELECT ... FROM dim HAVING pk_col > 5
    Filter delayedHaving;

    /**
     * Only the type, outer table and the two flags are set here; the key lists start empty and the
     * delayed parts start null.
     */
    CorrelationContext(Type type, TableType outerTable, boolean outerIsHaving, boolean isSimpleFilter) {
        this.type = type;
        this.outerTable = outerTable;
        this.outerIsHaving = outerIsHaving;
        this.isSimpleFilter = isSimpleFilter;
    }
}
