// Stand-in for the newer table-store SDK (com.mivano.openservices.tablestore.model.ComputeSplitsBySizeResponse).
package com.mivano.openservices.tablestore.model;

import java.util.List;

/**
 * Unlike the SDK's response, carries no consumed capacity or primary-key schema.
 */
public class ComputeSplitsBySizeResponse {

  private final List<Split> splits;
  private final String requestId;
  private final String traceId;

  public ComputeSplitsBySizeResponse(List<Split> splits, String requestId, String traceId) {
    this.splits = splits;
    this.requestId = requestId;
    this.traceId = traceId;
  }

  public List<Split> getSplits() {
    return splits;
  }

  public String getRequestId() {
    return requestId;
  }

  public String getTraceId() {
    return traceId;
  }
}
