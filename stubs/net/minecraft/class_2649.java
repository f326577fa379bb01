/* Stand-in for Minecraft (see README): the packet with a container's whole content. */
package net.minecraft;

import java.util.List;

public record class_2649(int comp_3837, int comp_3838, List<class_1799> comp_3839, class_1799 comp_3840)
		implements class_2596<Object> {
}
