/**
 * Single-method callback for anything that accepts a text message.
 */
public interface MessageTarget
{
    void setMessage(String message);
}
