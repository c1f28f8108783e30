package collection;

import java.util.HashMap;

public class SmallArrayMap<K, V> extends HashMap<K, V> {
}
