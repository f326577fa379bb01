/*
 * Decodes one frame per call. A prefix of 0 passes the rest of the frame through as a retained
 * slice. Any other value is checked against the threshold (only when validateDecompressed is set)
 * and against the 8388608 cap, and the rest of the frame is then decompressed in one call. Direct
 * input backed by a single NIO buffer goes straight into the output buffer. Other input is copied
 * to a byte array first. One ZstdDecompressCtx lives per handler and is closed on removal.
 */
package com.tordevo.network;

import com.github.luben.zstd.ZstdDecompressCtx;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.class_8703;

/**
 * Decompression handler for the "decompress" pipeline slot: reads the varint
 * uncompressed-length prefix (0 meaning uncompressed) and decompresses the rest
 * of the packet with zstd in one shot into a direct buffer of the declared size.
 */
public final class ZstdDecoder extends ByteToMessageDecoder {
	/**
	 * Largest declared uncompressed size accepted before allocating.
	 */
	private static final int MAXIMUM_UNCOMPRESSED_LENGTH = 8388608;

	private final int threshold;
	private final boolean validateDecompressed;
	private final ZstdDecompressCtx zstd = new ZstdDecompressCtx();

	public ZstdDecoder(int threshold, boolean validateDecompressed) {
		this.threshold = threshold;
		this.validateDecompressed = validateDecompressed;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		if (!in.isReadable()) {
			return;
		}
		int claimedSize = class_8703.method_53016(in);
		if (claimedSize == 0) {
			// The retain keeps the shared memory alive after ByteToMessageDecoder releases its own
			// reference to the input.
			out.add(in.readRetainedSlice(in.readableBytes()));
			return;
		}
		if (this.validateDecompressed && claimedSize < this.threshold) {
			throw new DecoderException("Badly compressed packet - size of "
					+ claimedSize + " is below server threshold of " + this.threshold);
		}
		if (claimedSize > MAXIMUM_UNCOMPRESSED_LENGTH) {
			throw new DecoderException("Badly compressed packet - size of "
					+ claimedSize + " is larger than protocol maximum of " + MAXIMUM_UNCOMPRESSED_LENGTH);
		}

		int compressedSize = in.readableBytes();
		// Capacity and max capacity both equal claimedSize, so neither path can write more than
		// the declared size.
		ByteBuf decompressed = ctx.alloc().directBuffer(claimedSize, claimedSize);
		boolean success = false;
		try {
			if (in.nioBufferCount() == 1 && in.isDirect()) {
				ByteBuffer src = in.internalNioBuffer(in.readerIndex(), compressedSize);
				ByteBuffer dst = decompressed.internalNioBuffer(0, claimedSize);
				int produced = this.zstd.decompress(dst, src);
				// A result smaller than declared is rejected here, so the next handler never
				// receives a partly filled buffer.
				if (produced != claimedSize) {
					throw new DecoderException("Badly compressed packet - actual size "
							+ produced + " does not match declared size " + claimedSize);
				}
				decompressed.writerIndex(produced);
			} else {
				byte[] src = new byte[compressedSize];
				in.getBytes(in.readerIndex(), src);
				byte[] data = this.zstd.decompress(src, claimedSize);
				if (data.length != claimedSize) {
					throw new DecoderException("Badly compressed packet - actual size "
							+ data.length + " does not match declared size " + claimedSize);
				}
				decompressed.writeBytes(data);
			}
			// Both paths read at absolute indices, which do not move the reader index, so the
			// consumed bytes are skipped by hand only after success.
			in.skipBytes(compressedSize);
			out.add(decompressed);
			success = true;
		} finally {
			// The buffer is released only on failure. On success, ownership passes to the next
			// handler through out.
			if (!success) {
				decompressed.release();
			}
		}
	}

	@Override
	protected void handlerRemoved0(ChannelHandlerContext ctx) {
		// Frees the native decompression context, so this handler must not decode after it is
		// removed.
		this.zstd.close();
	}
}
