/*
 * Each new row view is inflated from the one layout and gets a fresh holder, made by reflection,
 * which finds its views in onCreate. Recycled rows reuse the holder stored in the view's tag, and
 * every row is bound again with onBind.
 */
package com.mivaria.operate.support.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that inflates one layout per row and binds it through a new holder of the given class.
 */
public class AlAdapter<T> extends BaseAdapter {

    private final AbsListView listView;
    private final List<T> items;
    /**
     * The class needs a no-argument constructor that reflection can reach; otherwise getView
     * throws IllegalStateException.
     */
    private final Class<? extends Holder<T>> holderClass;
    private final int layout;

    public AlAdapter(AbsListView listView, List<T> items, Class<? extends Holder<T>> holderClass, int layout) {
        this.listView = listView;
        this.items = items;
        this.holderClass = holderClass;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder<T> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(listView.getContext()).inflate(layout, parent, false);
            try {
                holder = holderClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            holder.onCreate(convertView);
            // The tag ties the view to its holder so the holder can be reused later.
            convertView.setTag(holder);
        } else {
            holder = (Holder<T>) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so onBind must set every view it uses.
        holder.onBind(getItem(position), position);
        return convertView;
    }

    public interface Holder<T> {
        void onCreate(View view);

        void onBind(T item, int position);
    }
}
