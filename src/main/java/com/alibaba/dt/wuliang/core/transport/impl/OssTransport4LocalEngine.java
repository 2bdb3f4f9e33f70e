/*
 * Moves task data between an object-storage bucket and a local file-system job directory for a
 * local engine. The constructor turns transfer off, so uploads go through directUpload: each split
 * puts its files under the task's object path, writes its line count into a local
 * "<step>/up/<splitId>" marker, and once as many markers exist as the split count, a JSON success
 * object with the summed count and the uploaded split ids is stored. Downloads poll that success
 * object until every split has uploaded, list the objects, let the schedule tool pick this split's
 * share, copy them into the step's task directory and can split each received file. The local
 * engine, file-system tool and schedule tool built in the constructor are shared by all later
 * calls.
 */
package com.alibaba.dt.wuliang.core.transport.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.FsInitConfig;
import com.alibaba.dt.wuliang.common.entity.engine.K8SEngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.LocalEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.core.EngineProxy;
import com.alibaba.dt.wuliang.core.engine.impl.LocalEngine;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.FsToolFactory;
import com.alibaba.dt.wuliang.core.tool.external.OssTool;
import com.alibaba.dt.wuliang.core.tool.schedule.LocalScheduleTool;
import com.alibaba.dt.wuliang.core.transport.BaseOssTransport;
import com.alibaba.dt.wuliang.core.transport.OssTransportEntity;
import com.google.gson.Gson;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该类主要进行文件导入导出类是基于本地存储的文件系统
 *
 */

public class OssTransport4LocalEngine extends BaseOssTransport {

    private static final Logger LOG = LoggerFactory.getLogger(OssTransport4LocalEngine.class);

    /**
     * Supplies the job directory that every local step and task path is built from.
     */
    private LocalEngine localEngine;

    /**
     * Local file-system tool built from the same FsInitConfig as the engine; used for listing,
     * marker files, line counts and splitting received files.
     */
    private FsTool fsTool;

    /**
     * Chooses which of the listed objects this split downloads.
     */
    private LocalScheduleTool localScheduleTool;

    private static final String LOCAL_SUCCESS_FILE = "LOCAL_SUCCESS";

    public OssTransport4LocalEngine(TransportConfig transportConfig, EngineConfig engineConfig) throws
        WuliangException {
        super(transportConfig, engineConfig);
        // 本地不需要导入倒出
        transportConfig.setIsTransfer(false);
        // A K8S config is turned into a LocalEngineConfig with its base path and file-system
        // config, so both config kinds end up with a LocalEngine; any other config is cast to
        // LocalEngineConfig and fails with ClassCastException if it is something else.
        FsInitConfig fsInitConfig = null;
        if (engineConfig instanceof K8SEngineConfig) {
            fsInitConfig = ((K8SEngineConfig) engineConfig).getFsInitConfig();
            LocalEngineConfig localEngineConfig = new LocalEngineConfig();
            localEngineConfig.setLocalBasePath(((K8SEngineConfig) engineConfig).getLocalBasePath());
            localEngineConfig.setFsInitConfig(fsInitConfig);
            localEngine = (LocalEngine) EngineProxy.createInstance(localEngineConfig);
        } else {
            fsInitConfig = ((LocalEngineConfig) engineConfig).getFsInitConfig();
            localEngine = (LocalEngine) EngineProxy.createInstance(engineConfig);
        }
        // Built after the branch because fsInitConfig comes from whichever config type was given.
        fsTool = FsToolFactory.createFsTool(fsInitConfig);
        localScheduleTool = new LocalScheduleTool(fsTool);
    }

    @Override
    protected Map<String, JDBCType> getJdbcType(String inputTable, List<String> columns) throws WuliangException {
        return null;
    }

