/*
 * Orders domains by position in their shared tree, reading each path array with the root at index
 * 0: an ancestor sorts before its descendants, and other pairs sort by comparing the two children
 * just below their deepest common ancestor.
 */
package com.telteno.fsav4mse.policymigration.version6to8.report;

import NortaZo.TelteNo.Administrator.domain.Domain;

import java.util.Comparator;

public class DomainComparator implements Comparator<Domain> {

	public static final Comparator<Domain> INSTANCE = new DomainComparator();

	private DomainComparator() {
	}

	@Override
	public int compare(Domain d1, Domain d2) {
		Domain[] path1 = d1.getPathToRoot();
		Domain[] path2 = d2.getPathToRoot();

		int i = Math.min(path1.length, path2.length) - 1;
		// When both paths match at the shorter path's last index, one domain is the other or its
		// ancestor, so the shorter path sorts first.
		if (path1[i].equals(path2[i])) {
			if (path1.length > path2.length) {
				return 1;
			} else if (path1.length < path2.length) {
				return -1;
			} else {
				return 0;
			}
		} else {
			// Walks back toward the root to find the deepest shared entry; for [R,A,B] against
			// [R,C], i stops at 0 and A is compared with C.
			while (--i >= 0 && !path1[i].equals(path2[i])) {
				// do nothing
			}

			if (i < 0) {
				throw new RuntimeException(d1 + " and " + d2 + " do not have a common root");
			}
			return path1[i + 1].compareTo(path2[i + 1]);
		}
	}
}
