/*
 * Parses command-line words into an unmodifiable map: '-key value' pairs, lone '-flag' words
 * mapped to their own name, and other words under 'filename'.
 */
package com.telteno.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CommandLine {

	private final Map<String, String> arguments;

	public CommandLine(String[] args) {
		Map<String, String> arguments = new HashMap<String, String>(Math.max(
				args.length, 2));

		int imax = args.length;
		for (int i = 0; i < imax; i++) {
			if (args[i] == null || args[i].length() == 0) {
				continue;
			}
			// A value is taken only when the next word is non-empty and does not start with '-';
			// {"-v", "-in", "a.txt", "out.txt"} gives v=v, in=a.txt, filename=out.txt.
			if (args[i].charAt(0) == '-' && i + 1 < args.length
					&& args[i + 1] != null && args[i + 1].length() > 0
					&& args[i + 1].charAt(0) != '-') {
				arguments.put(args[i].substring(1), args[++i]);
			} else if (args[i].charAt(0) == '-') {
				arguments.put(args[i].substring(1), args[i].substring(1));
			} else if (args[i] != null) {
				arguments.put("filename", args[i]);
			}
		}

		this.arguments = Collections.unmodifiableMap(arguments);
	}

	public Map<String, String> getArguments() {
		return this.arguments;
	}
}
