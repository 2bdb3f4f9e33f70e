/*
 * Lists objects under OSS locations and turns each non-empty object into a DataInfo carrying its
 * full URI, its size and, for compressed suffixes, a not-splittable flag. A location is a URI that
 * OssPath parses into credentials, endpoint, bucket and key prefix. One OSS client per bucket is
 * created lazily and reused until close shuts them all down. list either pages through a single
 * prefix or, for a JSON array of locations, runs one marker-bounded scan over their common prefix;
 * both drop skipped keys and reject non-empty "/"-ending keys, then apply filters read from
 * ".odps/.meta" objects. listAllDirs and listAllFiles give lazy, page-by-page iterators over
 * directory prefixes at a given depth or over every object.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl;

import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.lot.cbo.utils.OssUtil;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings are read once in the constructor; the per-bucket client map is shared by every listing
 * call on the instance.
 */
public class OssStoreClient implements DataClient {

    private static final Log LOG = LogFactory.getLog(OssStoreClient.class);

    private final ImmutableMap<String, String> planSettings;

    /**
     * Keyed by bucket name only, so locations in the same bucket reuse the first client created,
     * whatever credentials or endpoint they carry.
     */
    private Map<String, OSSClient> clientContainer = new HashMap<>();

    /**
     * Substrings from the '|'-separated setting; any key containing one of them is skipped in both
     * list paths.
     */
    private final Set<String> skipPathFilters = new HashSet<>();

    /**
     * Upper bound on non-empty objects accepted by a single-prefix listing, default 32768.
     */
    private int listBoundary;

    public OssStoreClient(ImmutableMap<String, String> planSettings) {
        this.planSettings = planSettings;
        // Check client settings

        String filters = planSettings.get("odps.sql.unstructured.oss.skip.path.filters");
        if (StringUtils.isNotEmpty(filters)) {
            // StringUtils.split treats adjacent separators as one, so "a||b" yields the two
            // filters "a" and "b".
            for (String filter : StringUtils.split(filters, '|')) {
                skipPathFilters.add(filter);
            }
        }

        // A non-numeric setting makes parseInt throw NumberFormatException out of the constructor.
        listBoundary = Integer.parseInt(planSettings.getOrDefault("odps.sql.unstructured.oss.list.boundary", "32768"));
    }

    public OssStoreClient() {
        // Empty settings mean no skip filters and the default boundary.
        this(ImmutableMap.of());
    }

    @Override
    public void list(PathEvent path, List<DataInfo> infos, List<PathEvent> paths) throws IOException {
        // A value with the scheme is one location; anything else is read as a JSON array of
        // locations whose bucket and credentials come from the event's group.
        if (path.getPath().startsWith("oss://")) {
            // not batch application.
            OssPath ossPath = new OssPath(path.getPath());
            OSSClient ossClient = getOssClient(ossPath);
            doList(ossClient, ossPath, infos);
        } else {
            // Any failure in batch listing, including JSON parse errors and OSS IOExceptions, is
            // logged and replaced by a RuntimeException with a fixed message.
            try {
                // OSS Path. Batch list process
                doBatchList(path, infos);
            } catch (Exception e) {
                LOG.error("Invalid input oss path");
                throw new RuntimeException("Invalid input oss path");
            }
        }
    }

