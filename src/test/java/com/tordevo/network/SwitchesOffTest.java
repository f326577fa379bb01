/*
 * With both switches turned off by system properties, checks that compression setup leaves the
 * host's zlib handlers in place. It also checks that a game listener sends a slot packet carrying
 * a marked stack in slot 9 as the same object, although the scrubber would otherwise replace it.
 */
package com.tordevo.network;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.compression.JdkZlibDecoder;
import io.netty.handler.codec.compression.JdkZlibEncoder;

import net.minecraft.class_2535;
import net.minecraft.class_2653;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.junit.jupiter.api.Test;

/** Run by its own Surefire execution, with -Dtordevo.zstd=false -Dtordevo.scrubber=false. */
class SwitchesOffTest {
	@Test
	void switchedOffFeaturesLeaveTheHostAlone() {
		EmbeddedChannel channel = ZstdPipelineTest.framedChannel();
		class_2535 connection = new class_2535(channel);
		// Threshold 64 is not negative, so handlers are installed rather than removed.
		connection.method_10760(64, true);
		assertInstanceOf(JdkZlibDecoder.class, channel.pipeline().get("decompress"));
		assertInstanceOf(JdkZlibEncoder.class, channel.pipeline().get("compress"));

		class_2653 packet = new class_2653(0, 0, 9, PacketScrubberTest.marked());
		new class_3244(connection, new class_3222()).method_14364(packet);
		assertSame(packet, channel.readOutbound());
	}
}
