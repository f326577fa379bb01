/* Stand-in for Minecraft (see README): a data component type. */
package net.minecraft;

public final class class_9331<T> {
}
