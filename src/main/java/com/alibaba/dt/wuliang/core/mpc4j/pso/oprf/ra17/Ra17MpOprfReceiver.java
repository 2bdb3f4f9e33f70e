/*
 * Runs the receiver half of a file-based OPRF, per bin, in two calls that must bracket the
 * sender's response step. receiverStep0 blinds this side's items and writes the query for the
 * peer, plus the items and the inverted blinding factor for itself. After the peer's response file
 * arrives, receiverStep1 unblinds each point, hashes it, and stores a map from OPRF output to the
 * original item bytes. Files are linked only by prefix and bin id, so both calls for a bin must
 * use the same binId and keep path.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.mpc4j.pso.PsoFileUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.Constants;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf.Ra17MpOprfSerializeUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf.Ra17OprfRuntimeConfig;
import com.alibaba.dt.wuliang.core.request.OprfRequest;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import edu.alibaba.mpc4j.common.rpc.Party;
import edu.alibaba.mpc4j.common.rpc.Rpc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.Ecc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.EccFactory;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.math.ec.ECPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RA17 OPRF 接收方. step0: 对每个元素 x 发送盲化值 H2C(x)^beta, 本方留存元素与 beta^-1;
 * step1: 收到发送方的 (H2C(x)^beta)^alpha 后去盲得 H2C(x)^alpha, 其摘要即 OPRF 输出.
 */
public class Ra17MpOprfReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(Ra17MpOprfReceiver.class);

    private final Rpc rpc;
    private final Party senderParty;
    private final Ecc ecc;
    private final SecureRandom secureRandom = new SecureRandom();

    public Ra17MpOprfReceiver(Rpc rpc, Party senderParty, Ra17MpOprfConfig config) {
        this.rpc = rpc;
        this.senderParty = senderParty;
        this.ecc = EccFactory.createInstance(config.getEccType());
    }

    /**
     * 群阶范围内的随机正整数
     */
    public BigInteger generateRandomPositive() {
        // receiverStep0 needs beta to be invertible modulo the group order, because it stores
        // beta's inverse.
        return ecc.randomZn(secureRandom);
    }

    public void receiverStep0(FsTool fsTool, List<String> binDataFiles, Integer splitId, Integer binId,
                              Ra17OprfRuntimeConfig config, BigInteger beta) throws WuliangException {
        List<String> items = PsoFileUtils.readItems(fsTool, binDataFiles, config.getColumns());
        List<byte[]> query = new ArrayList<>(items.size());
        List<byte[]> itemBytes = new ArrayList<>(items.size());
        for (String item : items) {
            byte[] bytes = item.getBytes(StandardCharsets.UTF_8);
            itemBytes.add(bytes);
            // Query entry i and itemBytes entry i are written in the same order. receiverStep1
            // relies on the peer keeping that order so it can pair response i with item i.
            query.add(ecc.multiply(ecc.hashToCurve(bytes), beta).getEncoded(true));
        }
        String sendDir = PsoFileUtils.sendDir(config);
        String keepDir = keepDir(config);
        fsTool.createDir(sendDir);
        fsTool.createDir(keepDir);
        Ra17MpOprfSerializeUtils.oprfQuerySerialize(fsTool, query,
            sendDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_QUERY_FILE_NAME_PREFIX, binId));
        Ra17MpOprfSerializeUtils.oprfQuerySerialize(fsTool, itemBytes,
            keepDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_QUERY_FILE_NAME_PREFIX, binId));
        List<byte[]> inverseBeta = new ArrayList<>();
        // The inverse is stored as signed two's-complement bytes, which receiverStep1 reads back
        // with the signed BigInteger constructor.
        inverseBeta.add(beta.modInverse(ecc.getEcDomainParameters().getN()).toByteArray());
        Ra17MpOprfSerializeUtils.oprfQuerySerialize(fsTool, inverseBeta,
            keepDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_INVERSE_BETA_FILE_NAME_PREFIX, binId));
        LOG.info("OPRF receiver step0 split {} bin {}: {} items", splitId, binId, items.size());
    }

    public void receiverStep1(FsTool fsTool, List<String> binDataFiles, Integer splitId, Integer binId,
                              Ra17OprfRuntimeConfig config) throws WuliangException {
        String keepDir = keepDir(config);
        List<byte[]> itemBytes = Ra17MpOprfSerializeUtils.oprfQueryDeserialize(fsTool,
            keepDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_QUERY_FILE_NAME_PREFIX, binId));
        BigInteger inverseBeta = new BigInteger(Ra17MpOprfSerializeUtils.oprfQueryDeserialize(fsTool,
            keepDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_INVERSE_BETA_FILE_NAME_PREFIX, binId)).get(0));
        String responseFile = PsoFileUtils.findFile(fsTool, PsoFileUtils.receivedDir(config),
            PsoFileUtils.binnedName(Constants.OPRF_RESPONSE_FILE_FOR_CLIENT_NAME_PREFIX, binId));
        List<byte[]> response = Ra17MpOprfSerializeUtils.oprfQueryDeserialize(fsTool, responseFile);
        // A count mismatch means the response cannot be paired index by index with the kept items,
        // so the step stops.
        if (response.size() != itemBytes.size()) {
            throw new IllegalStateException("OPRF response size " + response.size() + " != query size " + itemBytes.size());
        }
        Map<ByteBuffer, ByteBuffer> oprfMap = new HashMap<>();
        for (int i = 0; i < response.size(); i++) {
            ECPoint point = ecc.getEcDomainParameters().getCurve().decodePoint(response.get(i));
            // Raising (H2C(x)^beta)^alpha to beta^-1 mod the group order leaves H2C(x)^alpha. Its
            // digest therefore equals what the sender computes for the same item in
            // senderStep4Self.
            byte[] oprf = Ra17MpOprfSender.digest(ecc.multiply(point, inverseBeta));
            // ByteBuffer keys compare by content, so a lookup with another array holding the same
            // digest bytes succeeds.
            oprfMap.put(ByteBuffer.wrap(oprf), ByteBuffer.wrap(itemBytes.get(i)));
        }
        Ra17MpOprfSerializeUtils.oprfMapSerialize(fsTool, oprfMap,
            keepDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_CLIENT_RESULT_FILE_NAME_PREFIX, binId));
        LOG.info("OPRF receiver step1 split {} bin {}: {} outputs", splitId, binId, oprfMap.size());
    }

    static String keepDir(Ra17OprfRuntimeConfig config) {
        // The cast throws ClassCastException unless the task request is an OprfRequest. The sender
        // also uses this method to locate its kept files.
        return ((OprfRequest) config.getTaskRequest()).getKeepToSelfOutputPath();
    }
}
