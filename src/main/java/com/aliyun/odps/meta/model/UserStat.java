/*
 * Turns a JSON text of statistic definitions into UserStat objects that are read back through the
 * StatisticCounter getters. The static create method has Gson fill the StatDefs and StatDef
 * holders from the text, then copies each definition into a new UserStat and converts its string
 * id to a long. The holders are used only inside that step.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.meta.exception.MetaException;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UserStat implements StatisticCounter {

    /**
     * One Gson instance is shared by every call to create; Gson instances may be used from several
     * threads.
     */
    static final Gson gson = new Gson();
    Long id;
    String name;
    String expression;
    String filter;

    @Override
    public long getId() {
        // Unboxes the Long field; for objects built by create it always holds a parsed value.
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExpression() {
        return expression;
    }

    @Override
    public String getFilter() {
        return filter;
    }

    /**
     * Returns an empty list when the text has no defs array, otherwise one UserStat per entry in
     * array order; malformed JSON comes out as MetaException.
     */
    static List<UserStat> create(String statDefStr) throws MetaException {
        StatDefs statDefs;
        try {
            statDefs = gson.fromJson(statDefStr, (new TypeToken<StatDefs>() {
            }).getType());
        } catch (JsonSyntaxException e) {
            throw new MetaException(e);
        }

        List<StatDef> defs = statDefs.getDefs();
        List<UserStat> userStats = Lists.newArrayList();
        if (null != defs) {
            for (StatDef def : defs) {
                UserStat us = new UserStat();
                // Long.parseLong throws NumberFormatException for a missing or non-numeric id, and
                // that exception is not wrapped in MetaException; for example, the id "42" gives
                // 42.
                us.id = Long.parseLong(def.id);
                us.name = def.name;
                us.expression = def.expr;
                us.filter = def.fil;
                userStats.add(us);
            }
        }
        return userStats;
    }

    /**
     * Gson matches JSON keys to these field names, so an entry looks like
     * {"id":"1","name":"n","expr":"e","fil":"f"}.
     */
    static class StatDef {
        String id;
        String name;
        String expr;
        String fil;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExpr() {
            return expr;
        }

        public void setExpr(String expr) {
            this.expr = expr;
        }

        public String getFil() {
            return fil;
        }

        public void setFil(String fil) {
            this.fil = fil;
        }
    }

    private static class StatDefs {
        List<StatDef> defs;
        Integer seqNo;

        public List<StatDef> getDefs() {
            return defs;
        }

        public void setDefs(List<StatDef> defs) {
            this.defs = defs;
        }

        public Integer getSeqNo() {
            return seqNo;
        }

        public void setSeqNo(Integer seqNo) {
            this.seqNo = seqNo;
        }
    }
}
