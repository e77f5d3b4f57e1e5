/*
 * Base class for hero events, each reporting an apply priority of 1 to the indirect network
 * handler.
 */
package Moduls.indirectevents;

import Base.IndirectNetworkHandler;

public abstract class HeroEvent implements IndirectNetworkHandler.Event {

	public int applyPriority() {
		return 1;
	}

}
