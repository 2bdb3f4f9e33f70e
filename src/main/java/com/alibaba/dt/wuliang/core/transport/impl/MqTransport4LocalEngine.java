/*
 * Moves a local engine's step files through a message queue. upload lists the step directory and
 * compresses each file's text. It sends one message per file, keyed by file name and tagged with
 * the message tag plus the remote URI, then pauses and sends a "_SUCCESS" end marker. download
 * subscribes to that same tag and polls the inherited localQueue until the end marker arrives. It
 * uncompresses each message into step/taskName/key. init must run before polling, because it is
 * what fills localQueue. clean and terminate both shut the shared client down.
 */
package com.alibaba.dt.wuliang.core.transport.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.FsInitConfig;
import com.alibaba.dt.wuliang.common.entity.engine.K8SEngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.LocalEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.transport.ProxyInfo;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.hook.PreUploadHook;
import com.alibaba.dt.wuliang.common.tool.CommonStrTool;
import com.alibaba.dt.wuliang.core.EngineProxy;
import com.alibaba.dt.wuliang.core.engine.impl.LocalEngine;
import com.alibaba.dt.wuliang.core.tool.MqTcpTool;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.FsToolFactory;
import com.alibaba.dt.wuliang.core.transport.BaseMqTransport;
import com.alibaba.dt.wuliang.core.transport.MqMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mq传输模式下，依赖 LocalEngine 模块的功能，
 *        接收mq发送的消息，写入本地step目录下的文件
 *        将本地step目录中的文件上传到mq
 * */
public class MqTransport4LocalEngine extends BaseMqTransport {

    private static final Logger LOG = LoggerFactory.getLogger(MqTransport4LocalEngine.class);

    //任务失败的消息Key
    private final String TASK_FAILURE = "TASK_FAILURE";
    //发送完成的消息Key
    private final String SEND_DOWN = "_SUCCESS";

    private MqTcpTool mqTcpTool;

    private LocalEngine localEngine;

    /**
     * Once true, neither download path subscribes again, so whichever tag the first init call used
     * stays in effect.
     */
    private boolean init = false;

    //按key查找消息的最大尝试次数
    private static final Integer MAX_FIND_COUNT = 3;
    //发送结束消息前的等待秒数
    private static final Integer SLEEP = 5;

    //文件转储接口
    private FsTool fsTool;

    /**
     * A K8S config is converted into a LocalEngineConfig from its base path and fs settings. Any
     * other config must be a LocalEngineConfig, or the cast fails.
     */
    public MqTransport4LocalEngine(TransportConfig transportConfig, EngineConfig engineConfig) throws WuliangException {
        super(transportConfig, engineConfig);
        ProxyInfo proxyInfo = transportConfig.getProxyInfo();
        LOG.info("Init mq client with {} proxy info {}", transportConfig, proxyInfo);
        mqTcpTool = new MqTcpTool(
                this.transportConfig.getGroupId(),
                this.transportConfig.getAccessKeyId(),
                this.transportConfig.getAccessKeySecret(),
                this.transportConfig.getSecurityToken(),
                this.transportConfig.getEndpoint());
        FsInitConfig fsInitConfig = null;
        //K8S环境下根据其配置构造LocalEngineConfig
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
        // fsTool is built from the same FsInitConfig as the local engine, so reads and writes hit
        // the same file system.
        fsTool = FsToolFactory.createFsTool(fsInitConfig);

    }

