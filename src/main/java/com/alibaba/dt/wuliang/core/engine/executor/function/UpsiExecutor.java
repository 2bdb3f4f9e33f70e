/*
 * Runs one step of the CMG21 unbalanced PSI protocol over each bin assigned to the current split.
 * It parses the JSON runtime config with Gson, builds a Cmg21UpsiConfig, attaches an RA17 OPRF
 * config when that protocol is selected, and fills the runtime config with the job path, the
 * request, the receiver's maximum item size and the columns. For each bin of this split, it finds
 * the bin's file in the binning step output of the split-0 task. Depending on the step set type,
 * it then runs receiver step 0, the sender step or receiver step 1. Only receiver step 1 writes
 * per-bin results, and these are merged into the task's output CSV. Any other UPSI protocol or
 * step set type raises a WuliangException.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.SetType;
import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17.Ra17MpOprfConfig;
import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.UpsiFactory;
import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21.Cmg21UpsiConfig;
import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21.Cmg21UpsiReceiver;
import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21.Cmg21UpsiSender;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.Mpc4jRpcManager;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.WuliangUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi.Cmg21UpsiRuntimeConfig;
import com.alibaba.dt.wuliang.core.request.UpsiRequest;
import com.alibaba.dt.wuliang.core.util.CommonUtils;
import com.google.gson.Gson;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker -> Executor
 **/
