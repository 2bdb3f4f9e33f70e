/*
 * Lists the states a client connection can be in; each constant overrides isConnected, so callers
 * can test connectivity without switching on the state. CONNECTED and RECONNECTED answer true, and
 * CONNECTING, EXPIRED and LOST answer false.
 */
package com.aliyun.alsario.nuwa.client.meta.state;

public enum  ConnectionState {

    /**
     * 未连接.
     */
    CONNECTING {
        public boolean isConnected() {
            return false;
        }
    },

    /**
     * 已连接.
     */
    CONNECTED {
        public boolean isConnected() {
            return true;
        }
    },

    /**
     * RECONNECTED also reports true, so code that only calls isConnected treats it exactly like
     * CONNECTED.
     */
    RECONNECTED {
        public boolean isConnected() {
            return true;
        }
    },

    /**
     * 连接过期.
     */
    EXPIRED {
        public boolean isConnected() {
            return false;
        }
    },
    LOST {
        public boolean isConnected() {
            return false;
        }
    };
    /**
     * 是否已连接.
     *
     * @return true : 已连接. false : 未连接
     */
    public abstract boolean isConnected();
}
