package com.aliyun.alsario.nuwa.client.regional;

import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;

/**
 * Reads files of the regional coordinator, in the domain and with the credentials of its context.
 */
public interface RegionalConfigService {

    String readFile(String path, int timeout) throws FileNotExistException;

    /**
     * Where the coordinator is ("host" or "host:port"), who asks, and the domain read from.
     */
    class Context {
        private String dnsAddr;
        private String keyId;
        private String secretKey;
        private String domain;

        public String getDnsAddr() {
            return dnsAddr;
        }

        public void setDnsAddr(String dnsAddr) {
            this.dnsAddr = dnsAddr;
        }

        public String getKeyId() {
            return keyId;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }
}
