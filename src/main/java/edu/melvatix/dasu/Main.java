package edu.melvatix.dasu;

import edu.melvatix.dasu.drools.FactTemplate;
import edu.melvatix.dasu.dynamic.measurement.DasuBrowserModule;
import edu.melvatix.dasu.measurement.DasuProbeModule;
import edu.melvatix.dasu.measurement.tasks.ProbeTask;
import edu.melvatix.dasu.measurement.tasks.ProbeTask.ProbeSubTask;
import edu.melvatix.dasu.util.Pair;

import host.plugin.PluginInterface;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.eclipse.swt.widgets.Display;
import org.json.simple.JSONValue;

/**
 * Measures the pages named on the command line and prints one line a result: the url and the
 * fact as JSON.
 */
public class Main {

	private static PluginInterface pluginInterface = null;

	private static volatile boolean shuttingDown = false;

	public static void main(String[] args) {

		if (args.length == 0) {
			System.err.println("Usage: Main URL...");
			return;
		}

		//The display is made on this thread, so browse() hands its work to this thread's loop
		final Display display = new Display();
		pluginInterface = new PluginInterface() {};

		final DasuBrowserModule module = DasuBrowserModule.getInstance();
		module.start();

		ProbeTask task = new ProbeTask();
		int pages = 0;
		for (String url : args) {
			task.getSubTasks().add(new ProbeSubTask(url));
			//The module reports nothing for an empty address
			if (!url.isEmpty())
				pages++;
		}
		final int results = pages;

		Thread reader = new Thread("ResultReader") {
			@Override
			public void run() {
				try {
					for (int i = 0; i < results; i++) {
						Pair<DasuProbeModule<?>, Long> event = DasuProbeModule.resultQueue.take();
						Pair<String, FactTemplate> result = event.first.proccessResult(event.second);
						System.out.println(result.first + " "
								+ JSONValue.toJSONString(module.dumpObj(result.second)));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				shuttingDown = true;
				module.stopModule();
				display.asyncExec(display::dispose);
			}
		};
		reader.start();

		module.probeAll(task);

		while (!display.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	public static PluginInterface getPluginInterface() {
		return pluginInterface;
	}

	public static boolean isShuttingDown() {
		return shuttingDown;
	}

	/**
	 * The first network interface that is up and not a loopback, else the loopback.
	 */
	public static String getInterfaceName() {
		String loopback = null;
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp())
					continue;
				if (!ni.isLoopback())
					return ni.getName();
				loopback = ni.getName();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return loopback;
	}

}
