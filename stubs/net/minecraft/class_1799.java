/* Stand-in for Minecraft (see README): an item stack holding data components. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
	private final int count;
	private final Map<class_9331<?>, Object> components = new HashMap<>();

	public class_1799(int count) {
		this.count = count;
	}

	/**
	 * Empty here only by count, unlike Minecraft, where a stack of air is also empty.
	 */
	public boolean method_7960() {
		return this.count <= 0;
	}

	public boolean method_57826(class_9331<?> type) {
		return this.components.containsKey(type);
	}

	public class_1799 method_7972() {
		class_1799 copy = new class_1799(this.count);
		copy.components.putAll(this.components);
		return copy;
	}

	public Object method_57381(class_9331<?> type) {
		return this.components.remove(type);
	}

	public <T> void set(class_9331<T> type, T value) {
		this.components.put(type, value);
	}
}
