/*
 * Entry point that turns an analysis request into task messages. It builds a view-name prefix from
 * the product and the request's task id, rejects an output project equal to the trusted project,
 * and hands the SQL to CreateViewStatement. Parse errors come back as a RuntimeException carrying
 * only the TdaException message.
 */
package com.alibaba.dt.adex.secbi.tda;

import com.alibaba.dt.adex.secbi.dto.FederatedAnalysisRequest;
import com.alibaba.dt.adex.secbi.dto.OdpsTableMetaInfo;
import com.alibaba.dt.adex.secbi.dto.TdaTaskMessage;

import java.util.List;
import java.util.function.Function;

public class TdaTasksProducer {
    private String trustedProjectName;
    private String product;
    private Function<String, OdpsTableMetaInfo> metaInfoCallbackFunction;

    public TdaTasksProducer(String trustedProjectName, String product,
                            Function<String, OdpsTableMetaInfo> metaInfoCallbackFunction) {
        this.trustedProjectName = trustedProjectName;
        this.product = product;
        this.metaInfoCallbackFunction = metaInfoCallbackFunction;
    }

    public List<TdaTaskMessage> produce(FederatedAnalysisRequest request) {
        // Product "bi" and task id 42 give "secure_view_bi_42"; the prefix must stay within \w
        // characters to pass view-name validation.
        String prefix = String.format("secure_view_%s_%s", product, request.getTaskId());
        return produce(request.getSql(), request.getOutputProjectName(), prefix);
    }

    private List<TdaTaskMessage> produce(String inputSql, String outputProjectName, String prefix) {
        if (outputProjectName.equals(trustedProjectName)) {
            throw new RuntimeException(String.format("结果输出项目空间名(%s)不能和可信项目空间名(%s)一致!",
                    outputProjectName, trustedProjectName));
        }

        try {
            return CreateViewStatement.parseFrom(inputSql, metaInfoCallbackFunction)
                    .parseToTasks(outputProjectName, trustedProjectName, prefix);
        } catch (TdaException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
