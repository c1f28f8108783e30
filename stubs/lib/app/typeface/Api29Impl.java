/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.typeface;

class Api29Impl extends BaseImpl {
}
