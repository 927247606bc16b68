/**
 * Holds a page's items as a growing array with one current index, plus optional previous and next
 * soft controls. Once a Controller is installed, navigation, keys, actions, readiness checks and
 * events go to it instead of the array. Each broadcast method then also reaches the two soft
 * controls. reset must run before selectNext, selectPrevious or pauseCurrent so that index names a
 * real slot.
 */
public class ChildSequence
{
  /**
   * -1 means no current child; getIndex and getCurrentChild report that state.
   */
  protected int index = -1;
  protected Control[] children;
  protected Controller controller;
  /**
   * When true, every reset starts over from the first usable child instead of keeping the current
   * one.
   */
  public boolean wrapAround = false;
  protected Control prevChild;
  protected Control nextChild;
  
  public void selectNext()
  {
    if (controller == null)
    {
      if (children == null) {
        return;
      }
      // Index must already name a slot here; at -1 this access is out of range.
      children[index].disable();
      // move forward, wrapping, to the next usable child
      for (int i = 0; i < children.length + 1; i++)
      {
        index += 1;
        if (index >= children.length) {
          index = 0;
        }
        if (children[index].hasOwner())
        {
          children[index].enable();
          return;
        }
      }
    }
    else
    {
      controller.selectNext();
    }
  }
  
  public void selectPrevious()
  {
    if (controller == null)
    {
      if (children == null) {
        return;
      }
      children[index].disable();
      // move backward, wrapping, to the previous usable child
      for (int i = 0; i < children.length + 1; i++)
      {
        index -= 1;
        if (index < 0) {
          index = (children.length - 1);
        }
        // Only a child whose hasOwner() is true can become current; others are skipped.
        if (children[index].hasOwner())
        {
          children[index].enable();
          return;
        }
      }
    }
    else
    {
      controller.selectPrevious();
    }
  }
  
  public final void pauseCurrent()
  {
    if (controller != null)
    {
      controller.refresh();
    }
    else
    {
      if (children == null) {
        return;
      }
      children[index].refresh();
    }
  }
  
  public final int getIndex()
  {
    if (children != null) {
      return index;
    }
    return -1;
  }
  
  /** Hands the page's navigation to an item that owns it (a text-entry widget). */
  public final void addChild(Controller control)
  {
    // Replaces any earlier controller; the children array stays but is bypassed while one is set.
    controller = control;
  }
  
  public final void setPrevChild(Control control)
  {
    prevChild = control;
  }
  
  public final void setNextChild(Control control)
  {
    nextChild = control;
  }
  
  public final void addChild(Control control)
  {
    // Each call copies the array into one slot larger, so adding n items copies about n²/2
    // references.
    if (children == null)
    {
      children = new Control[1];
      children[0] = control;
    }
    else
    {
      Control[] grown = new Control[children.length + 1];
      System.arraycopy(children, 0, grown, 0, children.length);
      grown[children.length] = control;
      children = grown;
    }
  }
  
  public void setOffset(int key)
  {
    if (controller == null)
    {
      if (children == null) {
        return;
      }
      for (int j = 0; j < children.length; j++)
      {
        // Each child is placed 20 units below the previous one before it gets the key, e.g. the
        // third (j = 2) at 40.
        children[j].setOriginY(j * 20);
        children[j].handleKey(key);
      }
    }
    else
    {
      controller.handleKey(key);
    }
    if (prevChild != null) {
      prevChild.handleKey(key);
    }
    if (nextChild != null) {
      nextChild.handleKey(key);
    }
  }
  
  public void reset()
  {
    if (wrapAround) {
      index = -1;
    }
    if (controller == null)
    {
      // First-time setup: every child gets its action and is disabled, then the first usable one
      // is enabled. If none is usable, index stays 0.
      if (index == -1)
      {
        index = 0;
        if (children == null) {
          return;
        }
        for (int i = 0; i < children.length; i++)
        {
          children[i].handleAction();
          children[i].disable();
        }
        // enable the first usable child
        for (int i = 0; i < children.length; i++) {
          if (children[i].hasOwner())
          {
            children[i].enable();
            index = i;
            break;
          }
        }
      }
      else
      {
        if (children == null) {
          return;
        }
        // A later reset keeps the current selection and only reruns each child's action.
        for (int i = 0; i < children.length; i++) {
          children[i].handleAction();
        }
      }
    }
    else {
      controller.handleAction();
    }
    if (prevChild != null) {
      prevChild.handleAction();
    }
    if (nextChild != null) {
      nextChild.handleAction();
    }
  }
  
  public boolean isAllReady(long time)
  {
    // Starts true, so with no children, controller or soft controls it reports ready; time is not
    // read.
    boolean ready = true;
    if (controller == null)
    {
      for (int i = 0; (children != null) && (i < children.length); i++) {
        ready &= children[i].isSelectable();
      }
    }
    else {
      ready = controller.isSelectable();
    }
    if (prevChild != null) {
      ready &= prevChild.isSelectable();
    }
    if (nextChild != null) {
      ready &= nextChild.isSelectable();
    }
    return ready;
  }
  
  public boolean isAllDone(long time)
  {
    boolean done = true;
    if (controller == null)
    {
      for (int i = 0; (children != null) && (i < children.length); i++) {
        done &= children[i].isFocusable();
      }
    }
    else {
      done = controller.isFocusable();
    }
    if (prevChild != null) {
      done &= prevChild.isFocusable();
    }
    if (nextChild != null) {
      done &= nextChild.isFocusable();
    }
    return done;
  }
  
  public void init()
  {
    if (controller != null)
    {
      controller.onEvent();
    }
    else
    {
      for (int i = 0; (children != null) && (i < children.length); i++) {
        children[i].onEvent();
      }
    }
    if (prevChild != null) {
      prevChild.onEvent();
    }
    if (nextChild != null) {
      nextChild.onEvent();
    }
  }
  
  protected final boolean hasController()
  {
    if (controller != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the controller when set; otherwise the current child, or null when there are none or
   * nothing is selected.
   */
  protected final Control getCurrentChild()
  {
    if (controller != null) {
      return controller;
    }
    if (children == null) {
      return null;
    }
    if (index == -1) {
      return null;
    }
    return children[index];
  }

  // The names the pages' builders and the loading panel use.
  public final void addItem(Control control)
  {
    addChild(control);
  }
  
  public final void addItem(Controller control)
  {
    addChild(control);
  }
  
  public final void setLeftSoft(Control control)
  {
    setPrevChild(control);
  }
  
  public final void setRightSoft(Control control)
  {
    setNextChild(control);
  }
  
  /**
   * The time value goes to setOffset as a key code.
   */
  public final void advance(int time)
  {
    setOffset(time);
  }
  
  public final boolean checkDone(long time)
  {
    return isAllDone(time);
  }
  
  /**
   * pollDone answers with readiness (isSelectable), while checkDone answers with focusability.
   */
  public final boolean pollDone(long time)
  {
    return isAllReady(time);
  }
  
  public final int getValue()
  {
    return getIndex();
  }
}
