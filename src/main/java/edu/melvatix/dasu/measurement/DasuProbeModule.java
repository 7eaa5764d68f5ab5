package edu.melvatix.dasu.measurement;

import edu.melvatix.dasu.drools.FactTemplate;
import edu.melvatix.dasu.util.Pair;

import host.plugin.PluginInterface;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * A measurement module: a thread that probes and puts each result's event on the result queue.
 */
public abstract class DasuProbeModule<T> extends Thread {

	protected static final Logger LOGGER = Logger.getLogger("edu.melvatix.dasu");

	//Events (the module and the result's id) of all modules, read by the program's start
	public static final BlockingQueue<Pair<DasuProbeModule<?>, Long>> resultQueue =
			new LinkedBlockingQueue<Pair<DasuProbeModule<?>, Long>>();

	private static final AtomicLong lastId = new AtomicLong();

	protected PluginInterface pi;
	protected volatile boolean active;
	private volatile boolean pause = false;

	//In seconds
	protected long sleepInterval = 1;
	protected long pauseInterval = 1;
	//In milliseconds; -1 turns it off
	protected long yieldInterval = -1;

	protected final float version;

	public DasuProbeModule(String name, float version) {
		super(name);
		this.version = version;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	protected long generateId() {
		return lastId.incrementAndGet();
	}

	protected void updateResultQueue(T result, String probeType, long id) {
		resultQueue.add(new Pair<DasuProbeModule<?>, Long>(this, id));
	}

	/**
	 * Takes the result of the event off the module: its key and the fact.
	 */
	public abstract Pair<String, FactTemplate> proccessResult(long eventId);

}
