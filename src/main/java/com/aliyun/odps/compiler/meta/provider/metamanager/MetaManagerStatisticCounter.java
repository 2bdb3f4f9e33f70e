/*
 * Exposes a UserStat from the meta model as a compiler StatisticCounter, forwarding id, name,
 * expression and filter to it with no conversion or caching.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.meta.model.UserStat;

/**
 * StatisticCounter
 */
public class MetaManagerStatisticCounter implements StatisticCounter {
    final UserStat imp;

    /**
     * The non-null check runs only with assertions enabled; otherwise a null UserStat surfaces as
     * a NullPointerException on the first getter call.
     */
    MetaManagerStatisticCounter(UserStat imp) {
        assert imp != null;
        this.imp = imp;
    }

    @Override
    public long getId() {
        return imp.getId();
    }

    @Override
    public String getName() {
        return imp.getName();
    }

    @Override
    public String getExpression() {
        return imp.getExpression();
    }

    @Override
    public String getFilter() {
        return imp.getFilter();
    }
}
