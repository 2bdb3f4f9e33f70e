// Stand-in for the service-discovery client's NodeReactor (com.taobao.vipserver.client.ipms); the
// client uses only its Tag, a name and a value that regDom turns into instance metadata.
package com.taobao.vipserver.client.ipms;

public class NodeReactor {

    public static class Tag {
        private final String name;
        private final String value;

        public Tag(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
