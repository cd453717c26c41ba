/*
 * Keeps a process-wide whole-second timer and a separate counter in static fields. start and
 * startAt only act while startTime is -1, so restart resets first.
 */
package com.alvovan.util;

public class Stopwatch 
{	
    private static long startTime = -1;
    private static int counter = 0;
    
    public static void restart()
    {
    	reset();
    	start();
    }
    
    public static void start()
    {
    	if (startTime < 0)
    	{
    		// Truncated to whole seconds, so elapsed time is accurate only to about a second.
    		startTime = System.currentTimeMillis()/1000;
    	}
    }
    
    public static void startAt(long timeInSeconds)
    {
    	if (startTime < 0)
    	{
    		startTime = System.currentTimeMillis()/1000;
    		// The offset is subtracted from the start time, so startAt(5) makes getElapsedSeconds return
    		// 5 at once.
    		startTime -= timeInSeconds;
    	}
    }
    
    public static void reset()
    {
    	startTime = -1;
    }
    
    public static int getElapsedSeconds()
    {
    	int res = 0;
    	// Returns 0 before any start or after reset.
    	if (startTime >= 0)
    	{
    		long curTime = System.currentTimeMillis()/1000;
    		res = (int)(curTime - startTime);
    	}
    	return res;
    }    
    
    public static void increment()
    {
    	// The counter is never cleared by reset or restart.
    	++counter;
    }
    public static int getCount()
    {
    	return counter;
    }
}
