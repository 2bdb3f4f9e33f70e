// Stand-in for the coordination driver's node status (com.aliyun.nuwa.client.driver.data.Stat), with
// the members its callers read; the driver fills it from Apache ZooKeeper's Stat.
package com.aliyun.nuwa.client.driver.data;

/**
 * Status of a node: the session that owns it (0 for a persistent node) and its number of children.
 */
public class Stat {
    private final long ephemeralOwner;
    private final int numChildren;

    public Stat(long ephemeralOwner, int numChildren) {
        this.ephemeralOwner = ephemeralOwner;
        this.numChildren = numChildren;
    }

    public long getEphemeralOwner() {
        return ephemeralOwner;
    }

    public int getNumChildren() {
        return numChildren;
    }
}
