// Stand-in for the host application's class net.brirodor.util.Pair.
package net.brirodor.util;

public class Pair<F, S>
{
	private final F mFirst;
	private final S mSecond;

	public Pair(F first, S second)
	{
		mFirst = first;
		mSecond = second;
	}

	public F getFirst()
	{
		return mFirst;
	}

	public S getSecond()
	{
		return mSecond;
	}
}
