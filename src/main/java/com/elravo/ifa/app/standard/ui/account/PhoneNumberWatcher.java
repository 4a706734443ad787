/*
 * Formats an EditText as a phone number, with spaces after the third, seventh and eleventh digits
 * as the user types, and passes the text to an optional InputListener after every edit. It follows
 * the same three-step TextWatcher flow as the card watcher: the old length and space count are
 * captured before the edit, the new text is copied into the buffer, and afterTextChanged strips
 * and re-inserts spaces, then shifts and clamps the cursor.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneNumberWatcher implements TextWatcher {

	private EditText editText;
    private InputListener listener;
	private int lastLength = 0;
	private int currentLength = 0;
	private boolean needsFormat = false;
	private int cursor = 0;
	private StringBuffer buffer = new StringBuffer();
	int spaceCount = 0;
	
	public PhoneNumberWatcher(EditText editText) {
		this.editText = editText;
        this.listener = null;
	}
	
	public PhoneNumberWatcher(EditText editText, InputListener listener) {
		this.editText = editText;
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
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
				// Indices already count the spaces inserted before them, so 13812345678 becomes
				// 138 1234 5678, and index 13 is reached only for inputs longer than eleven
				// digits.
				if (i == 3 || i == 8 || i == 13) {
					buffer.insert(i, ' ');
					spaceCountNew++;
				}
			}
			if (spaceCountNew > spaceCount) {
				cursor += spaceCountNew - spaceCount;
			}

			String formatted = buffer.toString();

			if (cursor > formatted.length()) {
				cursor = formatted.length();
			} else if (cursor < 0) {
				cursor = 0;
			}
			// The rewrite re-enters this watcher with needsFormat still true, which makes the
			// nested pass skip formatting.
			editText.setText(formatted);
			Selection.setSelection(editText.getText(), cursor);
			needsFormat = false;
		}
        if(null != listener) {
            listener.onInputChanged(s.toString());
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
		// A length change on text of three or more characters triggers formatting once.
		if (currentLength != lastLength && currentLength > 2
				&& !needsFormat) {
			needsFormat = true;
		} else {
			needsFormat = false;
		}
	}

}
