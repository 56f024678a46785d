// Stand-in for the host application's class net.brirodor.util.ComparableComparator.
package net.brirodor.util;

import java.util.Comparator;

/**
 * Orders by compareTo, with null before any value.
 */
public class ComparableComparator<T extends Comparable<? super T>> implements Comparator<T>
{
	public int compare(T value1, T value2)
	{
		if((value1 == null) || (value2 == null))
		{
			return (value1 == value2) ? 0 : ((value1 == null) ? -1 : 1);
		}
		return value1.compareTo(value2);
	}
}