    /**
     * The downloaded count comes from checkAndDownLoad; when checkDownLoadCount is on it must
     * equal the count in the bucket's success object, e.g. an expected 120 against 118 downloaded
     * throws.
     */
    @Override
    public boolean download(SubTaskContext subTaskContext, SetLocation remoteLocation,
        SetLocation localLocation) throws WuliangException {
        checkValid(localLocation);
        checkValid(remoteLocation);
        //  数据下载到本地
        createUri(localLocation);
        Long outputCount = checkAndDownLoad(subTaskContext, remoteLocation, localLocation);
        // A negative count is treated as a failed download.
        if (outputCount < 0) {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR, "下载数据失败");
        }
        if (checkDownLoadCount) {
            // Reads the success object again to get the count the uploaders recorded.
            String oFilePath = ossFilePath(subTaskContext, false);
            String oBucketName = transportConfig.getBucket();
            String content = getSuccessFile(oBucketName, oFilePath);
            OssTransportEntity ossTransportEntity = gson.fromJson(content, OssTransportEntity.class);
            if (outputCount == null || !outputCount.equals(ossTransportEntity.getCount())) {
                LOG.info("Expect output count {} but {} ,exit", ossTransportEntity.getCount(), outputCount);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR, "下载数据信息校验失败，下载任务异常");
            }
        }
        return true;
    }

    /**
     * checkSuccessFileNum gives 0 when the success object records no rows, so nothing is listed
     * and 0 is returned, a positive count when all splits have uploaded, and -1 otherwise; on -1
     * this method keeps sleeping and rechecking, and the loop ends only once the check turns
     * non-negative.
     */
    @Override
    public Long checkAndDownLoad(SubTaskContext subTaskContext, SetLocation remoteLocation,
        SetLocation localLocation) throws WuliangException {
        checkValid(localLocation);
        checkValid(remoteLocation);
        double waitTime = 0;
        InputSplit inputSplit = subTaskContext.getInputSplit();
        String oBucketName = transportConfig.getBucket();
        String oFilePath = ossFilePath(subTaskContext, false);
        LOG.info("oss success file check begin: bucket={}, filePath={}", oBucketName, oFilePath);
        long fileNeedDownload = checkSuccessFileNum(oBucketName, oFilePath);
        if (fileNeedDownload == 0) {
            return 0l;
        }
        if (fileNeedDownload > 0) {
            // waitTime is still 0 on this path, so the log reports 0 minutes.
            LOG.info("Receive SubTask Start DownLoad Files. Wait For {} minutes", waitTime / (1000 * 60));
            return downLoadToLocal(subTaskContext, remoteLocation, localLocation, inputSplit);
        }
        while (fileNeedDownload < 0L) {
            try {
                TimeUnit.MILLISECONDS.sleep(DEFAULT_DOWNLOAD_WAIT_INTERVAL);
                waitTime = waitTime + DEFAULT_DOWNLOAD_WAIT_INTERVAL;
                // Logs only at whole minutes, which happens when the interval divides 60000, e.g.
                // a 5000 ms interval logs on every 12th sleep.
                if (waitTime % (1000 * 60) == 0) {
                    LOG.info("Receive SubTask had Wait {} minutes", waitTime / (1000 * 60));
                }
            } catch (InterruptedException e) {
                LOG.error("wait for remote file: bucket={}, filePath={}, exist={}", oBucketName,
                    oFilePath, fileNeedDownload);
            }
            fileNeedDownload = checkSuccessFileNum(oBucketName, oFilePath);
        }
        LOG.info("Receive SubTask Start DownLoad Files. Wait For {} minutes", waitTime / (1000 * 60));
        return downLoadToLocal(subTaskContext, remoteLocation, localLocation, inputSplit);
    }

    /**
     * Lists every object under the download path, keeps this split's share, copies it into
     * "<step>/<taskName>", and when the subtask asks for it and there is more than one split,
     * splits each file found there into splitCount parts; the returned count is the one from
     * asyncDownLoad.
     */
    public Long downLoadToLocal(SubTaskContext subTaskContext, SetLocation remoteLocation,
        SetLocation localLocation, InputSplit inputSplit) throws WuliangException {
        String oBucketName = transportConfig.getBucket();
        String oFilePath = ossFilePath(subTaskContext, false);
        LOG.info("oss success file check begin: bucket={}, filePath={}", oBucketName, oFilePath);
        List<String> objects = transportTool.listObject(oBucketName, oFilePath);
        List<String> downLoads = localScheduleTool.splitDownLoads(inputSplit, objects);
        // For paths starting with "data-trust-cross" and an empty selection, waits one minute and
        // lists once more; if that is still empty the download proceeds with an empty list.
        if (oFilePath.startsWith("data-trust-cross") && downLoads.isEmpty()) {
            // 跨域回传时出现容错，解决方法
            LOG.info("In cross region station , get objects null, wait 1min......");
            try {
                TimeUnit.MINUTES.sleep(1);
            } catch (Exception e) {

            }
            objects = transportTool.listObject(oBucketName, oFilePath);
            downLoads = localScheduleTool.splitDownLoads(inputSplit, objects);
        }
        Long downLoad = asyncDownLoad(subTaskContext, remoteLocation, localLocation, downLoads,
            null);
        // Rebuilds the same task path that asyncDownLoad wrote into, so the splitting below sees
        // the files just downloaded.
        String localDir = localEngine.jobPath(subTaskContext);
        Integer step = findSendStep(subTaskContext, localLocation);
        String stepPath = String.format(LocalEngine.STEP_FORMAT, localDir, step);
        String taskPath = String.format(LocalEngine.STEP_FORMAT, stepPath, subTaskContext.getTaskName());
        Integer splitCount = inputSplit.getSplitCount();
        Boolean isSplitReceivedFile = subTaskContext.getIsSplitReceivedFile();
        if (isSplitReceivedFile && splitCount != null && splitCount > 1) {
            List<String> downLoadFiles = fsTool.list(taskPath);
            if (!downLoadFiles.isEmpty()) {
                for (String downLoadFile : downLoadFiles) {
                    fsTool.splitFile(downLoadFile, splitCount);
                }
            }
        }
        LOG.info("downLoad to local stepPath:{} taskPath:{} ", stepPath, taskPath);
        return downLoad;
    }

    /**
     * Returns -1 when the success object is missing, reads as null, cannot be parsed, or lists
     * fewer uploaded splits than splitCount; otherwise its count, with counts of zero or less
     * returned as 0. Example: splitCount 3 and uploadSplit [0, 1] gives -1; once split 2 appears
     * and count is 50 it gives 50.
     */
    @Override
    public long checkSuccessFileNum(String bucketName, String filePath) throws WuliangException {
        boolean fileExist = transportTool.checkObject(bucketName, filePath + OssTool.SUCCESS_FILE);
        if (fileExist) {
            String content = getSuccessFile(bucketName,filePath);
            if (content != null){
                LOG.info("Get oss success file {}",content);
                try {
                    OssTransportEntity ossTransportEntity = gson.fromJson(content, OssTransportEntity.class);
                    if (ossTransportEntity.getSplitCount() > ossTransportEntity.getUploadSplit().size()) {
                        return -1L;
                    }
                    return ossTransportEntity.getCount() <= 0 ? 0 : ossTransportEntity.getCount();
                } catch (Exception e) {
                    LOG.error("Parse success content {} from {} {}",content,bucketName,filePath);
                    return -1;
                }

            } else {
                LOG.info("Get oss success file {}  {} null", bucketName, filePath);
            }
        }
        return -1;
    }


    @Override
    public Long upload(SubTaskContext subTaskContext, SetLocation localLocation, SetLocation remoteLocation)
        throws WuliangException {
        LOG.info("Start upload from {} to remote {}", localLocation, remoteLocation);
        checkValid(localLocation);
        checkValid(remoteLocation);
        // Transfer is the default when the flag is unset, but the constructor sets it to false, so
        // directUpload runs unless the flag is changed later.
        boolean isTransfer = true;
        if (transportConfig.getIsTransfer() != null) {
            isTransfer = transportConfig.getIsTransfer();
        }
        String localDir = localEngine.jobPath(subTaskContext);
        Integer step = findSendStep(subTaskContext, localLocation);
        String stepPath = String.format(LocalEngine.STEP_FORMAT, localDir, step);
        LOG.info("sendstepPath {} ,isTransfer {}", stepPath, isTransfer);
        Long result = isTransfer ? transferUpload(subTaskContext, localLocation, remoteLocation)
            : directUpload(subTaskContext, localLocation, remoteLocation);
        InputSplit inputSplit = subTaskContext.getInputSplit();
        Integer splitCount = inputSplit.getSplitCount();
        if (splitCount == null) {
            splitCount = 1;
        }
        // Lists the marker files, one per uploaded split, named by split id; directUpload has
        // already written this split's own marker.
        List<String> successSteps = listSuccess(stepPath);
        // The success object is written only when the markers reach the split count, by whichever
        // upload sees that. Example: splitCount 3 and markers 0 and 1 skip; after marker 2 the
        // counts in all three are summed and written with split ids [0, 1, 2].
        if (splitCount <= successSteps.size()) {
            OssTransportEntity ossTransportEntity = new OssTransportEntity();
            // The count stored is the sum of the counts each split wrote into its marker.
            Long count = 0L;
            for (String successStep : successSteps) {
                // Each marker holds a plain number as text; content that Long.valueOf cannot parse
                // throws NumberFormatException.
                count += Long.valueOf(fsTool.readToString(uploadSuccess(stepPath) + "/" + successStep));
            }
            ossTransportEntity.setCount(count);
            ossTransportEntity.setSplitCount(splitCount);
            ossTransportEntity.setUploadSplit(successSteps);
            // Written at the upload-side object path, the one given by ossFilePath with true.
            markSuccessFile(transportConfig.getBucket(), ossFilePath(subTaskContext, true),
                gson.toJson(ossTransportEntity));
        } else {
            LOG.info("Current step {} has upload step {} skip add success file", step, successSteps);
        }
        return result;
    }

    /**
     * Returns the names of the files under "<step>/up", which directUpload names by split id.
     */
    private List<String> listSuccess(String stepPath) {
        String successPath = uploadSuccess(stepPath);
        return fsTool.listChildFile(successPath);
    }

    private String uploadSuccess(String stepPath) {
        String successPath = stepPath + "/up";
        return successPath;
    }

    /**
     * Puts every entry of the local "<step>/<taskName>" directory under "<base>/<taskName>" in the
     * bucket, summing the line counts that putFile returns, and reports progress after each entry.
     */
    @Override
    public Long directUpload(SubTaskContext subTaskContext, SetLocation localLocation, SetLocation remoteLocation)
        throws WuliangException {
        String taskName = subTaskContext.getTaskName();
        String oFileBasePath = ossFilePath(subTaskContext, true);
        String oFilePath = String.format(LocalEngine.STEP_FORMAT, oFileBasePath, taskName);
        String bucketName = transportConfig.getBucket();
        String localDir = localEngine.jobPath(subTaskContext);

        Integer step = findSendStep(subTaskContext, localLocation);
        String stepPath = String.format(LocalEngine.STEP_FORMAT, localDir, step);
        String uploadPath = String.format(LocalEngine.STEP_FORMAT, stepPath, taskName);
        Long totalCount = 0l;
        LOG.info("Start upload local step dir {} upload dir {} to remote {}", stepPath, uploadPath, oFilePath);
        List<String> files = fsTool.list(uploadPath);
        if (CollectionUtils.isEmpty(files)) {
            LOG.warn("Local file is null for stepPath {}", uploadPath);
        } else {
            int total = files.size();
            int count = 0;
            for (String file : files) {
                LOG.info("Start put file {}", file);
                totalCount = totalCount + putFile(bucketName, oFilePath, file);
                LOG.info("After put file {} get total count {}", file, totalCount);
                count++;
                // Percent after each entry, e.g. 4 entries give 25, 50, 75 and 100.
                updateTaskStepPercent(count * 100.0 / total);
            }
        }
        LOG.info("At task {} ,send total {}", subTaskContext.getTaskName(), totalCount);
        // The per-split marker "<step>/up/<splitId>" holds the split's count and is created even
        // when no local files were found, so an empty split still counts toward completion; a
        // missing split id uses 0.
        String successPath = uploadSuccess(stepPath);
        fsTool.createDir(successPath);
        InputSplit inputSplit = subTaskContext.getInputSplit();
        Integer fileId = inputSplit.getSplitId();
        if (fileId == null) {
            fileId = 0;
        }
        String suFile = successPath + "/" + fileId;
        fsTool.createFile(suFile);
        fsTool.write(suFile, String.valueOf(totalCount));
        LOG.info("Create success file {}", suFile);
        return totalCount;
    }

    /**
     * Nothing to prepare for local storage; download still calls this before fetching.
     */
    @Override
    public void createUri(SetLocation location) throws WuliangException {
    }

    /**
     * Directories are walked recursively, adding each directory's name to the object prefix, so a
     * file x.csv in directory b under prefix P is stored as P/b/x.csv. The result is the total
     * number of lines in the files put, not a byte or object count.
     */
    private Long putFile(String bucketName, String objectName, String file) throws WuliangException {
        if (fsTool.isDir(file)) {
            String baseName = fsTool.getFileName(file);
            String oName = objectName + "/" + baseName;
            List<String> files = fsTool.list(file);
            Long total = 0l;
            for (String childFile : files) {
                total += putFile(bucketName, oName, childFile);
            }
            return total;
        } else {
            String localFileName = fsTool.getFileName(file);
            String FullObjName = objectName + "/" + localFileName;
            LOG.info("FullObjName {}", FullObjName);
            transportTool.putFile(fsTool, bucketName, FullObjName, file);
            Integer fileNum = fsTool.getFileLineNumber(file);
            return fileNum.longValue();
        }
    }

    /**
     * 从 OSS 拷贝数据到本地
     */
    @Override
    public Long asyncDownLoad(SubTaskContext subTaskContext, SetLocation remoteLocation,
        SetLocation localLocation, List<String> objects, Long blockId) throws WuliangException {
        // Copies each object to "<step>/<taskName>/<name>", where the name is the object's last
        // path segment and the sum of the tool's per-object results is returned. A name already
        // used in this call is replaced by the loop index, e.g. "p/a.csv" then "q/a.csv" become
        // "a.csv" and "1".
        String localDir = localEngine.jobPath(subTaskContext);
        Integer step = findSendStep(subTaskContext, localLocation);
        String stepPath = String.format(LocalEngine.STEP_FORMAT, localDir, step);
        String taskPath = String.format(LocalEngine.STEP_FORMAT, stepPath, subTaskContext.getTaskName());
        LOG.info("Start down load objects {} with step {} to local {} ", objects, stepPath, taskPath);
        String oBucketName = transportConfig.getBucket();
        ossFilePath(subTaskContext, false);
        Long total = 0l;
        Integer index = 0;
        List<String> allFile = new ArrayList<>();
        for (String object : objects) {
            String defaultFileName = index.toString();
            String[] objectPaths = object.split("/");
            if (objectPaths.length > 0) {
                defaultFileName = objectPaths[objectPaths.length - 1];
            }
            if (allFile.contains(defaultFileName)) {
                defaultFileName = index.toString();
            } else {
                allFile.add(defaultFileName);
            }
            String targetPath = taskPath + "/" + defaultFileName;
            total += transportTool.downLoadToLocal(fsTool, oBucketName, object, targetPath);
            index++;
        }
        return total;
    }

    /**
     * Deletes every object under "<base>/<taskName>" and then the success object under the base
     * path, always using the literal bucket "datatrust-smpc" rather than the configured bucket; it
     * returns true in every case that does not throw.
     */
    @Override
    public boolean clean(SubTaskContext subTaskContext) {
        String taskName = subTaskContext.getTaskName();
        String oFileBasePath = ossFilePath(subTaskContext, true);
        String oFilePath = String.format(LocalEngine.STEP_FORMAT, oFileBasePath, taskName);
        LOG.info("try to clean oss dir {} oFileBasePath {}", oFilePath, oFileBasePath);
        List<String> fileList = transportTool.listObject("datatrust-smpc", oFilePath);
        LOG.info("fileListtodelete {}", new Gson().toJson(fileList));
        for (String file : fileList) {
            // Each listed object is checked for existence before it is deleted.
            if (transportTool.objectExist("datatrust-smpc", file)) {
                LOG.info("oss file {} to be deleted", file);
                transportTool.deleteObject("datatrust-smpc", file);
            }
        }
        if (transportTool.objectExist("datatrust-smpc", oFileBasePath + OssTool.SUCCESS_FILE)) {
            LOG.info("delete success file {}", oFileBasePath + OssTool.SUCCESS_FILE);
            // A failure while deleting the success object is ignored.
            try {
                transportTool.deleteObject("datatrust-smpc", oFileBasePath + OssTool.SUCCESS_FILE);
            } catch (Exception e) {

            }

        } else {
            LOG.info("success file is not exist {} skip", oFileBasePath + OssTool.SUCCESS_FILE);
        }

        return true;
    }

}
