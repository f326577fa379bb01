/* Stand-in for Minecraft (see README): a packet for listeners of type T. */
package net.minecraft;

public interface class_2596<T> {
}
