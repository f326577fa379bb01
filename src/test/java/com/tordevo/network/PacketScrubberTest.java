/*
 * Exercises the packet scrubber through the send path, where a listener hands each packet to the
 * connection, which writes it to an embedded channel, and the test reads back what arrived. Stacks
 * are marked with four listed components plus one other. A scrubbed stack is a new object that has
 * lost exactly the listed components and kept the other. Protected slots, containers other than
 * the open menu, other packet types and the base listener type all pass the same object through.
 */
package com.tordevo.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8609;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/** Scrubbing as it happens when a game listener sends a packet. */
class PacketScrubberTest {
	/**
	 * A component outside the listed set, so the checks can show that scrubbing removes only the
	 * listed types.
	 */
	static final class_9331<Object> OTHER = new class_9331<>();
	private static final List<class_9331<Object>> LISTED = List.of(
			class_9334.field_49628, class_9334.field_49632, class_9334.field_49606, class_9334.field_49653);

	/**
	 * A field on each test instance, so every test reads back only its own outbound writes.
	 */
	private final EmbeddedChannel channel = new EmbeddedChannel();
	private final class_3222 player = new class_3222();

	/** A stack with the four listed components and one other. */
	static class_1799 marked() {
		class_1799 stack = new class_1799(1);
		for (class_9331<Object> type : LISTED) {
			stack.set(type, "value");
		}
		stack.set(OTHER, "kept");
		return stack;
	}

	private static boolean scrubbed(class_1799 stack) {
		// True only when the other component survives and none of the four listed remain; an
		// unmarked stack fails the first check.
		return stack.method_57826(OTHER) && LISTED.stream().noneMatch(stack::method_57826);
	}

	private Object send(class_2596<?> packet) {
		// A new game listener is made for each send, and the connection writes straight to the
		// channel, so readOutbound gives the packet object that went onward, whether the original
		// or a replacement.
		new class_3244(new class_2535(this.channel), this.player).method_14364(packet);
		return this.channel.readOutbound();
	}

	@Test
	void contentPacketsLoseListedComponentsOutsideProtectedSlots() {
		// nCopies shares one empty stack across all slots, so untouched slots must come back as
		// that very instance for the identity check below to pass.
		List<class_1799> inventory = new ArrayList<>(Collections.nCopies(46, new class_1799(0)));
		for (int slot : new int[] {1, 5, 8, 9, 35, 36, 44, 45}) {
			inventory.set(slot, marked());
		}
		class_2649 sent = (class_2649) send(new class_2649(0, 3, inventory, marked()));
		for (int slot = 0; slot < 46; slot++) {
			// In menu 0's 46 slots, only the marked slots 1, 9 and 35 may change. For example,
			// slot 1 must become a new object while marked slot 5 and every unmarked slot stay the
			// same instance.
			boolean unprotected = slot == 1 || slot == 9 || slot == 35;
			assertEquals(unprotected, sent.comp_3839().get(slot) != inventory.get(slot), "slot " + slot);
		}
		assertTrue(scrubbed(sent.comp_3839().get(1)));
		assertFalse(scrubbed(inventory.get(1)));
		assertEquals(3, sent.comp_3838());

		// In container 2 with 63 slots, the bound lies between 53 and 54: slot 53 is scrubbed and
		// slot 54 is left as it is.
		List<class_1799> chest = new ArrayList<>(Collections.nCopies(63, new class_1799(0)));
		chest.set(53, marked());
		chest.set(54, marked());
		sent = (class_2649) send(new class_2649(2, 0, chest, new class_1799(0)));
		assertTrue(scrubbed(sent.comp_3839().get(53)));
		assertSame(chest.get(54), sent.comp_3839().get(54));

		// With no marked stack left in an unprotected slot, the whole packet must pass through
		// without being replaced.
		chest.set(53, new class_1799(0));
		class_2649 untouched = new class_2649(2, 0, chest, new class_1799(0));
		assertSame(untouched, send(untouched));
	}

	@Test
	void slotPacketsFollowTheSameRulesForTheOpenMenuOnly() {
		// Only the stack is replaced; the container id 0, state id 4 and slot 9 are carried over
		// unchanged.
		class_2653 sent = (class_2653) send(new class_2653(0, 4, 9, marked()));
		assertTrue(scrubbed(sent.method_11449()));
		assertEquals(4, sent.method_37439());
		assertEquals(9, sent.method_11450());
		class_2653 armor = new class_2653(0, 4, 6, marked());
		assertSame(armor, send(armor));

		// Opens menu 2 with 63 slots; slot packets then follow the same 53/54 bound as content
		// packets, and a packet for container 5, which is not the open menu, comes through
		// unchanged.
		this.player.field_7512 = new class_1703(2, 63);
		assertTrue(scrubbed(((class_2653) send(new class_2653(2, 0, 53, marked()))).method_11449()));
		for (class_2653 kept : List.of(new class_2653(2, 0, 54, marked()), new class_2653(5, 0, 1, marked()))) {
			assertSame(kept, send(kept));
		}
	}

	@Test
	void otherListenersAndPacketsPassUnchanged() {
		class_2653 packet = new class_2653(0, 0, 9, marked());
		// The base listener type, rather than the game one, sends a marked stack in slot 9
		// unchanged.
		new class_8609(new class_2535(this.channel)).method_14364(packet);
		assertSame(packet, this.channel.readOutbound());
		class_2596<?> other = new class_2596<Object>() {
		};
		assertSame(other, send(other));
	}
}
