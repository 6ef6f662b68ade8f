// Stand-in for the multiselection library's picker builder.
// Written for this project from its callers; it is not that library.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

/**
 * Builds a MultiSelect: puts a row of two lists into the container, all items on the left and the chosen
 * ones in a sidebar on the right.
 */
public class MultiSelectBuilder<T> {

    private final Class<T> itemClass;
    private Context context;
    private ViewGroup container;
    private float sidebarWidthDp = 72f;
    private BaseLeftAdapter<T> leftAdapter;
    private BaseRightAdapter<T> rightAdapter;

    public MultiSelectBuilder(Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    /** The context that builds the views. */
    public MultiSelectBuilder<T> withContext(Context context) {
        this.context = context;
        return this;
    }

    /** The view group that receives the two lists. */
    public MultiSelectBuilder<T> mountOn(ViewGroup container) {
        this.container = container;
        return this;
    }

    /** Width of the right list, in dp. */
    public MultiSelectBuilder<T> withSidebarWidth(float sidebarWidthDp) {
        this.sidebarWidthDp = sidebarWidthDp;
        return this;
    }

    /** Adapter of the left list (all items). */
    public MultiSelectBuilder<T> withLeftAdapter(BaseLeftAdapter<T> leftAdapter) {
        this.leftAdapter = leftAdapter;
        return this;
    }

    /** Adapter of the right list (chosen items). */
    public MultiSelectBuilder<T> withRightAdapter(BaseRightAdapter<T> rightAdapter) {
        this.rightAdapter = rightAdapter;
        return this;
    }

    /** Adds the lists to the container and returns the picker. */
    public MultiSelect<T> build() {
        if (container == null || leftAdapter == null || rightAdapter == null) {
            throw new IllegalStateException("Container and both adapters are needed for " + itemClass.getSimpleName());
        }
        Context context = this.context != null ? this.context : container.getContext();
        // This stub builds only a plain row of two RecyclerViews, while the Yalantis library
        // mounts its own animated picker layout into the container.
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
        return new MultiSelect<>(leftAdapter, rightAdapter);
    }

    private static RecyclerView newList(Context context, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
        return list;
    }
}
