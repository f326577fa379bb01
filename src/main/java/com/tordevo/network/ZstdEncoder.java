/*
 * Writes each outgoing packet as a length prefix followed by either the raw bytes (prefix 0, when
 * the packet is below the threshold) or zstd data (prefix = uncompressed size). allocateBuffer
 * sizes a direct buffer for the worst case, so encode normally writes without growing it. The
 * context uses the given level and is closed when the handler is removed.
 */
package com.tordevo.network;

import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdCompressCtx;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;

import net.minecraft.class_8703;

/**
 * Compression handler for the "compress" pipeline slot, writing the format read by
 * {@link ZstdDecoder}.
 */
public final class ZstdEncoder extends MessageToByteEncoder<ByteBuf> {
	private final int threshold;
	private final ZstdCompressCtx zstd;

	public ZstdEncoder(int threshold, int level) {
		this.threshold = threshold;
		this.zstd = new ZstdCompressCtx();
		this.zstd.setLevel(level);
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, ByteBuf in, ByteBuf out) {
		int size = in.readableBytes();
		if (size < this.threshold) {
			class_8703.method_53017(out, 0);
			out.writeBytes(in);
			return;
		}
		class_8703.method_53017(out, size);
		// compressBound gives the worst-case compressed size for this input. ensureWritable
		// reserves that much space so the direct path can write into a fixed NIO view.
		int bound = (int) Zstd.compressBound(size);
		out.ensureWritable(bound);
		if (in.nioBufferCount() == 1 && in.isDirect() && out.isDirect()) {
			ByteBuffer src = in.internalNioBuffer(in.readerIndex(), size);
			ByteBuffer dst = out.internalNioBuffer(out.writerIndex(), bound);
			int written = this.zstd.compress(dst, src);
			// Writing through the NIO view leaves the writer index unchanged, so it is advanced by
			// the byte count that compress returns.
			out.writerIndex(out.writerIndex() + written);
		} else {
			byte[] src = new byte[size];
			in.getBytes(in.readerIndex(), src);
			out.writeBytes(this.zstd.compress(src));
		}
		in.skipBytes(size);
	}

	@Override
	protected ByteBuf allocateBuffer(ChannelHandlerContext ctx, ByteBuf msg, boolean preferDirect) {
		int size = msg.readableBytes();
		if (size < this.threshold) {
			// For example, a 100-byte packet under a threshold of 256 gets the length of a 0
			// prefix plus 100 bytes.
			return ctx.alloc().directBuffer(class_8703.method_53015(0) + size);
		}
		return ctx.alloc().directBuffer(class_8703.method_53015(size) + (int) Zstd.compressBound(size));
	}

	@Override
	public void handlerRemoved(ChannelHandlerContext ctx) {
		this.zstd.close();
	}
}
