/*
 * Binds a Delegateable to an int context so execute() later calls executeDelegated with it.
 */
package Engine;

public class Delegate
{

public Delegateable delegateable;
public int context;


public Delegate(Delegateable _delegateable, int _context)
{
	delegateable = _delegateable;
	context = _context;
}


public void execute()
{
	delegateable.executeDelegated(context);
}


}
