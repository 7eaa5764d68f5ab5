package edu.melvatix.dasu.dynamic.measurement;

import edu.melvatix.dasu.Main;
import edu.melvatix.dasu.drools.FactTemplate;
import edu.melvatix.dasu.dynamic.drools.FactBrowserProbeResult;
import edu.melvatix.dasu.measurement.DasuProbeModule;
import edu.melvatix.dasu.measurement.tasks.ProbeTask;
import edu.melvatix.dasu.measurement.tasks.ProbeTask.ProbeSubTask;
import edu.melvatix.dasu.netinterface.NetInterfaceClassifier;
import edu.melvatix.dasu.netinterface.NetInterfaceClassifier.InterfaceType;
import edu.melvatix.dasu.util.Pair;
import edu.melvatix.dasu.util.Util;
import org.json.simple.JSONValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DasuBrowserModule extends DasuProbeModule<FactBrowserProbeResult> {

	/**
	 * Milliseconds to pause between the three loads of one probe, and again after each reported
	 * result in run.
	 */
	private static final long waitTimeBetweenRepeats = 5000;
	
	/**
	 * Filled in updateBrowserResultQueue and emptied in proccessResult; Hashtable synchronizes
	 * each single call.
	 */
	public Hashtable<Long, FactBrowserProbeResult> browserResultTable;
	
	private ArrayList<ProbeSubTask> toDoUrlList = new ArrayList<ProbeSubTask>();
	
	//We use a singleton pattern for Dasu Browser
	private static DasuBrowserModule self = null;

	
	public DasuBrowserModule() {

		super("DasuBrowserModule", 2.0f);
		this.pi = Main.getPluginInterface();
		browserResultTable = new Hashtable<Long, FactBrowserProbeResult>();
		
		// The run loop tests this flag first, so it must be set before the thread starts or the
		// loop ends at once.
		this.active = true;
		
	}

	//make it synchronized so that in can NOT be called by 
	//multiple threads when initializing the object
	public synchronized static DasuBrowserModule getInstance() {

		if (self == null) {
			// setDaemon works only on a thread that has not started, so the caller must start the
			// instance after getInstance returns.
			self = new DasuBrowserModule();
			self.setDaemon(true);
		}
		
		return self;
		
	}

	private static LinkedList<String> servers = new LinkedList<String>();
		
	@Override
	public void run() {

		// Ends when the program shuts down or stopModule clears the active flag.
		while(!Main.isShuttingDown() &&
				isActive())	{
		
			ProbeSubTask pst = null;
			
			synchronized (toDoUrlList) {

				//Wait if there is nbody in the list
				while (toDoUrlList.size() == 0 && !Main.isShuttingDown() && isActive()) {
					try {
						// The wait is timed, so shutdown is rechecked every sleepInterval seconds
						// even without a notify; an interrupt deactivates the module and leaves
						// run.
						toDoUrlList.wait(sleepInterval*1000);
					} catch (InterruptedException e) {
						this.setActive(false);		
						LOGGER.info("STOP: Adios...");
						return;
					}
				}
				
				// The wait loop can also end on shutdown or deactivation with the list still
				// empty, so pst can stay null here.
				if (toDoUrlList.size() > 0)
					pst = toDoUrlList.remove(0);
			}
			
			if (pst != null) {
			
				//If the user sets the module to be on pause
				while (isPause() && isActive()) {
					
					// The task already taken is held, not put back, while paused; if the module is
					// deactivated meanwhile, probeIp returns null for it.
					try {
						Thread.sleep(pauseInterval*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				
				// Null when the module is inactive or the address is empty; then nothing is
				// reported and no delay follows.
				Object ret = probeIp(pst);
				
				if (ret != null) {

					FactBrowserProbeResult result = (FactBrowserProbeResult)ret;
					result.setPst(pst);
					
					// Every public getter and is-method of the result becomes a map entry, used
					// only for this log line.
					HashMap<String, Object> map = dumpObj(result);
					String res = JSONValue.toJSONString(map);
					LOGGER.info("BROWSER_MODULE: Reporting string: " + res);
					
					updateBrowserResultQueue(result);
				
					
					//Wait before the next measurement
					try {

						Thread.sleep(waitTimeBetweenRepeats);

					} catch (Exception e) { }
					
					// The value -1 turns off this extra pause; otherwise it is a delay in
					// milliseconds.
					if (yieldInterval != -1) {
						
						try {
							Thread.sleep(yieldInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				
				}
			}
						
		}
		

		LOGGER.info("STOP: Adios...");


	}

	
	//this method gives priority to those that are already in the list.
	public void probeAll(ProbeTask pt) {

		if (pt != null) {
						
			synchronized(toDoUrlList) {
				// The empty address stands in for null so that probeIp skips the task instead of
				// failing on equals.
				for (ProbeSubTask pst: pt.getSubTasks()) {

						//Make sure the IP is never null
						if (pst.ipAddress == null)
							pst.ipAddress = "";				
				
					toDoUrlList.add(pst);
				}
			
				// One notifyAll after the whole batch, so the worker wakes with all sub-tasks
				// already queued.
				toDoUrlList.notifyAll();			
			}

		}
		
	}
	
	/**
	 * Unlike probe, a null pst is not checked; the task is appended at the tail just as probe
	 * does.
	 */
	public void probeWithPriority(ProbeSubTask pst) {

		//Make sure the IP is never null
		if (pst.ipAddress == null)
			pst.ipAddress = "";				

		synchronized (toDoUrlList) {
			toDoUrlList.add(pst);
			toDoUrlList.notifyAll();
		}
		
	}

	
	public void probe(ProbeSubTask pst) {

		if (pst != null) {

			//Make sure the IP is never null
			if (pst.ipAddress == null)
				pst.ipAddress = "";
			
			
			synchronized(toDoUrlList) {
				toDoUrlList.add(pst);
				toDoUrlList.notifyAll();
			}
		}
		
	}
	
	public Map<String, Object> params = null;
	
	/**
	 * Loads the page three times (the last one with JavaScript enabled)
	 * and reports the loading times.
	 */
	protected Object probeIp(ProbeSubTask pst) {

		String interfaceName = Main.getInterfaceName();
		NetInterfaceClassifier interfaceClassifier = new NetInterfaceClassifier(interfaceName);
		InterfaceType interfaceType = interfaceClassifier.getInterfaceType();
		
		if (!isActive())
			return null;

		if (pst.ipAddress.equals(""))
			return null;
				
		// Taken before the first load, so it marks the start of the whole probe.
		long timestamp = Util.currentGMTTime();
		
		boolean error = false;
		
		//-----------------------------------
		//Send out first Http query
		long time1 = browse(pst.ipAddress, false);
		LOGGER.info("BROWSER_MODULE: " + pst.ipAddress + " - Page loading time 1: " + time1);
		
		// browse returns -1 when a load never completed; any failed load sets error, yet the later
		// loads still run and all three times are kept, e.g. 1200, -1, 900 gives error true.
		if (time1 < 0)
			error = true;

		//-------------------------------------
		//Sleep
		try {
			Thread.sleep(waitTimeBetweenRepeats);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		//Send out second Http query
		long time2 = browse(pst.ipAddress, false);
		LOGGER.info("BROWSER_MODULE: " + pst.ipAddress + " - Page loading time 2: " + time2);
	
		if (time2 < 0)
			error = true;

		//Sleep
		try {
			Thread.sleep(waitTimeBetweenRepeats);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		
		// Only this third load runs with JavaScript enabled.
		long time3 = browse(pst.ipAddress, true);
		LOGGER.info("BROWSER_MODULE: " + pst.ipAddress + " - Page loading time 3: " + time3);

		if (time3 < 0)
			error = true;


		FactBrowserProbeResult ret = 
				new FactBrowserProbeResult(
				pst.ipAddress, 
				-1, timestamp,
				interfaceName, interfaceType.toString(),
				browserType,
				0,
				time1,
				time2,
				time3,
				error
		);

		ret.setPst(pst);
		
		return ret;
		
	}

	/**
	 * These fields are written on the SWT display thread and read by the polling worker thread,
	 * hence volatile.
	 */
	volatile Shell shell = null;
	private volatile long start = -1;
	private volatile long end = -1;
	private volatile boolean finished = false;
	

	private volatile String browserType = "";
	
	private long browse(final String url, final boolean javascriptEnabled) {
		
		LOGGER.info("BROWSER_MODULE: Loading page " + url + " ...");
		
		// Reset before scheduling so the polling loop cannot read the previous load's values.
		finished = false;
		end = -1;
		start = -1;
		// The shell of the previous load is already disposed; only the one made for this load counts.
		final Shell previousShell = shell;
		
		// asyncExec returns at once; the runnable runs only while something dispatches the SWT
		// event loop, and until then the polling loop below keeps waiting.
		Display.getDefault().asyncExec(new Runnable(){

			@Override
			public void run() {
				
				// Disposes a shell left over from the previous load, such as one whose page never
				// completed.
				if (shell != null) {
					
					try {
						shell.dispose();
					}catch(Exception e1) {
						
					}
				}
				
				shell = new Shell(Display.getDefault());

				shell.setText("Dasu Browser");
				shell.setSize(800, 800);
				shell.setVisible(false);

				shell.setLayout(new FillLayout());

				Browser browser = new Browser(shell, SWT.NONE);
				browser.setJavascriptEnabled(javascriptEnabled);
				
				// Records the engine in use so probeIp can put it into the result.
				browserType = browser.getBrowserType();

				browser.setVisible(false);
				browser.setEnabled(false);

				browser.addProgressListener(new ProgressListener() {

					@Override
					public void changed(ProgressEvent event) {
						
						
					}

					@Override
					public void completed(ProgressEvent event) {
						
						// end is written before finished, so once the poller sees finished it also
						// sees this end.
						end = System.currentTimeMillis();
						finished = true;
						try {
							shell.dispose();
						}catch(Exception e) {
							
						}		

					}
				});
				
				
				finished = false;
				// Set just before setUrl, so the time spans from the request to the completed
				// event.
				start = System.currentTimeMillis();
				browser.setUrl(url);
				
			}
		});
		

		//Wait until the page is loaded or the shell got disposed
		while (!finished) {
			
			// A new shell disposed without a completed event counts as failure; comparing with
			// previousShell keeps the old, already disposed shell from ending this load early.
			if (shell != null && shell != previousShell && shell.isDisposed() && !finished) {
				finished = true;
				end = -1;
			}
			
			try {
				// Polling adds up to a second of delay before returning, but the timing comes from
				// start and end, not from polling.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
		// For example start 1000 and end 2350 give 1350 ms; if either is still -1 the result is
		// -1.
		if (end >= 0 && start >= 0) {
			return end - start;
		} else  {
			return -1;
		}

	}

	private void updateBrowserResultQueue(FactBrowserProbeResult result) {

		//Get ID
		Long id = generateId();
		
		//Put on the hashtable
		browserResultTable.put(id, result);
		
		// The same id links the queue entry to the table entry that proccessResult removes.
		updateResultQueue(result, result.getProbeType(), id);

	}

	public static LinkedList<String> getServers() {
		return servers;
	}

	
	public void stopModule () {

		LOGGER.info("STOP: stopping DasuNdtModule...");

		this.setActive(false);

		synchronized (toDoUrlList) {
			// Wakes the run thread if it is waiting on the list; it then sees the module is
			// inactive and leaves its loop.
			toDoUrlList.notify();
		}
		
	}

	
	public Pair<String, FactTemplate> proccessResult(long eventId) {
		
		// Removing makes each id usable once; an id not in the table yields null here, and the
		// next line then throws NullPointerException.
		FactBrowserProbeResult browserResult = browserResultTable.remove(eventId);
		
		return new Pair<String, FactTemplate>(browserResult.url, browserResult);	

	}

	
    public HashMap<String, Object> dumpObj(Object obj) {
		
    	HashMap<String, Object> ret = new HashMap<String, Object>();
    	
    	Class<?> c = obj.getClass();
    	// getMethods returns all public methods including inherited ones, so getClass would appear
    	// as the field class.
    	Method[] methods = c.getMethods();

    	for (int i=0; i<methods.length; i++) {

    		Method m = methods[i];

    		String name = m.getName();
    		String field = null;
    		
    		if (name.startsWith("get")) {
    			// For example getUrl gives url and isError gives error.
    			field = name.substring(3,4).toLowerCase() + name.substring(4);
    		} else if (name.startsWith("is")) {
    			field = name.substring(2,3).toLowerCase() + name.substring(3);
    		}
    		
    		if (field == null || field.equals("class") || field.equals("field"))
    			continue;
    		
    		try {
				// invoke passes no arguments, so a matching method that needs arguments throws
				// IllegalArgumentException and is skipped.
				ret.put(field, m.invoke(obj));
			} catch (IllegalArgumentException | IllegalAccessException
					| InvocationTargetException e) {
				continue;
			}

    	}
    	  	
		return ret;
    	
    }


	
}
