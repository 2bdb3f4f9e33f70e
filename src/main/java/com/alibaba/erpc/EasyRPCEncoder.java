/*
 * Writes each outgoing EasyAdvancePacket into the buffer Netty supplies by passing it to the
 * packet's own encodeMessage.
 */
package com.alibaba.erpc;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class EasyRPCEncoder extends MessageToByteEncoder<EasyAdvancePacket> {
    @Override
    protected void encode(ChannelHandlerContext ctx, EasyAdvancePacket msg, ByteBuf out) throws Exception {
        msg.encodeMessage(out);
    }
}
