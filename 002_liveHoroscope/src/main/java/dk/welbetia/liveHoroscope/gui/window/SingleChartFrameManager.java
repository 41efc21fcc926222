/*
 * Keeps an ordered list of open chart frames. Removing a frame disposes it before dropping it from
 * the list, and removeAll empties the list one frame at a time.
 */
package dk.welbetia.liveHoroscope.gui.window;

import java.util.ArrayList;
import java.util.List;

public class SingleChartFrameManager {

	private final List<SingleChartFrame> frameList;
	
	public SingleChartFrameManager() {
		
		this.frameList = new ArrayList<>();
	}
	
	public void add(SingleChartFrame frame) {
		
		// Null frames are ignored and never enter the list.
		if (frame != null) {
			frameList.add(frame);
		}
	}
	
	public void remove(SingleChartFrame frame) {
		
		if (frame != null) {
			frame.dispose();
			frameList.remove(frame);
		}
	}

	public void remove(int index) {
		
		// An index outside the list makes List.get throw before anything is disposed.
		remove(get(index));
	}
	
	public int size() {
		
		return frameList.size();
	}
	
	public SingleChartFrame get(int index) {
		
		return frameList.get(index);
	}
	
	public void removeAll() {
	
		// Always takes index 0, so the loop ends once each remove has shrunk the list to zero.
		while (this.size() > 0) {
			this.remove(0);
		}
	}
}
