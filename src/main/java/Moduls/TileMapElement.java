/*
 * Holds one placed map element as short pixel position, sprite index and extra height, filled
 * either field by field or through the four-argument constructor.
 */
package Moduls;

public class TileMapElement
{
	public short x, y;
	public short sprite;
	public short addHeight;

	public TileMapElement()
	{
	}

	public TileMapElement(short x, short y, short sprite, short addHeight)
	{
		super();
		this.x = x;
		this.y = y;
		this.sprite = sprite;
		this.addHeight = addHeight;
	}
}
