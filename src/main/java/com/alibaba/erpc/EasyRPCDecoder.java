/*
 * Cuts the inbound byte stream into EasyAdvancePacket frames. Each call produces as many frames as
 * the buffer holds and leaves a partial frame for the next read. Header fields are checked before
 * the payload arrives, so a bad stream fails early.
 */
package com.alibaba.erpc;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyRPCDecoder extends ByteToMessageDecoder {
    private Logger            logger  = LoggerFactory.getLogger(EasyRPCDecoder.class);

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        while (true) {
            int length = in.readableBytes();
            // Not even the fixed header has arrived yet.
            if (length < 32) {
                return;
            }

            int ripos = in.readerIndex();

            long flag = in.getUnsignedInt(ripos);
            long pcode = in.getUnsignedInt(ripos + 8);
            long datalen = in.getUnsignedInt(ripos + 12);
            int frameLength = 16 + (int)datalen;
            // A frame needs the flag, the advance bit in pcode and a length between 16 and
            // 0x3FFFFFFF; the thrown exception reaches the handler, which closes the channel.
            if (flag != EasyAdvancePacket.ERPC_PACKET_FLAG ||
            		datalen < 16 || datalen > 0x3FFFFFFF ||
            		(pcode & EasyAdvancePacket.ERPC_ADVANCE_PACKET_MASK) == 0) {
                in.skipBytes(frameLength);

                String message = "flag:" + Long.toHexString(flag) + ", len:" + datalen + ", pcode:" + Long.toHexString(pcode);
                logger.error(message);
                throw new Exception(message);
            }
            if (length < frameLength) {
                return;
            }

            EasyAdvancePacket packet = new EasyAdvancePacket();
            packet.setChid(in.getUnsignedInt(ripos + 4));
            packet.setPcode(pcode & ~EasyAdvancePacket.ERPC_ADVANCE_PACKET_MASK);
            packet.setChidHigh(in.getUnsignedInt(ripos + 24));
            packet.setPacketVersion(in.getByte(ripos + 29));
            // The payload starts after the 32-byte header: a length field of 54 gives a 70-byte
            // frame with 38 payload bytes.
            packet.setData(new byte[(int)(datalen - 16)]);
            in.getBytes(ripos + 32, packet.getData());
            in.skipBytes(frameLength);
            logger.debug("chid:" + packet.getChid() + ", datalen:" + datalen);
            out.add(packet);
        }
    }
}
