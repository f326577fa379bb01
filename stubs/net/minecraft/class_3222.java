/* Stand-in for Minecraft (see README): a player on the server, with the menu it has open. */
package net.minecraft;

public class class_3222 {
	public class_1703 field_7512;
}
