/* Stand-in for Minecraft (see README): the packet with one container slot. */
package net.minecraft;

public class class_2653 implements class_2596<Object> {
	private final int containerId;
	private final int stateId;
	private final int slot;
	private final class_1799 stack;

	public class_2653(int containerId, int stateId, int slot, class_1799 stack) {
		this.containerId = containerId;
		this.stateId = stateId;
		this.slot = slot;
		// Keeps the given stack itself, whereas Minecraft's constructor stores a copy.
		this.stack = stack;
	}

	public int method_11452() {
		return this.containerId;
	}

	public int method_37439() {
		return this.stateId;
	}

	public int method_11450() {
		return this.slot;
	}

	public class_1799 method_11449() {
		return this.stack;
	}
}
