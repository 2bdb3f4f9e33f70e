/*
 * Chooses a metadata server host and port for a query, either a fixed address or one picked from a
 * pool fetched through a pluggable Loader. In pool mode, selectAddress refreshes the pool when it
 * is empty or older than the cache period, maps the query's project and name to an entry by hash
 * so the same object keeps reaching the same server, rotates through entries when no name is
 * given, and drops entries that are empty or lack a host and port. The pool is guarded by locking
 * on the list itself.
 */
package com.aliyun.odps.metadata.client;

import com.aliyun.odps.metadata.common.QueryParser;
import com.aliyun.odps.metadata.common.SelectAddressException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressSelector {

    private static final Logger LOG = LoggerFactory.getLogger(AddressSelector.class);

    private Address address = null;
    private boolean useNuwa = false;
    private String serverUrl;
    private List<String> addressPool = new ArrayList<String>();
    private long lastLoadTime = -1;
    private final long LOAD_PERIOD;
    /**
     * Starting offset for round-robin picks, between 0 and 99, so separate selectors do not all
     * begin at the first entry.
     */
    private long counter = Math.abs(new Random().nextInt(100));

    private Loader loader;
    /**
     * Zero or a negative value makes selectAddress retry without limit.
     */
    private final long maxSelectRetryTimes;

    public static class Address {
        public String host;
        public int port;

        @Override
        public String toString() {
            return "Address [host=" + host + ", port=" + port + "]";
        }
        public Address(String host, int port) {
            super();
            this.host = host;
            this.port = port;
        }
        public Address() {

        }
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Address)) {
                return false;
            }
            Address other = (Address) obj;
            return other.host.equals(host) && (other.port == port);
        }
        @Override
        public int hashCode() {
            return host.hashCode() + port;
        }
    }

    public static class Builder {
        private boolean useNuwa = false;
        private String host = null;
        private int port = -1;
        private String serverUrl = null;
        private Loader loader = null;
        private long cacheExpireInMs = 60 * 1000;
        private long maxSelectRetryTimes = -1;

        public boolean isUseNuwa() {
            return useNuwa;
        }
        public String getHost() {
            return host;
        }
        public long getCacheExpireInMs() {
            return cacheExpireInMs;
        }
        public Builder setCacheExpireInMs(long cacheExpireInMs) {
            this.cacheExpireInMs = cacheExpireInMs;
            return this;
        }
        public long getMaxSelectRetryTimes() {
            return this.maxSelectRetryTimes;
        }
        public Builder setMaxSelectRetryTimes(long times) {
            this.maxSelectRetryTimes = times;
            return this;
        }
        public int getPort() {
            return port;
        }
        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }
        public String getServerUrl() {
            return serverUrl;
        }
        public Loader getLoader() {
            return loader;
        }
        public Builder setLoader(Loader loader) {
            this.loader = loader;
            return this;
        }
        public Builder(String host, int port) {
            super();
            this.host = host;
            this.port = port;
            this.useNuwa = false;
        }
        /**
         * Pool mode: the server URL is handed to the loader, and build() then requires a loader.
         */
        public Builder(String serverUrl) {
            super();
            this.serverUrl = serverUrl;
            this.useNuwa = true;
        }
        public Builder() {
            // Pool mode with a null server URL, which the loader then receives as its argument.
            this(null);
        }
        /**
         * Fixed mode needs a host and a port other than -1; pool mode needs a loader. No other
         * check is made.
         */
        public AddressSelector build() {
            if (!useNuwa) {
                if (host == null || port == -1) {
                    throw new RuntimeException("No host and port has been provided.");
                }
            }
            if (useNuwa) {
                if (loader == null) {
                    throw new RuntimeException("No loader has been provided.");
                }
            }
            return new AddressSelector(this);
        }
    }

    public interface Loader {
        String[] loadAddresses(String serverUrl) throws Exception;
    }

    private AddressSelector(Builder builder) {
        this.useNuwa = builder.isUseNuwa();
        // In pool mode this holds a null host and port -1 and is not returned.
        this.address = new Address(builder.getHost(), builder.getPort());
        this.serverUrl = builder.getServerUrl();
        this.loader = builder.getLoader();
        this.LOAD_PERIOD = builder.getCacheExpireInMs();
        this.maxSelectRetryTimes = builder.getMaxSelectRetryTimes();
    }

    public Address selectAddress(QueryParser.QueryObject obj) throws SelectAddressException {
        if (!useNuwa) {
            LOG.info("Using Nuwa is disabled, return configured address instead: "
                    + address.toString());
            return address;
        }

        long retryTimes = 0;
        while (true) {
            retryTimes++;
            // With a limit of 3 the fourth pass throws; every pass counts, including ones that
            // only slept or dropped an entry.
            if (maxSelectRetryTimes > 0 && retryTimes > maxSelectRetryTimes) {
                throw new SelectAddressException("Failed to obtain metadata server address");
            }
            if (!loadAddress()) {
                LOG.warn("Failed to load address pool, retry again after 10 seconds");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {}
            } else {
                long index = 0;
                // Unnamed queries rotate: with the counter at 5 and 3 addresses, index 5 picks
                // entry 2 and the next call picks entry 0.
                if (obj == null || obj.projectName.isEmpty() || obj.name.isEmpty()) {
                    index = counter++;
                } else {
                    // Named queries hash to a fixed index, so while the sorted pool is unchanged
                    // the same project.name keeps reaching the same address.
                    index = Math.abs(ELFHash(obj.projectName + "." + obj.name));
                }

                String address = getAddress(index);
                // For an empty pool getAddress returns null; removing null changes nothing, and
                // the next pass reloads because an empty pool forces a load.
                if (address == null || address.isEmpty()) {
                    LOG.info("Address is empty, remove this address and try next.");
                    removeBadAddress(address);
                    continue;
                }
                LOG.info("Found next address: " + address);
                try {
                    URI url = new URI(address);
                    String host = url.getHost();
                    int port = url.getPort();
                    if (host == null || port == -1) {
                        LOG.error("Invalid address found and removed from pool: " + address
                                + ", host or port is empty");
                        removeBadAddress(address);
                        // Pauses only once the last entry has been dropped; the next pass then
                        // reloads the pool.
                        if (getAddress(0) == null) {
                            LOG.warn("Address pool is empty, retry again after 10 seconds");
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {}
                        }
                    } else {
                        return new Address(host, port);
                    }
                } catch (URISyntaxException e) {
                    LOG.error("Invalid address found and removed from pool: " + address + ", error: "
                            + e.getMessage());
                    removeBadAddress(address);
                }
            }
        }
    }

    public Address selectAddress() throws SelectAddressException {
        return selectAddress(null);
    }

    /**
     * Returns true when the pool is fresh or was just refilled, and false when the loader throws
     * or returns nothing, leaving the old pool in place. With a 60000 ms period and a load at
     * t=1000, the next refresh happens on the first call at or after t=61000.
     */
    private boolean loadAddress() {
        long curTime = System.currentTimeMillis();
        boolean needFlush = false;
        synchronized (addressPool) {
            if (addressPool.isEmpty() || lastLoadTime + LOAD_PERIOD <= curTime) {
                needFlush = true;
            }
        }
        if (!needFlush) {
            return true;
        }
        String[] addresses = null;
        try {
            // The loader runs outside the lock, so a slow load does not block other threads
            // reading the current pool.
            addresses = loader.loadAddresses(serverUrl);
            if (addresses == null || addresses.length <= 0) {
                LOG.error("No available metadata server, "
                        + (serverUrl == null ? "" : ("ServerUrl:" + serverUrl)));
                return false;
            }
        } catch (Exception e) {
            LOG.error("Failed to load addresses from Nuwa, "
                    + (serverUrl == null ? "" : ("ServerUrl:" + serverUrl)) + ", error: "
                    + e.getMessage());
            return false;
        }

        synchronized (addressPool) {
            addressPool.clear();
            addressPool.addAll(Arrays.asList(addresses));
            // Sorting makes the index-to-address mapping independent of the loader's order, so
            // hashed picks stay put across reloads that return the same set.
            Collections.sort(addressPool);
            lastLoadTime = System.currentTimeMillis();
            LOG.info("Addresses loaded from Nuwa: " + Arrays.toString(addresses));
        }
        return true;
    }

    private void removeBadAddress(String address) {
        synchronized (addressPool) {
            addressPool.remove(address);
        }
    }

    private String getAddress(long index) {
        String address = null;
        synchronized (addressPool) {
            if (!addressPool.isEmpty()) {
                // The long index is reduced modulo the size before the int cast; index 7 with 3
                // entries picks entry 1.
                address = addressPool.get((int) (index % addressPool.size()));
            }
        }
        return address;
    }

    /**
     * String hash in the ELF style: each character is added after shifting left by 4, and whenever
     * bits 28 to 31 are set they are folded into bits 4 to 7 and cleared. The final mask keeps 31
     * bits, so the result is not negative. For "ab": 97, then 97*16+98 = 1650.
     */
    private long ELFHash(String str) {
        long hash = 0;
        long x = 0;

        for (int i = 0; i < str.length(); i++) {
            hash = (hash << 4) + str.charAt(i);
            if ((x = hash & 0xF0000000L) != 0) {
                hash ^= (x >> 24);
                hash &= ~x;
            }
        }
        return (hash & 0x7FFFFFFF);
    }
}
