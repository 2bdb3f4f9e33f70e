/*
 * Runs the sender half of the per-bin OPRF with a secret scalar alpha. senderStep4Receiver answers
 * the peer's blinded query file by raising every point to alpha and writing the results back.
 * senderStep4Self hashes this side's own items straight to the curve, raises them to alpha, and
 * keeps a map from digest to item. Both calls must use the same alpha for a bin, or outputs on the
 * two sides will never match.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.mpc4j.pso.PsoFileUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.Constants;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf.Ra17MpOprfSerializeUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf.Ra17OprfRuntimeConfig;
import com.alibaba.dt.wuliang.core.tool.HashTool;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import edu.alibaba.mpc4j.common.rpc.Party;
import edu.alibaba.mpc4j.common.rpc.Rpc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.Ecc;
import edu.alibaba.mpc4j.common.tool.crypto.ecc.EccFactory;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.math.ec.ECPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RA17 OPRF 发送方(持有密钥 alpha): 对接收方的盲化值做 alpha 次幂后发回; 对本方元素直接计算 OPRF 输出并留存.
 */
public class Ra17MpOprfSender {
    private static final Logger LOG = LoggerFactory.getLogger(Ra17MpOprfSender.class);

    private final Rpc rpc;
    private final Party receiverParty;
    private final Ecc ecc;

    public Ra17MpOprfSender(Rpc rpc, Party receiverParty, Ra17MpOprfConfig config) {
        this.rpc = rpc;
        this.receiverParty = receiverParty;
        this.ecc = EccFactory.createInstance(config.getEccType());
    }

    public void senderStep4Receiver(FsTool fsTool, Integer splitId, Integer binId, Ra17OprfRuntimeConfig config,
                                    BigInteger alpha) throws WuliangException {
        String queryFile = PsoFileUtils.findFile(fsTool, PsoFileUtils.receivedDir(config),
            PsoFileUtils.binnedName(Constants.OPRF_QUERY_FILE_NAME_PREFIX, binId));
        List<byte[]> query = Ra17MpOprfSerializeUtils.oprfQueryDeserialize(fsTool, queryFile);
        List<byte[]> response = new ArrayList<>(query.size());
        // Responses keep the query's order, which the receiver needs in order to pair each
        // response with its kept item.
        for (byte[] blinded : query) {
            ECPoint point = ecc.getEcDomainParameters().getCurve().decodePoint(blinded);
            response.add(ecc.multiply(point, alpha).getEncoded(true));
        }
        String sendDir = PsoFileUtils.sendDir(config);
        fsTool.createDir(sendDir);
        // The file lands in this step's send directory, under the prefix that the receiver's
        // receiverStep1 searches for.
        Ra17MpOprfSerializeUtils.oprfQuerySerialize(fsTool, response,
            sendDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_RESPONSE_FILE_FOR_CLIENT_NAME_PREFIX, binId));
        LOG.info("OPRF sender for receiver split {} bin {}: {} responses", splitId, binId, response.size());
    }

    public void senderStep4Self(FsTool fsTool, List<String> binDataFiles, BigInteger alpha, Integer splitId,
                                Integer binId, Ra17OprfRuntimeConfig config) throws WuliangException {
        List<String> items = PsoFileUtils.readItems(fsTool, binDataFiles, config.getColumns());
        Map<ByteBuffer, ByteBuffer> oprfMap = new HashMap<>();
        for (String item : items) {
            byte[] bytes = item.getBytes(StandardCharsets.UTF_8);
            // Items arrive deduplicated from readItems, so each key maps to one item unless two
            // items share a digest, in which case the later put wins.
            oprfMap.put(ByteBuffer.wrap(digest(ecc.multiply(ecc.hashToCurve(bytes), alpha))), ByteBuffer.wrap(bytes));
        }
        // Kept files reuse the receiver's keep-path lookup, so the task request must be an
        // OprfRequest.
        String keepDir = Ra17MpOprfReceiver.keepDir(config);
        fsTool.createDir(keepDir);
        Ra17MpOprfSerializeUtils.oprfMapSerialize(fsTool, oprfMap,
            keepDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_RESPONSE_FILE_FOR_SELF_NAME_PREFIX, binId));
        LOG.info("OPRF sender for self split {} bin {}: {} outputs", splitId, binId, oprfMap.size());
    }

    /**
     * OPRF 输出: 点的压缩编码的 SHA-256 摘要
     */
    static byte[] digest(ECPoint point) {
        // Both parties call this on equal point values and so hash the same compressed bytes,
        // which is what makes their outputs comparable.
        return HashTool.getSHA256(point.getEncoded(true));
    }
}