public class UpsiExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(UpsiExecutor.class);

    /**
     * A second logger, looked up by the name defined for FORWARD_LOGGER, receives the bin mapping
     * and the per-bin progress.
     */
    private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        // The request must be an UpsiRequest; any other TaskRequest subtype fails this cast with
        // ClassCastException.
        UpsiRequest upsiRequest = (UpsiRequest) taskRequest;
        return upsi(upsiRequest);
    }

    private boolean upsi(UpsiRequest taskRequest) throws WuliangException {

        // workflow
        // 1. setType
        SetType stepSetType = taskRequest.getStepSetType();

        // 2. subTaskContext
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();

        // 3. step
        Integer step = taskRequest.getStep();

        // 4. taskName
        String taskName = subTaskContext.getTaskName();

        // 5. binNumber
        Integer binNumber = taskRequest.getBinNumber();

        // 6. split
        InputSplit split = subTaskContext.getInputSplit();

        // 7. curr splitId
        Integer currSplitId = split.getSplitId();

        // 8. totalSplitCount
        Integer totalSplitCount = split.getSplitCount();

        // 9. job data path，示例：wuliang/default/wl-0d61ea7aa0c5441ba8b18e743501c393
        String jobDataPath = jobPath(subTaskContext);

        // 10. step data path，包括：1）ss；2）split_step_name（例如split_step_1）；3）{3.1) 数据文件；3.2) success文件}
        String stepDataPath = generateSetPath(jobDataPath, subTaskContext.getInputSet());

        // 11. keepToSelfOutputPath
        String keepToSelfOutputPath = taskRequest.getKeepToSelfOutputPath();

        // 12. step task data output path，例如：wuliang/default/wl-1337d14b32584c6e9894dc4806cef41a/1_ss_split_1_oprf_$
        String stepTaskDataOutputPath = K8sConfig.getTaskStepOutputPath(jobDataPath, Integer.toString(step), taskName);

        LOG.info(
            "jobDataPath: {}, stepDataPath: {}, stepTaskDataOutputPath: {}",
            jobDataPath,
            stepDataPath,
            stepTaskDataOutputPath);

        // One RPC manager is built with the argument 2 and shared by every bin; each protocol
        // party below uses getRpc(0) and the first entry of getPartySet in its iteration order.
        Mpc4jRpcManager mpc4jRpcManager = new Mpc4jRpcManager(2);

        // Location.getLocPath
        String outputFile = taskOutputPath(subTaskContext, false, taskRequest.getStep());
        // 13. wuliangUpsiConfigStr
        String wuliangUpsiConfigStr = taskRequest.getWuliangUpsiConfigStr();

        // 14. 初始化cmg21UpsiRuntimeConfig
        Cmg21UpsiRuntimeConfig cmg21UpsiRuntimeConfig =
            new Gson().fromJson(wuliangUpsiConfigStr, Cmg21UpsiRuntimeConfig.class);

        // 15. OPRF protocolType
        ProtocolType oprfProtocolType = cmg21UpsiRuntimeConfig.getOprfProtocolType();

        // 16. UPSI protocolType
        ProtocolType upsiProtocolType = cmg21UpsiRuntimeConfig.getUpsiProtocolType();

        // 17. 根据upsiProtocolType创建对应Config
        if (upsiProtocolType == ProtocolType.CMG21_UPSI) {
            // 17.1 构造分桶ID列表
            Map<Integer, String> splitIdAndBinIdMap =
                WuliangUtils.getSplitIdAndBinIdMap(binNumber, totalSplitCount);
            // The map from split id to a comma-separated bin id list is logged as JSON before this
            // split's own entry is parsed into integers.
            FORWARD_LOG.info("splitIdAndBinIdMap: {}", new Gson().toJson(splitIdAndBinIdMap));

            // 17.2 获取本机需要处理的binId列表
            List<Integer> currSplitBinIds = Arrays.stream(splitIdAndBinIdMap.get(currSplitId).split(","))
                .map(Integer::valueOf)
                .collect(Collectors.toList());

            // The UPSI parameters come from a JSON string nested inside the runtime config, so the
            // config is parsed twice.
            Cmg21UpsiConfig cmg21UpsiConfig =
                new Gson().fromJson(cmg21UpsiRuntimeConfig.getUpsiConfigStr(), Cmg21UpsiConfig.class);

            // The OPRF config is attached only for RA17_OPRF; for any other OPRF type,
            // cmg21UpsiConfig keeps whatever its own JSON supplied.
            if (oprfProtocolType == ProtocolType.RA17_OPRF) {
                // 如果底层指定使用RA17_OPRF，则需要从配置获取参数并设置
                Ra17MpOprfConfig ra17MpOprfConfig =
                    new Gson().fromJson(cmg21UpsiRuntimeConfig.getMpOprfConfigStr(), Ra17MpOprfConfig.class);
                LOG.info("ra17MpOprfConfig in LocalEngine.upsi(): {}", new Gson().toJson(ra17MpOprfConfig));
                cmg21UpsiConfig.setMpOprfConfig(ra17MpOprfConfig);

                LOG.info("cmg21UpsiConfig in LocalEngine.upsi(): {}", new Gson().toJson(cmg21UpsiConfig));
            }

            // 17.4 读取receiverMaxItemSize
            Integer receiverMaxItemSize = taskRequest.getReceiverMaxItemSize();

            // 17.5 读取columns
            List<String> psiColumns = taskRequest.getColumns();

            // 17.6 完成RuntimeConfig构造
            cmg21UpsiRuntimeConfig.setJobDataPath(jobDataPath);
            // The runtime config carries the whole request so that the receiver and sender steps
            // can read it alongside the columns and size limit.
            cmg21UpsiRuntimeConfig.setTaskRequest(taskRequest);
            cmg21UpsiRuntimeConfig.setReceiverMaxItemSize(receiverMaxItemSize);
            cmg21UpsiRuntimeConfig.setColumns(psiColumns);

            // 17.7 定位到binning对应的数据表
            int binningStep = CommonUtils.getStepBySetType(subTaskContext.getLocationPath(), SetType.BUCKET);
            // The binning output is always located through the split-0 task name, so every split
            // reads its bin files from the same directory whatever its own split id.
            String split0taskName = NameUtil.ssTaskName(subTaskContext.getSdfJobId(), subTaskContext.getInstanceId(),
                    subTaskContext.getSsJobId(), 0);
            // The path is built from the step number of the BUCKET set found in the location path,
            // not from the current step.
            String binningStepOutputPath =
                taskOutputPath(subTaskContext, subTaskContext.getLocationPath(), binningStep, split0taskName, false);
            List<String> binOutputFiles = new ArrayList<>();

            // Bins are handled one after another, and a new client or server is created for each
            // bin on the shared RPC manager.
            for (Integer currBinId : currSplitBinIds) {
                List<String> currBinDataFile = new ArrayList<>();
                // Each bin's data is one file named after the bin id, for example
                // binningStepOutputPath/7 for bin 7.
                currBinDataFile.add(String.format("%s/%s", binningStepOutputPath, currBinId));
                LOG.info("currBinDataFile: {}", currBinDataFile);

                FORWARD_LOG.info("CMG21 UPSI current binId: {}", currBinId);
                switch (stepSetType) {
                    // Receiver step 0 produces no per-bin output file here, so nothing is added to
                    // binOutputFiles.
                    case UPSI_RECEIVER_STEP_0_OUTPUT: {
                        Cmg21UpsiReceiver cmg21UpsiReceiver =
                            UpsiFactory.createClient(
                                mpc4jRpcManager.getRpc(0),
                                new ArrayList<>(mpc4jRpcManager.getPartySet()).get(0),
                                cmg21UpsiConfig);
                        cmg21UpsiReceiver.receiverStep0(
                            fsTool,
                            currBinDataFile,
                            currSplitId,
                            currBinId,
                            cmg21UpsiRuntimeConfig
                        );
                        break;
                    }
                    // The sender side reads the same bin file and likewise records no output file
                    // in this method.
                    case UPSI_SENDER_OUTPUT: {
                        Cmg21UpsiSender cmg21UpsiSender =
                            UpsiFactory.createServer(
                                mpc4jRpcManager.getRpc(0),
                                new ArrayList<>(mpc4jRpcManager.getPartySet()).get(0),
                                cmg21UpsiConfig);
                        cmg21UpsiSender.senderStep(
                            fsTool,
                            currBinDataFile,
                            currSplitId,
                            currBinId,
                            cmg21UpsiRuntimeConfig
                        );
                        break;
                    }
                    case UPSI_RECEIVER_OUTPUT: {
                        Cmg21UpsiReceiver cmg21UpsiReceiver =
                            UpsiFactory.createClient(
                                mpc4jRpcManager.getRpc(0),
                                new ArrayList<>(mpc4jRpcManager.getPartySet()).get(0),
                                cmg21UpsiConfig
                            );
                        // Each bin's result goes under keepToSelfOutputPath as
                        // psiOutput_BIN_<binId>, for example psiOutput_BIN_3, and its path is kept
                        // for the merge below.
                        String currBinOutputFile =
                            String.format("%s/%s_BIN_%s", keepToSelfOutputPath, "psiOutput", currBinId);
                        binOutputFiles.add(currBinOutputFile);
                        cmg21UpsiReceiver.receiverStep1(
                            fsTool,
                            currBinDataFile,
                            currBinOutputFile,
                            currSplitId,
                            currBinId,
                            cmg21UpsiRuntimeConfig
                        );
                        break;
                    }
                    default: {
                        // An unsupported step set type throws on the first bin, before any bin in
                        // this call has been processed.
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR,
                            "Unsupported outputSetType: {} for CMG21_UPSI in LocalEngine", stepSetType);
                    }
                }
            }

            // The merge runs only for receiver step 1, combining the per-bin CSVs in bin order
            // into the task's output path.
            if (stepSetType == SetType.UPSI_RECEIVER_OUTPUT) {
                fsTool.mergeCsv(binOutputFiles, outputFile, false);
            }

            // Reaching here means every assigned bin finished its step without an exception.
            return true;
        }

        // Any UPSI protocol other than CMG21_UPSI is logged and rejected with an exception before
        // any bin is processed.
        LOG.error("Unsupported protocolType: {} for upsi() in LocalEngine", upsiProtocolType);
        throw new WuliangException(ErrorCode.INTERNAL_ERROR, "Unsupported protocolType: {} for upsi() in LocalEngine",
            upsiProtocolType);

    }
}
