// Stand-in for the service-discovery client's VIPServerProxy (com.taobao.vipserver.client.net): the
// API calls to the service-discovery servers. The server list comes from the address server
// (GET http://<VIPClient.getJmenv()>/vipserver/serverlist, one host:port a line) and, when that
// gives nothing, is VIPClient.getVipserverDomain(). An API call goes to
// http://<server>/vipserver/api/<action> with its parameters in VIPClient.getEncoding() (GBK) and
// tries the servers in random order until one answers 200; a 4xx answer is final.
package com.taobao.vipserver.client.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.vipserver.client.core.VIPClient;
import com.taobao.vipserver.client.utils.IOUtils;
import com.taobao.vipserver.client.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VIPServerProxy {

    private static final long SERVER_LIST_TTL_MS = 30000L;

    private static volatile List<String> servers;

    private static volatile long serversFetchedAt;

    public static String reqAPI(String api, Map<String, String> params) {
        return reqAPI(api, params, "GET", -1);
    }

    public static String reqAPI(String api, Map<String, String> params, long timeout) {
        return reqAPI(api, params, "GET", timeout);
    }

    /**
     * @param timeout ms for each server tried; -1 for the default
     * @throws IllegalStateException when no server answered 200
     */
    public static String reqAPI(String api, Map<String, String> params, String method, long timeout) {
        int timeoutMs = timeout > 0 ? (int) Math.min(timeout, Integer.MAX_VALUE) : HttpClient.DEFAULT_TIMEOUT_MS;
        List<String> headers = Arrays.asList("Client-Version", VIPClient.VERSION);
        List<String> candidates = new ArrayList<String>(getServerList());
        Collections.shuffle(candidates);
        String lastError = "no server";
        for (String server : candidates) {
            String url = "http://" + server + "/vipserver/api/" + api;
            HttpClient.HttpResult result = HttpClient.request(url, headers, params, VIPClient.getEncoding(), method, timeoutMs);
            if (result.code == HttpURLConnection.HTTP_OK) {
                return result.content;
            }
            if (result.code >= 400 && result.code < 500) {
                throw new IllegalStateException("failed to req API: " + api + ", code: " + result.code + ", msg: " + result.content);
            }
            lastError = server + ": " + result.code + " " + result.content;
            VIPClient.LOG.warn("failed to req API: " + api + " at " + lastError);
        }
        serversFetchedAt = 0;
        throw new IllegalStateException("failed to req API: " + api + " after all servers, last: " + lastError);
    }

    /**
     * Registers an instance; the client's beats keep it alive afterwards.
     */
    public static void regDom(String dom, String ip, int port, float weight, String cluster, Map<String, Object> metadata) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dom", dom);
        params.put("ip", ip);
        params.put("port", String.valueOf(port));
        params.put("weight", String.valueOf(weight));
        params.put("cluster", cluster);
        params.put("metadata", new Gson().toJson(metadata == null ? Collections.emptyMap() : metadata));
        reqAPI("regDom", params, "POST", -1);
    }

    /**
     * @param doms one domain or several separated by commas
     */
    public static void deRegDom(String doms, String ip, int port, String cluster) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dom", doms);
        params.put("ip", ip);
        params.put("port", String.valueOf(port));
        params.put("cluster", cluster);
        reqAPI("deRegDom", params, "POST", -1);
    }

    /**
     * The servers grouped by site as the server sees them ("sameSite", "otherSite").
     */
    public static Map<String, List<String>> getSameSiteServers(String ip) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ip", ip);
        String content = reqAPI("getSameSiteServers", params);
        return new Gson().fromJson(content, new TypeToken<Map<String, List<String>>>() {
        }.getType());
    }

    static List<String> getServerList() {
        List<String> cached = servers;
        if (cached != null && System.currentTimeMillis() - serversFetchedAt < SERVER_LIST_TTL_MS) {
            return cached;
        }
        List<String> fetched = new ArrayList<String>();
        String url = "http://" + VIPClient.getJmenv() + "/vipserver/serverlist";
        HttpClient.HttpResult result = HttpClient.httpGet(url, null, null, VIPClient.getEncoding());
        if (result.code == HttpURLConnection.HTTP_OK) {
            try {
                for (String line : IOUtils.readLines(new StringReader(result.content))) {
                    if (!line.trim().isEmpty()) {
                        fetched.add(line.trim());
                    }
                }
            } catch (IOException e) {
                VIPClient.LOG.warn("bad server list from " + url + ": " + e);
            }
        } else {
            VIPClient.LOG.warn("no server list from " + url + ": " + result.code + " " + result.content);
        }
        if (fetched.isEmpty() && StringUtils.isNotEmpty(VIPClient.getVipserverDomain())) {
            fetched.add(VIPClient.getVipserverDomain());
        }
        servers = fetched;
        serversFetchedAt = System.currentTimeMillis();
        return fetched;
    }
}
