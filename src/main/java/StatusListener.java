/**
 * Receives a status message string from whoever holds the listener.
 */
public interface StatusListener {
   void setMessage(String message);
}
