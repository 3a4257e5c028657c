/*
 * Splits a command line into tokens and files them in a read-only map: a dash-prefixed name maps
 * to its value or to itself, and the other tokens go under "filename".
 */
package com.telteno.shaded.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Provides interface to command line parsing.
 *
 */
public final class CommandLine 
{
	private Map arguments;
	
	public CommandLine(final String cmdline) {
		FArrayList args = new FArrayList();
		// Quote marks come back as tokens and toggle quoted mode, so quoted text stays one
		// argument with its spaces.
		StringTokenizer quotesTokenizer = new StringTokenizer(cmdline, "\"", true);
		boolean quoted = false;
		while (quotesTokenizer.hasMoreTokens()) {
			String token = quotesTokenizer.nextToken();
			if (token.equals("\"")) {
				quoted = !quoted;
				continue;
			}
			if (quoted) {
				args.add(token);
				continue;
			}
			StringTokenizer spaceTokenizer = 
			    new StringTokenizer(token.trim(), " ");
			while (spaceTokenizer.hasMoreTokens()) 
				args.add(spaceTokenizer.nextToken());
		}
		String[] argsArray = new String[args.size()];
		args.toArray(argsArray);
		init(argsArray);
	}

	public CommandLine(final String[] args) {
		init(args);
	}

	private void init(final String[] args) 
	{
		Map arguments = new HashMap(Math.max(args.length, 2));
		for (int i = 0, imax = args.length; i < imax; i++) {
			if (args[i] == null || args[i].length() == 0) continue;
			
			// A dash token takes the next token as its value only if that token is non-empty and
			// has no leading dash, so "-o out.txt -v" gives o=out.txt and v=v.
			if (args[i].charAt(0) == '-' && i + 1 < args.length &&
			    args[i+1] != null && args[i+1].length() > 0 &&
				args[i+1].charAt(0) != '-') {
				String name = args[i].substring(1);
				arguments.put(name, args[++i]);
			}
			else if (args[i].charAt(0) == '-') {
				arguments.put(args[i].substring(1), args[i].substring(1));
			}
			else if (args[i] != null) {
			    // Each plain token overwrites the previous one, so "a b" leaves filename=b.
			    arguments.put("filename", args[i]);
			}
		}
		this.arguments = Collections.unmodifiableMap(arguments);
	}
	
	public final Map getArguments() {
		return arguments;
	}
}
