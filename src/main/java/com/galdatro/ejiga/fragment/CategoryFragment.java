/*
 * Shows the categories as a grid and passes each adapter callback on to the fragment's own
 * iDorfak2 listener. The grid has four columns, or three when the screen is narrower than two
 * minimum column widths.
 */
package com.galdatro.ejiga.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdatro.DorfakFragment;
import com.galdatro.domain.IDorfak2;
import com.galdatro.ejiga.MainActivity;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.adapter.CategoryAdapter;
import com.galdatro.ejiga.config.AppSetting;
import com.galdatro.utils.Convertor;
import com.galdatro.utils.UIHelper;

public class CategoryFragment extends DorfakFragment {

    private RecyclerView rvCategory;

    /**
     * The default of four columns is lowered to three in onCreateView. Because this is an instance
     * field, once it is lowered it stays at three for later views of the same fragment.
     */
    private int spanCount=4;
    private CategoryAdapter categoryAdapter;

    public CategoryFragment() {
       }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        rvCategory = view.findViewById(R.id.rvCategory);

        // The width is converted to dp first. For example, if MinColumnWidth were 180 and the
        // screen 320dp wide, 320 < 360 and the grid gets 3 columns.
        if (Convertor.pxToDp(getActivity(),UIHelper.getScreenWidth(getActivity()))< AppSetting.MinColumnWidth*2)
            spanCount=3;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(dorfakActivity,spanCount);
        rvCategory.setLayoutManager(gridLayoutManager);

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        categoryAdapter=new CategoryAdapter((MainActivity) dorfakActivity,2);
        categoryAdapter.setiDorfak2(new IDorfak2() {
            @Override
            public void call(Object action, Object data) {
                // iDorfak2 is read when the event fires, not when the view is built, so a listener
                // set later still receives events; while it is null, events are dropped.
                if (iDorfak2!=null)
                    iDorfak2.call(action,data);
            }
        });

        rvCategory.setAdapter(categoryAdapter);

        return view;
    }

}
