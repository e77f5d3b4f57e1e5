/*
 * Keeps returned objects in a stack linked through each object's own next field, so the pool needs
 * no collection of its own. peekPooleableObject pops the top object, or asks the subclass to
 * create one when the stack is empty. The return methods flag, clean and push objects. A disabled
 * pool stores nothing, so every peek creates a new object.
 */
package Engine.pool;

import java.util.Vector;

public abstract class ObjectsPool
{
  private PooleableObject topObject = null;
  private final boolean enabled;


  public ObjectsPool()
  {
    enabled = true;
  }


  public ObjectsPool(boolean enabled)
  {
    this.enabled = enabled;
  }


  public boolean isEnabled()
  {
    return enabled;
  }


  /**
   * Если пул пуст или выключен, то создается новый объект.
   * 
   * @return объект
   */
  public PooleableObject peekPooleableObject()
  {
    PooleableObject tmp;
    if (!enabled)
    {
      tmp = createPooleableObject();
    } else if (topObject == null)
    {
      tmp = createPooleableObject();
      tmp.setPooleableObjectInPool(false);
    } else
    {
      tmp = topObject;
      tmp.setPooleableObjectInPool(false);
      topObject = topObject.getNextPooleableObject();
    }
    return tmp;
  }


  public abstract PooleableObject createPooleableObject();


  public void returnPooleableObject(PooleableObject obj)
  {
    if (enabled)
    {
      // A second return of an object already flagged would link it into the stack twice and
      // corrupt the chain, so it is rejected.
      if (obj.isPooleableObjectInPool()) { throw new RuntimeException("PooleableObject allready mark in Pool"); }
      obj.setPooleableObjectInPool(true);
      obj.cleanPooleableObject();
      obj.setNextPooleableObject(topObject);
      topObject = obj;
    }
  }


  public void returnPooleableObjects(Vector objs)
  {
    if (enabled)
    {
      for (int i = 0; i < objs.size(); i++)
      {
        returnPooleableObject((PooleableObject) objs.elementAt(i));
      }
    }
  }


  /**
   * Unlike returnPooleableObjects, this also empties the vector, even when the pool is disabled.
   * An empty vector is left untouched.
   */
  public void returnPooleableObjectsWithClean(Vector objs)
  {
    if (objs.size() != 0)
    {
      if (!enabled)
      {
        objs.removeAllElements();
      } else
      {
        for (int i = 0; i < objs.size(); i++)
        {
          returnPooleableObject((PooleableObject) objs.elementAt(i));
        }
        objs.removeAllElements();
      }
    }
  }
}
