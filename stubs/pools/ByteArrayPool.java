// Stand-in for Glide's ArrayPool.
package pools;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/** Arrays kept for reuse: get hands out a kept array at least size long, or a new one. */
public final class ByteArrayPool {
    public final List<Object> arrays = new ArrayList<>();

    public synchronized Object get(int size, Class<?> arrayClass) {
        for (int i = 0; i < arrays.size(); i++) {
            Object array = arrays.get(i);
            if (array.getClass() == arrayClass && Array.getLength(array) >= size) {
                return arrays.remove(i);
            }
        }
        return Array.newInstance(arrayClass.getComponentType(), size);
    }

    public synchronized void put(Object array) {
        arrays.add(array);
    }
}
