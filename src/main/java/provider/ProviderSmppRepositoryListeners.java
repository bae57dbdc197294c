/*
 * Three single-method callbacks through which ProviderSmppRepository reports changed SMPP
 * settings, inactive profiles and each extra session to open.
 */
package provider;

public class ProviderSmppRepositoryListeners {

    @FunctionalInterface
    public interface CreateNewSessionListener {
        public void onDataChanged(long profileID);

    }

    @FunctionalInterface
    public interface DataSessionChangeListener {
        public void onDataChanged(String systemID);

    }

    @FunctionalInterface
    public interface DataChangeListener {
        public void onDataChanged(String systemID, boolean isSystemIDChange);

    }
}
