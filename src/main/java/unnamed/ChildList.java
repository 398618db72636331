/*
 * A Vector that uses the given array as its storage, uncopied, growing by five.
 */
package unnamed;

import java.util.Vector;

final class ChildList extends Vector {
	private final Component[] nodes;

	ChildList(final int n, final Component[] array) {
		super(0);
		this.nodes = array;
		this.elementData = this.nodes;
		this.elementCount = this.elementData.length;
		this.capacityIncrement = 5;
	}
}
