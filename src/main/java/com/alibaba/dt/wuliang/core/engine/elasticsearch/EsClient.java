/*
 * Wraps an Elasticsearch high-level REST client that logs in with fixed basic credentials. It
 * writes maps as documents stamped with a millisecond timestamp and the message text. It reads
 * them back through two term-filter searches ordered by that timestamp. The host-and-port
 * constructors build the client at once through init, and close releases it. Both searches turn a
 * 404 status from the server into a null return, so callers must check for null before reading
 * hits.
 */
package com.alibaba.dt.wuliang.core.engine.elasticsearch;

import com.alibaba.dt.wuliang.common.entity.transport.ProxyInfo;
import com.alibaba.dt.wuliang.common.enums.EsIndex;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: ES 客户端
 */
public class EsClient {
    private final static Logger LOG = LoggerFactory.getLogger(EsClient.class);

    private String esHost;
    private Integer esPort;
    /**
     * Set only by init. It stays null after the no-argument constructor, so index, query and close
     * fail with a NullPointerException until init has run.
     */
    RestHighLevelClient client;
    final BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

    private ProxyInfo proxyInfo = null;

    /**
     * Leaves host, port and client unset. Calling init on such an instance fails, because the null
     * port cannot be unboxed for HttpHost.
     */
    public EsClient() {
    }

    public EsClient(String host, Integer port) {
        this(host, port, null);
    }

    public EsClient(String host, Integer port, ProxyInfo proxyInfo) {
        this.esHost = host;
        this.esPort = port;
        this.proxyInfo = proxyInfo;
        init();
    }

    public void init() {
        // Registers one user name and password for every host, port and realm (AuthScope.ANY), so
        // the provider answers any authentication challenge the cluster sends.
        credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("elastic", "<ES_PASSWORD>"));

        // The callback customises the async HTTP client that the REST client builds. Attaching the
        // provider there is what lets its requests authenticate, and auth caching is switched off
        // first.
        client = new RestHighLevelClient(
                RestClient.builder(new HttpHost(esHost, esPort))

                        .setHttpClientConfigCallback(
                                httpAsyncClientBuilder -> {
                                    httpAsyncClientBuilder.disableAuthCaching();
                                    return httpAsyncClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                                })
        );
    }

    /**
     * Es 写入
     */
    public IndexResponse index(EsIndex index, String message, Map<String, Object> fields) throws IOException {
        // Logged before the two puts below, so the log shows the fields without timestamp and
        // message.
        LOG.info("Es index: {}, fields: {}", index, fields);
        // Writes into the caller's map, overwriting any existing timestamp or message key. A null
        // map throws NullPointerException, and an unmodifiable map throws
        // UnsupportedOperationException. The timestamp is this client's clock in epoch
        // milliseconds, the field both queries filter and sort on.
        fields.put("timestamp", System.currentTimeMillis());
        fields.put("message", message);

        // define a JSON document
        IndexRequest indexRequest = new IndexRequest(index.getIndexName()).source(fields);
        // No document id is set, so the server generates one and each call adds a new document,
        // even for identical fields.
        return client.index(indexRequest, RequestOptions.DEFAULT);
    }


    /**
     * Es query 时间范围和条件域
     */
    public SearchResponse query(EsIndex index, Long start, Long end, Map<String, Object> fields) throws IOException {
        LOG.info("Es query, index: {}, start: {}, end: {}, fields: {}", index.getIndexName(), start, end, fields);

        // Missing bounds default to now. The upper bound below is exclusive, so start equal to end
        // matches nothing: start 1000 and end 1000 give the empty window 1000 <= t < 1000.
        if (start == null) start = System.currentTimeMillis();
        if (end == null) end = System.currentTimeMillis();

        SearchRequest searchRequest = new SearchRequest(index.getIndexName());
        // Oldest first, and at most 10000 hits come back in one response; later matches in the
        // window are cut off.
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder().sort("timestamp", SortOrder.ASC).size(10000);

        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        // The time range sits in filter context, while each field adds a must term clause. A
        // document must therefore fall in the window and match every field.
        queryBuilder = queryBuilder.filter(QueryBuilders.rangeQuery("timestamp").gte(start).lt(end));
        if (fields != null) {
            for (String name : fields.keySet()) {
                // Each entry adds one exact-value term clause, and all clauses must hold: {status:
                // ok, type: a} needs both values on the same document.
                queryBuilder = queryBuilder.must(QueryBuilders.termQuery(name, fields.get(name)));
            }
        }

        searchSourceBuilder = searchSourceBuilder.query(queryBuilder);
        searchRequest.source(searchSourceBuilder);

        SearchResponse resp;
        try {
            resp = client.search(searchRequest, RequestOptions.DEFAULT);
            LOG.info("ES query result, took: {}, hits: {}", resp.getTook().toString(),
                    resp.getHits().getTotalHits().toString());
        } catch (ElasticsearchStatusException e) {
            // A 404 from the server is reported as null rather than an exception; every other
            // status is logged and rethrown.
            if (e.status() == RestStatus.NOT_FOUND) {
                return null;
            } else {
                LOG.error("Es query error: {}", e);
                throw e;
            }
        }
        return resp;
    }

    /**
     * Es query 条件域
     */
    public SearchResponse query(EsIndex index, Map<String, Object> fields, Integer size) throws IOException {
        LOG.info("Es query, index: {}, fields: {}", index.getIndexName(), fields);

        SearchRequest searchRequest = new SearchRequest(index.getIndexName());
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();

        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        // With a null or empty map the bool query has no clauses and matches all documents in the
        // index.
        if (fields != null) {
            for (String name : fields.keySet()) {
                queryBuilder = queryBuilder.must(QueryBuilders.termQuery(name, fields.get(name)));
            }
        }

        searchSourceBuilder.query(queryBuilder);
        // Newest first, so size picks the latest matching documents: size 5 returns the five
        // highest timestamps. A null size fails when unboxed.
        searchSourceBuilder.sort("timestamp", SortOrder.DESC).size(size);
        searchRequest.source(searchSourceBuilder);

        SearchResponse resp;
        try {
            resp = client.search(searchRequest, RequestOptions.DEFAULT);
            LOG.info("ES query result, took: {}, hits: {}", resp.getTook().toString(),
                    resp.getHits().getTotalHits().toString());
        } catch (ElasticsearchStatusException e) {
            // Same 404 handling as the time-range query: null instead of an exception.
            if (e.status() == RestStatus.NOT_FOUND) {
                return null;
            } else {
                LOG.error("Es query error: {}", e);
                throw e;
            }
        }
        return resp;
    }

    /**
     * Closes the underlying REST client and its connections; the instance cannot index or query
     * after this.
     */
    public void close() throws IOException {
        client.close();
    }
}
