/*
 * Holds one terrain tile type read from a stream: its image regions, its blocking flag, its color
 * and its border order. It also keeps global tile pixel sizes in static fields that other map code
 * reads. Constructing a tile from a stream overwrites those static sizes, so the last tile built
 * sets them.
 */
package Moduls;

import Engine.AnimSprite;
import Engine.MathGame;

import java.io.DataInputStream;
import java.io.IOException;

public class Tile
{
	//состояние текущей плитки	
	public int color;
	public int bordersOrder;
	public boolean GP_Block;
	//Графическое отображение и его данные
	public ImageLevelAreaDesc imageDescrsTile; //описание подмассива, для нарезки
	public ImageLevelAreaDesc[] imageDescrsBorders = new ImageLevelAreaDesc[4];
	public AnimSprite Self;
	
	
	public static int width = 36, height = 36, widthHalf = 18, heightHalf = 18;
	public static int width2_3 = 24, height2_3 = 24;
	public static int width2_6 = 12, height2_6 = 12;
	public static int diagonal = 51;
	public static int BordOffset=0;
	
	public static void calculateConstants()
	{
        // The squares are summed in long so large tile sizes do not overflow int before the square
        // root.
        Tile.diagonal = (int) MathGame.sqrtNewton((long) Tile.width * Tile.width + (long) Tile.height * Tile.height);
	}
	
	/**
	 * The stream order is the tile region, four border regions, the blocking flag, the color int
	 * and the border-order int.
	 */
	public Tile(DataInputStream ds, int sinon)
	{
		try
		{
			imageDescrsTile = new ImageLevelAreaDesc(ds);
			for (int j = 0; j < imageDescrsBorders.length; j++)
				imageDescrsBorders[j] = new ImageLevelAreaDesc(ds);
			Self = new AnimSprite(imageDescrsTile);
			GP_Block = ds.readBoolean();
			color = ds.readInt();
			bordersOrder = ds.readInt();
		} catch (IOException e)
		{
		}
		// Derived sizes come from the sprite, so a 36x36 sprite gives half 18, two-thirds 24 and
		// two-sixths 12.
		width = Self.sw; height = Self.sh;widthHalf = width / 2; heightHalf = height / 2;
		width2_3 = width * 2 / 3; height2_3 = height * 2 / 3;
		width2_6 = width * 2 / 6; height2_6 = height * 2 / 6;
		
		// BordOffset is half the height of the first border region.
		BordOffset = imageDescrsBorders[0].rh/2;
	}
	
	/**
	 * Builds an empty tile with no sprite and leaves the static sizes untouched.
	 */
	public Tile()
	{
		Self = null;
	}
}
