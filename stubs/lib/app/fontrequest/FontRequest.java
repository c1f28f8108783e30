/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.fontrequest;

import app.fonts.Configurable;

public final class FontRequest {
	public interface Entry {
	}

	public static class ProviderEntry implements Entry {
		private final Configurable fonts;
		private final String systemFamilyName;
		private final int statusCode;
		private final int timeout;

		public ProviderEntry(Configurable fonts, String systemFamilyName, int statusCode, int timeout) {
			this.fonts = fonts;
			this.systemFamilyName = systemFamilyName;
			this.statusCode = statusCode;
			this.timeout = timeout;
		}

		public Configurable getFonts() {
			return fonts;
		}

		public String getSystemFamilyName() {
			return systemFamilyName;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public int getTimeout() {
			return timeout;
		}
	}

	/** A font file packaged with the app, read from assets under this name. */
	public static class FileEntry implements Entry {
		private final String fileName;

		public FileEntry(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}
	}
}
