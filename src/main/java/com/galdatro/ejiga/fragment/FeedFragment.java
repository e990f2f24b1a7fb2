/*
 * Shows a paged feed that can be filtered by source, category, type and sort order. The fragment
 * arguments carry an Action name and, for a category search, the category's JSON. The four
 * spinners are combined into a request path, and each filter change, swipe refresh or scroll to
 * the end leads to getData. getData posts the token and page number, appends the parsed
 * MediatHolder items and advances the page. The fields page, hasMore, loading and the loading
 * view's visibility are shared between the scroll listener, reset and the response callbacks.
 */
package com.galdatro.ejiga.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.DorfakFragment;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.adapter.MediatListAdapter;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.domain.Action;
import com.galdatro.ejiga.domain.Category;
import com.galdatro.ejiga.domain.holder.MediatHolder;
import com.galdatro.ejiga.ui.Spinner;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FeedFragment extends DorfakFragment {
    /**
     * Holds the Action's enum name; onCreate turns it back into an Action with Action.valueOf.
     */
    private static final String EX_ACTION = "EX_ACTION";
    private static final String EX_DATA = "EX_DATA";
    private Spinner spSource;
    private Spinner spCategory;
    private Spinner spType;
    private Spinner spSort;



    private View vLoading;
    private View emptyList;
    private RecyclerView rvMain;

    /**
     * The next page to request, counted from 1. It only advances when a response is appended.
     */
    private int page = 1;
    /**
     * Cleared when a page after an appended one comes back empty; reset sets it again.
     */
    private boolean hasMore = true;
    /**
     * Set by the scroll listener before it calls getData and cleared in both callbacks, so further
     * scroll events do not start more loads meanwhile.
     */
    private boolean loading = false;

    private MediatListAdapter postListAdapter;

    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    private SwipeRefreshLayout swipeLayout;
    private Category category;
    /**
     * Null until onCreateView reads the stored categories. Index i here is position i+1 in the
     * category spinner.
     */
    ArrayList<Category> categories = null;

    /**
     * Stays Feed when there are no arguments or no action key.
     */
    private Action action = Action.Feed;


    /**
     * For SearchCategory, data must be category JSON, because onCreate parses it with the
     * Category(String) constructor.
     */
    public static FeedFragment newInstance(Action action, String data) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString(EX_ACTION, action.name());
        args.putString(EXTRA_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a JSONException from the category parse is caught here.
        try {
            if (getArguments() != null) {
                if (getArguments().containsKey(EX_ACTION))
                    action = Action.valueOf(getArguments().getString(EX_ACTION));

                // Only SearchCategory builds a category; for every other action it stays null.
                if (action==Action.SearchCategory)
                    category= new Category(getArguments().getString(EXTRA_DATA));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);

        spSource = view.findViewById(R.id.spSource);
        spCategory = view.findViewById(R.id.spCategory);
        spType = view.findViewById(R.id.spType);
        spSort = view.findViewById(R.id.spSort);

        vLoading = view.findViewById(R.id.vLoading);
        emptyList = view.findViewById(R.id.emptyList);


        String[] itemArray;

        spSource.setRTL(false);
        itemArray = getResources().getStringArray(R.array.source);
        ArrayAdapter spSourceAdapter = new ArrayAdapter(dorfakActivity, R.layout.spinner_item, itemArray);
        spSource.setAdapter(spSourceAdapter);
        spSource.setSelection(0);

        spType.setRTL(false);
        itemArray = getResources().getStringArray(R.array.type);
        ArrayAdapter spTypeAdapter = new ArrayAdapter(dorfakActivity, R.layout.spinner_item, itemArray);
        spType.setAdapter(spTypeAdapter);
        spType.setSelection(0);

        spSort.setRTL(false);
        itemArray = getResources().getStringArray(R.array.sort);
        ArrayAdapter spSortAdapter = new ArrayAdapter(dorfakActivity, R.layout.spinner_item, itemArray);
        spSort.setAdapter(spSortAdapter);
        // Sort starts at position 1, which getSort maps to "sort-newest"; the other spinners start
        // at position 0, the "all" choice.
        spSort.setSelection(1);


        // The leading entry is position 0, which getCategory maps to "category-all". This offset
        // of one is why the loop below selects i+1.
        ArrayList<String> categoriesTitle=new ArrayList<>();
        categoriesTitle.add("همه");


        try {
            // On a JSONException, categories keeps its earlier value and the spinner shows only
            // the leading entry.
            categories= Category.getList(Persistence.getCategories(dorfakActivity));

            for (int i = 0; i <categories.size() ; i++) {
                categoriesTitle.add(categories.get(i).getName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter spCategoryAdapter = new ArrayAdapter(dorfakActivity, R.layout.spinner_item, categoriesTitle);
        spCategory.setAdapter(spCategoryAdapter);

        // Matches by id. For example, if the category is at index 2, position 3 is selected; with
        // no match, the spinner keeps its first entry.
        if (action==Action.SearchCategory) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId()==category.getId()) {
                    spCategory.setSelection(i+1);
                    break;
                }
            }
        }else
            spCategory.setSelection(0);


        // Changing any filter calls reset, which clears the list and reloads from page 1.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FeedFragment.this.reset();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FeedFragment.this.reset();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FeedFragment.this.reset();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FeedFragment.this.reset();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        rvMain = view.findViewById(R.id.rvMain);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvMain.setLayoutManager(linearLayoutManager);

        postListAdapter = new MediatListAdapter((DorfakActivity) getActivity());
        rvMain.setAdapter(postListAdapter);

        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {

                // For example, with 5 children on screen, the first at position 15 and 20 items in
                // total, 5+15 >= 20 and the next page is requested.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls (dy > 0) can trigger a load.
                if (dy > 0 && (!loading)) {
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loading = true;
                        FeedFragment.this.getData();
                    }
                }
            }
        });

        swipeLayout = view.findViewById(R.id.swipe_container);

        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1; both callbacks turn the refresh indicator
                // off.
                FeedFragment.this.reset();


            }
        });

        // The first load uses the initial spinner selections.
        getData();

        return view;
    }

    /**
     * page and hasMore are set before getData so its hasMore check passes. The adapter is cleared
     * first so new results are not appended to old ones.
     */
    private void reset() {
        page = 1;
        hasMore = true;
        postListAdapter.reset();
        getData();
    }

    private void getData() {
        // The visible loading view doubles as the in-flight guard, so only one request runs at a
        // time. A reset made during a load asks again once that load answers.
        if (vLoading.getVisibility() == View.VISIBLE)
            return;
        // After an empty page, no request is made until reset.
        if (!hasMore)
            return;

        vLoading.setVisibility(View.VISIBLE);
        // The path and page are captured at request time, so the callback can notice a reset that
        // happened while the request was in flight.
        String actionPath = getActionPath();
        final int requestPage = page;

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                loading = false;
                // A reset during this load changed the filters or the page: the answer is dropped
                // and the current page is asked for.
                if (!actionPath.equals(getActionPath()) || requestPage != page) {
                    // The loading view is hidden first; otherwise getData's guard would return at
                    // once.
                    vLoading.setVisibility(View.GONE);
                    getData();
                    return;
                }
                try {

                    ArrayList<MediatHolder> mediatHolders = MediatHolder.getList(response);

                    // An empty first page shows the empty view and leaves page at 1. Any other
                    // result is appended and page advances, even when it is empty: for example,
                    // page 3 returning [] sets hasMore to false and page to 4, so later scrolls
                    // return early.
                    if (page == 1 && mediatHolders.size() == 0) {
                        emptyList.setVisibility(View.VISIBLE);
                    } else {
                        emptyList.setVisibility(View.GONE);

                        if (mediatHolders.size() == 0)
                            hasMore = false;

                        postListAdapter.add(mediatHolders);

                        page++;
                    }

                } catch (Exception ex) {
                    // A parse failure does not advance page, so the next trigger asks for the same
                    // page again.
                    LogHelper.d("post list:" + ex.toString());
                    FeedFragment.this.showErrorMessage(R.string.error_happend);
                }
                vLoading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // page is left unchanged, so the next scroll or refresh retries the same page.
                loading = false;
                FeedFragment.this.showErrorMessage(error);
                swipeLayout.setRefreshing(false);
                vLoading.setVisibility(View.GONE);
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(dorfakActivity));
        // The page sent here equals requestPage, because both are read in the same call.
        params.put("page", "" + page);

        new RequestHelper("https://feed.example").post(dorfakActivity, actionPath, responseListener, params);
    }

    private String getActionPath() {
        // For example, with every spinner at its starting position and no category selected, this
        // gives "/source-all/category-all/type-all/sort-newest/".
        return "/" + getSource() + "/" + getCategory() + "/" + getType() + "/" + getSort() + "/";
    }

    private String getSource() {
        if (spSource.getSelectedItemPosition() == 0)
            return "source-all";
        else if (spSource.getSelectedItemPosition() == 1)
            return "source-instagram";
        else if (spSource.getSelectedItemPosition() == 2)
            return "source-web";

        // Any position above 2 falls back to "source-all".
        return "source-all";

    }

    private String getCategory() {
        if (spCategory.getSelectedItemPosition() == 0)
            return  "category-all";

        // Position p maps to categories index p-1; for example, position 3 holding a category with
        // id 12 gives "category-12".
        return "category-" + categories.get(spCategory.getSelectedItemPosition()-1).getId();
    }

    private String getType() {
        if (spType.getSelectedItemPosition() == 0)
            return "type-all";
        else if (spType.getSelectedItemPosition() == 1)
            return "type-video";
        else if (spType.getSelectedItemPosition() == 2)
            return "type-slide";
        else if (spType.getSelectedItemPosition() == 3)
            return "type-image";
        else if (spType.getSelectedItemPosition() == 4)
            return "type-text";

        // Any position above 4 falls back to "type-all".
        return "type-all";

    }

    private String getSort() {
        if (spSort.getSelectedItemPosition() == 0)
            return "sort-rand";
        else if (spSort.getSelectedItemPosition() == 1)
            return "sort-newest";
        else if (spSort.getSelectedItemPosition() == 2)
            return "sort-oldest";
        else if (spSort.getSelectedItemPosition() == 3)
            return "sort-mostvisited";
        // Any position above 3 falls back to "sort-rand", the same value as position 0.
        return "sort-rand";

    }


}
