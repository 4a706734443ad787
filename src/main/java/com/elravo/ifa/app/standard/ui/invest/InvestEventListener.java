/*
 * Callback that the dispatcher invokes with each published event object.
 */
package com.elravo.ifa.app.standard.ui.invest;

public interface InvestEventListener {
	public void onEvent(Object event);
}
