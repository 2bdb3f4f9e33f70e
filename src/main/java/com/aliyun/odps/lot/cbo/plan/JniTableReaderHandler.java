/*
 * Turns a serialized table-scan message and a JSON map of system parameters into a one-task
 * execution plan. Every parameter becomes an environment entry on the plan. Two of them also name
 * the data source and the task, and fixed placeholder ids are used when either is absent. The plan
 * holds a single task whose only operator tree is a data-source operator, wrapping the parsed scan
 * with an empty schema.
 */
package com.aliyun.odps.lot.cbo.plan;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.Tablescan;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Map;

public class JniTableReaderHandler{

    private static final String  TaskIdKey = "odps.sql.table.reader.task.id";
    private static final String  TaskIdDefaultValue = "tableReaderTempTaskId";
    private static final String DataSourceIdKey =  "odps.sql.table.reader.datasource.id";
    private static final String DataSourceIdDefaultValue =  "tableReaderTempDataSourceId";
    public JniTableReaderHandler(){}
    public static Pot.ExecutionPlan buildPotPlan(byte[] tableScanStream, String paramsStr) {
        Pot.ExecutionPlan.Builder planBuilder = Pot.ExecutionPlan.newBuilder();
        Gson gson = new Gson();
        // paramsStr is read as a JSON object whose values are strings, and each pair is copied
        // into the plan environment in the map's iteration order.
        Map<String,String> sysParams = gson.fromJson(paramsStr, Map.class);
        for (Map.Entry<String, String> entry : sysParams.entrySet()) {
          Pot.ExecutionPlan.Environment.Builder envBuilder = Pot.ExecutionPlan.Environment.newBuilder();
          envBuilder.setKey(entry.getKey()).setValue(entry.getValue());
          planBuilder.addEnvironment(envBuilder);
        }
        DataSourceProtos.DataSource.Builder datasourceBuilder = DataSourceProtos.DataSource.newBuilder();
        try{
            datasourceBuilder.setTableScan(Tablescan.TableScan.parseFrom(tableScanStream));
            datasourceBuilder.setId(sysParams.getOrDefault(DataSourceIdKey, DataSourceIdDefaultValue));
            datasourceBuilder.setSchema(SchemaProtos.Schema.newBuilder());
        }catch(InvalidProtocolBufferException e){ throw new RuntimeException(e); }
        Pot.PhysicalOperator.Builder operatorBuilder = Pot.PhysicalOperator.newBuilder();
        operatorBuilder.setDataSource(datasourceBuilder);
        Pot.Task.Builder taskBuilder = Pot.Task.newBuilder();
        taskBuilder.addOperatorTree(operatorBuilder);
        taskBuilder.setId(sysParams.getOrDefault(TaskIdKey, TaskIdDefaultValue));
        Pot.TaskTree.Builder taskTreeBuilder = Pot.TaskTree.newBuilder();
        taskTreeBuilder.addTasks(taskBuilder);
        planBuilder.setPot(taskTreeBuilder);
        return planBuilder.build();
    }
}
