package Engine.pool;

/**
 * Contract for objects a pool can stack: a next link, an in-pool flag and a reset hook.
 */
public interface PooleableObject
{

  public void setNextPooleableObject(PooleableObject next);


  public PooleableObject getNextPooleableObject();


  public boolean isPooleableObjectInPool();


  public void setPooleableObjectInPool(boolean v);


  public void cleanPooleableObject();

}
