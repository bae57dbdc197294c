/*
 * Callback that RouteRepository invokes with a terminating profile ID and its SMPP settings.
 */
package route;

import provider.ProviderSmppDTO;

public class RouteRepositoryListeners {
	
@FunctionalInterface
public interface ProfileStatusListener{
		
		void onDataChanged(long profileID,ProviderSmppDTO smppDTO);
	}

}
