/*
 * Empty event type carrying no data or behavior.
 */
package net.garrimex.data.event;

public class KeyboardEvent {
}
