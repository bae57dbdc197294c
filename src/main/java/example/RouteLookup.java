package example;

import destination.SMSDestinationRepository;

import java.util.List;

import provider.ProviderDTO;
import provider.ProviderRepository;

import route.RouteDTO;
import route.RouteRepository;

/**
 * Finds the routes for a message the way the gateway does. Arguments: provider ID, origin
 * profile ID, dialled number.
 */
public class RouteLookup {

	public static void main(String[] args) {
		long providerID = Long.parseLong(args[0]);
		long profileID = Long.parseLong(args[1]);
		String dialledNumber = args[2];

		long destinationID = SMSDestinationRepository.getInstance().getMCCMNCfromRepository(dialledNumber);
		System.out.println("destination ID: " + destinationID);

		List<RouteDTO> routes = RouteRepository.getInstance().getRouteListByDestAndAccountID(providerID, profileID, destinationID);
		System.out.println("valid routes: " + routes);

		if (routes != null) {
			ProviderDTO terProvider = ProviderRepository.getInstance().getSMSProviderDTOByID(routes.get(0).terProviderID);
			System.out.println("terminating provider of the first route: " + terProvider.getProviderID() + " " + terProvider.getProviderName());
		}
		// The gateway's threads are not daemons, so the example ends the JVM itself.
		System.exit(0);
	}
}
