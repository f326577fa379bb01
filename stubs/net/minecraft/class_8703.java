/* Stand-in for Minecraft (see README): VarInt, 7-bit groups low first, high bit set for more. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

public final class class_8703 {
	private class_8703() {
	}

	public static int method_53015(int value) {
		int size = 1;
		while ((value & -128) != 0) {
			value >>>= 7;
			size++;
		}
		return size;
	}

	public static int method_53016(ByteBuf buf) {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		throw new RuntimeException("VarInt too big");
	}

	public static ByteBuf method_53017(ByteBuf buf, int value) {
		while ((value & -128) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		return buf.writeByte(value);
	}
}
