package com.pellarix.framework.base;

/**
 * Lazily creates its instance once, on the first get().
 */
public abstract class Singleton<T> {
    private volatile T mInstance;

    public abstract T create();

    public final T get() {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = create();
                }
            }
        }
        return mInstance;
    }
}
