/*
 * Growable array of primitive longs that starts with 10 slots and doubles when full; size counts
 * the slots in use.
 */
package com.cytaza.util;

/**
 * long值的可变长列表
 */
public class LongList {

    private long[] elements = new long[10];
    private int size;

    public void add(long value) {
        if (size == elements.length) {
            // Capacity grows 10, 20, 40 and so on, and existing values are copied into the new
            // array.
            long[] larger = new long[size * 2];
            System.arraycopy(elements, 0, larger, 0, size);
            elements = larger;
        }
        elements[size++] = value;
    }

    public long get(int index) {
        return elements[index];
    }

    /**
     * 值第一次出现的位置，没有时为-1
     */
    public int indexOf(long value) {
        for (int i = 0; i < size; i++) {
            if (elements[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public void remove(int index) {
        // Shifts the elements after index left by one: with size 4 and index 1, the elements at 2
        // and 3 move to 1 and 2.
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        size--;
    }

    public long[] toArray() {
        // Copies only the first size values, not the unused capacity.
        long[] array = new long[size];
        System.arraycopy(elements, 0, array, 0, size);
        return array;
    }
}
