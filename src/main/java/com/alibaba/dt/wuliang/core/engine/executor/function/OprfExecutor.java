/*
 * Runs one RA17 OPRF step over the data bins assigned to this subtask's input split. execute casts
 * the request and hands it to oprf. oprf builds the job and step paths, reads the runtime and RA17
 * configs from JSON, and works out which bin ids belong to the current split. For each bin it
 * builds a fresh receiver or sender and runs the step chosen by the output set type. The random
 * values alpha and beta are drawn once per call and shared by every bin in the loop.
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
import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.OprfFactory;
import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17.Ra17MpOprfConfig;
import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17.Ra17MpOprfReceiver;
import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17.Ra17MpOprfSender;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.Mpc4jRpcManager;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.WuliangUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf.Ra17OprfRuntimeConfig;
import com.alibaba.dt.wuliang.core.request.OprfRequest;
import com.alibaba.dt.wuliang.core.util.CommonUtils;
import com.google.gson.Gson;


import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OPRF
 *
 */
public class OprfExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(OprfExecutor.class);
    private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());

    /**
     * 执行RA17 OPRF运算
     *
     * @param taskRequest 传入的应为OprfRequest对象实例
     */
    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        // The cast is the only check on the request type, so a TaskRequest that is not an
        // OprfRequest fails here with a ClassCastException.
        OprfRequest oprfRequest = (OprfRequest) taskRequest;
        return oprf(oprfRequest);
    }

    private boolean oprf(OprfRequest taskRequest) throws WuliangException {
        SetType outputSetType = taskRequest.getOutputSetType();
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        Integer step = taskRequest.getStep();
        String taskName = subTaskContext.getTaskName();
        Integer binNumber = taskRequest.getBinNumber();

        InputSplit split = subTaskContext.getInputSplit();
        Integer currSplitId = split.getSplitId();                         // 该子任务所处理数据分片的ID
        Integer totalSplitCount = split.getSplitCount();                  // 该子任务所上游表总的分片数，非所用资源数

        String jobDataPath = jobPath(subTaskContext);
        String stepDataPath = generateSetPath(jobDataPath, subTaskContext.getInputSet());
        String stepTaskDataOutputPath = K8sConfig.getTaskStepOutputPath(jobDataPath, Integer.toString(step), taskName);
        LOG.info("jobDataPath: {}, stepDataPath: {}, stepTaskDataOutputPath: {}",
                jobDataPath, stepDataPath, stepTaskDataOutputPath);

        // 从taskRequest.getWuliangOprfConfigStr()获取Ra17OprfRuntimeConfig配置
        String wuliangOprfConfigStr = taskRequest.getWuliangOprfConfigStr();
        // The runtime config is parsed fresh on each call. Job-specific fields are set on it below
        // before it is passed to each per-bin step.
        Ra17OprfRuntimeConfig ra17OprfRuntimeConfig = new Gson().fromJson(wuliangOprfConfigStr, Ra17OprfRuntimeConfig.class);
        ProtocolType protocolType = ra17OprfRuntimeConfig.getOprfProtocolType();
        if (protocolType == ProtocolType.RA17_OPRF) {
            // 获取本地执行OPRF运算的binId
            Map<Integer, String> splitIdAndBinIdMap = WuliangUtils.getSplitIdAndBinIdMap(binNumber, totalSplitCount);
            FORWARD_LOG.info("splitIdAndBinIdMap: {}", new Gson().toJson(splitIdAndBinIdMap));
            // The map must hold an entry for currSplitId. Its value is a comma-separated list of
            // bin ids; for example "3,7" becomes [3, 7], and the loop below then runs twice.
            List<Integer> currSplitBinIds = Arrays.stream(splitIdAndBinIdMap.get(currSplitId).split(",")).map(Integer::valueOf).collect(Collectors.toList());

            // Every protocol object below is built from rpc 0 of this manager and the first party
            // of its party set.
            Mpc4jRpcManager mpc4jRpcManager = new Mpc4jRpcManager(2);

            Ra17MpOprfConfig ra17MpOprfConfig = new Gson().fromJson(ra17OprfRuntimeConfig.getMpOprfConfigStr(), Ra17MpOprfConfig.class);
            LOG.info("ra17MpOprfConfig in LocalEngine.upsi(): {}", new Gson().toJson(ra17MpOprfConfig));

            Integer receiverMaxItemSize = taskRequest.getReceiverMaxItemSize();
            List<String> psiColumns = taskRequest.getColumns();
            // These setters load the job path, request, receiver size limit and PSI columns into
            // the one config object that every per-bin step receives.
            ra17OprfRuntimeConfig.setJobDataPath(jobDataPath);
            ra17OprfRuntimeConfig.setTaskRequest(taskRequest);
            ra17OprfRuntimeConfig.setReceiverMaxItemSize(receiverMaxItemSize);
            ra17OprfRuntimeConfig.setColumns(psiColumns);

            //下面的binningStepOutputPath是分桶阶段（SetType.BUCKET）中0号分片子任务存放分桶数据的路径
            int binningStep = CommonUtils.getStepBySetType(subTaskContext.getLocationPath(), SetType.BUCKET);
            // The task name is built with split index 0, so every split reads its bins from split
            // 0's bucketing output rather than from its own.
            String split0taskName = NameUtil.ssTaskName(subTaskContext.getSdfJobId(), subTaskContext.getInstanceId(), subTaskContext.getSsJobId(), 0);
            // Each bin's data lives in a subdirectory of this path named by the bin id, as
            // assembled inside the loop.
            String binningStepOutputPath = taskOutputPath(subTaskContext, subTaskContext.getLocationPath(), binningStep, split0taskName, false);

            // This receiver is used only to draw alpha and beta. The per-bin receivers and senders
            // are separate instances.
            Ra17MpOprfReceiver oprfKeyGenerator = OprfFactory.createMpOprfReceiver(mpc4jRpcManager.getRpc(0), new ArrayList<>(mpc4jRpcManager.getPartySet()).get(0), ra17MpOprfConfig);
            // Drawing these outside the loop gives every bin of this split the same values. beta
            // goes only to receiverStep0, and alpha goes to both sender steps.
            BigInteger alpha = oprfKeyGenerator.generateRandomPositive();
            BigInteger beta = oprfKeyGenerator.generateRandomPositive();

            for (Integer currBinId : currSplitBinIds) {
                List<String> currBinDataFile = new ArrayList<>();
                currBinDataFile.add(String.format("%s/%s", binningStepOutputPath, currBinId));     // 每次循环仅仅将执行binId的数据目录加入文件列表
                LOG.info("currBinDataFile: {}", currBinDataFile);
                FORWARD_LOG.info("RA17 OPRF current binId: {}", currBinId);

                // The output set type picks the role and step. A new receiver or sender is created
                // for each bin rather than reused across bins.
                switch (outputSetType) {
                    case OPRF_RECEIVER_STEP_0_OUTPUT:
                        Ra17MpOprfReceiver ra17MpOprfReceiver = OprfFactory.createMpOprfReceiver(mpc4jRpcManager.getRpc(0), new ArrayList<>(mpc4jRpcManager.getPartySet()).get(0), ra17MpOprfConfig);
                        // Step 0 is the only receiver step that takes beta.
                        ra17MpOprfReceiver.receiverStep0(fsTool, currBinDataFile, currSplitId, currBinId, ra17OprfRuntimeConfig, beta);
                        break;
                    case OPRF_RECEIVER_OUTPUT:
                        ra17MpOprfReceiver = OprfFactory.createMpOprfReceiver(mpc4jRpcManager.getRpc(0), new ArrayList<>(mpc4jRpcManager.getPartySet()).get(0), ra17MpOprfConfig);
                        // Step 1 takes no random value and works from the bin file and the shared
                        // runtime config.
                        ra17MpOprfReceiver.receiverStep1(fsTool, currBinDataFile, currSplitId, currBinId, ra17OprfRuntimeConfig);
                        break;

                    case OPRF_SENDER_OUTPUT:
                        Ra17MpOprfSender ra17MpOprfSender = OprfFactory.createMpOprfSender(mpc4jRpcManager.getRpc(0), new ArrayList<>(mpc4jRpcManager.getPartySet()).get(0), ra17MpOprfConfig);
                        // The sender first runs its step for the receiver and then its step over
                        // its own bin data, passing the same alpha to both.
                        ra17MpOprfSender.senderStep4Receiver(fsTool, currSplitId, currBinId, ra17OprfRuntimeConfig, alpha);
                        ra17MpOprfSender.senderStep4Self(fsTool, currBinDataFile, alpha, currSplitId, currBinId, ra17OprfRuntimeConfig);
                        break;
                    default:
                        // Because this check sits inside the loop, an unsupported type throws on
                        // the first bin, before any protocol step has run.
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR, "Unsupported outputSetType: {} for RA17_OPRF in LocalEngine", outputSetType);
                }
            }

            // true is reached only after every assigned bin has finished its step without
            // throwing.
            return true;
        } else {
            // Any protocol type other than RA17_OPRF is logged and then raised as an internal
            // error.
            LOG.error("Unsupported protocolType: {} for oprf() in LocalEngine", protocolType);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR, "Unsupported protocolType: {} for oprf() in LocalEngine", protocolType);
        }
    }
}