    @Override
    public boolean download(SubTaskContext subTaskContext, SetLocation remoteLocation, SetLocation localLocation) throws WuliangException {
        try {
            // This mirrors uploadTag at 280, so the receiver subscribes to the sender's tag; tag
            // "T" and URI "/a" give "T/a", with no separator.
            String downLoadTag = this.transportConfig.getMessageTag() + remoteLocation.getUri();
            boolean notReceiveAll = true;
            if (!init) {
                LOG.warn("Mq is not init, call init");
                init(downLoadTag);
            }
            while (notReceiveAll) {
                // A null key returns the next queued message of any key and blocks until one
                // arrives.
                MqMessage mqMessage = download(null);
                LOG.info("Receive mq message {}. bytes.length={}", mqMessage, mqMessage.getMessage().length());
                //如果收到发送完成的消息，则停止监听
                if (SEND_DOWN.equals(mqMessage.getMessage()) || SEND_DOWN.equals(mqMessage.getKey())) {
                    LOG.info("Receive over with msg {}", mqMessage);
                    notReceiveAll = false;
                } else {
                    //否则，就将消息写入对应step的目录下
                    String localDir = this.localEngine.jobPath(subTaskContext);
                    Integer step = this.findSendStep(subTaskContext, localLocation);
                    //  获取path路径为 .../step目录/任务名
                    String stepPath = String.format(LocalEngine.STEP_FORMAT, localDir, step);
                    // STEP_FORMAT is applied twice to nest the task name under the step directory.
                    String taskPath = String.format(LocalEngine.STEP_FORMAT, stepPath, subTaskContext.getTaskName());
                    this.fsTool.createDir(taskPath);
                    //  获取文件的key和添加进来的数据
                    if (!isPlainFileName(mqMessage.getKey())) {
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Invalid msg key for file name");
                    }
                    String outputFile = taskPath + "/" + mqMessage.getKey();
                    String outputByte = CommonStrTool.uncompress(
                            mqMessage.getMessage()
                    );
                    LOG.info("Write msg {}  key {} to file {}", outputByte, mqMessage.getKey(), outputFile);
                    //  将数据写入文件
                    this.fsTool.write(outputFile, outputByte);
                }
            }
        } catch (Exception e) {
            // Every exception, including the invalid-key one, ends the loop with false; files
            // already written are left in place.
            LOG.error("download error {}", e);
            return false;
        }

        return true;
    }

    /**
     * For example, "part-0" passes, while "../x", "a\\b", "." and null fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Writes nothing and reports false.
     */
    @Override
    public boolean makeSuccessFile(String content) {
        // ignore success file
        return false;
    }

    @Override
    public Long upload(String filePath, SetLocation localLocation, SetLocation remoteLocation) throws WuliangException {
        throw new UnsupportedOperationException("Not support now");
    }

    @Override
    public Long upload(SubTaskContext subTaskContext, SetLocation localLocation, SetLocation remoteLocation) throws WuliangException {
        //将文件发送到mq中
        String localDir = this.localEngine.jobPath(subTaskContext);
        Integer step = this.findSendStep(subTaskContext, localLocation);
        //  获取对应step的目录
        String stepPath = String.format(LocalEngine.STEP_FORMAT, localDir, step);
        //  获取文件列表信息
        List<String> files = fsTool.list(stepPath);
        String uploadTag = transportConfig.getMessageTag() + remoteLocation.getUri();
        LOG.info("Start send local file {} to mq with tag {}", files, uploadTag);
        // The total counts file lines, not messages sent.
        Long total = 0L;
        for (String file: files ) {
            total += this.fsTool.getFileLineNumber(file);
            //将文件内容压缩后发送
            String context = CommonStrTool.compress(
                    this.fsTool.readToString(file));
            // The receiver uses this file name as the output name, so it must pass isPlainFileName
            // on that side.
            String key = this.fsTool.getFileName(file);
            this.upload(context, uploadTag, key);
        }
        //发送结束消息前等待
        try {
            // A fixed five-second pause precedes the end marker; an interruption is printed and
            // the marker is still sent.
            TimeUnit.SECONDS.sleep(SLEEP);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The end marker is sent uncompressed, with "_SUCCESS" as both key and body.
        this.upload(SEND_DOWN, uploadTag, SEND_DOWN);
        return total;
    }

    @Override
    public boolean clean(SubTaskContext subTaskContext) {
        //关闭mq客户端
        shutdown();
        return true;
    }

    @Override
    public void terminate() {
        shutdown();
    }

    @Override
    public void setUploadPreHook(PreUploadHook preHook) {
        //不处理上传前钩子
    }

    //使用配置的消息tag发送
    private void upload(String message, String msgKey) throws WuliangException {
        // Uses the configured tag without the URI suffix, unlike the file upload path.
        upload(message, transportConfig.getMessageTag(), msgKey);
    }

    private void upload(String message, String msgTag, String key) throws WuliangException {
        try {
            // Produces to the remote topic; any client failure is rethrown as a WuliangException.
            this.mqTcpTool.produce(transportConfig.getRemoteTopic(), msgTag, key, message);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Upload message {} error {} ", message, e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Upload msg error");
        }

    }

