/*
 * Checks one name for each type the classifier can return, including both wired prefixes.
 */
package edu.melvatix.dasu.netinterface;

import static org.junit.Assert.assertEquals;

import edu.melvatix.dasu.netinterface.NetInterfaceClassifier.InterfaceType;

import org.junit.Test;

public class NetInterfaceClassifierTest {

	@Test
	public void classifiesByName() {
		assertEquals(InterfaceType.LOOPBACK, new NetInterfaceClassifier("lo").getInterfaceType());
		assertEquals(InterfaceType.WIRED, new NetInterfaceClassifier("eth0").getInterfaceType());
		// enp3s0 shows that the "en" prefix reaches WIRED as well as "eth".
		assertEquals(InterfaceType.WIRED, new NetInterfaceClassifier("enp3s0").getInterfaceType());
		assertEquals(InterfaceType.WIRELESS, new NetInterfaceClassifier("wlan0").getInterfaceType());
		// tun0 matches no known prefix, so it falls through to OTHER.
		assertEquals(InterfaceType.OTHER, new NetInterfaceClassifier("tun0").getInterfaceType());
	}

}
