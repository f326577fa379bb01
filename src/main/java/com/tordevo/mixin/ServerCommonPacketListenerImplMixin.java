package com.tordevo.mixin;

import com.tordevo.network.TordeVoConfig;
import com.tordevo.network.PacketScrubber;

import net.minecraft.class_2596;
import net.minecraft.class_3244;
import net.minecraft.class_8609;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hooks the server's outgoing packet send so that, for game connections, every
 * packet passes through {@link PacketScrubber#scrub} before it is written.
 */
@Mixin(class_8609.class)
public abstract class ServerCommonPacketListenerImplMixin {
	/**
	 * Replaces the packet argument at entry, so the rest of the send path only sees the scrubbed
	 * packet.
	 */
	@ModifyVariable(method = "method_14364(Lnet/minecraft/class_2596;)V",
			at = @At("HEAD"), argsOnly = true)
	private class_2596<?> tordevo$scrubOutgoingPacket(class_2596<?> packet) {
		if (!TordeVoConfig.SCRUBBER_ENABLED) {
			return packet;
		}
		// Only game listeners supply the player whose open menu is checked; the Object cast lets
		// this compile inside the mixin.
		if ((Object) this instanceof class_3244 game) {
			return PacketScrubber.scrub(packet, game.field_14140);
		}
		return packet;
	}
}
