// Stand-in for the multiselection library's picker builder.
// Written for this project from its callers; it is not that library.
package com.yalantis.multiselection.lib;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds a_2: puts a row of two lists into the container, all items on the left and the chosen
 * ones in a sidebar on the right.
 */
public class b_2<T> {

    private final Class<T> itemClass;
    private Activity activity;
    private ViewGroup container;
    private float sidebarWidthDp = 72f;
    private com.yalantis.multiselection.lib.a.b_2<T> leftAdapter;
    private com.yalantis.multiselection.lib.a.c_2<T> rightAdapter;

    public b_2(Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    /** The activity whose context builds the views. */
    public b_2<T> a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The view group that receives the two lists. */
    public b_2<T> a(ViewGroup container) {
        this.container = container;
        return this;
    }

    /** Width of the right list, in dp. */
    public b_2<T> a(float sidebarWidthDp) {
        this.sidebarWidthDp = sidebarWidthDp;
        return this;
    }

    /** Adapter of the left list (all items). */
    public b_2<T> a(com.yalantis.multiselection.lib.a.b_2<T> leftAdapter) {
        this.leftAdapter = leftAdapter;
        return this;
    }

    /** Adapter of the right list (chosen items). */
    public b_2<T> a(com.yalantis.multiselection.lib.a.c_2<T> rightAdapter) {
        this.rightAdapter = rightAdapter;
        return this;
    }

    /** Adds the lists to the container and returns the picker. */
    public a_2<T> a() {
        if (container == null || leftAdapter == null || rightAdapter == null) {
            throw new IllegalStateException("Container and both adapters are needed for " + itemClass.getSimpleName());
        }
        Context context = activity != null ? activity : container.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        RecyclerView leftList = newList(context, leftAdapter);
        row.addView(leftList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        int sidebarPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sidebarWidthDp,
                context.getResources().getDisplayMetrics()));
        RecyclerView rightList = newList(context, rightAdapter);
        row.addView(rightList, new LinearLayout.LayoutParams(sidebarPx, ViewGroup.LayoutParams.MATCH_PARENT));

        container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new a_2<>(leftAdapter, rightAdapter);
    }

    private static RecyclerView newList(Context context, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
        return list;
    }
}
