/*
 * Keeps elements in an array that doubles when full, with count marking how many slots are in use.
 * toArray hands out a copy of exactly count elements.
 */
package asn1;

/**
 * Growable list of values, in the order added, from which sequences are built.
 */
public final class EncodableList {

    EncodableObject[] elements;
    int count;

    public EncodableList(int capacity) {
        // A capacity of zero or less still gets one slot, so the doubling in add (count * 2) never
        // grows a zero-length array to zero.
        elements = new EncodableObject[Math.max(capacity, 1)];
    }

    public void add(EncodableObject element) {
        // Nulls are refused, so every slot below count holds an element.
        if (element == null) {
            throw new NullPointerException("element");
        }
        if (count == elements.length) {
            EncodableObject[] grown = new EncodableObject[count * 2];
            System.arraycopy(elements, 0, grown, 0, count);
            elements = grown;
        }
        elements[count++] = element;
    }

    public int size() {
        return count;
    }

    public EncodableObject get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException(index + " >= " + count);
        }
        return elements[index];
    }

    EncodableObject[] toArray() {
        EncodableObject[] copy = new EncodableObject[count];
        System.arraycopy(elements, 0, copy, 0, count);
        return copy;
    }
}
