/*
 * Keeps an insertion-ordered set of selected videos and notifies one optional listener when the
 * selection starts, changes or empties. addSelection also asks the shared AVInfoCache to read the
 * video's AVInfo with a null listener, which replaces the cache's current listener. saveState and
 * restoreState carry the set through a Bundle.
 */
package com.alvovan.util;

import android.os.Bundle;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.alvovan.videokit.VideoInfo;

public class VideoSelection 
{
	/**
	 * Order is the order of adding; duplicates are judged by VideoInfo equals and hashCode.
	 */
	private Set<VideoInfo> selected = null;
	private SelectionListener listener = null;
	
	public VideoSelection()
	{
		this.selected = new LinkedHashSet<VideoInfo>();
	}
	
	public VideoSelection(VideoInfo video)
	{
		this.selected = new LinkedHashSet<VideoInfo>();
		this.addSelection(video);
	}
	
	public Set<VideoInfo> getSelected()
	{
		// Returns the live set, so changes made through it reach no listener.
		return this.selected;
	}
	
	public void setListener(SelectionListener listener)
	{
		this.listener = listener;
	}
	
	private void notifySelectionChanged()
	{
		if (this.listener != null)
		{
			this.listener.onSelectionChanged(this.selected);
		}
	}
	
	private void notifySelectionStarted()
	{
		if (this.listener != null)
		{
			this.listener.onSelectionStarted();
		}
	}
	
	private void notifySelectionCleared()
	{
		if (this.listener != null)
		{
			this.listener.onSelectionCleared();
		}
	}
	
	public boolean isSelected(VideoInfo vid)
	{
		boolean res = false;
		if (vid != null)
		{
			res = this.selected.contains(vid);
		}
		return res;
	}
	
	public int getSelectionCount()
	{
		return this.selected.size();
	}
	
	public void clearSelection()
	{
		// Empties the set without any listener call, unlike removing the last item.
		this.selected.clear();
	}
	
	public boolean addSelection(VideoInfo vid)
	{
		boolean res = false;
		
		if (vid == null)
		{
			res = false;
		}
		else
		{
			int selCountBefore = this.selected.size();
			res = this.selected.add(vid);
			
			// Started fires before changed, and only when this add took the set from 0 to 1.
			if (res && (selCountBefore == 0))
			{
				notifySelectionStarted();
			}
			if (res == true)
			{
				notifySelectionChanged();
			}
			// Runs even when the video was already selected and add returned false.
			AVInfoCache.getInstance().readAVInfo(vid, null);
		}
		return res;
	}
	
	public boolean removeSelection(VideoInfo vid)
	{
		boolean res = false;
		
		if (vid == null)
		{
			res = false;
		}
		else
		{
			res = this.selected.remove(vid);
			if (res == true)
			{
				notifySelectionChanged();
			}
			// Changed fires before cleared when the last item goes.
			if (res && (this.selected.size() == 0))
			{
				notifySelectionCleared();
			}
		}
		return res;
	}
	
	public void toggleSelection(VideoInfo vid)
	{
		if (vid == null)
		{
			AppLog.error("VideoSelection.toggleSelection, video is Null!");
			return;
		}
		
		if (selected.contains(vid))
		{
			removeSelection(vid);
		}
		else
		{
			addSelection(vid);
		}
	}
	
	public boolean hasMultiple()
	{
		return (this.selected.size() > 1);
	}

	public boolean hasSingle()
	{
		return (this.selected.size() == 1);
	}
	
	public boolean isEmpty()
	{
		return (this.selected.size() == 0);
	}
	
	public VideoInfo getFirst() 
	{
		return isEmpty() ? null : this.selected.iterator().next();
	}
	
	//----------------------------------------------
	public void saveState(Bundle toBundle)
	{
		// save selection size
		toBundle.putInt("SelectionSize", selected.size());
		// Entries go under "Vid_0", "Vid_1" and so on in iteration order, matching the keys
		// restoreState reads.
		int counter = 0;

		// save each video
		Iterator<VideoInfo> iter = selected.iterator();
		while (iter.hasNext()) 
		{
			VideoInfo inf = iter.next();
			Bundle b = new Bundle();
			inf.saveToBundle(b);
			toBundle.putBundle("Vid_" + counter, b);
			++counter;
		}
	}
	
	public void restoreState(Bundle fromBundle) 
	{
		if (fromBundle != null)
		{
			int selSize = fromBundle.getInt("SelectionSize", 0);

			// restore each video
			VideoInfo vi = null;

			// Adds to the current set without clearing it or notifying; a missing entry still adds
			// an empty VideoInfo.
			for (int i = 0; i < selSize; ++i) 
			{
				vi = new VideoInfo();
				Bundle b = fromBundle.getBundle("Vid_" + i);
				if (b != null) 
				{
					vi.restoreFromBundle(b);
				}
				selected.add(vi);
			}
		}
	}
	
	//---------------------------------------
	public interface SelectionListener
	{
		public void onSelectionStarted();
		public void onSelectionChanged(Set<VideoInfo> currentSelection);
		public void onSelectionCleared();
	}
}
