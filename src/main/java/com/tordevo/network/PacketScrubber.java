package com.tordevo.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2596;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_3222;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

/**
 * Strips the components listed in {@link #SCRUBBED_COMPONENTS} from item stacks in
 * outgoing container content and container slot packets, leaving protected player
 * slots untouched.
 */
public final class PacketScrubber {
	/**
	 * Indices in the player's own inventory menu: 5..8 armor, 36..44 hotbar, 45 offhand.
	 */
	private static final int PLAYER_ARMOR_START = 5;
	private static final int PLAYER_ARMOR_END = 8;
	private static final int PLAYER_HOTBAR_START = 36;
	/** Offhand slot index in the player's own inventory menu. */
	private static final int PLAYER_OFFHAND_SLOT = 45;
	private static final int HOTBAR_SIZE = 9;

	/** Components removed from stacks in non-protected slots before they are sent. */
	private static final class_9331<?>[] SCRUBBED_COMPONENTS = {
			class_9334.field_49628,
			class_9334.field_49632,
			class_9334.field_49606,
			class_9334.field_49653
	};

	private PacketScrubber() {
	}

	/** Returns a scrubbed replacement for {@code packet}, or {@code packet} itself if nothing needed stripping. */
	public static class_2596<?> scrub(class_2596<?> packet, class_3222 player) {
		if (packet instanceof class_2649 content) {
			return scrubContent(content);
		}
		if (packet instanceof class_2653 slot) {
			return scrubSlot(slot, player);
		}
		return packet;
	}

	private static class_2596<?> scrubContent(class_2649 packet) {
		List<class_1799> items = packet.comp_3839();
		int menuSize = items.size();
		// Copied only when the first stack needs stripping, so an untouched packet comes back as
		// the same instance without allocating.
		List<class_1799> scrubbed = null;
		for (int i = 0; i < menuSize; i++) {
			class_1799 stack = items.get(i);
			// Protected slots are sent unchanged.
			if (isProtectedSlot(packet.comp_3837(), i, menuSize)) {
				continue;
			}
			if (needsScrub(stack)) {
				if (scrubbed == null) {
					scrubbed = new ArrayList<>(items);
				}
				scrubbed.set(i, scrubStack(stack));
			}
		}
		if (scrubbed == null) {
			return packet;
		}
		// Rebuilt with the other fields passed through; the incoming list is left unmodified.
		return new class_2649(
				packet.comp_3837(),
				packet.comp_3838(),
				scrubbed,
				packet.comp_3840());
	}

	private static class_2596<?> scrubSlot(class_2653 packet, class_3222 player) {
		int containerId = packet.method_11452();
		int slot = packet.method_11450();
		// Container 0 needs no open-menu lookup because its protected indices are fixed.
		if (containerId == 0) {
			// Player's own inventory: armor, hotbar and offhand are left untouched.
			if (isProtectedPlayerSlot(slot)) {
				return packet;
			}
		} else {
			// Only scrub updates for the currently open menu; anything else passes unchanged.
			class_1703 menu = player.field_7512;
			// Without the open menu its size is unknown, so the hotbar cannot be located and the
			// update is passed through.
			if (menu == null || menu.field_7763 != containerId) {
				return packet;
			}
			if (isProtectedSlot(containerId, slot, menu.field_7761.size())) {
				return packet;
			}
		}
		class_1799 stack = packet.method_11449();
		if (!needsScrub(stack)) {
			return packet;
		}
		return new class_2653(containerId, packet.method_37439(), slot, scrubStack(stack));
	}

	/**
	 * Whether {@code slot} in the player's own inventory menu is an armor, hotbar or
	 * offhand slot.
	 */
	private static boolean isProtectedPlayerSlot(int slot) {
		// Covers 36..45 (hotbar and offhand) and 5..8 (armor); other player slots may be scrubbed.
		return (slot >= PLAYER_HOTBAR_START && slot <= PLAYER_OFFHAND_SLOT)
				|| (slot >= PLAYER_ARMOR_START && slot <= PLAYER_ARMOR_END);
	}

	/**
	 * Whether {@code slot} in {@code containerId}'s menu must be left untouched.
	 *
	 * <p>For {@code containerId 0} (the player's own inventory) this defers to
	 * {@link #isProtectedPlayerSlot(int)}. For any other container, the last
	 * {@value #HOTBAR_SIZE} slots of the menu (the player's hotbar) are protected.</p>
	 */
	private static boolean isProtectedSlot(int containerId, int slot, int menuSize) {
		if (containerId == 0) {
			return isProtectedPlayerSlot(slot);
		}
		// Example: a 63-slot menu protects 54..62. A menu with fewer than nine slots protects
		// nothing.
		return menuSize >= HOTBAR_SIZE && slot >= menuSize - HOTBAR_SIZE;
	}

	private static boolean needsScrub(class_1799 stack) {
		// Empty stacks are never scrubbed, which keeps them from forcing a copy.
		if (stack.method_7960()) {
			return false;
		}
		// Stops at the first listed component present.
		for (class_9331<?> type : SCRUBBED_COMPONENTS) {
			if (stack.method_57826(type)) {
				return true;
			}
		}
		return false;
	}

	private static class_1799 scrubStack(class_1799 stack) {
		class_1799 copy = stack.method_7972();
		for (class_9331<?> type : SCRUBBED_COMPONENTS) {
			copy.method_57381(type);
		}
		return copy;
	}
}
