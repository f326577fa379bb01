/* Stand-in for Minecraft (see README): the listener common to a connection's phases. */
package net.minecraft;

public class class_8609 {
	private final class_2535 connection;

	public class_8609(class_2535 connection) {
		this.connection = connection;
	}

	public void method_14364(class_2596<?> packet) {
		this.connection.send(packet);
	}
}
