/*
 * Picks hosts for a domain in two modes. RR works on the domain's whole host list, while Unit
 * first groups hosts by unit and then serves the group that matches the caller's userId. Both
 * modes end in the shared helpers below: filterAndDuplicate turns weights into repeated list
 * entries, and getHostByRandomWeight hands valid hosts and their double weights to a Chooser for
 * one random pick. Unit keeps a static per-domain grouping that is built on first use. A
 * HostListener registered with VIPClient rebuilds that grouping whenever the domain's hosts
 * change.
 */
package com.taobao.vipserver.client.core;

import com.alibaba.middleware.ushura.Chooser;
import com.alibaba.middleware.ushura.Pair;
import com.taobao.vipserver.client.cache.UnitCache;
import com.taobao.vipserver.client.net.HttpClient;
import com.taobao.vipserver.client.utils.CollectionUtils;
import com.taobao.vipserver.client.utils.IOUtils;
import com.taobao.vipserver.client.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * balancer tool
 */
public class Balancer {
    
    public static List<String> unconsistentDomWithAddressServer = new CopyOnWriteArrayList<String>();
    
    public static class RR {
        
        private static ConcurrentMap<String, AtomicLong> POS_MAP = new ConcurrentHashMap<String, AtomicLong>();
        
        /**
         * Throws only when the domain has no hosts at all. It can still return an empty list when
         * every host is invalid or has a weight below one, because filtering happens after the
         * check.
         */
        public static List<Host> selectAll(Domain dom) {
            List<Host> hosts = useAddressServerIfNecessary(dom);
            if (CollectionUtils.isEmpty(hosts)) {
                throw new IllegalStateException("no host to srv for dom: " + dom.getName());
            }
            return Balancer.filterAndDuplicate(hosts);
        }
        
        /**
         * using address server by specify url
         * 
         * @param domain : host info
         * 
         * @return host info
         */
        public static List<Host> selectAllFromSpecifiedURL(Domain domain) {
            domain.getName();
            String url = domain.getSpecifiedURL();
            // An unset URL is not an error here; the caller just gets an empty list.
            if(StringUtils.isEmpty(url))
                return Collections.emptyList();

            // Fetches the host list with GBK as the character set. Any status other than 200 is
            // logged and yields an empty list.
            HttpClient.HttpResult httpResult = HttpClient.httpGet(url, null, null, "GBK");
            if (httpResult.code != HttpURLConnection.HTTP_OK) {
                VIPClient.LOG.error("NA", "no host to returned from address server, url: " + url);
                return Collections.emptyList();
            }

            String content = httpResult.content;

            List<String> ips = new ArrayList<String>();
            try {
                // Each non-blank line is trimmed and becomes one entry, e.g. a body "a\n\n b "
                // gives [a, b]. A read failure is only logged and falls through to the empty check
                // below.
                List<String> items = IOUtils.readLines(new StringReader(content));
                for (String item : items) {
                    if (item.trim().isEmpty())
                        continue;
                    ips.add(item.trim());
                }
            } catch (IOException e) {
                VIPClient.LOG.warn("can not get data from url: " + url);
            }

            // Unlike the failures above, a 200 response with no usable lines throws.
            if (ips.isEmpty())
                throw new IllegalStateException("no host to srv for dom: " + domain.getName());

            List<Host> hosts = new ArrayList<Host>();
            // Each line is stored whole as the ip with weight 1, valid set, and port -1, so no
            // port is parsed from the text.
            for (String ip : ips) {
                Host host = new Host();
                host.setIp(ip);
                host.setWeight(1);
                host.setValid(true);
                host.setPort(-1);
                hosts.add(host);
            }
            return hosts;
        }
        
        /**
         * returns the hosts of the dom
         *
         * @param dom : host info
         *
         * @return host info
         */
        public static List<Host> useAddressServerIfNecessary(Domain dom) {
            return dom.getHosts();
        }
        
        /**
         * Fails fast on an empty host list; invalid hosts are skipped later by
         * getHostByRandomWeight.
         */
        public static Host selectHost(Domain dom) {
            List<Host> hosts = useAddressServerIfNecessary(dom);
            if (CollectionUtils.isEmpty(hosts)) {
                throw new IllegalStateException("no host to srv for dom: " + dom.getName());
            }
            
            //entry flow stat
            MotionFlow.enter(dom.getName());
            return Balancer.getHostByRandomWeight(hosts);
        }

        /**
         * Returns the domain's raw host list with no validity filter and no weight expansion.
         */
        public static List<Host> nothing(Domain dom) {
            return dom.getHosts();
        }

    }
    
    public static class Unit {
        
        /**
         * Maps Domain.getKey() to that domain's hosts grouped by unit. Each value is replaced
         * whole on every host change and is not edited in place.
         */
        private static ConcurrentMap<String, DomEntry> DOM_ENTRY_MAP = new ConcurrentHashMap<String, DomEntry>();
        
        private static class DomEntry {
            
            public ConcurrentMap<String, UnitEntry> unitEntryMap = new ConcurrentHashMap<String, UnitEntry>();
            
        }
        
        private static class UnitEntry {
            
            /**
             * Filled only while UnitMapGenerator builds a fresh DomEntry, before that entry is put
             * into DOM_ENTRY_MAP.
             */
            private List<Host> hosts = new ArrayList<Host>();
            
            /**
             * Returns a copy, so callers that change the list do not touch the shared grouping.
             */
            public List<Host> getHosts() {
                return new ArrayList<Host>(hosts);
            }
            
        }
        
