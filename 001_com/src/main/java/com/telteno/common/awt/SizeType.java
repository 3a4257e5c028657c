/*
 * Lets callers choose which size hint to read: each constant returns the component's preferred,
 * minimum or maximum size by asking the component directly.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Dimension;

public enum SizeType {
	PREFERRED_ZIZE {
		public Dimension getSize(Component component) {
			return component.getPreferredSize();
		}
	},
	MINIMUM_SIZE {
		public Dimension getSize(Component component) {
			return component.getMinimumSize();
		}
	},
	MAXIMUM_SIZE {
		public Dimension getSize(Component component) {
			return component.getMaximumSize();
		}
	};

	abstract public Dimension getSize(Component component);
}
