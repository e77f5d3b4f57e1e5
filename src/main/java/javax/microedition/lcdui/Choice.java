/*
 * Holds the single choice-type constant, EXCLUSIVE, which ChoiceGroup implements.
 */
package javax.microedition.lcdui;

public interface Choice {
	public static final int EXCLUSIVE = 1;
}
