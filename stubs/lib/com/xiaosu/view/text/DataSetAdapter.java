/*
 * Stand-in for the VerticalRollingTextView library's data-set adapter (no registry serves it),
 * under the library's names: it holds the items, and text(item) gives the text shown for one.
 */
package com.xiaosu.view.text;

import java.util.List;

public abstract class DataSetAdapter<T> {
    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data;
    }

    protected abstract CharSequence text(T item);

    int count() {
        return data == null ? 0 : data.size();
    }

    CharSequence textAt(int position) {
        return text(data.get(position));
    }
}
