package com.alibaba.dt.wuliang.core.engine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.engine.odps.mapreduce.MapReduceEngine;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.alibaba.dt.wuliang.region.service.impl.execute.SrChild;
import com.aliyun.odps.Column;
import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.TableSchema;
import com.aliyun.odps.mapred.conf.JobConf;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The compute-service engine, started through SrChild: the UDF encryption of a PSI and the MPC SQL
 * steps (count, rank, max, avg) each become one SQL job submitted to the compute-service stand-in
 * (whose end point is a local directory and which keeps each submitted job).
 */
public class OdpsEngineSqlJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs SrChild with the given sub tasks on the engine and returns the texts of the submitted jobs. */
    private List<String> run(File service, String subTasks) throws Exception {
        return run(service, "", subTasks);
    }

    private List<String> run(File service, String more, String subTasks) throws Exception {
        File task = new File(tmp.getRoot(), "sr-child/job/t1");
        new File(task, "conf").mkdirs();
        String config = ("{'ssJobId':11,'sdfJobId':100,'instanceId':7,'taskName':'t1',"
            + "'engineConfig':{'clusterMode':'ODPS','project':'p1','endpoint':'" + service.getPath() + "','accessId':'ak','accessKey':'sk'},"
            + "'subTaskRuntimeConfig':{'debugLevel':'NORMAL'},"
            + "'inputSplit':{'splitId':0,'splitCount':1}," + more
            + "'subTaskTree':{'locationPath':{},'subTaskList':[" + subTasks + "]}}").replace('\'', '"');
        Files.write(new File(task, "conf/wuliang.config").toPath(), config.getBytes(StandardCharsets.UTF_8));

        SrChild.main(new String[] {task.getPath()});
        return submitted(service);
    }

    /** The texts of the jobs submitted to the service. */
    private static List<String> submitted(File service) throws Exception {
        try (Stream<Path> files = Files.walk(service.toPath())) {
            return files.filter(p -> p.toString().contains("instances") && Files.isRegularFile(p))
                .map(p -> {
                    try {
                        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace("\\u003d", "=")
                            .replace("\\u0027", "'");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }).collect(Collectors.toList());
        }
    }

    @Test
    public void theUdfEncryptRegistersTheFunctionsAndSubmitsItsSql() throws Exception {
        File service = tmp.newFolder("service");
        new File(service, "p1").mkdirs();
        Odps odps = new OdpsTool("ak", "sk", service.getPath(), "p1").getOdps();
        TableSchema schema = new TableSchema();
        schema.addColumn(new Column("smpc_index_uid", OdpsType.STRING));
        schema.addColumn(new Column("mapping_id", OdpsType.STRING));
        odps.tables().create("p1", "t_in", schema);

        List<String> submitted = run(service,
            "{'step':1,'subTaskType':'ENCRYPT','subTaskContext':{'tableResource':'t_key','tableAlias':'key',"
            + "  'inputSet':[{'uri':'t_in','mappingName':'mapping_id','indexName':'smpc_index_uid'}],"
            + "  'outputSet':[{'uri':'t_enc','attrInfos':[{'attrName':'smpc_index_uid'},{'attrName':'mapping_id'}]}]},"
            + "  'request':{'protocolType':'DH_PSI','methodName':'encryptLocalMessage','calculateMode':'UDF',"
            + "    'spec':{'alpha':12345,'ellipticCurveName':'secp256k1'}}}");

        String all = String.join("\n", submitted);
        assertEquals(all, 1, submitted.size());
        assertTrue(all, all.contains("set protocol.config = DH_PSI;"));
        assertTrue(all, all.contains("set methods.config = encryptLocalMessage;"));
        assertTrue(all, all.contains("INSERT OVERWRITE TABLE t_enc SELECT smpc_index_uid,smpc_encrypt(mapping_id) FROM t_in;"));
        for (String function : new String[] {"smpc_encrypt100", "smpc_symmetric_encrypt100", "smpc_aggregate100"}) {
            assertTrue(function, odps.functions().exists("p1", function));
        }
        assertTrue(odps.tables().exists("p1", "t_enc"));
    }

    @Test
    public void copyingASetJoinsSeveralMappingColumnsWithCommas() throws Exception {
        File service = tmp.newFolder("service");
        new File(service, "p1").mkdirs();
        Gson gson = new Gson();
        SetLocation in = gson.fromJson("{'uri':'t_in','mappingName':'id,name'}", SetLocation.class);
        SetLocation out = gson.fromJson("{'uri':'t_copy','mappingName':'ids','attrInfos':[{'attrName':'ids'}]}", SetLocation.class);

        assertTrue(new OdpsTool("ak", "sk", service.getPath(), "p1").loadOrigSet(in, out));
        String all = String.join("\n", submitted(service));
        assertTrue(all, all.contains("INSERT INTO TABLE t_copy(ids)  SELECT CONCAT_WS(',',id,name) FROM t_in;"));
    }

    @Test
    public void eachStepSubmitsItsSql() throws Exception {
        File service = tmp.newFolder("service");
        new File(service, "p1").mkdirs();
        List<String> submitted = run(service, ""
            + "{'step':1,'subTaskType':'COUNT','subTaskContext':{'inputSet':[{'uri':'t_in'}],'outputSet':[{'uri':'t_count'}]}},"
            + "{'step':2,'subTaskType':'RANK','subTaskContext':{'inputSet':[{'uri':'t_in'}],'outputSet':[{'uri':'t_rank','attrNames':['age']}]},"
            + "  'request':{'targetColumn':'age'}},"
            + "{'step':3,'subTaskType':'MAX_MIN','subTaskContext':{'inputSet':[{'uri':'t_rank'}],'outputSet':[{'uri':'t_max'}]},"
            + "  'request':{'methodName':'max','rankColumn':'rank','targetColumn':'age'}},"
            + "{'step':4,'subTaskType':'AVG','subTaskContext':{'inputSet':[{'uri':'t_count'},{'uri':'t_sum'}],'outputSet':[{'uri':'t_avg'}]}}");
        String all = String.join("\n", submitted);
        assertEquals(all, 4, submitted.size());
        assertTrue(all, all.contains("CREATE TABLE t_count lifecycle 1 AS SELECT"));
        assertTrue(all, all.contains("CAST(count(*) AS STRING) as count FROM t_in;"));
        assertTrue(all, all.contains("CREATE TABLE t_rank lifecycle 1 AS SELECT"));
        assertTrue(all, all.contains("rank() over (ORDER BY  cast(age as double) ) AS rank FROM t_in ORDER BY rank;"));
        assertTrue(all, all.contains("WHERE rank = (SELECT max( cast(rank as int)) FROM t_rank) LIMIT 1;"));
        assertTrue(all, all.contains("CAST((CAST(t_sum.sum as double)  /  CAST(t_count.count as double)) as string) as avg FROM t_sum,t_count"));
    }

    @Test
    public void thePsiJoinAndIntersectionSubmitTheirSql() throws Exception {
        File service = tmp.newFolder("service");
        new File(service, "p1").mkdirs();
        Odps odps = new OdpsTool("ak", "sk", service.getPath(), "p1").getOdps();
        TableSchema out = new TableSchema();
        for (String column : new String[] {"id", "partner_id", "note"}) {
            out.addColumn(new Column(column, OdpsType.STRING));
        }
        odps.tables().create("p1", "t_out", out);
        String locations = "'locationPath':{'1':{'uri':'t_in','setType':'INIT'},"
            + "'2':{'uri':'t_tmp_local','setType':'TMP_LOCAL_FINAL','mappingName':'enc_id'},"
            + "'3':{'uri':'t_remote_final','setType':'REMOTE_FINAL','mappingName':'enc_id'},"
            + "'4':{'uri':'t_local_final','setType':'LOCAL_FINAL','mappingName':'enc_id'}},";

        List<String> submitted = run(service, "'outputConnection':{'type':'ODPS','nameSpace':'p1','table':'t_out'},",
            "{'step':1,'subTaskType':'JOIN','subTaskContext':{" + locations + "'outputSet':[{'uri':'t_local_final',"
            + "  'attrInfos':[{'attrName':'smpc_index_uid'},{'attrName':'enc_id'}]}]},"
            + "  'request':{'protocolType':'DH_PSI','fromRemote':true}},"
            + "{'step':2,'subTaskType':'INTERSECTION','subTaskContext':{" + locations
            + "  'clearSet':{'uri':'t_in'},'outputSet':[{'uri':'t_out'}],"
            + "  'outputMapping':{'id':{'isLocal':true,'columnName':'id'},'partner_id':{'isLocal':false,'columnName':'payload'}}}}");

        String all = String.join("\n", submitted);
        assertEquals(all, 2, submitted.size());
        // the remote final rows whose encrypted id the local side also holds
        assertTrue(all, all.contains("INSERT OVERWRITE TABLE t_local_final SELECT smpc_index_uid,enc_id FROM t_remote_final"
            + " WHERE enc_id IN ( SELECT enc_id FROM t_tmp_local);"));
        // local columns from the clear input, remote ones from the matched remote rows, unmapped columns null
        assertTrue(all, all.contains("INSERT OVERWRITE TABLE p1.t_out SELECT t1.id,t2.payload, null  FROM t_in t1"
            + " JOIN(  SELECT t3.smpc_index_uid,t4.payload FROM t_local_final t3 JOIN t_remote_final t4  ON t3.enc_id = t4.enc_id)"
            + " t2 on t1.smpc_index_uid= t2.smpc_index_uid;"));
        assertTrue(odps.tables().exists("p1", "t_local_final"));
    }

    @Test
    public void theUnionAndTheJoinsSubmitValidSql() throws Exception {
        File service = tmp.newFolder("service");
        new File(service, "p1").mkdirs();
        TableSchema out = new TableSchema();
        for (String column : new String[] {"o_enc", "o_id"}) {
            out.addColumn(new Column(column, OdpsType.STRING));
        }
        new OdpsTool("ak", "sk", service.getPath(), "p1").getOdps().tables().create("p1", "t_out2", out);
        String locations = "'locationPath':{'1':{'uri':'t_in','setType':'INIT'},"
            + "'2':{'uri':'t_tmp_local','setType':'TMP_LOCAL_FINAL','mappingName':'enc_id','partitionSpec':'ds=1'},"
            + "'4':{'uri':'t_local_final','setType':'LOCAL_FINAL','mappingName':'enc_id'}},";
        List<String> submitted = run(service, "'outputConnection':{'type':'ODPS','nameSpace':'p1','table':'t_out2'},",
            "{'step':1,'subTaskType':'UNION','subTaskContext':{'inputSet':[{'uri':'t_l'},{'uri':'t_r'}],"
            + "  'outputSet':[{'uri':'t_union','attrNames':['note','id']}]},"
            + "  'request':{'isEncResult':false,'isFinalOutput':false,'unShuffleSet':{'uri':'t_un'},"
            + "    'outputMapping':{'id':{'isLocal':true,'columnName':'id'}}}},"
            + "{'step':2,'subTaskType':'JOIN','subTaskContext':{" + locations + "'clearSet':{'uri':'t_in','mappingName':'id'},"
            + "  'outputSet':[{'uri':'t_out','attrInfos':[{'attrName':'smpc_index_uid'},{'attrName':'id'},{'attrName':'enc_id'}]}]},"
            + "  'request':{'isJoinForPsiPreCacheJob':true}},"
            + "{'step':3,'subTaskType':'JOIN','subTaskContext':{" + locations + "'outputSet':[{'uri':'t_out2'}]},"
            + "  'request':{'protocolType':'ID2PARTNER_ENCID','dataSetRole':'PASSIVE','psiJobDto':{'dataSetDtos':[{'dataRole':2,"
            + "    'columns':['id'],'outputColumns':[{'outputColumnName':'o_id','inputColumnName':'id','securitySetting':0},"
            + "    {'outputColumnName':'o_enc','inputColumnName':'enc','securitySetting':2}]}]}}}");

        String all = String.join("\n", submitted);
        assertEquals(all, 3, submitted.size());
        // an unmapped column is selected as null, with a comma before the next column
        assertTrue(all, all.contains("CREATE TABLE t_union AS SELECT  null  , t_un.id FROM ( SELECT "));
        // the partition filter of the plain-text set follows the join
        assertTrue(all, all.contains(" FROM t_tmp_local INNER JOIN t_local_final ON t_tmp_local.smpc_index_uid = "
            + "t_local_final.smpc_index_uid where ds=1;"));
        // each column of the output table gets the value of the logical column of its name
        assertTrue(all, all.contains("INSERT OVERWRITE TABLE p1.t_out2 SELECT t_local_final.mapping_id, t_in.id FROM t_local_final JOIN t_in"));
    }

    @Test
    public void theMapReduceEncryptSubmitsOneJob() throws Exception {
        File service = tmp.newFolder("service");
        new File(service, "p1").mkdirs();
        Odps odps = new OdpsTool("ak", "sk", service.getPath(), "p1").getOdps();
        TableSchema schema = new TableSchema();
        schema.addColumn(new Column("smpc_index_uid", OdpsType.STRING));
        schema.addColumn(new Column("mapping_id", OdpsType.STRING));
        odps.tables().create("p1", "t_in", schema);

        List<String> submitted = run(service,
            "{'step':1,'subTaskType':'ENCRYPT','subTaskContext':{'baseUri':'job-1','recordCount':3000000,"
            + "  'inputSet':[{'uri':'t_in','mappingName':'mapping_id','indexName':'smpc_index_uid'}],"
            + "  'outputSet':[{'uri':'t_enc','attrInfos':[{'attrName':'smpc_index_uid'},{'attrName':'mapping_id'}]}]},"
            + "  'request':{'protocolType':'DH_PSI','methodName':'encryptLocalMessage','calculateMode':'MAPREDUCE',"
            + "    'spec':{'alpha':12345,'ellipticCurveName':'secp256k1'}}}");

        assertEquals(1, submitted.size());
        String job = submitted.get(0);
        // classes found by the protocol's base type and code (here the test's own, see mapper/reducer/job packages)
        assertTrue(job, job.contains("odps.mapred.mapper.class=com.alibaba.dt.wuliang.core.engine.odps.mapreduce.mapper.psi.DhPsiMapper"));
        assertTrue(job, job.contains("odps.mapred.reducer.class=com.alibaba.dt.wuliang.core.engine.odps.mapreduce.reducer.psi.DhPsiReducer"));
        // 3,000,000 records: one reducer per 500,000
        assertTrue(job, job.contains("odps.mapred.reduce.tasks=6"));
        assertTrue(job, job.contains("odps.mapred.map.tasks=10"));
        // the protocol's config goes as a file resource; the job lists its name and keeps it under the same key
        assertTrue(job, job.contains("odps.mapred.resources=wuliang-backend-core.jar,job-1import.filename\\n"));
        assertTrue(job, job.contains("job-1import.filename=job-1import.filename\\n"));
        assertTrue(job, job.contains("odps.mapred.input.tables=t_in"));
        assertTrue(job, job.contains("odps.mapred.output.tables=t_enc"));
        assertTrue(job, job.contains("job.name=job-1"));
        assertTrue(job, job.contains("\\\"alpha\\\":12345"));
        assertFalse(job, job.contains("ssJobId"));
        assertTrue(odps.tables().exists("p1", "t_enc"));
        assertFalse(odps.resources().exists("job-1import.filename"));

        // the uploaded resource holds the config text until the engine deletes it
        MapReduceEngine engine = new MapReduceEngine();
        JobConf conf = new JobConf();
        SubTaskContext context = new SubTaskContext();
        context.setInputSet(new SetLocation("t_in"));
        context.setOutputSet(new SetLocation("t_enc"));
        String resource = engine.createAndUploadResource(conf, odps, ProtocolType.DH_PSI, context, "job-1");
        assertEquals("job-1import.filename", resource);
        assertEquals("psi t_in -> t_enc", IOUtils.toString(odps.resources().getResourceAsStream("p1", resource), StandardCharsets.UTF_8));
        engine.deleteResource(new OdpsTool("ak", "sk", service.getPath(), "p1"), conf, "job-1");
        assertFalse(odps.resources().exists(resource));
    }
}
