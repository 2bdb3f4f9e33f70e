// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.hash;

/**
 * A hash with a fixed output length.
 */
public interface Hash {
    int getOutputByteLength();

    byte[] digestToBytes(byte[] message);
}
