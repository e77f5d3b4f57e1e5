package Moduls;

/*
Фабрика используется для переиспользования экземпляров классов-наследников DrawOrderElement.
 Возвращенные экземпляры хранятся в списке и выдаются повторно, новые создаются через newInstance().
 */
public class DrawOrderElementFactory{

	private DrawOrderElement first=null;
	/**
	 * Prototype, used only to create new instances when nothing has been returned.
	 */
	private DrawOrderElement factory;
	
	public DrawOrderElementFactory(DrawOrderElement factory){
		this.factory=factory;
	}
	
	public DrawOrderElement getInstance(){
		DrawOrderElement res;
		if (first==null)res=factory.newInstance();
		else{
			 res=first;
			 first=res.next;
			 res.next=null;
			 res.prev=null;
		}
		return res;
	}
	
	/**
	 * Pushes to the front of the pool, so the last element returned is the first reused.
	 */
	public void returnInstance(DrawOrderElement el){
		 el.prev=null;
		 el.next=first;
		 first=el;
	}
}
