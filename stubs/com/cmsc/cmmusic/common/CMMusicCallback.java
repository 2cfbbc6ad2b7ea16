// Stand-in for China Mobile music's result callback (com.cmsc.cmmusic.common).
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
    void operationResult(T result);
}
