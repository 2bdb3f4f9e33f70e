/*
 * Holds one RPC frame. Senders build it from protobuf messages, and encodeMessage writes a 32-byte
 * fixed header plus the payload. Receivers get the raw payload from the decoder and read messages
 * out of it. Version 0 payloads are one serialized message. Version 1 payloads are pairs, each a
 * 4-byte big-endian length followed by that many message bytes. A cursor moves through the
 * payload, so a version-1 header or trace pair must be decoded before the body.
 */
package com.alibaba.erpc;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Message;

import io.netty.buffer.ByteBuf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyAdvancePacket {
    public static final long ERPC_PACKET_FLAG = 1097745780L;
    /**
     * Set in the pcode of every packet these constructors build and required by the decoder, which
     * then clears it, so a received pcode of 0 means a success reply.
     */
    public static final long ERPC_ADVANCE_PACKET_MASK = 0x8000;
    public static final int ERPC_VERSION_0 = 0;
    public static final int ERPC_VERSION_1 = 1;
    
    private Logger            logger  = LoggerFactory.getLogger(EasyAdvancePacket.class);
    private long chid;
    private long pcode;
    private long chidHigh;
    private int packetVersion;
    private byte[] data;
    /**
     * hdrparsed marks the first version-1 pair as consumed; dataOffset is the read cursor into
     * data.
     */
    private boolean hdrparsed;
    private int dataOffset;

    private Message header;
    private Message body;

    public EasyAdvancePacket() {}

    /**
     * Copies chid and chidHigh so the peer can match the reply to its request; pcode 0 is sent as
     * 0x8000 and pcode 1 as 0x8001.
     */
    public EasyAdvancePacket(EasyAdvancePacket request, long pcode, 
    		Message header, Message body) {
        this.header = header;
        this.body = body;
        this.chid = request.getChid();
        this.chidHigh = request.getChidHigh();
        this.pcode = pcode | ERPC_ADVANCE_PACKET_MASK;
        this.packetVersion = ERPC_VERSION_1;
    }

    public EasyAdvancePacket(Message header, Message body, long chid) {
        this.header = header;
        this.body = body;
        this.chid = chid;
        this.chidHigh = 0;
        this.pcode = ERPC_ADVANCE_PACKET_MASK;
        this.packetVersion = ERPC_VERSION_1;
    }
    
    public ProtoMsg.EasyRpcMsgHeader decodeHeader() {
    	ProtoMsg.EasyRpcMsgHeader header = null;
    	// Only the first call on a version-1 packet reads anything, and hdrparsed is set even when
    	// no pair is present, which is what lets decodeMessage proceed.
    	if (packetVersion == ERPC_VERSION_1 && hdrparsed == false) {
    		hdrparsed = true;
    		Message prototype = ProtoMsg.EasyRpcMsgHeader.getDefaultInstance();
            int len = getPairLength();
            if (len >= 0) {
                header = (ProtoMsg.EasyRpcMsgHeader)deserializeMessage(prototype, dataOffset, len);
                dataOffset += len;
            }
    	}
        return header;
    }

    public ProtoMsg.EasyTraceInfo decodeTraceInfo() {
    	ProtoMsg.EasyTraceInfo traceInfo = null;
    	if (packetVersion == ERPC_VERSION_1 && hdrparsed == false) {
    		hdrparsed = true;
    		Message prototype = ProtoMsg.EasyTraceInfo.getDefaultInstance();
            int len = getPairLength();
            if (len >= 0) {
                traceInfo = (ProtoMsg.EasyTraceInfo)deserializeMessage(prototype, dataOffset, len);
                dataOffset += len;
            }
    	}
        return traceInfo;
    }
    
    /**
     * Version 0 decodes the whole payload from offset 0 on every call; version 1 returns null
     * until decodeHeader or decodeTraceInfo has run, then reads the next pair.
     */
    public Message decodeMessage(Message prototype) {
        if (packetVersion == ERPC_VERSION_0) {
            return deserializeMessage(prototype, 0, data.length);
        } else if (packetVersion == ERPC_VERSION_1 && hdrparsed == true) {
            int len = getPairLength();
            if (len >= 0) {
                Message ret = deserializeMessage(prototype, dataOffset, len);
                dataOffset += len;
                return ret;
            }
        }
        return null;
    }
    
    /**
     * Offsets 0, 4, 8 and 24 hold flag, chid, pcode and chidHigh as their low 32 bits, offset 29
     * the version byte and offset 12 the length; the other header bytes stay zero.
     */
    public boolean encodeMessage(ByteBuf out) {
        int wipos = out.writerIndex();
        out.writeZero(32);
        out.setInt(wipos, (int)ERPC_PACKET_FLAG);
        out.setInt(wipos + 4, (int)chid);
        out.setInt(wipos + 8, (int)pcode);
        out.setInt(wipos + 24, (int)chidHigh);
        out.setByte(wipos + 29, (byte)packetVersion);
        if (packetVersion != ERPC_VERSION_0 && header != null) {
            serializeMessage(out, header);
            serializeMessage(out, body);
        } else if (body != null) {
            out.writeBytes(body.toByteArray());
        }
        // The stored length excludes the first 16 bytes: a 10-byte header and a 20-byte body write
        // 32+4+10+4+20 = 70 bytes and store 54.
        int len = out.writerIndex() - wipos;
        out.setInt(wipos + 12, len - 16);
        return true;
    }
    
    /**
     * A zero length yields an empty message of the prototype's type; parse errors are logged and
     * returned as null.
     */
    Message deserializeMessage(Message prototype, int offset, int len) {
        try {
            if (len == 0)
                return prototype.newBuilderForType().build();
            CodedInputStream input =
                    CodedInputStream.newInstance(data, offset, len);
            input.setSizeLimit(Integer.MAX_VALUE);
            return prototype.newBuilderForType().mergeFrom(input).build();
        } catch (Exception e) {
        	logger.error(e.toString(), e);
        }
        return null;
    }
    
    void serializeMessage(ByteBuf out, Message msg) {
        int offset = out.writerIndex();
        out.writeInt(0);
        if (msg != null) {
            out.writeBytes(msg.toByteArray());
        }
        int len = out.writerIndex() - offset - 4;
        out.setInt(offset, len);
    }

    int getPairLength() {
        // Returns -1 when fewer than 4 bytes remain, otherwise reads a big-endian int at the
        // cursor and advances the cursor by 4.
        if (data == null || dataOffset + 4 > data.length) {
            return -1;
        }
        int ret = (data[dataOffset] & 0xff) << 24 | (data[dataOffset + 1] & 0xff) << 16 |
                (data[dataOffset + 2] & 0xff) << 8 | (data[dataOffset + 3] & 0xff);
        dataOffset += 4;
        return ret;
    }

	public long getChid() {
		return chid;
	}

	public void setChid(long chid) {
		this.chid = chid;
	}

	public long getPcode() {
		return pcode;
	}

	public void setPcode(long pcode) {
		this.pcode = pcode;
	}

	public long getChidHigh() {
		return chidHigh;
	}

	public void setChidHigh(long chidHigh) {
		this.chidHigh = chidHigh;
	}

	public void setPacketVersion(int packetVersion) {
		this.packetVersion = packetVersion;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
