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
