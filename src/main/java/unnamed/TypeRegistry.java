package unnamed;

import java.util.Vector;

/**
 * Written from its only caller (Coin's static block): records the type ids that classes
 * register when they load.
 */
public final class TypeRegistry {
	
	private static final Vector types = new Vector();
	
	public static void register(int id) {
		// Duplicate ids are kept, and entries are only ever added.
		types.addElement(new Integer(id));
	}
}
