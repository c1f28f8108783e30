package app.fonts;

interface LoadCallback {
	void onResult(TypefaceLoader.LoadResult result);
}
