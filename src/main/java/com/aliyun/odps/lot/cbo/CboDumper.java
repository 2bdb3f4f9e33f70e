/*
 * Writes optimizer state out for diagnosis and replay. Selected settings, serialized metadata and
 * column-statistic references go to the context logger as named data records. Printed plan text is
 * stored back into the optimizer config or written as a cost file under the scratch directory. The
 * methods are static and independent and share only the class log. Those taking a context first
 * check it and its config (or its logger and monitor) for null, and do nothing when they are
 * missing.
 */
package com.aliyun.odps.lot.cbo;

import com.aliyun.odps.lot.cbo.freeride.FreeridePlanner;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Map;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.sql.SqlExplainLevel;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CboDumper {

    private static final Log LOG = LogFactory.getLog(CboDumper.class);

    /**
     * Keeps only entries whose key starts with odps.sql. or odps.optimizer., or equals
     * DefaultProject, and whose value is non-empty and has no newline. It logs them as one JSON
     * object under SETTINGS, so "odps.sql.x"="true" is kept while a multi-line value is dropped.
     */
    public static void dumpSettings(OdpsRelContext odpsRelContext) {
        if (null != odpsRelContext && null != odpsRelContext.getConfig()) {
            // A HashMap, so the key order in the JSON output is not fixed.
            Map<String, String> settings = Maps.newHashMap();
            odpsRelContext.getConfig()
                    .forEach((key, value) -> {
                        if ((key.startsWith("odps.sql.") || key.startsWith("odps.optimizer.") || key.equals("DefaultProject"))
                                && !value.contains("\n") && !value.isEmpty()) {
                            settings.put(key, value);
                        }
                    });
            odpsRelContext.getLogger().data("SETTINGS", new Gson().toJson(settings));
        }
    }

    /**
     * Base64-encodes whatever the MetaManagerWrapper singleton's getOdps() writes and logs the
     * text under METADATA. Any Throwable is logged and swallowed, so a failed dump never aborts
     * the caller.
     */
    public static void dumpMetaData(OdpsRelContext ctx) {
        if (ctx != null && ctx.getLogger() != null && ctx.getMonitor() != null) {
            LOG.info("Dumpping the metadata");
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                OutputStream base64StreamWrap = Base64.getEncoder().wrap(output);
                MetaManagerWrapper.getInstance().getOdps().write(base64StreamWrap);
                // Closing the Base64 wrapper flushes the last partial group and its padding;
                // reading output before this would lose trailing bytes.
                base64StreamWrap.close();
                ctx.getLogger().data("METADATA", output.toString());
                // The monitor is closed only after the metadata was logged; if anything above
                // throws, it stays open.
                ctx.getMonitor().close();
            } catch (Throwable e) {
                LOG.error(ExceptionUtils.getFullStackTrace(e));
            }
        }
    }

    public static void dumpColumnStatRef(OdpsRelContext odpsRelContext) {
        if (null != odpsRelContext && null != odpsRelContext.getConfig()) {
            // The column-statistic references are rendered by FreeridePlanner and logged as text
            // under COLUMN_STAT_REF.
            String colStatRef = FreeridePlanner.getColumnRefString(odpsRelContext.getColumnStatRef());
            odpsRelContext.getLogger().data("COLUMN_STAT_REF", colStatRef);
        }
    }

    /**
     * Only in playback mode: stores the printed, escaped rel tree in the config under the key
     * planType.
     */
    public static void dumpPlanForPlayback(String planType, OptimizerConfig env, RelNode plan) {
        if (env.isPlayback()) {
            env.set(planType, OdpsRelOptUtils.escapeDetail(OdpsRelOptUtils.printRelTree(plan)));
        }
    }

    /**
     * Stores the final plan text under odps.optimizer.rel.plan.final when online or in playback.
     * When online with odps.optimizer.cbo.dump equal to "true", it also writes a cost file into
     * the scratch directory.
     */
    public static void dumpPlan(OptimizerConfig env, RelNode postPlan) {
        String toDump = env.get("odps.optimizer.cbo.dump");
        String dumpDir = env.get("odps.compiler.scratch.dir");
        if (!env.isOffline() || env.isPlayback()) {
            env.set("odps.optimizer.rel.plan.final", OdpsRelOptUtils.escapeDetail(OdpsRelOptUtils.printRelTree(postPlan)));
        }
        // The literal-first equals makes a missing dump setting count as false.
        if (!env.isOffline() && "true".equals(toDump)) {
            // Example: "/tmp/scratch" becomes "/tmp/scratch/", and with optimizer.cost.file unset
            // the target is "/tmp/scratch/cost.file".
            if (!dumpDir.endsWith(File.separator)) {
                dumpDir = dumpDir + File.separator;
            }

            String costDumpFile = env.get("optimizer.cost.file", "cost.file");
            dumpPlanCost(dumpDir + costDumpFile ,postPlan);
        }
    }

    public static void dumpPlanCost(String costFileName, RelNode node) {
        // ALL_ATTRIBUTES makes the text include every node's attributes along with the tree.
        String costContent = RelOptUtil.toString(node, SqlExplainLevel.ALL_ATTRIBUTES);

        if(LOG.isDebugEnabled()) {
            LOG.debug("Cost file: " + costFileName);
            LOG.debug("Cost content: " + costContent);
        }

        // 写本地文件
        try {
            // Overwrites any existing file; an IOException is only logged, so planning continues
            // without the dump.
            FileUtils.write(new File(costFileName), costContent);
        } catch (IOException e) {
            LOG.error(e);
        }
    }
}
