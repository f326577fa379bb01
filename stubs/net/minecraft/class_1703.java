/* Stand-in for Minecraft (see README): a menu, with its id and slots. */
package net.minecraft;

import java.util.Collections;
import java.util.List;

public class class_1703 {
	public final int field_7763;
	public final List<Object> field_7761;

	public class_1703(int id, int slots) {
		this.field_7763 = id;
		this.field_7761 = Collections.nCopies(slots, null);
	}
}
