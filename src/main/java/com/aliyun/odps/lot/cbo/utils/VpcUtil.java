/*
 * Moves per-table VPC network settings into query and optimizer configuration, and writes VPC
 * mapping files for execution plans. On the table path, VPC keys are read from a table's serde
 * parameters into the query context's VPC config. A second, different VPC id is rejected, fixed
 * job flags are added and ENI status may be queried; the OdpsTable overload then copies that whole
 * config into the optimizer config. On the plan path, loadDataSinks collects table sinks per task,
 * and each VPC-enabled sink's merged properties and the plan's environment are passed to a VPC
 * context.
 */
package com.aliyun.odps.lot.cbo.utils;

import alsario.odps.pot.DataSinkProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablesink;

import com.aliyun.odps.compiler.meta.QueryContext;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc.AliHyperVpcContext;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.utils.StringUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VpcUtil {
    private static final Log LOG = LogFactory.getLog(VpcUtil.class);

    /**
     * The dump directory must exist or be creatable; a failed mkdirs throws a RuntimeException
     * before any sink is read.
     */
    public static void dumpVpcMappingFiles(Pot.ExecutionPlan plan, String dumpDirPath) {
        File dumpDir = new File(dumpDirPath);
        if (!dumpDir.exists() && !dumpDir.mkdirs()) {
            throw new RuntimeException(String.format("Make dir %s failed.", dumpDir));
        }
        // all properties in plan
        ImmutableMap.Builder<String, String> planSettingBuilder = ImmutableMap.builder();
        // ImmutableMap.Builder.build throws IllegalArgumentException when a key repeats, so the
        // plan environment must not list the same key twice.
        plan.getEnvironmentList().stream().forEach(property ->
                planSettingBuilder.put(property.getKey(), property.getValue()));
        ImmutableMap<String, String> planSettings = planSettingBuilder.build();

        Multimap<Pot.Task, DataSinkProtos.DataSink> dataSinks = loadDataSinks(plan);
        for (Map.Entry<Pot.Task, DataSinkProtos.DataSink> entry : dataSinks.entries()) {
            Tablesink.TableSink tableSink = entry.getValue().getTableSink();
            // all properties per table
            ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
            // Table parameters, storage-descriptor parameters and serde parameters go into one
            // map, so each key may appear only once across all three lists or build throws.
            tableSink.getParametersList().forEach(property ->
                    propertyBuilder.put(property.getKey(), property.getValue()));
            tableSink.getSd().getParametersList().forEach(property ->
                    propertyBuilder.put(property.getKey(), property.getValue()));
            tableSink.getSd().getSerdeInfo().getParametersList().forEach(property ->
                    propertyBuilder.put(property.getKey(), property.getValue()));
            ImmutableMap<String, String> tableProperties = propertyBuilder.build();

            // A sink qualifies only when odps.external.net.vpc equals true ignoring case and
            // odps.vpc.id is present and non-empty; for example, a flag of TRUE with an empty id
            // is skipped.
            if (!tableProperties.getOrDefault("odps.external.net.vpc", "false").equalsIgnoreCase("true") ||
                    tableProperties.getOrDefault("odps.vpc.id", "").isEmpty()) {
                continue;
            }

            // The path joins the dump directory, the task id and a fixed suffix, e.g. task M1
            // under /tmp/d gives /tmp/d/M1_vpc_mapping.txt; two qualifying sinks of one task get
            // the same path.
            String vpcMappingFile =
                    String.format("%s/%s_%s", dumpDir, entry.getKey().getId(), "vpc_mapping.txt");
            AliHyperVpcContext aliHyperVpcContext =
                    new AliHyperVpcContext(vpcMappingFile, tableProperties, planSettings);
            // One context is built per qualifying sink, from that sink's merged properties and the
            // plan-wide settings.
            aliHyperVpcContext.initVpcIps();
        }
    }

    public static void appendVpcConfigFromTable(OdpsTable table, QueryContext queryContext, OptimizerConfig optimizerConfig) {

        // The delegate writes into the query context's VPC config; the loop below then copies
        // every entry of that config into the optimizer config through set.
        appendVpcConfigFromTable(table.getName(), table.getStorageDescriptor(), queryContext);

        Map<String, String> config = queryContext.getVpcConfig();
        for (Map.Entry<String, String> kv : config.entrySet()) {
            LOG.info(table.getName() + " appendVpcConfigFromTable merge to optimize config: " + kv.getKey() + " " + kv.getValue());
            optimizerConfig.set(kv.getKey(), kv.getValue());
        }

    }


    public static void appendVpcConfigFromTable(String tableName, StorageDescriptor storageDescriptor, QueryContext queryContext) {
        boolean hasVpc = false;
        // Reads and writes below go through this map, so an id already present in it is checked
        // against and existing keys are overwritten.
        Map<String, String> config = queryContext.getVpcConfig();
        if (storageDescriptor != null
                && storageDescriptor.getSerDeInfo() != null
                && storageDescriptor.getSerDeInfo().getParameters() != null
                && storageDescriptor.getSerDeInfo().getParameters().size() > 0) {
            for (Map.Entry<String, String> kv : storageDescriptor.getSerDeInfo().getParameters().entrySet()) {
                // Once a VPC id is present, a table naming a different id (compared ignoring case)
                // fails, since one task may reach only one VPC network.
                if (kv.getKey().equalsIgnoreCase("odps.vpc.id")) {
                    if (config.containsKey("odps.vpc.id") && !kv.getValue().equalsIgnoreCase(config.get("odps.vpc.id"))) {
                        throw new RuntimeException(String.format("one task can only access one vpc network. table %s access vpc %s, and other table need visit vpc %s", tableName, kv.getValue(), config.get("odps.vpc.id")));
                    }
                }
                // Only these three keys are copied; seeing any one of them marks the table as a
                // VPC table.
                if (kv.getKey().equalsIgnoreCase("odps.vpc.id") ||
                        kv.getKey().equalsIgnoreCase("odps.vpc.smartnet.region") ||
                        kv.getKey().equalsIgnoreCase("odps.vpc.region")) {
                    config.put(kv.getKey(), kv.getValue());
                    hasVpc = true;
                }
            }
            if (hasVpc) {
                // Fixed job flags for a VPC table; put replaces any earlier values under the same
                // keys.
                config.put("odps.external.net.vpc", "true");
                config.put("odps.sql.hive.compatible", "true");
                config.put("odps.sql.jobconf.odps2", "true");
                config.put("odps.sql.jobconf.odps2.enforce", "true");
                config.put("odps.sql.split.hive.bridge", "true");
                config.put("odps.service.mode", "off");
                config.put("alsario.odps.sql.subprocess.mode", "auto");
                config.put("odps.isolation.session.enable", "all");
            }
        }
        String vpcId = config.getOrDefault("odps.vpc.id", "");
        // The region prefers odps.vpc.region and falls back to odps.vpc.smartnet.region; e.g. with
        // only smartnet region r1 set, vpcRegion is r1.
        String vpcRegion = config.getOrDefault("odps.vpc.region", config.getOrDefault("odps.vpc.smartnet.region", ""));
        String enableEni = config.getOrDefault("odps.security.outbound.eni.status", "");
        LOG.info("data task detail gen appendVpcConfigFromTable: eni status " + enableEni);
        // The ENI lookup runs only with both an id and a region, and is skipped once the status is
        // already_enabled; a false answer leaves the config unchanged.
        if (!StringUtils.isNullOrEmpty(vpcId) && !StringUtils.isNullOrEmpty(vpcRegion)) {
            if (!enableEni.equalsIgnoreCase("already_enabled")) {
                boolean eni = queryContext.getVpcEniStatus(vpcRegion, vpcId);
                if (eni) {
                    config.put("odps.security.outbound.eni.status", "already_enabled");
                    config.put("odps.sql.unstructured.inside.hadoop.mode", "true");
                }
            }
        }

        for (Map.Entry<String, String> kv : config.entrySet()) {
            LOG.info(tableName + " appendVpcConfigFromTable: " + kv.getKey() + " " + kv.getValue());
        }

    }


    /**
     * Walks tasks in tree order and each task's operators in list order, keeping only data sinks
     * that carry a table sink. LinkedHashMultimap keeps that order and stores an equal task–sink
     * pair once; a task without table sinks gets no entry.
     */
    public static Multimap<Pot.Task, DataSinkProtos.DataSink> loadDataSinks(Pot.ExecutionPlan plan) {
        Multimap<Pot.Task, DataSinkProtos.DataSink> dataSinks = LinkedHashMultimap.create();
        Pot.TaskTree tree = plan.getPot();
        for (int i = 0; i < tree.getTasksCount(); ++i) {
            Pot.Task task = tree.getTasks(i);
            Iterator<Pot.PhysicalOperator> opIter = task.getOperatorTreeList().iterator();
            while (opIter.hasNext()) {
                Pot.PhysicalOperator op = opIter.next();
                if (op.hasDataSink() && op.getDataSink().hasTableSink()) {
                    dataSinks.put(task, op.getDataSink());
                }
            }
        }
        return dataSinks;
    }
}
