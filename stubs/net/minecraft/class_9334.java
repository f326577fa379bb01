/* Stand-in for Minecraft (see README): the data component types the mod names. */
package net.minecraft;

public final class class_9334 {
	public static final class_9331<Object> field_49628 = new class_9331<>();
	public static final class_9331<Object> field_49632 = new class_9331<>();
	public static final class_9331<Object> field_49606 = new class_9331<>();
	public static final class_9331<Object> field_49653 = new class_9331<>();

	private class_9334() {
	}
}
