import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Per-MIDlet settings kept in a local store and, when enabled, in a second persistent store.
 */
public final class AppSettings {
   private MIDlet midlet;
   private boolean persistent;
   /** Maps MIDlet contexts to their settings singletons; avoids re-opening stores. */
   private static Hashtable instances = new Hashtable();
   /** Local store; always written, read when the persistent store is not in use. */
   private Hashtable localStore;
   /** Second store; read first and also written when {@link #persistent} is set. */
   private Hashtable remoteStore;
   /** Quick-connect entries loaded from the application descriptor. */
   private Vector quickConnects = null;

   /**
    * Returns the AppSettings instance for the given MIDlet context.
    *
    * @param midlet MIDlet context used to locate the appropriate backing store.
    * @return the settings instance backed by local or remote storage.
    */
   public static AppSettings getInstance(MIDlet midlet) {
      if(!instances.containsKey(midlet)) {
         AppSettings settings = new AppSettings(midlet);
         instances.put(midlet, settings);
      }

      return (AppSettings)instances.get(midlet);
   }

   /**
    * Private constructor; loads both stores and decides whether the persistent store is used.
    *
    * @param midlet MIDlet context used to open the stores.
    */
   private AppSettings(MIDlet midlet) {
      this.midlet = midlet;
      this.loadRemote();

      try {
         if(false) {
            throw (IOException)null;
         }
         this.localStore = SettingsStorage.loadLocal();
      } catch (IOException e) {
         ;
      }

      this.persistent = false;
      if(this.remoteStore != null) {
         if(!RecordUtil.isInitialized(this.remoteStore, midlet)) {
            RecordUtil.setInitialized(this.remoteStore, midlet, true);
            this.saveRemote();
            this.loadRemote();
         }

         if(this.remoteStore != null) {
            this.persistent = RecordUtil.isEnabled(this.remoteStore, midlet);
         }
      }

   }

   /**
    * Loads the remote store; it stays {@code null} when loading fails.
    */
   private void loadRemote() {
      this.remoteStore = null;

      try {
         if(false) {
            throw (IOException)null;
         }
         this.remoteStore = SettingsStorage.loadRemote();
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Saves the remote store.
    */
   private void saveRemote() {
      try {
         if(false) {
            throw (IOException)null;
         }
         SettingsStorage.saveRemote(this.remoteStore);
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Saves the local store.
    */
   private void saveLocal() {
      try {
         if(false) {
            throw (IOException)null;
         }
         SettingsStorage.saveLocal(this.localStore);
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Reads a property by index, falling back to the local store when the remote store does not
    * contain the value.
    *
    * @param property keyed enumeration value.
    * @return the property value, or {@code null} if not found in either store.
    */
   public final BluetoothConnection get(int property) {
      Hashtable v;
      if(this.persistent) {
         v = this.remoteStore;
      } else {
         v = this.localStore;
      }

      BluetoothConnection entry;
      if((entry = RecordUtil.getEntry(v, property)) == null && this.persistent) {
         entry = RecordUtil.getEntry(this.localStore, property);
      }

      return entry;
   }

   /**
    * Writes a property into both the local and (if persistent) the remote store.
    *
    * @param property keyed enumeration value.
    * @param value    value to store.
    */
   public final void put(int property, BluetoothConnection value) {
      RecordUtil.putEntry(this.localStore, property, value);
      this.saveLocal();
      if(this.persistent) {
         RecordUtil.putEntry(this.remoteStore, property, value);
         this.saveRemote();
      }

   }

   /**
    * Returns whether the Auto.Connect preference is enabled.
    * <p>
    * When the persistent store lacks the key but the local store has it, the local value is
    * copied over. If the key is still missing, the default is taken from the
    * {@code zc-ac-enabled} application descriptor property when present, defaulting to {@code
    * true}.
    *
    * @return {@code true} if Auto.Connect is enabled
    */
   public final boolean isAutoConnect() {
      Hashtable store;
      if(this.persistent) {
         store = this.remoteStore;
      } else {
         store = this.localStore;
      }

      boolean enabled;
      if(this.persistent && !this.remoteStore.containsKey("zp.ace") && this.localStore.containsKey("zp.ace")) {
         this.setAutoConnect(RecordUtil.getAutoConnect(this.localStore));
      }

      if(!store.containsKey("zp.ace")) {
         enabled = true;
         String property;
         if((property = this.midlet.getAppProperty("zc-ac-enabled")) != null) {
            enabled = property.equals("true");
         }

         this.setAutoConnect(enabled);
      } else {
         enabled = RecordUtil.getAutoConnect(store);
      }

      return enabled;
   }

   /**
    * Sets the Auto.Connect preference.
    * <p>
    * Persists the flag to the local store and, when a persistent store is available, to the remote
    * store as well.
    *
    * @param enabled whether Auto.Connect should be enabled
    */
   public final void setAutoConnect(boolean enabled) {
      RecordUtil.setAutoConnect(this.localStore, enabled);
      this.saveLocal();
      if(this.persistent) {
         RecordUtil.setAutoConnect(this.remoteStore, enabled);
         this.saveRemote();
      }

   }

   /**
    * Lazily reads the {@code controller-quickconnect-N} descriptor properties, numbered from 1,
    * as label:value pairs. Reading stops at the first missing number; entries without a colon are
    * skipped.
    *
    * @return the parsed quick-connect list
    */
   public final Vector getQuickConnects() {
      if(this.quickConnects == null) {
         this.quickConnects = new Vector();
         int index = 1;

         String entry;
         while((entry = this.midlet.getAppProperty("controller-quickconnect-" + index)) != null) {
            ++index;
            int colon;
            if((colon = entry.indexOf(58)) >= 0) {
               String label = entry.substring(0, colon);
               String number = entry.substring(colon + 1);
               if(label != null && number != null) {
                  this.quickConnects.addElement(ObjectFactory.createPair(label, number));
               }
            }
         }
      }

      return this.quickConnects;
   }
}
