/*
 * Turns strings that start with "enc." into plain text and passes any other string through
 * unchanged. decode reads the hex digits after the prefix and XORs the leading bytes into the
 * State key. It then builds the RC4 permutation from that key and runs the stream cipher over the
 * remaining bytes. Each call uses a fresh State, so the cipher positions never carry over between
 * strings.
 */
package com.aliyun.odps.lot.cbo.utils;

import org.apache.commons.lang.StringUtils;

public class GFDecode {
  private static final int RC4_LENGTH = 256;

  private static class State {
    /**
     * The 256-entry RC4 permutation; it is null until setKey runs, so RC4 must not be called
     * before it.
     */
    public byte[] interalKey = null;
    public int x = 0;
    public int y = 0;
    /**
     * Cursors into key and the permutation that carry across setKeyLoop calls; key bytes are read
     * cyclically.
     */
    public int id1 = 0;
    public int id2 = 0;

    // placeholder key
    public byte key[] = new byte[] {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    };

    public State() {
    }

    public void setKey() {
      interalKey = new byte[RC4_LENGTH];
      for (int i = 0; i < RC4_LENGTH; i++) {
        interalKey[i] = (byte) i;
      }

      for (int i = 0; i < RC4_LENGTH; i += 4) {
        setKeyLoop(i);
        setKeyLoop(i + 1);
        setKeyLoop(i + 2);
        setKeyLoop(i + 3);
      }
    }

    /**
     * One swap step of the RC4 key schedule; the loop in setKey unrolls four of these per pass.
     */
    private void setKeyLoop(int n) {
      int tmp = interalKey[n];
      id2 = (key[id1] + tmp + id2) & 0xFF;
      if (++id1 == key.length) {
        id1 = 0;
      }
      interalKey[n] = interalKey[id2];
      interalKey[id2] = (byte)tmp;
    }

    public String RC4(byte[] input, int len) {
      // Processes len / 8 full blocks of eight bytes, then the len & 7 leftover bytes; for len 19
      // that is two blocks and then output positions 16 to 18.
      int i = len >> 3;
      int t = 0;
      byte[] output = new byte[len];

      for (; i > 0; i--) {
        for (int j = 0; j < 8; j++) {
          x = (x + 1) & 0xFF;
          int tx = interalKey[x];
          y = (tx + y) & 0xFF;
          int ty = interalKey[y];
          interalKey[x] = interalKey[y];
          interalKey[y] = (byte) tx;
          output[(j + t)] = ((byte) (interalKey[((tx + ty) & 0xFF)] ^ input[(j + t)]));
        }
        t += 8;
      }

      for (i = len & 7; i > 0; ) {
        for (int j = 0; j < 7; j++) {
          x = (x + 1) & 0xFF;
          int tx = interalKey[x];
          y = (tx + y) & 0xFF;
          int ty = interalKey[y];
          interalKey[x] = interalKey[y];
          interalKey[y] = (byte) tx;
          output[(j + t)] = ((byte) (interalKey[((tx + ty) & 0xFF)] ^ input[(j + t)]));
          i--;
          if (i == 0) {
            break;
          }
        }
        if (i == 0) {
          break;
        }
      }

      // Builds the text with the platform default charset.
      return new String(output);
    }
  }
  public static String decode(String msg) {
    if (StringUtils.isEmpty(msg) || !msg.startsWith("enc.")) {
      return msg;
    }

    State state = new State();
    byte[] data = fromHexString(msg);
    // The hex must give at least key.length bytes, or this loop indexes past data.
    for (int i = 0; i < state.key.length; i++) {
      state.key[i] = ((byte) (state.key[i] ^ data[i]));
    }

    byte[] input = new byte[data.length - state.key.length];
    System.arraycopy(data, state.key.length, input, 0, data.length - state.key.length);
    state.setKey();
    return state.RC4(input, input.length);
  }

  private static byte[] fromHexString(String msg) {
    // Digits are read in pairs with the high nibble first, so a trailing odd digit is ignored;
    // "enc.1A" gives the single byte 0x1A, and any character outside 0-9, a-f and A-F throws.
    byte[] temp = msg.substring(4).getBytes();
    int len = temp.length / 2;
    byte[] data = new byte[len];
    for (int i = 0; i < len; i++) {
      for (int n = 0; n < 2; n++) {
        byte c = temp[i * 2 + n];
        if ((c >= 97) && (c <= 102)) {
          c = (byte) (c - 87);
        } else if ((c >= 65) && (c <= 70)) {
          c = (byte) (c - 55);
        } else if ((c >= 48) && (c <= 57)) {
          c = (byte) (c - 48);
        } else {
          throw new RuntimeException("catch a Exception, when get string fromHexString()");
        }

        data[i] = ((byte)(data[i] | c << 4 * (1 - n)));
      }
    }

    return data;
  }

}
