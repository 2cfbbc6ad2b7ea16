package com.android.internal.util;

/**
 * Stands for the Android platform's own Predicate, which Fresco 0.10 uses and which newer Android
 * releases (and so the Robolectric host) no longer have.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
