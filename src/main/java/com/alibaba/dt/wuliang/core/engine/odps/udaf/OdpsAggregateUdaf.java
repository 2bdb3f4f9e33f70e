/*
 * Homomorphically sums ciphertext strings within each group as an ODPS aggregate function. setup
 * reads the spec JSON and protocol type from job properties, accepts only the private-join
 * protocol, and keeps its public key plus a PAI99 engine; newBuffer hands both to each PheBuffer.
 * iterate parses each row into a ciphertext and adds it to the buffer, merge adds one partial
 * buffer's ciphertext into another, and terminate turns the accumulated ciphertext back into a
 * string. The total stays encrypted throughout, and nothing here decrypts it.
 */
package com.alibaba.dt.wuliang.core.engine.odps.udaf;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.tool.SpecFactory;
import com.alibaba.dt.wuliang.core.engine.odps.udaf.buffer.PheBuffer;
import com.alibaba.dt.wuliang.core.spec.phe.PheSpec;
import com.alibaba.dt.wuliang.core.spec.pjc.PrivateJoinSpec;
import com.alibaba.dt.wuliang.core.tool.CommonConversion;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.Aggregator;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.annotation.Resolve;
import com.google.gson.Gson;

import edu.alibaba.mpc4j.crypto.phe.PheEngine;
import edu.alibaba.mpc4j.crypto.phe.PheFactory;
import edu.alibaba.mpc4j.crypto.phe.params.PheCiphertext;
import edu.alibaba.mpc4j.crypto.phe.params.PhePublicKey;

import java.security.SecureRandom;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * in: phe-ciphertext string
 * out: homomorphic sum of all ciphertexts as string
 */
