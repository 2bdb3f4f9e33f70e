/*
 * Runs the server side of the unbalanced PSI for one bin in a single call, after the client's
 * query file has arrived. It checks the client's count against the configured limit and loads the
 * OPRF outputs that Ra17MpOprfSender.senderStep4Self kept for its own items. It then writes them,
 * sorted, as the response that the client's receiverStep1 looks up.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.mpc4j.pso.PsoFileUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.Constants;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf.Ra17MpOprfSerializeUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi.Cmg21UpsiRuntimeConfig;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi.Cmg21UpsiSerializeUtils;
import com.alibaba.dt.wuliang.core.tool.SerializeUtils;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import edu.alibaba.mpc4j.common.rpc.Party;
import edu.alibaba.mpc4j.common.rpc.Rpc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMG21 非平衡 PSI 服务端(元素多的一方). 明文替代见 Cmg21UpsiReceiver: 读取客户端查询后
 * 发回本桶全部 OPRF 输出, 按字节序排列以不泄露元素顺序.
 */
public class Cmg21UpsiSender {
    private static final Logger LOG = LoggerFactory.getLogger(Cmg21UpsiSender.class);

    private final Rpc rpc;
    private final Party clientParty;
    private final Cmg21UpsiConfig config;

    public Cmg21UpsiSender(Rpc rpc, Party clientParty, Cmg21UpsiConfig config) {
        this.rpc = rpc;
        this.clientParty = clientParty;
        this.config = config;
    }

    public void senderStep(FsTool fsTool, List<String> binDataFiles, Integer splitId, Integer binId,
                           Cmg21UpsiRuntimeConfig runtimeConfig) throws WuliangException {
        String queryFile = PsoFileUtils.findFile(fsTool, PsoFileUtils.receivedDir(runtimeConfig),
            PsoFileUtils.binnedName(Constants.UPSI_QUERY_FILE_NAME_PREFIX, binId));
        List<byte[]> query = Cmg21UpsiSerializeUtils.upsiQueryDeserialize(fsTool, queryFile);
        // The first query entry is the count written by the client. Non-numeric text throws
        // NumberFormatException, and an empty query throws IndexOutOfBoundsException.
        int clientSize = Integer.parseInt(new String(query.get(0), java.nio.charset.StandardCharsets.UTF_8));
        // Each side checks the count against its own params, so the two configs must agree for the
        // checks to match.
        if (clientSize > config.getParams().getMaxClientElementSize()) {
            throw new IllegalArgumentException("Client size " + clientSize + " exceeds the parameters");
        }
        // This reads from the keep path of this UpsiRequest, which must be the path the OPRF
        // sender wrote its self file to.
        Map<ByteBuffer, ByteBuffer> selfOprf = Ra17MpOprfSerializeUtils.oprfMapDeserialize(fsTool,
            Cmg21UpsiReceiver.keepDir(runtimeConfig) + "/"
                + PsoFileUtils.binnedName(Constants.OPRF_RESPONSE_FILE_FOR_SELF_NAME_PREFIX, binId));
        List<ByteBuffer> outputs = new ArrayList<>(selfOprf.keySet());
        // ByteBuffer natural order compares the remaining bytes element by element, so the
        // response does not reflect the HashMap's iteration order.
        outputs.sort(Comparator.naturalOrder());
        List<byte[]> response = new ArrayList<>(outputs.size());
        for (ByteBuffer output : outputs) {
            response.add(SerializeUtils.bbToByteArray(output));
        }
        String sendDir = PsoFileUtils.sendDir(runtimeConfig);
        fsTool.createDir(sendDir);
        Cmg21UpsiSerializeUtils.upsiQuerySerialize(fsTool, response,
            sendDir + "/" + PsoFileUtils.binnedName(Constants.UPSI_RESPONSE_FILE_NAME_PREFIX, binId));
        LOG.info("UPSI server split {} bin {}: {} outputs for {} client elements", splitId, binId, response.size(), clientSize);
    }
}
