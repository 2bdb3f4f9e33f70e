/*
 * Encrypts or decrypts, with AES/CBC/PKCS5Padding, the files of an earlier step that belong to the
 * current split, and writes each result under the same file name in this step's output directory.
 * execute casts the request and hands it to blockEnc. blockEnc picks input files by matching the
 * split marker in their paths. When the request leaves them empty, it derives the key and IV from
 * the job and instance ids. The request mode selects the direction (1 encrypts, 2 decrypts), and
 * any other value raises WuliangException.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.request.BlockEncRequest;
import com.alibaba.dt.wuliang.core.util.BaseBlockEncryptUtil;
import com.alibaba.dt.wuliang.core.util.HashUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import smile.util.Strings;

public class BlockEncExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(BlockEncExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        BlockEncRequest blockEncRequest = (BlockEncRequest) taskRequest;
        return blockEnc(blockEncRequest);
    }

    private boolean blockEnc(BlockEncRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        Integer step = taskRequest.getStep();
        String taskName = subTaskContext.getTaskName();
        InputSplit split = subTaskContext.getInputSplit();
        Integer currSplitId = split.getSplitId();
        // The split id is zero-padded to four digits and wrapped as a path segment, so split 7
        // gives "_0007/" and split 12345 gives "_12345/"; listed paths are matched by substring
        // against it.
        String currSplitId4MatchPath = String.format("_%04d/", currSplitId);
        split.getSplitCount();

        String jobDataPath = jobPath(subTaskContext);
        String stepDataPath = generateSetPath(jobDataPath, subTaskContext.getInputSet());

        // Results go to a directory keyed by this step number and task name, not to the input set
        // path computed above.
        String stepTaskDataOutputPath = K8sConfig.getTaskStepOutputPath(jobDataPath,
                Integer.toString(step), taskName);

        LOG.info("jobDataPath: {}, stepDataPath: {}, stepTaskDataOutputPath: {}",
                jobDataPath,
                stepDataPath,
                stepTaskDataOutputPath
        );

        // The output directory is created up front so that every per-file write below has a parent
        // to land in.
        fsTool.createDir(stepTaskDataOutputPath);
        taskOutputPath(subTaskContext, false, taskRequest.getStep());

        Integer encFileStep = taskRequest.getEncFileStep();
        Integer mode = taskRequest.getMode();
        String key = taskRequest.getKey();
        String iv = taskRequest.getIv();
        // Files are read from the directory of encFileStep, which may be any earlier step, and
        // only the entries containing this split's marker are kept.
        String encFileStepDataPath = K8sConfig.getStepPath(jobDataPath, encFileStep);
        List<String> encFileList = fsTool.list(encFileStepDataPath)
                .stream()
                .filter(x -> x.contains(currSplitId4MatchPath))
                .collect(Collectors.toList());

        LOG.info("encFileStep: {}, encFileStepDataPath: {}. encFileList size: {}",
                encFileStep,
                encFileStepDataPath,
                encFileList.size());

        // With no key in the request, the key is the SDF job id, instance id and a fixed salt
        // joined by '#', so every split of one job instance derives the same key.
        if (Strings.isNullOrEmpty(key)) {
            key = String.format("%s#%s#%s", subTaskContext.getSdfJobId(),
                    subTaskContext.getInstanceId(), "KEY_SALT_PLACEHOLDER");
        }

        if (Strings.isNullOrEmpty(iv)) {
            // The IV is the first 16 characters of HashUtil.getMD5 of the key, so a derived key
            // always yields the same IV and files can be decrypted by a later run.
            iv = HashUtil.getMD5(key).substring(0, 16);
        }

        // The lambdas below can only capture effectively final locals, so the possibly reassigned
        // key and iv are copied first.
        String finalKey = key;
        String finalIv = iv;
        if (mode == 1) {
            // 加密
            encFileList.forEach(currFilePath -> {
                LOG.info("Current encFile: {}", currFilePath);
                String fileFullName = fsTool.getFileName(currFilePath);
                String encFileFullPath = String.format("%s/%s", stepTaskDataOutputPath, fileFullName);
                LOG.info("Current encFile encryption output: {}", encFileFullPath);
                // The mode value itself is passed through, so BaseBlockEncryptUtil decides the
                // cipher direction from the same 1 or 2 tested here.
                BaseBlockEncryptUtil.fileEncDec(fsTool, "AES/CBC/PKCS5Padding", finalKey, finalIv, mode, currFilePath, encFileFullPath);
            });

        }else if(mode == 2) {
            // 解密
            encFileList.forEach(currFilePath -> {
                LOG.info("Current decFile: {}", currFilePath);
                String fileFullName = fsTool.getFileName(currFilePath);
                String decFileFullPath = String.format("%s/%s", stepTaskDataOutputPath, fileFullName);
                LOG.info("Current decFile decryption output: {}", decFileFullPath);

                BaseBlockEncryptUtil.fileEncDec(fsTool, "AES/CBC/PKCS5Padding", finalKey, finalIv, mode, currFilePath, decFileFullPath);
            });
        }else {
            // If no file matched, both branches do nothing and the method still returns true; only
            // an unknown mode fails.
            LOG.error("Unexpected Block Enc mode: {}", mode);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR, "Unexpected Block Enc mode");
        }
        return true;
    }
}