    /**
     * Busy-waits in 10 ms steps for a message. Non-matching messages are discarded, not requeued.
     * With MAX_FIND_COUNT 3, matches are checked in the first three polled messages. The fourth
     * poll raises tryCount to 3 and throws before its key is compared. All exceptions are
     * rewrapped as "Download msg error".
     */
    public MqMessage download(String msgKey) throws WuliangException {
        try {
            LOG.info("Receive mq message for key {} start.", msgKey);
            if (!init) {
                LOG.warn("Mq is not init, call init");
                init();
            }
            while (localQueue.isEmpty()) {
                TimeUnit.MILLISECONDS.sleep(10);
            }
            MqMessage mqMessage = localQueue.poll();
            //从mq中获取消息，尝试的次数
            int tryCount = 0;
            if (msgKey == null) {
                return mqMessage;
            }
            if (mqMessage.getKey().equals(msgKey)) {
                return mqMessage;
            } else {
                while (!mqMessage.getKey().equals(msgKey)) {
                    LOG.warn("Request msg key is {}, and msg key is {}, find next", msgKey, mqMessage);
                    while (localQueue.isEmpty()) {
                        TimeUnit.MILLISECONDS.sleep(10);
                    }
                    mqMessage = localQueue.poll();
                    tryCount++;
                    if (tryCount >= MAX_FIND_COUNT) {
                        //达到最大尝试次数仍未找到符合条件的消息
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Get msg error over max time");
                    }
                }
                return mqMessage;
            }
        } catch (Exception e) {
            LOG.error("download error {}", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Download msg error");
        }
    }

    public void shutdown() {
        try {
            // Errors are only logged, so clean always returns true.
            mqTcpTool.shutdown();
        } catch (Exception e) {
            LOG.error("shutdown error {}", e);
        }
    }

    /**
     * Returns 1 per call. A WuliangException from sending propagates; other exceptions are logged
     * and swallowed.
     */
    @Override
    public Long upload(SubTaskContext subTaskContext, String localMsg, String msgKey, SetLocation remoteLocation) throws WuliangException {
        try {
            LOG.debug("Send mq msg {}. with key {}", localMsg, msgKey);
            upload(localMsg, msgKey);
        } catch (WuliangException we) {
            throw we;
        } catch (Exception e) {
            LOG.error("upload  msg {} error {}", localMsg, e);
        }
        return 1L;
    }

    @Override
    public String download(SubTaskContext subTaskContext, SetLocation remoteLocation, String msgKey) throws WuliangException {
        // The body is returned as received, without the uncompress step that file downloads apply.
        String message = download(msgKey).getMessage();
        LOG.info("Receive mq message {}. bytes.length={}", message, message.length());
        return message;
    }

    /**
     * Subscribes this instance's own topic with the tag and feeds localQueue; the flag is set only
     * after consume returns.
     */
    public void init(String msgTag) {
        LOG.info("Start consume form {} tag {}", this.transportConfig.getMyselfTopic(), msgTag);
        mqTcpTool.consume(this.transportConfig.getMyselfTopic(), msgTag, this.localQueue);
        init = true;
    }

    @Override
    public void init() {
        // Uses the plain message tag, so a later file download keeps this subscription rather than
        // the URI-suffixed tag.
        init(this.transportConfig.getMessageTag());
    }
}
