/*
 * Formats an EditText into groups of four characters separated by spaces as the user types, and
 * reports additions, removals and every change to an optional InputListener. beforeTextChanged
 * records the old length and space count and empties the shared buffer, onTextChanged copies the
 * new text into the buffer and decides whether to reformat, and afterTextChanged rewrites the
 * field and moves the cursor past any new spaces. The three callbacks pass state only through
 * these fields, so they rely on TextWatcher calling them in that order for each edit.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class CardNumberWatcher implements TextWatcher {

	private char[] chars;
	EditText editText;
	int lastLength = 0;
	int currentLength = 0;
	boolean needsFormat = false;
	int cursor = 0;
	private StringBuffer buffer = new StringBuffer();
	int spaceCount = 0;
	private InputListener listener;
	
	public CardNumberWatcher(EditText editText) {
		this.editText = editText;
		this.listener = null;
	}
	
	public CardNumberWatcher(EditText editText, InputListener listener) {
		this.editText = editText;
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (null != listener) {
			// Removals are reported only when the previous text had at least 15 characters;
			// additions are reported at any length, and an edit that keeps the length unchanged
			// reports neither.
			if (lastLength > s.length() && lastLength >= 15) {
				listener.onInputRemoved(s.toString());
			} else if (lastLength < s.length()) {
				listener.onInputAdded(s.toString());
			}
		}
		
		if (needsFormat) {
			cursor = editText.getSelectionEnd();
			for (int i = 0; i < buffer.length();) {
				if (buffer.charAt(i) == ' ') {
					buffer.deleteCharAt(i);
				} else {
					i++;
				}
			}
			int spaceCountNew = 0;
			for (int i = 0; i < buffer.length(); i++) {
				// Spaces go in at indices 4, 9, 14 and so on, giving groups of four: 123456789
				// becomes 1234 5678 9, and the number of spaces added beyond the old count moves
				// the cursor forward past them.
				if ((i + 1) % 5 == 0) {
					buffer.insert(i, ' ');
					spaceCountNew++;
				}
			}
			if (spaceCountNew > spaceCount) {
				cursor += spaceCountNew - spaceCount;
			}
			
			chars = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), chars, 0);
			String formatted = buffer.toString();
			if (cursor > formatted.length()) {
				cursor = formatted.length();
			} else if (cursor < 0) {
				cursor = 0;
			}
			// setText fires this watcher again while needsFormat is still true, so the nested
			// onTextChanged clears it and the nested pass skips formatting; resetting it only
			// afterwards is what stops the rewrite from recursing.
			editText.setText(formatted);
			Selection.setSelection(editText.getText(), cursor);
			needsFormat = false;
		}
		
		if (null != listener) {
			listener.onInputChanged(editText.getText().toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		lastLength = s.length();
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length());
		}
		spaceCount = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ') {
				spaceCount ++;
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentLength = s.length();
		buffer.append(s.toString());
		// Formatting is requested only when the length changed and the text is longer than three
		// characters.
		if (currentLength != lastLength && currentLength > 3 && !needsFormat) {
			needsFormat = true;
		} else {
			needsFormat = false;
		}
	}


}
