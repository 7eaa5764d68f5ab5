/*
 * Holds one browser measurement as a fact. Every field but url and the sub-task is final and set
 * once in the constructor, then read through getters. The url field stays public and writable, and
 * the sub-task is attached afterwards through setPst. The probe type is a constant rather than
 * stored state.
 */
package edu.melvatix.dasu.dynamic.drools;

import edu.melvatix.dasu.drools.FactTemplate;
import edu.melvatix.dasu.measurement.tasks.ProbeTask.ProbeSubTask;

/**
 * One browser measurement: the page, where it was measured from and its three load times in ms.
 */
public class FactBrowserProbeResult implements FactTemplate {

	public String url;
	private final int taskId;
	private final long timestamp;
	private final String interfaceName;
	private final String interfaceType;
	private final String browserType;
	private final int retries;
	private final long loadTime1;
	private final long loadTime2;
	private final long loadTime3;
	private final boolean error;

	/**
	 * Not set by the constructor, so it is null until setPst is called.
	 */
	private ProbeSubTask pst;

	public FactBrowserProbeResult(String url, int taskId, long timestamp, String interfaceName,
			String interfaceType, String browserType, int retries, long loadTime1, long loadTime2,
			long loadTime3, boolean error) {
		// Arguments are stored as given, with no null or range check, so a negative taskId such as
		// -1 is kept as is.
		this.url = url;
		this.taskId = taskId;
		this.timestamp = timestamp;
		this.interfaceName = interfaceName;
		this.interfaceType = interfaceType;
		this.browserType = browserType;
		this.retries = retries;
		this.loadTime1 = loadTime1;
		this.loadTime2 = loadTime2;
		this.loadTime3 = loadTime3;
		this.error = error;
	}

	/**
	 * The same value for every instance, so it needs no constructor argument and no field.
	 */
	public String getProbeType() {
		return "BROWSER";
	}

	public void setPst(ProbeSubTask pst) {
		this.pst = pst;
	}

	public String getUrl() {
		return url;
	}

	public int getTaskId() {
		return taskId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public String getInterfaceType() {
		return interfaceType;
	}

	public String getBrowserType() {
		return browserType;
	}

	public int getRetries() {
		return retries;
	}

	public long getLoadTime1() {
		return loadTime1;
	}

	public long getLoadTime2() {
		return loadTime2;
	}

	public long getLoadTime3() {
		return loadTime3;
	}

	public boolean isError() {
		return error;
	}

}
