/*
 * Runs the client side of the unbalanced PSI for one bin, in two calls around the server's step.
 * receiverStep0 loads the OPRF map the OPRF receiver kept for the bin, checks its size, keeps a
 * copy under the UPSI prefix and sends the element count. receiverStep1 matches the server's OPRF
 * outputs against that copy and writes the matched items to a CSV file. The OPRF step must finish
 * for the bin first, since its result file is the input here.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.mpc4j.pso.PsoFileUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.Constants;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf.Ra17MpOprfSerializeUtils;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi.Cmg21UpsiRuntimeConfig;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi.Cmg21UpsiSerializeUtils;
import com.alibaba.dt.wuliang.core.request.UpsiRequest;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import edu.alibaba.mpc4j.common.rpc.Party;
import edu.alibaba.mpc4j.common.rpc.Rpc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMG21 非平衡 PSI 客户端(元素少的一方), 以 RA17 OPRF 输出作为 PSI 元素.
 * 本实现中同态加密(BFV)的一步为明文替代: 客户端只把元素个数发给服务端, 服务端发回其全部
 * OPRF 输出(只有持 OPRF 密钥的服务端能算出), 客户端在本地求交. 结果与原协议相同,
 * 服务端的非交集元素对客户端仍是伪随机值, 但通信量与服务端集合大小成正比.
 */
public class Cmg21UpsiReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(Cmg21UpsiReceiver.class);
    private static final String COLUMN_JOINER = "@#";

    private final Rpc rpc;
    private final Party serverParty;
    private final Cmg21UpsiConfig config;

    public Cmg21UpsiReceiver(Rpc rpc, Party serverParty, Cmg21UpsiConfig config) {
        this.rpc = rpc;
        this.serverParty = serverParty;
        this.config = config;
    }

    /**
     * 取本桶 OPRF 结果留存为 PSI 映射, 并发送查询(元素个数)
     */
    public void receiverStep0(FsTool fsTool, List<String> binDataFiles, Integer splitId, Integer binId,
                              Cmg21UpsiRuntimeConfig runtimeConfig) throws WuliangException {
        String keepDir = keepDir(runtimeConfig);
        // This is the map written by Ra17MpOprfReceiver.receiverStep1, so both requests must share
        // the same keep path.
        Map<ByteBuffer, ByteBuffer> oprfMap = Ra17MpOprfSerializeUtils.oprfMapDeserialize(fsTool,
            keepDir + "/" + PsoFileUtils.binnedName(Constants.OPRF_CLIENT_RESULT_FILE_NAME_PREFIX, binId));
        int maxClientSize = config.getParams().getMaxClientElementSize();
        // The check uses this side's params. With the default preset (2048 bins, 1024 elements), a
        // bin with 1025 outputs throws.
        if (oprfMap.size() > maxClientSize) {
            throw new IllegalArgumentException("Client bin " + binId + " has " + oprfMap.size()
                + " elements, more than " + maxClientSize);
        }
        Ra17MpOprfSerializeUtils.oprfMapSerialize(fsTool, oprfMap,
            keepDir + "/" + PsoFileUtils.binnedName(Constants.UPSI_OPRF_MAP_FILE_NAME_PREFIX, binId));
        List<byte[]> query = new ArrayList<>();
        // The query is one entry holding the count as decimal UTF-8 text, for example "37", which
        // the server parses back with Integer.parseInt.
        query.add(String.valueOf(oprfMap.size()).getBytes(StandardCharsets.UTF_8));
        String sendDir = PsoFileUtils.sendDir(runtimeConfig);
        fsTool.createDir(sendDir);
        Cmg21UpsiSerializeUtils.upsiQuerySerialize(fsTool, query,
            sendDir + "/" + PsoFileUtils.binnedName(Constants.UPSI_QUERY_FILE_NAME_PREFIX, binId));
        LOG.info("UPSI client step0 split {} bin {}: {} elements", splitId, binId, oprfMap.size());
    }

    /**
     * 用服务端响应求交, 交集元素按列写成 CSV
     */
    public void receiverStep1(FsTool fsTool, List<String> binDataFiles, String outputFile, Integer splitId,
                              Integer binId, Cmg21UpsiRuntimeConfig runtimeConfig) throws WuliangException {
        Map<ByteBuffer, ByteBuffer> oprfMap = Ra17MpOprfSerializeUtils.oprfMapDeserialize(fsTool,
            keepDir(runtimeConfig) + "/" + PsoFileUtils.binnedName(Constants.UPSI_OPRF_MAP_FILE_NAME_PREFIX, binId));
        String responseFile = PsoFileUtils.findFile(fsTool, PsoFileUtils.receivedDir(runtimeConfig),
            PsoFileUtils.binnedName(Constants.UPSI_RESPONSE_FILE_NAME_PREFIX, binId));
        List<byte[]> response = Cmg21UpsiSerializeUtils.upsiQueryDeserialize(fsTool, responseFile);
        // The TreeSet removes duplicate matches and sorts the rows, so the CSV order does not
        // depend on the response order.
        TreeSet<String> intersection = new TreeSet<>();
        for (byte[] serverOprf : response) {
            ByteBuffer item = oprfMap.get(ByteBuffer.wrap(serverOprf));
            // Server outputs absent from the map are skipped. If nothing matches, the file holds
            // only the header line.
            if (item != null) {
                intersection.add(new String(item.array(), StandardCharsets.UTF_8));
            }
        }
        StringBuilder csv = new StringBuilder(String.join(",", runtimeConfig.getColumns())).append("\n");
        for (String item : intersection) {
            // Limit -1 keeps trailing empty columns, so "a@#" becomes "a," rather than the short
            // row "a".
            csv.append(String.join(",", item.split(COLUMN_JOINER, -1))).append("\n");
        }
        fsTool.createParentDir(outputFile);
        fsTool.write(outputFile, csv.toString());
        LOG.info("UPSI client step1 split {} bin {}: {} in intersection", splitId, binId, intersection.size());
    }

    static String keepDir(Cmg21UpsiRuntimeConfig runtimeConfig) {
        // The cast throws ClassCastException unless the task request is an UpsiRequest. The server
        // also uses this method to find its kept OPRF file.
        return ((UpsiRequest) runtimeConfig.getTaskRequest()).getKeepToSelfOutputPath();
    }
}
