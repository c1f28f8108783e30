/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package util;

public interface Consumer<T> {
	void accept(T t);
}
