// Stand-in for the multiselection library's adapter of the left list (all items).
// Written for this project from its callers; it is not that library.
package com.yalantis.multiselection.lib.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base adapter for the list of items not yet chosen. Subclasses create and bind the rows.
 */
public abstract class BaseLeftAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Class<T> itemClass;
    private final List<T> items = new ArrayList<>();

    public BaseLeftAdapter(Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    /** Adds the items of the given list. */
    public void addAll(List<T> newItems) {
        for (T item : newItems) {
            items.add(itemClass.cast(item));
        }
        notifyDataSetChanged();
    }

    /** The item at the position. */
    public T getItemAt(int position) {
        return items.get(position);
    }

    /** Removes the item at the position and returns it. */
    public T removeItemAt(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /** Adds an item at the end (an item moved back from the chosen list). */
    public void add(T item) {
        items.add(itemClass.cast(item));
        notifyItemInserted(items.size() - 1);
    }

    /** A read-only live view of the items. */
    public Items<T> getItems() {
        return new Items<>(Collections.unmodifiableList(items));
    }

    /** Binds nothing itself; subclasses fill the row. */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Read-only view of an adapter's items. */
    public static class Items<T> {

        private final List<T> list;

        Items(List<T> list) {
            this.list = list;
        }

        /** The number of items. */
        public int size() {
            return list.size();
        }

        /** The item at the position. */
        public T get(int position) {
            return list.get(position);
        }
    }
}
