/*
 * Orders actions in the executor's priority queue by ascending getPriority, so lower values are
 * polled first.
 */
package com.alvovan.action;

import java.util.Comparator;

/**
 * Orders actions by ascending priority.
 * 
 */
public class ActionComparator implements Comparator<ExecutableAction> {

	@Override
	public int compare(ExecutableAction obj1, ExecutableAction obj2) {
		return compareByPriority(obj1, obj2);
	}

	/**
	 * Compare aA and aB by priority.
	 */
	public int compareByPriority(ExecutableAction aA, ExecutableAction aB) {
		// Equal priorities give 0, and PriorityBlockingQueue keeps no order among equal elements.
		int result = 0;
		if (aA.getPriority() != aB.getPriority()) {
			if (aA.getPriority() < aB.getPriority()) {
				result = -1;
			} else if (aA.getPriority() > aB.getPriority()) {
				result = 1;
			}
		}
		return result;
	}

}
