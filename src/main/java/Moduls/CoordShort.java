package Moduls;

//Сожержит короткие координаты, используется при пересчетах коорлинат
public class CoordShort{
	
	//координата по оси X
	public short x;
	//координата по оси Y
	public short y;
	
	/**
	 * Leaves both coordinates at 0. Values must fit in a short.
	 */
	public CoordShort(){}
	
	//Конструктор, задает координаты
	//@param x - координата по оси X
	//@param y - координата по оси Y
	public CoordShort(short x,short y){
		this.x=x;
		this.y=y;
	}
}