@Resolve({"string -> string"})
public class OdpsAggregateUdaf extends Aggregator {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsAggregateUdaf.class);

    // Raw spec JSON from the "spec.config" property, which setup deserializes into spec.
    protected String specStr;
    private Spec spec;
    private ProtocolType protocolType;
    // setup sets this to workerID * counterStep, so worker 2 starts at 20,000,000,000.
    private Long counter = 0L;
    private final Long counterStep = 10000000000L;
    protected static Gson gson = new Gson();


    // True only once setup has loaded the public key and created the engine; newBuffer uses it to
    // pick which PheBuffer constructor to call.
    private boolean hasSetup = false;
    private PheEngine pheEngine;
    private PhePublicKey phePubKey;

    @Override
    public void setup(ExecutionContext ctx) throws UDFException {

        LOG.info("执行setUp");
        Properties properties = ctx.getConfigurations();
        LOG.info("properties in udaf setup:{}", new Gson().toJson(properties));
        spec = null;
        specStr = properties.getProperty("spec.config");
        String pt = properties.getProperty("protocol.config");
        protocolType = ProtocolType.getByEnumName(pt);
        LOG.info("Spec str {} protocol type {}", specStr, protocolType);

        if (spec == null) {
            // 根据协议类型，创建出spec对象，实现自动化操作
            try {
                // SpecFactory maps the protocol type to the concrete Spec class that gson should
                // fill from specStr.
                Class specClass = SpecFactory.createSpec(protocolType);
                LOG.info("specStr {}", specStr);
                spec = (Spec) gson.fromJson(specStr, specClass);
                LOG.info("Create spec type {}, value {}", protocolType, spec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        counter = ctx.getWorkerID() * counterStep;
        // Only the private-join protocol is accepted; any other type ends setup with an
        // IllegalAccessError, so the aggregate cannot run.
        if (protocolType.equals(ProtocolType.PRIVATE_JOIN)) {
            PrivateJoinSpec privateJoinSpec = (PrivateJoinSpec) spec;
            PheSpec pheSpec = privateJoinSpec.getPheSpec();
            // The key is required because every buffer encrypts zero under it and every
            // homomorphic add uses it.
            if (pheSpec.getPhePubKey() == null) {
                throw new IllegalAccessError("error pheSpec, key is null, specStr: " + specStr + ", spec: " + new Gson().toJson(spec));
            }
            phePubKey = pheSpec.getPhePubKey();
            SecureRandom secureRandom = new SecureRandom();
            // The SecureRandom gives the engine randomness for each encryption, including the zero
            // ciphertexts made per buffer and per empty row.
            this.pheEngine = PheFactory.createInstance(PheFactory.PheType.PAI99, secureRandom);
            this.hasSetup = true;
        } else {
            throw new IllegalAccessError("error protocol type, should be private join");
        }


    }

    @Override
    public Writable newBuffer() {

        LOG.info("执行newBuffer");
        // After setup the buffer starts as an encryption of zero, so a group with no rows still
        // ends with a valid ciphertext; the no-argument buffer has no engine and can only be
        // filled by readFields.
        if (hasSetup) {
            LOG.info("has setup in newBuffer");
            return new PheBuffer(hasSetup, phePubKey, pheEngine);
        }
        LOG.info("not setup in newBuffer");
        return new PheBuffer();
    }

    /**
     * args[0]: 密文字符串，空值时累加零的密文
     *
     * @param buffer
     * @param args
     * @throws UDFException
     */
    @Override
    public void iterate(Writable buffer, Writable[] args) throws UDFException { //累加器 每次处理一行数据
        LOG.info("执行iterate");
        if (hasSetup) {
            LOG.info("hasSetup in iterate");
        } else {
            LOG.warn("not setup in iterate");
        }
        StopWatch stopWatch1 = new StopWatch();
        stopWatch1.start();
        PheBuffer pheBuffer = (PheBuffer) buffer;
        String argString = args[0] == null ? null : ((Text) args[0]).toString();
        // Null or empty-looking inputs (SQL null, the "\N" text marker, a lone newline, the word
        // null, or an empty string) add a fresh encryption of zero instead, which leaves the total
        // unchanged.
        if (argString == null || argString.equals("\\N") || argString.equals("\n") || argString.equals("null") || argString.equals("")) {
            pheBuffer.sumZero();
            return;
        }
        LOG.info("当前iterate遍历到的数据原文是:" + argString);
        // CommonConversion decodes the string to a byte-array list, which is rebuilt as a
        // ciphertext under the setup key, so rows must have been encrypted with that same public
        // key.
        PheCiphertext argCt = PheCiphertext.fromByteArrayList(phePubKey, CommonConversion.stringToByteArrList(argString));

        //累加
        pheBuffer.sum(argCt);
        long time = stopWatch1.getTime(TimeUnit.MILLISECONDS);
        LOG.info("当前iterate耗时 time:{}ms", time);
    }

    @Override
    public void merge(Writable buffer, Writable partial) throws UDFException { //合并数据
        LOG.info("执行merge");
        if (hasSetup) {
            LOG.info("hasSetup in merge");
        } else {
            LOG.warn("not setup in merge");
        }
        StopWatch stopWatch1 = new StopWatch();
        stopWatch1.start();
        //1.拿到buffer 与partial
        PheBuffer buffer1 = (PheBuffer) buffer;
        PheBuffer buffer2 = (PheBuffer) partial;
        //2.密文相加
        buffer1.sum(buffer2.getCt());

        long time = stopWatch1.getTime(TimeUnit.MILLISECONDS);
        LOG.info("当前merge耗时 time:{}ms", time);
    }

    @Override
    public Writable terminate(Writable buffer) throws UDFException {//返回最终聚合的密文
        LOG.info("terminate");
        PheBuffer buffer1 = (PheBuffer) buffer;

        // Uses the same CommonConversion encoding that iterate parses, so the output string can be
        // fed back into this aggregate.
        return new Text(CommonConversion.byteArrListToString(buffer1.getCt().toByteArrayList()));
    }

    @Override
    public void close() throws UDFException {
    }

}
