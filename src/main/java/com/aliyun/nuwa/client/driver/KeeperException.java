package com.aliyun.nuwa.client.driver;

import java.util.HashMap;
import java.util.Map;

/**
 * An error of the coordination service, by its result code. The codes are those of the ZooKeeper
 * protocol, plus two of this driver's service: setting data on another session's ephemeral node,
 * and an invalid capability.
 */
public class KeeperException extends Exception {
    public enum Code {
        OK(0),
        SYSTEMERROR(-1),
        RUNTIMEINCONSISTENCY(-2),
        DATAINCONSISTENCY(-3),
        CONNECTIONLOSS(-4),
        MARSHALLINGERROR(-5),
        UNIMPLEMENTED(-6),
        OPERATIONTIMEOUT(-7),
        BADARGUMENTS(-8),
        UNKNOWNSESSION(-12),
        NEWCONFIGNOQUORUM(-13),
        RECONFIGINPROGRESS(-14),
        APIERROR(-100),
        NONODE(-101),
        NOAUTH(-102),
        BADVERSION(-103),
        NOCHILDRENFOREPHEMERALS(-108),
        NODEEXISTS(-110),
        NOTEMPTY(-111),
        SESSIONEXPIRED(-112),
        INVALIDCALLBACK(-113),
        INVALIDACL(-114),
        AUTHFAILED(-115),
        SESSIONMOVED(-118),
        NOTREADONLY(-119),
        EPHEMERALONLOCALSESSION(-120),
        NOWATCHER(-121),
        REQUESTTIMEOUT(-122),
        RECONFIGDISABLED(-123),
        SESSIONCLOSEDREQUIRESASLAUTH(-124),
        QUOTAEXCEEDED(-125),
        THROTTLEDOP(-127),
        SETDATAFOREPHEMERALS(-201),
        INVALIDCAPABILITY(-202);

        private static final Map<Integer, Code> LOOKUP = new HashMap<>();

        static {
            for (Code c : values()) {
                LOOKUP.put(c.code, c);
            }
        }

        private final int code;

        Code(int code) {
            this.code = code;
        }

        public int intValue() {
            return code;
        }

        /**
         * Null for a number that is no code.
         */
        public static Code get(int code) {
            return LOOKUP.get(code);
        }
    }
}
