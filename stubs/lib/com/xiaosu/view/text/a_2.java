/*
 * Stand-in for the VerticalRollingTextView library's data-set adapter (no registry serves it),
 * under the names the callers use: it holds the items, and a(item) gives the text shown for one.
 */
package com.xiaosu.view.text;

import java.util.List;

public abstract class a_2<T> {
    private final List<T> data;

    public a_2(List<T> data) {
        this.data = data;
    }

    protected abstract CharSequence a(T item);

    int count() {
        return data == null ? 0 : data.size();
    }

    CharSequence textAt(int position) {
        return a(data.get(position));
    }
}
