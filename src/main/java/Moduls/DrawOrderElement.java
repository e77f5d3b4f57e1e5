package Moduls;

import javax.microedition.lcdui.Graphics;

/*
 Базовый класс элемента очереди перерисовки.
 Наследники реализуют методы draw(), newInstance() и returnInstance().
 Элемент может состоять только в одной очереди, так как хранит одну пару ссылок next/prev.
 */
public abstract class DrawOrderElement{
	
	//Наследованный линейный двусвязный список
	public DrawOrderElement next=null;
	/**
	 * The factory reuses next as its free-list link, so a pooled element must not still be in a
	 * draw queue.
	 */
	public DrawOrderElement prev=null;
	
	//Координаты
	public short rx;
	public short ry;
	//Значение для задания порядка перерисовки
	public short sortInd;
	
	public DrawOrderElement(short rx,short ry,short sortInd){
		this.rx=rx;
		this.ry=ry;
		this.sortInd=sortInd;
	}
	
	/*
	Метод для сравнения положений двух элементов в очереди перерисовки (больше-меньше).
	Сравнение по sortInd, при равенстве по rx.
	*/
	public boolean isGreater(DrawOrderElement compWith){
		// Equal sortInd and rx give false in both directions, so the order of such elements rests
		// on where they were inserted.
		return ((sortInd>compWith.sortInd) || (sortInd==compWith.sortInd && rx>compWith.rx));
	}
	
	/*
	Метод для проверки, имеет ли данный экземлпяр элемента перерисовки видимую часть.
	  По умолчанию возвращает false.
	*/
	public boolean isHaveVisualFrame(){
		return false;
	}
	/*
	Методы, возвращающие видимую границу элемента.
	 По умолчанию возвращают rx по Х и ry по Y, т.е. вырожденный размер.
	*/
	public int getVisualFrameLeft(){
		return rx;
	}
	public int getVisualFrameRight(){
		return rx;
	}
	public int getVisualFrameTop(){
		return ry;
	}
	public int getVisualFrameBottom(){
		return ry;
	}
	
	/*
	 Перерисовка данного элемента на переданном графическом контексте.
	*/
	public abstract void draw(Graphics g);
	
	/*
	 Создание нового экземпляра данного класса для фабрики.
	*/
	public abstract DrawOrderElement newInstance();
	
	/*
	 Возвращение данного экземпляра в фабрику для повторного использования.
	  */
	public abstract void returnInstance();
}
