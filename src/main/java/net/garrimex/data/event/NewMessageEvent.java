package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Event posted with an Integer payload when a new message arrives.
 */
public class NewMessageEvent extends EventCenter<Integer> {
	/**
	 * The payload goes straight to EventCenter; null is not checked here.
	 */
	public NewMessageEvent(Integer data) {
		super(data);
	}
}
