package app.fonts;

/**
 * A font request; its id keys the typeface cache.
 */
public interface Configurable {
	String getId();
}
