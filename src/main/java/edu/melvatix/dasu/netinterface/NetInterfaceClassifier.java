/*
 * Sorts a network interface into one of four types from its name prefix alone. The type is fixed
 * once, at construction.
 */
package edu.melvatix.dasu.netinterface;

public class NetInterfaceClassifier {

	public enum InterfaceType { LOOPBACK, WIRED, WIRELESS, OTHER }

	private final InterfaceType interfaceType;

	/**
	 * Classifies by the interface's name: lo is loopback, eth/en wired, wl/wlan wireless.
	 */
	public NetInterfaceClassifier(String interfaceName) {
		// A null name throws NullPointerException. The single "wl" check covers wlan too. For
		// example, "enp3s0" fails "lo" and "eth", matches "en", and becomes WIRED. Any name
		// matching no prefix becomes OTHER.
		if (interfaceName.startsWith("lo"))
			interfaceType = InterfaceType.LOOPBACK;
		else if (interfaceName.startsWith("eth") || interfaceName.startsWith("en"))
			interfaceType = InterfaceType.WIRED;
		else if (interfaceName.startsWith("wl"))
			interfaceType = InterfaceType.WIRELESS;
		else
			interfaceType = InterfaceType.OTHER;
	}

	public InterfaceType getInterfaceType() {
		return interfaceType;
	}

}
