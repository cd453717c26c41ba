/*
 * Groups a clip name, start and end values, and a source listener as public fields, all set once
 * by the constructor.
 */
package com.alvovan.videokit;

public class ClipSpec {
	
	public String clipName = null;
	public int clipStart = -1;
	public int clipEnd = -1;
	public PreviewActionListener clipSource = null;
	
	public ClipSpec(String name, int start, int end, PreviewActionListener source) {
		clipName = name;
		clipStart = start;
		clipEnd = end;
		clipSource = source;
	}
}
