/*
 * Shows the stored categories as grid tiles. The constructor reads the saved JSON once through
 * Persistence and Category.getList, so later changes to the stored value appear only in a new
 * adapter. Each view holder gets the same margin on all sides. Each bind sets the tile's name and
 * a click listener that passes the category as its toString JSON, which Category's string
 * constructor reads back.
 */
package com.galdatro.ejiga.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdatro.domain.IDorfak2;
import com.galdatro.ejiga.MainActivity;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.domain.Action;
import com.galdatro.ejiga.domain.Category;
import com.galdatro.utils.Convertor;
import com.galdatro.utils.UIHelper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The stored categories as grid tiles; a tap hands (Action.SearchCategory name, the category's
 * JSON) to the callback.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolderCategory> {

    /**
     * Used to turn the dp margin into pixels and to get the app font.
     */
    private MainActivity activity;
    private ArrayList<Category> categories = new ArrayList<>();
    private int margin;
    private IDorfak2 iDorfak2;

    /**
     * The click listener reads this field at tap time, so a callback set after binding still
     * reaches tiles already shown.
     */
    public void setiDorfak2(IDorfak2 iDorfak2) {
        this.iDorfak2 = iDorfak2;
    }

    /**
     * margin is the space in dp kept around each tile. Stored categories that fail to parse give an
     * empty grid.
     */
    public CategoryAdapter(MainActivity activity, int margin) {
        this.activity = activity;
        this.margin = margin;
        try {
            // categories is replaced only when getList returns, so a parse failure keeps the empty
            // list from the declaration, never a partial one.
            categories = Category.getList(Persistence.getCategories(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolderCategory onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.category_item, viewGroup, false);
        // The cast holds because the item is inflated against the RecyclerView parent, which gives
        // it RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // E.g. a margin of 8 dp at density 2 is 16 px per side, so neighbouring tiles sit 32 px
        // apart.
        int px = Convertor.dpToPx(activity, margin);
        layoutParams.setMargins(px, px, px, px);
        itemView.setLayoutParams(layoutParams);
        return new ViewHolderCategory(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolderCategory viewHolder, int position) {
        final Category category = categories.get(position);
        viewHolder.tvCategoryName.setText(category.getName());
        // Set on every bind, so a recycled tile reports the category now bound to it.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a callback is set through setiDorfak2.
                if (iDorfak2 != null)
                    iDorfak2.call(Action.SearchCategory.name(), category.toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ViewHolderCategory extends RecyclerView.ViewHolder {
        TextView tvCategoryName;

        ViewHolderCategory(View v) {
            super(v);
            tvCategoryName = v.findViewById(R.id.tvCategoryName);
            tvCategoryName.setTypeface(UIHelper.getFace(activity));
        }
    }
}
