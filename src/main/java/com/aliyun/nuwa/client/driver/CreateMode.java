package com.aliyun.nuwa.client.driver;

/**
 * How a node is created: persistent or ephemeral (removed with the session that created it),
 * optionally with a sequence number appended to its name.
 */
public enum CreateMode {
    PERSISTENT(false),
    PERSISTENT_SEQUENTIAL(false),
    EPHEMERAL(true),
    EPHEMERAL_SEQUENTIAL(true);

    private final boolean ephemeral;

    CreateMode(boolean ephemeral) {
        this.ephemeral = ephemeral;
    }

    public boolean isEphemeral() {
        return ephemeral;
    }
}
