package app.cache;

public class SimpleLruCache<K, V> extends android.util.LruCache<K, V> {
	public SimpleLruCache(int maxSize) {
		super(maxSize);
	}
}
