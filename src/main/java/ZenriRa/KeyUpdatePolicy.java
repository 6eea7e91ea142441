package ZenriRa;

public interface KeyUpdatePolicy {
	// How long (ms) after a key update starts the keys from before it stay in use.
	long keyUpdateDelay(long now);
}
