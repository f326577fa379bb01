/* Stand-in for Minecraft (see README): the listener of a player in game. */
package net.minecraft;

public class class_3244 extends class_8609 {
	public class_3222 field_14140;

	public class_3244(class_2535 connection, class_3222 player) {
		super(connection);
		this.field_14140 = player;
	}
}
