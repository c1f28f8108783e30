/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.fonts;

public final class StatusCodes {
	public static class FontEntry extends FontsProvider.FontInfo {
	}

	public static class FamilyResult {
		private final int statusCode;
		private final FontEntry[] fonts;

		public FamilyResult(int statusCode, FontEntry[] fonts) {
			this.statusCode = statusCode;
			this.fonts = fonts;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public FontEntry[] getFonts() {
			return fonts;
		}
	}
}