        /**
         * Throws when the caller's unit has an empty group. The returned list repeats each valid
         * host by its weight.
         */
        public static List<Host> selectAll(Domain dom, long userId) {
            UnitEntry unitEntry = getUnitEntry(dom, userId);
            List<Host> hosts = unitEntry.getHosts();
            if (CollectionUtils.isEmpty(hosts)) {
                throw new IllegalStateException("no host to srv for dom: " + dom.getName() + "of userId: " + userId);
            }
            List<Host> copy = filterAndDuplicate(hosts);
            return copy;
        }
        
        /**
         * Takes the unit's hosts without expanding them; the chooser weighs valid hosts by their
         * double weight.
         */
        public static Host selectHost(Domain dom, long userId) {
            List<Host> copy = nothing(dom, userId);
            //entry flow stat
            MotionFlow.enter(dom.getName());
            return Balancer.getHostByRandomWeight(copy);
        }
        
        /**
         * Returns a copy of the unit's hosts with invalid ones still present.
         */
        public static List<Host> nothing(Domain dom, long userId) {
            UnitEntry unitEntry = getUnitEntry(dom, userId);
            return unitEntry.getHosts();
        }

        /**
         * On the first call for a domain, runs the generator once on the current hosts so the
         * grouping exists before the lookup, then registers it for later changes. The userId is
         * turned into a unit name through UnitCache. An empty name, or a unit with no hosts in
         * this domain, raises IllegalArgumentException.
         */
        private static UnitEntry getUnitEntry(Domain dom, long userId) {
            DomEntry domEntry = DOM_ENTRY_MAP.get(dom.getKey());
            if (domEntry == null) {
                UnitMapGenerator listener = new UnitMapGenerator(dom);
                listener.ipChanged(dom.getHosts());
                domEntry = DOM_ENTRY_MAP.get(dom.getKey());
                VIPClient.listen(dom.getName(), listener);
            }
            String unit = UnitCache.getUnit(userId);
            if (StringUtils.isEmpty(unit)) {
                throw new IllegalArgumentException("unable to figure unit for userId:" + userId);
            }
            UnitEntry unitEntry = domEntry.unitEntryMap.get(unit);
            if (unitEntry == null) {
                throw new IllegalArgumentException("no ip matches unit: " + unit + "of userId: " + userId);
            }
            return unitEntry;
        } 
        
        /**
         * Rebuilds one domain's unit grouping from a full host list, e.g. h1 (unit A), h2 (unit A)
         * and h3 (no unit) give A=[h1, h2] and unknown__=[h3].
         */
        private static class UnitMapGenerator implements HostListener {
            
            Domain dom = null;
            
            public UnitMapGenerator(Domain dom) {
                this.dom = dom;
            }
            
            @Override
            public void ipChanged(List<Host> hosts) {
                DomEntry domEntry = new DomEntry();
                for (Host host : hosts) {
                    String unit = host.getUnit();
                    if (StringUtils.isEmpty(unit)) {
                        unit = "unknown__";
                    }
                    UnitEntry unitEntry = domEntry.unitEntryMap.get(unit);
                    if (unitEntry == null) {
                        domEntry.unitEntryMap.putIfAbsent(unit, new UnitEntry());
                        unitEntry = domEntry.unitEntryMap.get(unit);
                    }
                    unitEntry.hosts.add(host);
                }
                // Publishing the finished entry in one put means readers get either the old
                // grouping or the new one, never a half-built map.
                DOM_ENTRY_MAP.put(dom.getKey(), domEntry);
            }
            
        }
        
    }
    
    /**
     * Expands each valid host into as many entries as its weight, so a uniform pick over the
     * result favours heavier hosts. For example, A (weight 2), B (weight 1) and C (invalid) give
     * [A, A, B]. A weight of zero or less drops the host, and a null list returns null.
     */
    protected static List<Host> filterAndDuplicate(List<Host> hosts) {
        if (hosts == null) {
            return null;
        }
        List<Host> duplicated = new ArrayList<Host>();
        for (final Host host : hosts) {
            if (!host.isValid()) {
                continue;
            }
            for (int i = 0; i < host.getWeight(); i++) {
                duplicated.add(host);
            }
        }
        return duplicated;
    }
    
    /**
     * Returns null for a null or empty list. Otherwise it builds a new Chooser on each call, loads
     * it with (host, doubleWeight) pairs for valid hosts only, and returns the Chooser's weighted
     * random pick.
     */
    protected static Host getHostByRandomWeight(List<Host> hosts) {
        VIPClient.LOG.debug("entry randomWithWeight");
        if (hosts == null || hosts.size() == 0) {
            VIPClient.LOG.debug("hosts == null || hosts.size() == 0");
            return null;
        }

        Chooser<String, Host> vipChooser = new Chooser<String, Host>("www.taobao.com");
        VIPClient.LOG.debug("new Chooser");
        List<Pair<Host>> hostsWithWeight = new ArrayList<Pair<Host>>();
        
        for (final Host host : hosts) {
            if (host.isValid()) {
                hostsWithWeight.add(new Pair<Host>(host, host.getDoubleWeight()));
            }
        }
        VIPClient.LOG.debug("for (Host host : hosts)");
        vipChooser.refresh(hostsWithWeight);
        VIPClient.LOG.debug("vipChooser.refresh");
        Host host = vipChooser.randomWithWeight();
        return host;
    }
    
}
