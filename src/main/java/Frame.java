/**
 * Holds an id, an int value that starts at zero and can be set, and a data array kept by
 * reference. The constructor ignores its three other arguments.
 */
public final class Frame
{
  private int id;
  
  private int value;
  
  private int[] data;
  
  static {
    int[] sizes = {5, 5, 6, 6};
  }
  
  public Frame(int id, int reserved1, int reserved2, int[] data, int[] reserved3)
  {
    this.id = id;
    this.data = data;
    value = 0;
  }
  
  public final int getId() {
    return id;
  }
  
  public final void setValue(int value) {
    this.value = value;
  }
  
  public final int getValue() {
    return value;
  }
  
  public final int[] getData() {
    return data;
  }
}
