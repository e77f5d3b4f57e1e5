/*
 * Holds the next link and in-pool flag that ObjectsPool uses to chain returned objects; subclasses
 * still supply cleanPooleableObject.
 */
package Engine.pool;

public abstract class DefaultPooleableObject implements PooleableObject
{
  private PooleableObject next = null;
  private boolean inPool = false;


  public void setPooleableObjectInPool(boolean v)
  {
    inPool = v;
  }


  public boolean isPooleableObjectInPool()
  {
    return inPool;
  }


  public void setNextPooleableObject(PooleableObject next)
  {
    this.next = next;
  }


  public PooleableObject getNextPooleableObject()
  {
    return next;
  }
}
