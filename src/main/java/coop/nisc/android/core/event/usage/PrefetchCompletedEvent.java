package coop.nisc.android.core.event.usage;

/** Posted on the bus when the usage prefetch has finished. */
public class PrefetchCompletedEvent {
}
