/*
 * Runs one ODPS MapReduce job for a sub-task and reports success as a boolean. execute looks up
 * mapper and reducer classes by protocol and fills a JobConf with the serialized sub-task context
 * and spec. It sizes the reduce stage, uploads an optional protocol config as a file resource,
 * then submits against the context's input and output tables and waits. createAndUploadResource
 * and deleteResource share a key derived from the base URI, under which the conf stores the
 * uploaded resource name. The ODPS connection and local-run flag are set on SessionState before
 * the job is submitted.
 */
package com.alibaba.dt.wuliang.core.engine.odps.mapreduce;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.tool.NameUtil;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.aliyun.odps.FileResource;
import com.aliyun.odps.Instance;
import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.data.TableInfo;
import com.aliyun.odps.mapred.JobClient;
import com.aliyun.odps.mapred.RunningJob;
import com.aliyun.odps.mapred.conf.JobConf;
import com.aliyun.odps.mapred.conf.SessionState;
import com.aliyun.odps.mapred.utils.InputUtils;
import com.aliyun.odps.mapred.utils.OutputUtils;
import com.aliyun.odps.mapred.utils.SchemaUtils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapReduceEngine {
    private static final Logger LOG = LoggerFactory.getLogger(MapReduceEngine.class);
    private static final Gson GSON = GsonUtil.getGson();
    /**
     * Each reduce task covers this many doubled input records; see getReduceNumber.
     */
    private static final Long REDUCE_COUNT_EVERY_TASK = 1000000L;
    /**
     * Optional fixed reduce task count; null or a value of zero or less means derive it from the
     * record count.
     */
    private Integer reduceNumber = null;

    public MapReduceEngine() {
    }

    public void setReduceNumber(Integer reduceNumber) {
        this.reduceNumber = reduceNumber;
    }

    public String createAndUploadResource(JobConf job, Odps odps, ProtocolType protocolType,
                                     SubTaskContext subTaskContext, String baseUri) throws OdpsException, IOException {

        // Null comes back when the protocol has no config class or generateConfig yields null or
        // fails; the job then ships only the jar resource.
        String jobConfig = MapReduceFactory.createJobConfig(odps, protocolType, subTaskContext);
        if (jobConfig == null){
            LOG.info("Protocol type {} has no config file , skip!", protocolType.name());
            return null;
        }

        // The config text is uploaded as a file resource, whose name the job conf keeps under a key
        // derived from baseUri; deleteResource looks it up with the same key.
        String uploadPath = NameUtil.generatePath(baseUri, "import.filename");
        FileResource resource = new FileResource();
        resource.setName(uploadPath);
        InputStream content = new ByteArrayInputStream(jobConfig.getBytes(StandardCharsets.UTF_8));
        // Updating an existing name lets a rerun with the same base URI replace the earlier upload
        // instead of creating a second one.
        if (odps.resources().exists(uploadPath)) {
            odps.resources().update(resource, content);
        } else {
            odps.resources().create(resource, content);
        }
        job.set(uploadPath, uploadPath);
        return uploadPath;
    }


    /**
     * Errors are logged and swallowed, so a cleanup failure never changes the result execute
     * reports.
     */
    public void deleteResource(OdpsTool odpsTool, JobConf jobConf, String baseUri){
        String uploadPath = NameUtil.generatePath(baseUri, "import.filename");
        // The value read back is the resource name stored by createAndUploadResource.
        String resource = jobConf.get(uploadPath);
        try {
            odpsTool.deleteResource(resource);
        } catch (Exception e){
            e.printStackTrace();
            LOG.error("delete resource error!");
        }
    }

    /**
     * Example with no override: 300,000 records double to 600,000, which is at most 1,000,000, so
     * 1 reducer; 2,600,000 records double to 5,200,000 and integer division gives 5. A null
     * inputCount throws NullPointerException on unboxing unless the override applies.
     */
    public int getReduceNumber(Long inputCount){
        if (reduceNumber != null && reduceNumber > 0){
            return reduceNumber;
        }
        Long _inputCount = inputCount * 2;
        if ( _inputCount <= REDUCE_COUNT_EVERY_TASK){
            return 1;
        }
        Long reduceCount = _inputCount / REDUCE_COUNT_EVERY_TASK;
        return reduceCount.intValue();
    }

    /**
     * Same as the six-argument form with local run turned off.
     */
    public boolean execute(OdpsTool odpsTool,ProtocolType protocolType, SubTaskContext subTaskContext, Spec spec, String methodName){
        return this.execute(odpsTool, protocolType, subTaskContext, spec, methodName, false);
    }

    public boolean execute(OdpsTool odpsTool, ProtocolType protocolType, SubTaskContext subTaskContext, Spec spec, String methodName, boolean localRun){

        // Either class can be null when no class matches the naming rule; the factory logs that
        // case.
        Class mapperClass = MapReduceFactory.getMapperClass(protocolType, methodName);
        Class reducerClass = MapReduceFactory.getReducerClass(protocolType, methodName);

        String inputTable = subTaskContext.getInputSet().getUri();
        String outputTable = subTaskContext.getOutputSet().getUri();
        String baseUri = subTaskContext.getBaseUri();

        JobConf job = new JobConf();

        SessionState.get().setOdps(odpsTool.getOdps());
        SessionState.get().setLocalRun(localRun);

        job.setMapperClass(mapperClass);
        job.setReducerClass(reducerClass);
        // The job id is cleared on the caller's context object itself before serialization, so the
        // JSON sent to the job carries none.
        subTaskContext.setSsJobId(null);
        // Context and spec travel to the job as JSON strings under these keys.
        job.set("smpc.mr.subtask.context", GSON.toJson(subTaskContext));
        job.set("smpc.mr.spec", GSON.toJson(spec));
        job.set("job.name", baseUri);
        job.set("odps.isolation.session.enable", "true");

        Long recordCount = subTaskContext.getRecordCount();

        job.setNumReduceTasks(getReduceNumber(recordCount));
        Long splitSize = 1L;
        int mapCount = 10;
        job.setNumMapTasks(mapCount);
        // Ten map tasks and a split size of 1 are fixed, whatever the input size.
        job.setSplitSize(splitSize);

        String resourceFile;
        try {
            // An upload failure returns false here, before any job is submitted.
            resourceFile = this.createAndUploadResource(job, odpsTool.getOdps(), protocolType, subTaskContext, baseUri);
        } catch (Exception e){
            LOG.error("Add resource error {}", e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
        // Resources form a comma-separated list; the config resource is appended only when one was
        // uploaded.
        String allResource = "wuliang-backend-core.jar";
        if (resourceFile != null) {
            allResource = allResource + "," + resourceFile;
        }
        job.setResources(allResource);
        // Map output is one string key column and one string value column.
        job.setMapOutputKeySchema(SchemaUtils.fromString("key:string"));
        job.setMapOutputValueSchema(SchemaUtils.fromString("valuevalue:string"));

        try {
            LOG.info("Map reduce input table {} output table {}", inputTable, outputTable);
            InputUtils.addTable(TableInfo.builder().tableName(inputTable).build(), job);
            OutputUtils.addTable(TableInfo.builder().tableName(outputTable).build(), job);
            RunningJob rj = JobClient.submitJob(job);
            Instance instance = SessionState.get().getOdps().instances().get(rj.getInstanceID());
            // The log view link lasts 24*7 = 168 hours, one week.
            String logview = SessionState.get().getOdps().logview().generateLogView(instance, 24*7);
            LOG.info("Mr log view : {}", logview);
            // Blocks until the job ends; the config resource is removed only after a normal
            // finish, so an exception during submit or wait leaves it in place.
            rj.waitForCompletion();
            if (resourceFile != null){
                this.deleteResource(odpsTool, job, baseUri);
            }
            return rj.isSuccessful();
        }
        catch (NoSuchMethodError noSuchMethodError)
        {
            noSuchMethodError.printStackTrace();
            LOG.error("Map reduce job running error {}", noSuchMethodError);
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            LOG.error("Map reduce job running error {}", e);
            return false;
        }
    }

}
