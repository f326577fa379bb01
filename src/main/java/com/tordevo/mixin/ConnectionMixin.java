/*
 * Injects at the head of class_2535.method_10760 and does the setup itself. When zstd is enabled,
 * it rebuilds the "decompress" and "compress" handlers and then cancels the original method. When
 * zstd is disabled, it returns at once and the original method runs unchanged.
 */
package com.tordevo.mixin;

import com.tordevo.network.TordeVoConfig;
import com.tordevo.network.ZstdDecoder;
import com.tordevo.network.ZstdEncoder;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import net.minecraft.class_2535;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the connection's compression setup with zstd handlers, installed under
 * the same pipeline names ("decompress", "compress") and removed the same way when
 * compression is turned off (negative threshold).
 */
@Mixin(class_2535.class)
public abstract class ConnectionMixin {
	@Shadow private Channel field_11651;

	@Inject(method = "method_10760", at = @At("HEAD"), cancellable = true)
	private void tordevo$setupZstdCompression(int threshold, boolean validateDecompressed, CallbackInfo ci) {
		if (!TordeVoConfig.ZSTD_ENABLED) {
			return;
		}

		ChannelPipeline pipeline = this.field_11651.pipeline();
		if (threshold >= 0) {
			// Both handlers use the larger of the two values. For example, a threshold of 64 with
			// ZSTD_MIN_SIZE 256 gives 256, so packets under 256 bytes are sent with a zero prefix.
			int effectiveThreshold = Math.max(threshold, TordeVoConfig.ZSTD_MIN_SIZE);
			// Any handler already under this name is removed first, because Netty's addAfter
			// throws when the name already exists in the pipeline.
			if (pipeline.get("decompress") != null) {
				pipeline.remove("decompress");
			}
			pipeline.addAfter("splitter", "decompress",
					new ZstdDecoder(effectiveThreshold, validateDecompressed));

			if (pipeline.get("compress") != null) {
				pipeline.remove("compress");
			}
			pipeline.addAfter("prepender", "compress",
					new ZstdEncoder(effectiveThreshold, TordeVoConfig.ZSTD_LEVEL));
		} else {
			if (pipeline.get("decompress") != null) {
				pipeline.remove("decompress");
			}
			if (pipeline.get("compress") != null) {
				pipeline.remove("compress");
			}
		}
		// Both branches reach this line, so the original setup never runs after the zstd handlers
		// are installed or removed.
		ci.cancel();
	}
}
