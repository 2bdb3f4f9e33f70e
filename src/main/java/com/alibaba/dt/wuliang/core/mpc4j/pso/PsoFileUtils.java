/*
 * Resolves the directories and file names that two-party protocol steps use to exchange files, and
 * reads the bin data those steps work on. A sender writes into sendDir. The peer later finds the
 * file with findFile under receivedDir. Bin-specific names come from binnedName, so both sides
 * derive the same name from a prefix and a bin id.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.MpcProtocolRuntimeConfig;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.WuliangUtils;
import com.alibaba.dt.wuliang.core.tool.SerializeUtils;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * 文件方式执行两方协议时的路径约定:
 * 发给对方的文件写入本步骤任务输出目录 {jobPath}/{step}/{taskName}, 经 Send/Receive 到达对方后
 * 位于对方本步骤输入集所在的步骤目录; 只留在本方的文件写入 keepToSelfOutputPath.
 */
public class PsoFileUtils {
    private static final String NAME_SPLITTER = "_";

    /**
     * 本步骤发给对方的文件目录
     */
    public static String sendDir(MpcProtocolRuntimeConfig config) {
        TaskRequest request = config.getTaskRequest();
        return K8sConfig.getTaskStepOutputPath(config.getJobDataPath(), String.valueOf(request.getStep()),
            request.getSubTaskContext().getTaskName());
    }

    /**
     * 对方发来的文件所在目录: 输入集 uri 最后一段为步骤号
     */
    public static String receivedDir(MpcProtocolRuntimeConfig config) {
        SubTaskContext subTaskContext = config.getTaskRequest().getSubTaskContext();
        // The URI is split on "_" and its last piece is parsed as the step number, so "x_y_3"
        // gives step 3. A non-numeric last piece throws NumberFormatException, and a URI without
        // "_" is parsed whole.
        String[] names = subTaskContext.getInputSet().getUri().split(NAME_SPLITTER);
        return K8sConfig.getStepPath(config.getJobDataPath(), Integer.valueOf(names[names.length - 1]));
    }

    public static String binnedName(String prefix, Integer binId) {
        return WuliangUtils.getBinnedProcessFileName(prefix, String.valueOf(binId), null);
    }

    /**
     * 在目录(含子目录)中按文件名查找对方发来的文件
     */
    public static String findFile(FsTool fsTool, String dir, String fileName) throws WuliangException {
        // Entries are scanned in the order fsTool.list returns them, and the first one whose bare
        // file name matches is returned. The WuliangException is thrown only when none matches.
        for (String file : fsTool.list(dir)) {
            if (fileName.equals(fsTool.getFileName(file))) {
                return file;
            }
        }
        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "File {} not found in {}", fileName, dir);
    }

    /**
     * 分桶数据(文件或目录)中指定列的去重取值, 按字典序排列; 多列以 "@#" 连接
     */
    public static List<String> readItems(FsTool fsTool, List<String> binDataFiles, List<String> columns) {
        List<String> files = new ArrayList<>();
        // Each bin entry may be a file or a directory, so every one is listed first. All listed
        // files are then read together before the TreeSet pass.
        for (String binData : binDataFiles) {
            files.addAll(fsTool.list(binData));
        }
        return new ArrayList<>(new TreeSet<>(SerializeUtils.file2StrListByColumns(fsTool, files, columns, true)));
    }
}
