/* Stand-in for Minecraft (see README): a connection over a Netty channel. */
package net.minecraft;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.compression.JdkZlibDecoder;
import io.netty.handler.codec.compression.JdkZlibEncoder;

public class class_2535 {
	private Channel field_11651;

	public class_2535(Channel channel) {
		this.field_11651 = channel;
	}

	/** Installs the host's own zlib handlers, or removes them for a negative threshold. */
	public void method_10760(int threshold, boolean validate) {
		ChannelPipeline pipeline = this.field_11651.pipeline();
		for (String name : new String[] {"decompress", "compress"}) {
			if (pipeline.get(name) != null) {
				pipeline.remove(name);
			}
		}
		if (threshold >= 0) {
			pipeline.addAfter("splitter", "decompress", new JdkZlibDecoder());
			pipeline.addAfter("prepender", "compress", new JdkZlibEncoder());
		}
	}

	public void send(class_2596<?> packet) {
		this.field_11651.writeAndFlush(packet);
	}
}
