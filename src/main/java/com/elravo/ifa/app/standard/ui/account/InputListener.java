/*
 * Callbacks through which the number watchers report edits to the text.
 */
package com.elravo.ifa.app.standard.ui.account;

public interface InputListener {
    void onInputAdded(String text);
    void onInputRemoved(String text);
    void onInputChanged(String text);
}
