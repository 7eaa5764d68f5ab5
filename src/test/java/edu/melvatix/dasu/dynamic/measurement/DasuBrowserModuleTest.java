/*
 * Unit-tests the browser module without starting a display. It checks that an empty address yields
 * no result, that a started, idle worker ends after stopModule, and that dumpObj turns a result's
 * getters into map keys.
 */
package edu.melvatix.dasu.dynamic.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import edu.melvatix.dasu.dynamic.drools.FactBrowserProbeResult;
import edu.melvatix.dasu.measurement.tasks.ProbeTask.ProbeSubTask;

import java.util.Map;

import org.junit.Test;

public class DasuBrowserModuleTest {

	@Test
	public void probeIpSkipsAnEmptyAddress() {
		assertNull(new DasuBrowserModule().probeIp(new ProbeSubTask("")));
	}

	//Fails on its timeout if the idle worker keeps waiting for work
	@Test(timeout = 10000)
	public void stopModuleEndsAnIdleWorker() throws Exception {
		DasuBrowserModule module = new DasuBrowserModule();
		module.start();
		// join returns only once run ends, so the test hangs unless stopModule wakes and ends the
		// worker.
		module.stopModule();
		module.join();
	}

	@Test
	public void dumpObjMapsGettersToKeys() {
		// The distinct load times 10, 20 and 30 show that loadTime3 maps to the third value and
		// not another.
		FactBrowserProbeResult result = new FactBrowserProbeResult("http://127.0.0.1/", -1, 5,
				"lo", "LOOPBACK", "webkit", 0, 10, 20, 30, true);
		Map<String, Object> map = new DasuBrowserModule().dumpObj(result);
		assertEquals("http://127.0.0.1/", map.get("url"));
		assertEquals(true, map.get("error"));
		// Expects 30L, a Long, because the getter returns a long.
		assertEquals(30L, map.get("loadTime3"));
		// getClass, inherited from Object, must not become a key.
		assertFalse(map.containsKey("class"));
	}

}
