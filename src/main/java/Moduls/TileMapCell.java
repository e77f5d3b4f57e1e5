/*
 * Holds one map cell: its tile, four border indices, a decoration, a town and a text index, where
 * -1 means none, plus decoration lists and a blocking flag. reset returns the cell to that empty
 * state so it can be reused.
 */
package Moduls;

public class TileMapCell
{
	public short tileInd = -1;
	public short borderV0 = -1, borderV1 = -1, borderH0 = -1, borderH1 = -1;
	public short decorTri = -1;
	public short townInd = -1;
	public short textInd = -1;

	public TileMapElement[] decors;
	public TileMapElement[] decorsDraw;

	public boolean block = false;

	public void reset()
	{
		textInd = -1;
		borderV0 = -1;
		borderV1 = -1;
		borderH0 = -1;
		borderH1 = -1;
		decorTri = -1;
		townInd = -1;
		tileInd = -1;
		block = false;
		decors = null;
		decorsDraw = null;
	}
}
