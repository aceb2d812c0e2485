/*
 * Recycler adapter for the categories of one channel. It keeps its own copy of the list set
 * through setData and draws one name per cell. A tap is reported to ClickInstrumentation, then
 * starts CategoryDetailActivity with the tapped CategoriesModel stored in the intent under the key
 * category.
 */
package com.bytedance.read.pages.category.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.pages.category.CategoryDetailActivity;
import com.bytedance.read.pages.category.api.model.CategoriesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The category grid of one channel; a tap opens the category's books.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private final List<CategoriesModel> categories = new ArrayList<>();

    public void setData(List<CategoriesModel> data) {
        // The data is copied into this adapter's own list, so later changes to the caller's list
        // don't reach the grid until setData is called again.
        categories.clear();
        categories.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        final CategoriesModel category = categories.get(position);
        holder.name.setText(category.name);
        // A new listener is set on every bind, so a recycled cell always opens the category it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                Context context = v.getContext();
                // Starts the activity from the cell's own context.
                context.startActivity(new Intent(context, CategoryDetailActivity.class).putExtra("category", category));
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CategoryHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_category_name);
        }
    }
}
