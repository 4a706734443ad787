/*
 * Keeps the newest 50 messages in memory, newest first. Each entry is a newline, an unpadded H:M:S
 * time, then "<--" when in is true or "-->" otherwise, then the message.
 */
package com.elravo.king.framework.log;

import java.util.ArrayList;
import java.util.Date;

public class LogBuffer {
	private static ArrayList<String> entries = new ArrayList<String>();

	public static void addEntry(String msg, boolean in) {
		StringBuffer entry = new StringBuffer();
		entry.append("\n");
		Date date = new Date();
		entry.append(date.getHours());
		entry.append(":");
		entry.append(date.getMinutes());
		entry.append(":");
		entry.append(date.getSeconds());
		if (in)
			entry.append(" <-- ");
		else
			entry.append(" --> ");
		entry.append(msg);
		entries.add(0, entry.toString());
		// Inserting at index 0 and removing index 50 drops the oldest entry once a 51st arrives.
		if (entries.size() > 50) {
			entries.remove(50);
		}
	}
}
