/*
 * Tests the Zstd handlers that compression setup installs in place of the host's zlib ones. Each
 * channel first gets splitter and prepender handlers, because the decoder goes right after the
 * splitter and the encoder right after the prepender. A frame is a VarInt followed by a body: 0
 * means the body is sent as is; otherwise the VarInt is the uncompressed size and Zstd data
 * follows. Both direct and heap buffers are tried in each direction.
 */
package com.tordevo.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.luben.zstd.Zstd;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2535;
import net.minecraft.class_8703;

import org.junit.jupiter.api.Test;

/** The connection's compression setup as the mixin changes it, with the default minimum of 256. */
class ZstdPipelineTest {
	/** A channel with the framing handlers the compression handlers are placed after. */
	static EmbeddedChannel framedChannel() {
		EmbeddedChannel channel = new EmbeddedChannel();
		channel.pipeline().addLast("splitter", new ChannelInboundHandlerAdapter())
				.addLast("prepender", new ChannelOutboundHandlerAdapter());
		return channel;
	}

	private static EmbeddedChannel zstdChannel() {
		EmbeddedChannel channel = framedChannel();
		new class_2535(channel).method_10760(64, true);
		return channel;
	}

	private static ByteBuf buffer(byte[] bytes, boolean direct) {
		// Direct buffers get a copy of the bytes, while heap buffers wrap the array itself, so
		// both kinds of memory reach the handlers.
		return direct ? Unpooled.directBuffer().writeBytes(bytes) : Unpooled.wrappedBuffer(bytes);
	}

	private static ByteBuf frame(int declaredSize, byte[] body, boolean direct) {
		// Writes the declared size as a VarInt and then the body untouched, so a frame can claim
		// any size whatever its content.
		ByteBuf frame = class_8703.method_53017(Unpooled.buffer(), declaredSize).writeBytes(body);
		return buffer(ByteBufUtil.getBytes(frame), direct);
	}

	@Test
	void setupPlacesReplacesAndRemovesZstdHandlers() {
		EmbeddedChannel channel = framedChannel();
		class_2535 connection = new class_2535(channel);
		connection.method_10760(64, true);
		// Each handler sits directly after its framing partner, which gives this order in the
		// first four names.
		assertEquals(List.of("splitter", "decompress", "prepender", "compress"),
				channel.pipeline().names().subList(0, 4));
		Object decoder = assertInstanceOf(ZstdDecoder.class, channel.pipeline().get("decompress"));
		Object encoder = assertInstanceOf(ZstdEncoder.class, channel.pipeline().get("compress"));

		// A second setup with compression still on swaps in new handler instances instead of
		// keeping the old ones.
		connection.method_10760(64, true);
		assertNotSame(decoder, channel.pipeline().get("decompress"));
		assertNotSame(encoder, channel.pipeline().get("compress"));

		// A negative threshold removes both handlers, and a second removal when none are present
		// must not fail.
		connection.method_10760(-1, true);
		connection.method_10760(-1, true);
		assertNull(channel.pipeline().get("decompress"));
		assertNull(channel.pipeline().get("compress"));
	}

	@Test
	void payloadsRoundTripOverDirectAndHeapBuffers() {
		// 255 bytes is one below the default minimum of 256, so it goes out uncompressed; 4096
		// bytes of a repeating 0 to 9 pattern compress well.
		byte[] below = new byte[255];
		byte[] above = new byte[4096];
		Arrays.fill(below, (byte) 7);
		for (int i = 0; i < above.length; i++) {
			above[i] = (byte) (i % 10);
		}
		for (boolean direct : new boolean[] {true, false}) {
			EmbeddedChannel channel = zstdChannel();
			assertTrue(channel.writeOutbound(buffer(below, direct)));
			ByteBuf raw = channel.readOutbound();
			// duplicate() reads the VarInt without moving raw's own reader index, so raw can be
			// fed back inbound whole below. A leading 0 takes one byte, hence the offset of 1 on
			// the next line.
			assertEquals(0, class_8703.method_53016(raw.duplicate()));
			assertArrayEquals(below, ByteBufUtil.getBytes(raw, 1, raw.readableBytes() - 1));

			assertTrue(channel.writeOutbound(buffer(above, direct)));
			ByteBuf compressed = channel.readOutbound();
			// The wire bytes are copied before reading the size, because method_53016 advances
			// compressed's reader index. The prefix must equal 4096, the uncompressed length.
			byte[] wire = ByteBufUtil.getBytes(compressed);
			assertEquals(above.length, class_8703.method_53016(compressed));
			assertTrue(compressed.readableBytes() < above.length);

			// The compressed frame and the raw one must both decode back to their original
			// payloads.
			assertTrue(channel.writeInbound(buffer(wire, direct)));
			assertArrayEquals(above, ByteBufUtil.getBytes(channel.<ByteBuf>readInbound()));
			assertTrue(channel.writeInbound(raw));
			assertArrayEquals(below, ByteBufUtil.getBytes(channel.<ByteBuf>readInbound()));
		}
	}

	@Test
	void decoderRejectsBadSizesAndGivesNothingForAnEmptyFrame() {
		// Each body is well formed for its declared size but the last, so only the decoder's checks reject them.
		assertThrows(DecoderException.class,
				() -> zstdChannel().writeInbound(frame(255, Zstd.compress(new byte[255]), true)));
		// A declared size of 8388609 is also refused, and so is 400 for a body that inflates to
		// 300, with either buffer kind.
		assertThrows(DecoderException.class,
				() -> zstdChannel().writeInbound(frame(8388609, Zstd.compress(new byte[8388609]), true)));
		byte[] body = Zstd.compress(new byte[300]);
		for (boolean direct : new boolean[] {true, false}) {
			assertThrows(DecoderException.class, () -> zstdChannel().writeInbound(frame(400, body, direct)));
		}
		// An empty frame yields no inbound message, so writeInbound reports false.
		assertFalse(zstdChannel().writeInbound(Unpooled.EMPTY_BUFFER));
	}
}
