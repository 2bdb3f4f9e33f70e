/*
 * Lists a tablestore table as DataInfo ranges. The path is parsed by OtsPath into endpoint,
 * credentials, instance and token, and the table name and an optional instance override come from
 * the serde parameters. The service is then asked to compute splits by size, and parseSplits
 * encodes each split's primary-key bounds as "lower;upper;0". A SyncClient is created for each
 * list call and shut down in finally.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl;

import alsario.odps.KeyValuePropertyProtos;

import com.mivano.openservices.tablestore.SyncClient;
import com.mivano.openservices.tablestore.model.ComputeSplitsBySizeRequest;
import com.mivano.openservices.tablestore.model.ComputeSplitsBySizeResponse;
import com.mivano.openservices.tablestore.model.PrimaryKeyColumn;
import com.mivano.openservices.tablestore.model.PrimaryKeyType;
import com.mivano.openservices.tablestore.model.Split;
import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.OtsDataSourceAnalyzer;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.utils.StringUtils;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OtsStoreClient implements DataClient {

  private static final Log LOG = LogFactory.getLog(OtsStoreClient.class);

  private final OtsDataSourceAnalyzer otsDataSourceAnalyzer;

  public OtsStoreClient(OtsDataSourceAnalyzer sourceAnalyzer) {
    this.otsDataSourceAnalyzer = sourceAnalyzer;
  }

  @Override
  public void list(PathEvent path, List<DataInfo> infos, List<PathEvent> paths) throws IOException {
    LOG.info("Enter OtsStoreClient list");
    OtsPath otsPath = new OtsPath(path.getPath());
    // The data source must carry a table scan with storage descriptor and serde info. Keys are
    // matched case-insensitively, and a later duplicate overrides an earlier one.
    List<KeyValuePropertyProtos.KeyValueProperty> params = otsDataSourceAnalyzer.getDataSource().getTableScan().getSd().getSerdeInfo().getParametersList();
    String tableName = "";
    String instanceName = "";
    for (KeyValuePropertyProtos.KeyValueProperty kv : params) {
      if (kv.getKey().equalsIgnoreCase("tablestore.table.legacy.instance.name")) {
        instanceName = kv.getValue();
      }
      if (kv.getKey().equalsIgnoreCase("tablestore.table.name")) {
        tableName = kv.getValue();
      }
    }
    // This is a Java assert, so it is checked only when assertions are enabled.
    assert (!tableName.isEmpty());
    // A non-empty instance name from the serde parameters replaces the one taken from the host.
    if (!instanceName.isEmpty()) {
      otsPath.instanceName = instanceName;
    }

    SyncClient otsCli = null;
    try {
      otsCli = new SyncClient(otsPath.endpoint, otsPath.accessId, otsPath.accessKey, otsPath.instanceName, otsPath.securityToken);
      ImmutableMap<String, String> settings = otsDataSourceAnalyzer.getSettings();
      // The setting must be present and an integer, or parsing throws. A negative value is mapped
      // to Integer.MAX_VALUE, so -1 becomes 2147483647.
      int splitSize = Integer.parseInt(settings.get("odps.sql.mapper.split.size"));
      if (splitSize < 0) {
        splitSize = 0x7FFFFFFF;
      }
      ComputeSplitsBySizeRequest request = new ComputeSplitsBySizeRequest(tableName, splitSize, 1024*1024);
      ComputeSplitsBySizeResponse response = otsCli.computeSplitsBySize(request);
      List<Split> splits = response.getSplits();

      LOG.info("OtsStoreClient ComputeSplitsBySizeRequest get split count: " + splits.size()
          + ". otsSplitSize in MB: " + splitSize
          + ". request id: " + response.getRequestId()
          + ". trace id " + response.getTraceId());

      List<String> splitInfos = parseSplits(splits);
      for (String splitInfo : splitInfos) {
        // Each DataInfo's size is the split-size setting, not a measured size.
        infos.add(new DataInfo(splitInfo, splitSize));
      }
    } finally {
      // Shutdown runs even when the split request fails.
      if (otsCli != null) {
        otsCli.shutdown();
      }
      LOG.info("Exit OtsStoreClient list");
    }
  }

  /**
   * "|" separates key columns, ";" separates the lower bound from the upper bound, and ";0" ends
   * each encoded split.
   */
  private final String TABLESTORE_KEY_SEPERATOR = "|";
  private final String TABLESTORE_RANGE_SEPERATOR = ";";
  private final String TABLESTORE_SPLIT_APPENDIX = ";0";

  /**
   * Lower bound ("a", INF_MIN) and upper bound ("b", INF_MAX) encode as "a|;b|;0". Infinite
   * columns keep their separator but leave their slot empty.
   */
  private List<String> parseSplits(List<Split> splits) {
    List<String> res = new ArrayList<String>(splits.size());
    for (Split split : splits) {
      StringBuilder sb = new StringBuilder();

      for (PrimaryKeyColumn pkCol : split.getLowerBound().getPrimaryKeyColumns()) {
        if (!pkCol.getValue().isInfMax() && !pkCol.getValue().isInfMin()) {
          // Binary keys are hex-encoded, so they need no escaping.
          if (pkCol.getValue().getType() == PrimaryKeyType.BINARY) {
            sb.append(Hex.encodeHexString(pkCol.getValue().asBinary()));
          } else {
            sb.append(escapeKeyStr(pkCol.getValue().toString()));
          }
        }
        sb.append(TABLESTORE_KEY_SEPERATOR);
      }
      // Drops the trailing separator only if the lower bound wrote something.
      if (sb.length() > 0) {
        sb.deleteCharAt(sb.length() - 1);
      }

      sb.append(TABLESTORE_RANGE_SEPERATOR);

      // sbLen marks where the upper bound starts, so trimming never removes the ";" between the
      // bounds.
      int sbLen = sb.length();
      for (PrimaryKeyColumn pkCol : split.getUpperBound().getPrimaryKeyColumns()) {
        if (!pkCol.getValue().isInfMax() && !pkCol.getValue().isInfMin()) {
          if (pkCol.getValue().getType() == PrimaryKeyType.BINARY) {
            sb.append(Hex.encodeHexString(pkCol.getValue().asBinary()));
          } else {
            sb.append(escapeKeyStr(pkCol.getValue().toString()));
          }
        }
        sb.append(TABLESTORE_KEY_SEPERATOR);
      }
      if (sb.length() > sbLen) {
        sb.deleteCharAt(sb.length() - 1);
      }
      sb.append(TABLESTORE_SPLIT_APPENDIX);
      res.add(sb.toString());
    }
    return res;

  }

  /**
   * Strips double quotes via StringUtils.strip, then backslash-escapes the separators, so "a|b;c"
   * becomes "a\|b\;c" and the value cannot split the encoding.
   */
  private String escapeKeyStr(String str) {
    str = StringUtils.strip(str, "\"");
    str = str.replace(TABLESTORE_KEY_SEPERATOR, "\\" + TABLESTORE_KEY_SEPERATOR);
    str = str.replace(TABLESTORE_RANGE_SEPERATOR, "\\" + TABLESTORE_RANGE_SEPERATOR);
    return str;
  }

  public class OtsPath {
    String scheme;
    String accessId;
    String accessKey;
    String endpoint;
    String instanceName;
    String securityToken;

    public OtsPath(String path) {
      try {
        URI uri = new URI(path);

        scheme = uri.getScheme();
        assert(scheme.equals("tablestore"));

        endpoint = uri.getHost();
        assert(endpoint != null && endpoint.split("\\.").length >= 2);
        instanceName = endpoint.split("\\.")[0];
        assert(instanceName != null && !instanceName.isEmpty());
        if (!(endpoint.startsWith("http://") || endpoint.startsWith("https"))) {
          endpoint = "http://" + endpoint;
        }

        String auth = uri.getUserInfo();
        assert(auth != null && auth.contains(":"));
        // Splitting with limit 2 keeps any further ':' inside the key.
        accessId = auth.split(":",2)[0];
        accessKey = auth.split(":",2)[1];

        String params = uri.getQuery()==null? "": uri.getQuery();
        assert(params.isEmpty() || params.startsWith("security_token="));
        // The token is everything after "security_token=", or null when there is no query.
        securityToken = params.isEmpty()?null:params.substring("security_token=".length());

        // Ids starting with "STS." require a non-empty token.
        if (accessId.startsWith("STS.")) {
          assert(securityToken != null && !securityToken.isEmpty());
        }
      } catch (URISyntaxException e) {
        // A syntax error is rethrown unchecked with its reason and index.
        throw new RuntimeException("invalid path: " + e.getReason() + " at index " + e.getIndex());
      }
    }
    //tablestore://<access_id>:<access_key_id>@<instance_name>.<endpoint>?security_token=xxx
  }
}
