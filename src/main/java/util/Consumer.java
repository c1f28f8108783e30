package util;

public interface Consumer<T> {
	void accept(T t);
}
