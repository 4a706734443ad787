/*
 * A lazily created, process-wide publisher that hands any object to each registered
 * InvestEventListener, synchronously and on the caller's thread.
 */
package com.elravo.ifa.app.standard.ui.invest;

import java.util.HashSet;
import java.util.Set;

/**
 * 事件分发
 *
 */
public class InvestEventDispatcher {
	
	private static InvestEventDispatcher instance = null;
	
	public synchronized static InvestEventDispatcher getInstance(){
		if(instance == null) instance = new InvestEventDispatcher();
		return instance;
	}
	
	/**
	 * A HashSet, so registering the same listener twice still gives one call per event, in no set
	 * order. Listeners must not add or remove themselves while notifyListeners is iterating,
	 * because the iterator fails fast.
	 */
	private Set<InvestEventListener> listeners = new HashSet<InvestEventListener>();
	public void addListener(InvestEventListener listener){
		listeners.add(listener);
	}
	public void notifyListeners(Object object){
		for(InvestEventListener listener : listeners){
			listener.onEvent(object);
		}
	}
	public void removeListener(InvestEventListener listener){
		listeners.remove(listener);
	}
}
