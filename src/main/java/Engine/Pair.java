/*
 * Holds two untyped values together, publicly mutable.
 */
package Engine;

public class Pair {
	
	public Object value1;
	public Object value2;
	
	public Pair(final Object value1, final Object value2){
		
		this.value1 = value1;
		this.value2 = value2;
		
	}
	
}
