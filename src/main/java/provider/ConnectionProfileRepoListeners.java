/*
 * Callbacks that ConnectionProfileRepository invokes with a system ID, alone or together with the
 * changed profile.
 */
package provider;

public class ConnectionProfileRepoListeners {

    @FunctionalInterface
    public interface IpChangeListener {
        void onDataChanged(String systemID);
    }

    @FunctionalInterface
    public interface IpWithProfileChangeListener {
        void onDataChanged(String systemID, ConnectionProfileDTO profileDTO);
    }

}
