/*
 * One walk-path step: map coordinates plus the direction byte written with it into walk requests.
 */
package Base;

public class GameWalkPathElement {
	public short x, y;
	public byte  watchDirection;
	public GameWalkPathElement(short x, short y, byte watchDirection) {
		this.x = x;
		this.y = y;
		this.watchDirection = watchDirection;
	}
}