    /**
     * Plain substring test on the whole key, not a pattern: filter "_tmp" skips "a/b_tmp/c". With
     * no filters configured it returns false.
     */
    private boolean isFiltered(String path) {
        for (String filter : skipPathFilters) {
            if (path.contains(filter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pages through every key under the prefix, following markers until a page is no longer
     * truncated; zero-size objects are dropped without error.
     */
    private void doList(OSSClient ossClient, OssPath ossPath, List<DataInfo> infos) throws IOException {
        List<OSSObjectSummary> validOssObjs = new ArrayList<>();
        ListObjectsRequest req = new ListObjectsRequest(ossPath.bucket).withPrefix(ossPath.prefix);
        ObjectListing bucketList;
        do {
            bucketList = ossClient.listObjects(req);
            for (OSSObjectSummary summary : bucketList.getObjectSummaries()) {
                if (isFiltered(summary.getKey())) {
                    continue;
                }

                // A "/"-ending key with content is neither a file nor an empty directory marker,
                // so the whole listing fails.
                if (summary.getSize() > 0 && summary.getKey().endsWith("/")) {
                    throw new RuntimeException(
                            "Non-empty pseudo directory found: " + summary.getKey());
                }
                if (summary.getSize() > 0) {
                    validOssObjs.add(summary);
                }
                // Checked after each add, so the exception fires at listBoundary + 1 kept objects:
                // with the default, the 32769th. Skipped and empty objects do not count.
                if (validOssObjs.size() > listBoundary) {
                    throw new RuntimeException("Too many files in path: "
                            + ossPath.getPrefix() + ". User need merge oss small files.");
                }
            }
            // The next marker makes the following request resume after the last key returned.
            req = req.withMarker(bucketList.getNextMarker());
        } while (bucketList.isTruncated());

        // Apply semantic filter
        validOssObjs = applySemanticFilter(ossClient, validOssObjs);

        // Every URI is built from the listed location's credentials and endpoint plus the object's
        // full key.
        for (OSSObjectSummary summary : validOssObjs) {
            infos.add(getDataInfo(ossPath, summary));
        }
    }

    /**
     * Only the first and last array entries bound the scan, so entries whose prefixes sort outside
     * that range are not reached. Unlike doList, no listBoundary check is made here.
     */
    private void doBatchList(PathEvent path, List<DataInfo> infos) throws IOException {
        long start = System.currentTimeMillis();
        // Gson reads the value as a raw List; a JSON array of strings gives String elements.
        List<String> paths = new Gson().fromJson(path.getPath(), List.class);
        // assigned path is a JSON array of oss paths
        List<OssPath> uris = paths.stream()
                .map(uri -> new OssPath(uri))
                .collect(Collectors.toList());
        // build markers
        assert (uris.size() > 0);
        // The group string is parsed as a location: its bucket and credentials serve the client,
        // the requests and every built URI, while the entries' prefixes only steer the scan.
        OssPath ossPath = new OssPath(path.getGroup().getGroup());
        OSSClient ossClient = getOssClient(ossPath);
        OssPath markerPath = uris.get(0);
        // Dropping the last character of the first prefix, e.g. "data/p=1/" to "data/p=1", gives a
        // marker that sorts just before every key under "data/p=1/". An empty first prefix makes
        // substring throw.
        String firstMarker = markerPath.prefix.substring(0, markerPath.prefix.length() - 1);
        markerPath = uris.get(uris.size()-1);
        String lastMarker = markerPath.prefix;

        // E.g. "data/p=1/" and "data/p=2/" give "data/p=", narrowing the request; no shared start
        // gives "" and a scan bounded only by the markers.
        String commonPrefix = extractCommonPrefix(uris);

        List<OSSObjectSummary> validOssObjs = new ArrayList<>();
        // Page size, default 110; small pages keep the amount read past the last prefix low before
        // the loop condition stops.
        int maxKeys = Integer.parseInt(planSettings.getOrDefault(
                "odps.sql.unstructured.oss.client.batch.list.size", "110"));
        ListObjectsRequest req = new ListObjectsRequest(ossPath.bucket).withPrefix(commonPrefix)
                .withMarker(firstMarker).withMaxKeys(maxKeys);
        ObjectListing bucketList;
        do {
            bucketList = ossClient.listObjects(req);
            for (OSSObjectSummary summary : bucketList.getObjectSummaries()) {
                if (isFiltered(summary.getKey())) {
                    continue;
                }

                if (summary.getSize() > 0 && summary.getKey().endsWith("/")) {
                    throw new RuntimeException(
                            "Non-empty pseudo directory found: " + summary.getKey());
                }
                // Keys in the scanned range that fall between the requested locations are dropped;
                // a key is kept only under one of their prefixes.
                if (summary.getSize() > 0 && uris.stream().anyMatch(uri ->
                        summary.getKey().startsWith(uri.getPrefix()))) {
                    validOssObjs.add(summary);
                }
            }
            // The loop goes on only while the page was truncated and the next marker has not
            // passed lastMarker.
            req = req.withMarker(bucketList.getNextMarker());
        } while (bucketList.isTruncated() && markerNotExceed(bucketList.getNextMarker(), lastMarker));


        // Apply semantic filter
        validOssObjs = applySemanticFilter(ossClient, validOssObjs);

        for (OSSObjectSummary summary : validOssObjs) {
            infos.add(getDataInfo(ossPath, summary));
        }
        LOG.info("DoBatchList finished. Batch path events size: " + uris.size() + ". explored files: "
                + infos.size() + ". time elapes: " + (System.currentTimeMillis() - start) + " ms.");

    }

    /**
     * A first pass builds a filter from every non-empty ".odps/.meta" key in the list. A second
     * pass keeps objects outside any "/.odps/" segment, objects under no filter's prefix, and
     * objects a covering filter accepts. Example: a filter with prefix "t/" and dirs {"i1"} keeps
     * "t/data" and "t/.odps/i1/part", and drops "t/.odps/i2/part" and "t/.odps/.meta" itself,
     * whose segment reads ".meta".
     */
    private List<OSSObjectSummary> applySemanticFilter(OSSClient ossClient, List<OSSObjectSummary> validOssObjs)
            throws IOException {
        List<OssSemanticFilter> filters = new ArrayList<>();
        for (OSSObjectSummary summary : validOssObjs) {
            if (summary.getSize() > 0 && summary.getKey().endsWith(".odps/.meta")) {
                filters.add(getSemanticFilter(ossClient, summary.getBucketName(), summary.getKey()));
            }
        }
        // With no meta objects the input list is returned unchanged.
        if (filters.isEmpty()) {
            return validOssObjs;
        } else {
            List<OSSObjectSummary> result = new ArrayList<>();
            for (OSSObjectSummary summary : validOssObjs) {
                if (!summary.getKey().contains("/.odps/")) {
                    result.add(summary);
                    continue;
                }
                boolean hasFilter = false;
                for (OssSemanticFilter filter: filters) {
                    // An object covered by several filters is added once, by the first filter
                    // that accepts it.
                    if (summary.getKey().startsWith(filter.prefix)) {
                        hasFilter = true;
                        if (filter.accept(summary)) {
                            result.add(summary);
                            break;
                        }
                    }
                }
                // An object inside an ".odps" subtree but under no filter's prefix is still kept.
                if (!hasFilter) {
                    result.add(summary);
                }
            }
            return result;
        }
    }

    /**
     * Continues while the marker sorts before lastMarker or lies under it: with lastMarker
     * "data/p=2/", "data/p=2/f1" continues and "data/p=3/a" stops. compareTo orders by UTF-16 code
     * units.
     */
    private boolean markerNotExceed(String nextMarker, String lastMarker) {
        return nextMarker.compareTo(lastMarker) < 0 || nextMarker.startsWith(lastMarker);
    }


    private String extractCommonPrefix(List<OssPath> paths) {
        List<String> prefixList = paths.stream().map(p -> p.getPrefix())
                .collect(Collectors.toList());
        return StringUtils.getCommonPrefix(prefixList.toArray(new String[0]));
    }

    /**
     * The lock spans the check, the put and the get, so concurrent first calls for one bucket
     * create a single client. The retry count comes from the setting, default 3.
     */
    private OSSClient getOssClient(OssPath ossPath) {
        OSSClient client;
        synchronized (OSSClient.class) {
            if (!clientContainer.containsKey(ossPath.bucket)) {
                OSSClient ossClient = OssUtil.getOssClient(ossPath.accessId, ossPath.accessKey,
                        ossPath.securityToken, ossPath.endpoint,
                        Integer.parseInt(planSettings.getOrDefault(
                                "odps.sql.unstructured.oss.client.retry", String.valueOf(3))),
                        50000);
                clientContainer.put(ossPath.bucket, ossClient);
            }
            client = clientContainer.get(ossPath.bucket);
        }
        return client;
    }

    private DataInfo getDataInfo(OssPath ossPath, OSSObjectSummary summary) {
        DataInfo di = new DataInfo();
        di.setUri(ossPath.buildObjPath(summary));
        di.setSize(summary.getSize());
        // Only this lower-cased copy is tested, so "A.GZ" matches while the URI keeps the original
        // case.
        String lowerUri = summary.getKey().toLowerCase();
        if (lowerUri.endsWith(".deflate") ||
                lowerUri.endsWith(".gz") ||
                lowerUri.endsWith(".lz4") ||
                lowerUri.endsWith(".zst") ||
                lowerUri.endsWith(".snappy") ||
                lowerUri.endsWith(".lzo") ||
                lowerUri.endsWith(".lzo_deflate")) {
            LOG.info("Set data info un-splittable: " + ossPath.getBucket() + "/" + summary.getKey());
            di.setSplittable(false);
        }
        return di;
    }

    // Read the semantic filter stored in an .odps/.meta object
    public OssSemanticFilter getSemanticFilter(OSSClient ossClient, String bucket, String prefix)
            throws IOException {
        // The prefix argument is the full meta key. A list call checks that it exists first; if
        // nothing is listed, an empty filter with no dirs is returned, which accepts every object.
        assert prefix.endsWith(".odps/.meta");
        ListObjectsRequest req = new ListObjectsRequest(bucket).withPrefix(prefix);
        ObjectListing bucketList = ossClient.listObjects(req);
        if (bucketList.getObjectSummaries().size() == 0) {
            return new OssSemanticFilter();
        } else {
            OSSObject metaObj = ossClient.getObject(bucket, prefix);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(metaObj.getObjectContent()));
            // Lines are joined without separators, which is enough for JSON, whose line breaks are
            // only whitespace.
            StringBuilder content = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                content.append(line);
            }
            reader.close();
            Gson gson = new Gson();
            // Gson fills dirs from the JSON "dirs" array; prefix is set just below from the key.
            OssSemanticFilter filter = gson.fromJson(content.toString(), OssSemanticFilter.class);
            // Stripping the meta suffix makes "t/.odps/.meta" yield the prefix "t/".
            filter.prefix = prefix.substring(0, prefix.length() - ".odps/.meta".length());
            return filter;
        }
    }

    /**
     * The dirs set names which first-level entries under prefix + ".odps/" may be read.
     */
    private class OssSemanticFilter {
        String prefix;
        Set<String> dirs;

        /**
         * Accepts when dirs is missing or empty, when prefix is empty, when the key lies outside
         * prefix, or when it lies outside prefix + ".odps/". Otherwise the first segment after
         * ".odps/" must be in dirs: prefix "t/" and key "t/.odps/i1/part-0" test "i1".
         */
        public boolean accept(String prefix, OSSObjectSummary summary) {
            if (dirs == null || dirs.size() == 0) {
                return true;
            }
            if (StringUtils.isEmpty(prefix)) {
                return true;
            }
            if (summary.getKey().startsWith(prefix)) {
                if (summary.getKey().substring(prefix.length()).startsWith(".odps/")) {
                    String relaPath = summary.getKey().substring(prefix.length()).substring(
                            ".odps/".length());
                    String instanceId = relaPath.split("/")[0];
                    return dirs.contains(instanceId);
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        public boolean accept(OSSObjectSummary summary) {
            return accept(prefix, summary);
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            try {
                for (OSSClient client : clientContainer.values()) {
                    client.shutdown();
                }
                clientContainer.clear();
            } catch (Exception ex) {
                LOG.error(ex.toString());
            }
        }
    }

    /**
     * Returns keys of directory prefixes exactly dirDepth levels below the location, e.g. "t/a/b/"
     * for depth 2 under "t/", fetched with "/"-delimited requests of 500 keys. At depth 1 it
     * yields the page's common prefixes; deeper, each prefix becomes a nested iterator of depth -
     * 1 that is drained before the next prefix.
     */
    public Iterator<String> listAllDirs(String location, int dirDepth) {
        OssPath ossPath = new OssPath(location);
        OSSClient ossClient = getOssClient(ossPath);
        return new Iterator<String>() {
            boolean hasFetched = false;
            final int maxKeys = 500;
            String nextMarker = null;
            ObjectListing objectListing = null;
            int bufIndex = 0;   // the index of the most-front string in the buffer
            List<String> buffer = new ArrayList<>();
            Iterator<String> nextOjbectIterator = null;

            @Override
            public boolean hasNext() {
                if (dirDepth == 1) {  // directly return element from objectListing.commonPrefix
                    if (bufIndex < buffer.size()) {  // remaining string in buffer
                        return true;
                    }
                    // fetch data from next request
                    if (hasFetched && !objectListing.isTruncated()) {
                        return false;
                    }
                    // start a new request
                    hasFetched = true;
                    // Reached when the buffer is used up and either nothing has been fetched or
                    // the last page was truncated. The recursive hasNext re-checks the refilled
                    // buffer, so empty pages are skipped until one has prefixes or the listing
                    // ends.
                    objectListing = ossClient.listObjects(
                            new ListObjectsRequest(ossPath.bucket).withDelimiter("/")
                                    .withPrefix(ossPath.prefix)
                                    .withMarker(nextMarker).withMaxKeys(maxKeys));
                    // fill buffer
                    buffer = objectListing.getCommonPrefixes();
                    bufIndex = 0; // reset index of most-front string
                    nextMarker = objectListing.getNextMarker();
                    return hasNext();
                } else {  // need exploring sub objects
                    if (hasFetched && nextOjbectIterator != null && nextOjbectIterator.hasNext()) {
                        return true;
                    }
                    if (buffer != null && bufIndex < buffer.size()) {
                        // bufIndex advances here, so a prefix whose subtree is empty is consumed
                        // and the recursive call moves on to the next one. buildWithPrefix
                        // rebuilds a full URI with this location's credentials.
                        nextOjbectIterator = listAllDirs(
                                ossPath.buildWithPrefix(buffer.get(bufIndex++)), dirDepth - 1);
                        return hasNext();
                    }
                    // fetch data from next request
                    if (hasFetched && !objectListing.isTruncated()) {
                        return false;
                    }
                    // start a new request
                    hasFetched = true;
                    // Same paging as the depth-1 branch; the new prefixes feed the nested
                    // iterators above.
                    objectListing = ossClient.listObjects(
                            new ListObjectsRequest(ossPath.bucket).withDelimiter("/")
                                    .withPrefix(ossPath.prefix)
                                    .withMarker(nextMarker).withMaxKeys(maxKeys));
                    // fill buffer
                    buffer = objectListing.getCommonPrefixes();
                    bufIndex = 0; // reset index of most-front string
                    nextMarker = objectListing.getNextMarker();
                    return hasNext();
                }
            }

            @Override
            public String next() {
                // hasNext may issue requests and, for deeper levels, positions nextOjbectIterator,
                // which next then reads.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                if (dirDepth == 1) {
                    return buffer.get(bufIndex++);
                } else {
                    return nextOjbectIterator.next();
                }
            }
        };
    }

    /**
     * Yields every object under the prefix, without a delimiter and without skip, size or semantic
     * filters, fetching 500 keys per request as hasNext needs them.
     */
    public Iterator<OSSObjectSummary> listAllFiles(String location) {
        OssPath ossPath = new OssPath(location);
        OSSClient ossClient = getOssClient(ossPath);
        return new Iterator<OSSObjectSummary>() {
            boolean hasFetched = false;
            final int maxKeys = 500;
            String nextMarker = null;
            ObjectListing objectListing = null;
            int bufIndex = 0;   // the index of the most-front string in the buffer
            List<OSSObjectSummary> buffer = new ArrayList<>();

            @Override
            public boolean hasNext() {
                if (bufIndex < buffer.size()) {  // remaining string in buffer
                    return true;
                }
                // fetch data from next request
                if (hasFetched && !objectListing.isTruncated()) {
                    return false;
                }
                // start a new request
                hasFetched = true;
                objectListing = ossClient.listObjects(
                        new ListObjectsRequest(ossPath.bucket).withPrefix(ossPath.prefix)
                                .withMarker(nextMarker).withMaxKeys(maxKeys));
                // fill buffer
                buffer = objectListing.getObjectSummaries();
                bufIndex = 0; // reset index of most-front string
                nextMarker = objectListing.getNextMarker();
                // Reports whether the newly fetched page has any entry.
                return buffer != null && bufIndex < buffer.size();
            }

            @Override
            public OSSObjectSummary next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return buffer.get(bufIndex++);
            }
        };
    }

    /**
     * Fields are package-visible and read directly by the outer class.
     */
    public class OssPath {

        String scheme;
        String accessId;
        String accessKey;
        String endpoint;
        String bucket;
        String prefix;
        String securityToken;

        public String getScheme() {
            return scheme;
        }

        public String getAccessId() {
            return accessId;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getBucket() {
            return bucket;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getPrefix() {
            return prefix;
        }

        public OssPath(String path) {
            try {
                assert path.startsWith("oss://");
                // Path format: oss://${accessid}:${accesskey}@${endpoint}/${bucket}/key[?security_token=...]
                String schemeHost = path.substring(0, path.indexOf("/", "oss://".length()));
                String params = path.substring(
                        path.contains("?") ? path.lastIndexOf("?") : path.length());
                String bucketPath = path.substring(schemeHost.length(),
                        path.length() - params.length());
                // Only scheme, authority and query go through URI; the bucket and key part is kept
                // out of URI parsing.
                URI uri = new URI(schemeHost + params);
                scheme = uri.getScheme();
                assert (scheme.equals("oss"));
                endpoint = uri.getHost();
                assert (endpoint != null);

                String auth = uri.getUserInfo();
                assert (auth != null && auth.contains(":"));
                // A split limit of 2 keeps any further ":" as part of the key.
                accessId = auth.split(":", 2)[0];
                accessKey = auth.split(":", 2)[1];

                String relaPath = trim(bucketPath, "/");
                bucket = relaPath.split("/")[0];
                // Slashes are trimmed on both sides and one trailing "/" is added, so "a/b" and
                // "/a/b/" both give "a/b/"; a bucket-only path gives "/", turned into "" next.
                prefix = trim(relaPath.substring(bucket.length()), "/") + "/";
                if (prefix.equals("/")) {
                    prefix = "";
                }
                // getQuery returns the decoded query; only the form "security_token=..." passes
                // the assertion.
                params = uri.getQuery() == null ? "" : uri.getQuery();
                assert (params.isEmpty() || params.startsWith("security_token="));
                securityToken = params.isEmpty() ? null : params.substring(
                        "security_token=".length());

                // STS credentials require a security token
                assert (!accessId.startsWith("STS.") ||
                        (securityToken != null && !securityToken.isEmpty()));
            } catch (URISyntaxException e) {
                throw new RuntimeException("invalid path: " + e.getReason() + " at index " + e.getIndex());
            }
        }

        /**
         * Strips repeated occurrences from both ends: "//a//" becomes "a".
         */
        private String trim(String value, String trim) {
            while (value.startsWith(trim)) {
                value = value.substring(trim.length());
            }
            while (value.endsWith(trim)) {
                value = value.substring(0, value.length() - trim.length());
            }
            return value;
        }

        public String buildObjPath(OSSObjectSummary summary) {
            // The token is appended only when present, so readers of these URIs get the same
            // credentials.
            String objPath = scheme + "://" + accessId + ":" + accessKey + "@" + endpoint + "/" + bucket
                    + "/" + summary.getKey();
            if (securityToken != null && securityToken.length() > 0) {
                objPath += "?security_token=" + securityToken;
            }
            return objPath;
        }

        /**
         * userPrefix is a full key from the bucket root, not relative to this location's prefix;
         * the token is appended only when present.
         */
        public String buildWithPrefix(String userPrefix) {
            String location =
                    scheme + "://" + accessId + ":" + accessKey + "@" + endpoint + "/" + bucket
                            + "/" +
                            userPrefix;
            if (securityToken != null && securityToken.length() > 0) {
                location += "?security_token=" + securityToken;
            }
            return location;
        }
    }
}
