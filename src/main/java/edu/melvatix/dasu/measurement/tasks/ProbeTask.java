package edu.melvatix.dasu.measurement.tasks;

import java.util.ArrayList;
import java.util.List;

public class ProbeTask {

	private final List<ProbeSubTask> subTasks = new ArrayList<ProbeSubTask>();

	public List<ProbeSubTask> getSubTasks() {
		return subTasks;
	}

	public static class ProbeSubTask {

		//The address to probe; for the browser module, a page's URL
		public String ipAddress;

		public ProbeSubTask(String ipAddress) {
			this.ipAddress = ipAddress;
		}

	}

}
