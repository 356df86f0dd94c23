/*
 * Keeps ints in an array that doubles when full; push, pop and peek all work at the end marked by
 * size.
 */
package app.util;

import java.util.Arrays;

/** Growable stack of ints */
public final class IntStack {
    private int[] items;
    private int size;

    public IntStack() {
        this(8);
    }

    public IntStack(int capacity) {
        // A capacity below 1 becomes 1, so doubling in push never stays at zero; for example,
        // capacity 0 grows 1, 2, 4.
        items = new int[Math.max(capacity, 1)];
    }

    public void push(int value) {
        // A stack of 8 that is full grows to 16 before the new value is stored.
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = value;
    }

    public int pop() {
        if (size == 0) {
            throw new IllegalStateException("Stack is empty");
        }
        return items[--size];
    }

    public int peek() {
        if (size == 0) {
            throw new IllegalStateException("Stack is empty");
        }
        return items[size - 1];
    }

    /**
     * This throws on an empty stack, since pop checks the size first.
     */
    public void replaceTop(int value) {
        pop();
        push(value);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
