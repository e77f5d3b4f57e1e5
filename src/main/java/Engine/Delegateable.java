/*
 * Callback that a Delegate invokes with its stored integer context.
 */
package Engine;

public interface Delegateable
{

public abstract void executeDelegated(int context);
}
