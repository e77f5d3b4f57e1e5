/*
 * Base for map objects that are drawn in sort order and advanced each tick through update(dt).
 */
package Base;

import Moduls.DrawOrderElement;

public abstract class GameSimpleObject extends DrawOrderElement {
	public GameSimpleObject(short rx, short ry, short sortInd) {
		super(rx, ry, sortInd);
	}

	abstract public boolean update(int dt);

}
