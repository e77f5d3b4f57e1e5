/*
 * Immutable command with a label, type and priority; Displayable turns each added command into a
 * button showing its label.
 */
package javax.microedition.lcdui;

public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;

	final String label;
	final int type;
	final int priority;

	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.type = commandType;
		this.priority = priority;
	}
}
