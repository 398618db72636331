package unnamed;

import java.util.Vector;

public final class SequenceAction extends Behavior {
	
	private int index = 0;
	
	private Vector actions = null;

	public static final SequenceAction create(Behavior[] as) {
		return new SequenceAction(as);
	}
	
	private SequenceAction(Behavior[] a) {
		actions = new Vector(a.length);
		for (int i=0; i < a.length; i++) {
			// add child to vector and absorb its time (total duration)
			actions.addElement(a[i]);
			// The total is the sum of the children's durations; one ForeverAction child makes it
			// effectively unbounded.
			this.duration += a[i].duration;
		}
	}

	public final void start() {
		if (!this.running) {
			this.running = true;
			for (int i=actions.size(); i-- != 0;) {
				((Behavior)actions.elementAt(i)).start();
			}
		}
	}
	
	public final void stop() {
		if (this.running) {
			this.running = false;
			for (int i=actions.size(); i-- != 0;) {
				((Behavior)actions.elementAt(i)).stop();
			}	
		}
	}
	
	/**
	 * Zero-length children such as InvokeAction finish immediately, so the loop moves through them
	 * within the same frame.
	 */
	public final void update(final Component a, final long deltaMillis) {
		
		// check if we have to re-start the sequence
		while (true) { // repeat when moving from sub-action to sub-action
		
			// A finished or unstarted sequence restarts at the first child, so it can be replayed.
			if (this.finished || !this.active) {
				this.active = true;
				this.finished = false;
				this.index = 0;
			}
			
			// ensure array has not ended
			if (actions.size() <= this.index) {
				this.finished = true;
				return;
			}
			
			// select current action
			Behavior curr = (Behavior)actions.elementAt(this.index);
			// update it
			curr.update(a, deltaMillis);
			// is it done? keep updating the sequence
			if (curr.finished) {
				++this.index;
				
				// did we traverse the entire sequence?
				if (actions.size() <= this.index) {
					// yes, mark the sequence as finished
					this.finished = true;
					break; // stop here
				}
				else {
					// no, reset the next action's elapsed time
					((Behavior)actions.elementAt(this.index)).elapsed = 0L;
					// continue with the next sub-action
					continue;
				}
			}
			break;
		} // end while(true
	
	}

}
