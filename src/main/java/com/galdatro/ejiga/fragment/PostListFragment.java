/*
 * Shows a paged list of media items fetched from a server, either as a vertical list for a tab
 * item or as a grid for an action such as search, saved, favorite or category search. onCreate
 * reads the arguments written by one of the two factory methods into tabItem or action, and these
 * then decide the request path, the extra request parameters and the layout. getData sends one
 * page request at a time; its response appends items to the adapter and advances page. Scroll
 * listeners near the end of the list and the pull-to-refresh reset both lead back into getData. In
 * grid mode the RecyclerView gets its layout and adapter only when the first page arrives, because
 * the first item decides whether it spans a full row.
 */
package com.galdatro.ejiga.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.DorfakFragment;
import com.galdatro.domain.IDorfak1;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.adapter.MediatListAdapter;
import com.galdatro.ejiga.config.AppSetting;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.domain.Action;
import com.galdatro.ejiga.domain.Category;
import com.galdatro.ejiga.domain.TabItemMenu;
import com.galdatro.ejiga.domain.holder.MediatHolder;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.utils.Convertor;
import com.galdatro.utils.LogHelper;
import com.galdatro.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PostListFragment extends DorfakFragment {
    /**
     * Scroll snapshot refreshed by whichever scroll listener is active and compared on each
     * downward scroll to decide whether the end of the list is reached.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Set by a scroll listener before it calls getData and cleared by either response callback, so
     * further scroll events start no more loads in the meantime.
     */
    private boolean loading = false;
    /**
     * Next page to request, starting at 1; advanced only after a response is added to the adapter,
     * and put back to 1 by reset.
     */
    private int page = 1;
    public static final String ARG_TAB_ITEM = "ARG_TAB_ITEM";
    private IDorfak1 iListenerCategory;
    private final static String EX_ACTION = "EX_ACTION";
    private final static String EX_DATA = "EX_DATA";
    private SwipeRefreshLayout swipeLayout;
    private String data = "";
    private MediatListAdapter postListAdapter;
    private View emptyList;
    /**
     * Becomes false once a page after the first comes back empty; after that getData does nothing
     * until reset.
     */
    private boolean hasMore = true;
    private View vLoading;
    private RecyclerView rvMain;
    private Action action;
    /**
     * Request values sent only for the category search action; tab mode sends the tab item's own
     * type and sort instead.
     */
    private String type = "4";
    private String sort = "1";
    /**
     * Grid column count: 3 by default, lowered to 2 in onCreateView on narrow screens.
     */
    private int spanCount = 3;
    private TabItemMenu tabItem;
    /**
     * True when no tab item was given; the first page of results then calls setRecicleView to
     * install the grid layout.
     */
    private boolean isGrid = false;
    private Category category;

    /**
     * May be set before or after the view is built, because the adapter's callback reads this
     * field each time it fires.
     */
    public void setiListenerCategory(IDorfak1 iListenerCategory) {
        this.iListenerCategory = iListenerCategory;
    }

    /**
     * Builds the tab-item variant; the string is parsed into a TabItemMenu in onCreate.
     */
    public static PostListFragment newInstance(String tabItem) {
        PostListFragment fragment = new PostListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TAB_ITEM, tabItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the action variant; data is the search term for Search or the category string parsed
     * into a Category for SearchCategory, and no other action reads it.
     */
    public static PostListFragment newInstance(Action action,String data) {
        PostListFragment fragment = new PostListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EX_ACTION,action.name());
        bundle.putString(EXTRA_DATA,data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The presence of ARG_TAB_ITEM picks the mode; without it EX_ACTION must hold an
            // Action name, since Action.valueOf accepts only exact constant names.
            if(getArguments().containsKey(ARG_TAB_ITEM)){
                tabItem = new TabItemMenu(getArguments().getString(ARG_TAB_ITEM));
                type = "4";
                sort = "2";
            }
            else {
                action = Action.valueOf(getArguments().getString(EX_ACTION));
                if(action == Action.SearchCategory) {
                    category = new Category(getArguments().getString(EXTRA_DATA));
                    type = "4";
                    sort = "1";
                }else if(action == Action.Search){
                    data = getArguments().getString(EXTRA_DATA);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        emptyList = view.findViewById(R.id.emptyList);
        vLoading = view.findViewById(R.id.vLoading);
        rvMain = view.findViewById(R.id.rvMain);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Two columns are used when the screen width in dp is less than twice the minimum column
        // width; otherwise the default three remain.
        if (Convertor.pxToDp(getActivity(), UIHelper.getScreenWidth(getActivity())) < 2 * AppSetting.MinColumnWidth)
            spanCount = 2;
        // Tab mode: a vertical linear list whose adapter and load-more scroll listener are set up
        // at once.
        if(tabItem!=null) {
            rvMain.setLayoutManager(linearLayoutManager);

            postListAdapter = new MediatListAdapter((DorfakActivity) getActivity());
            rvMain.setAdapter(postListAdapter);

            rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    if (dy > 0) //check for scroll down
                    {
                        if (loading) {
                            return;
                        }

                        // Loads when the last laid-out child reaches the end: for example 6
                        // children shown from position 14 of 20 items gives 6 + 14 = 20 >= 20.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = true;
                            getData();
                        }
                    }
                }
            });
        }
        else {
            // Grid mode: the adapter is built here but attached later by setRecicleView, once the
            // first page arrives.
            isGrid = true;
            postListAdapter = new MediatListAdapter((DorfakActivity) getActivity(),true,spanCount);
        }

        // Relays category taps from the adapter to iListenerCategory; the null check allows there
        // to be no listener.
        postListAdapter.setiListenerCategory(new IDorfak1() {
            @Override
            public void call(Object item) {
                if (iListenerCategory != null)
                    iListenerCategory.call(item);
            }
        });

        swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
            }
        });


        // The first page is requested 700 ms later through a Handler on the thread that builds the
        // view, not directly during view creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 700);
        return view;
    }

    /**
     * Starts again from page 1 with a cleared adapter; if a request is still running, getData
     * returns at once and that request's response sees the page change.
     */
    private void reset() {
        page = 1;
        hasMore = true;
        postListAdapter.reset();
        getData();
    }

    private void getData() {
        // A visible loading view marks a request in flight, so overlapping calls return without
        // sending another.
        if (vLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!hasMore) {
            return;
        }
        vLoading.setVisibility(View.VISIBLE);

        String path = getActionPath();
        // Captures the page this request is for, so the response can tell whether reset changed
        // page in the meantime.
        final int requestPage = page;
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String res) {
                loading = false;
                // A reset during this load asked for page 1 again: the answer is dropped and page
                // 1 is fetched.
                if (requestPage != page) {
                    vLoading.setVisibility(View.GONE);
                    getData();
                    return;
                }
                try {
                    ArrayList<MediatHolder> list = MediatHolder.getList(res);


                    // Only the first page in grid mode sets up the layout, using its first item to
                    // choose the span sizes.
                    if (page == 1 && isGrid) {
                        if (list.size() > 0)
                            setRecicleView(list.get(0));
                    }
                    // An empty first page shows the empty view and leaves page at 1; an empty
                    // later page sets hasMore to false but still advances page.
                    if (page == 1 && list.size() == 0) {
                        emptyList.setVisibility(View.VISIBLE);
                    } else {
                        emptyList.setVisibility(View.GONE);
                        if (list.size() == 0) hasMore = false;
                        postListAdapter.add(list);
                        page++;
                    }
                } catch (Exception e) {
                    LogHelper.d("post list:" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                vLoading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                showErrorMessage(error);
                swipeLayout.setRefreshing(false);
                vLoading.setVisibility(View.GONE);
            }
        };

        // Every request carries the stored token and the page number; only tab mode and category
        // search add type, sort and category.
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(dorfakActivity));
        params.put("page", "" + page);
        if(tabItem!=null) {
            params.put("type", "" + tabItem.getType());
            params.put("sort", "" + tabItem.getSort());
            params.put("category", "" + tabItem.getCategory());
        }
        else {
            if(action ==Action.SearchCategory) {
                params.put("type", type);
                params.put("sort", sort);
                params.put("category", "" + category.getId());
            }
        }
        // Posts the parameters to path, relative to the fixed base given to RequestHelper; the
        // result arrives in responseListener.
        RequestHelper requestHelper = new RequestHelper("https://media-host.example");
        requestHelper.post(dorfakActivity, path, responseListener, params);
    }

    /**
     * Installs a grid layout with spanCount columns, attaches the adapter and adds a load-more
     * scroll listener that works like the linear one.
     */
    private void setRecicleView(MediatHolder item) {

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(dorfakActivity, spanCount);
        rvMain.setLayoutManager(gridLayoutManager);
        rvMain.setAdapter(postListAdapter);
        // A banner or web view as the first item takes a whole row: with 3 columns item 0 spans 3
        // and later items fill 3 per row. Otherwise every item takes one column.
        if (item.getDataType() == MediatHolder.DATA_TYPE_BANNER || item.getDataType() == MediatHolder.DATA_TYPE_WEBVIEW)
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (position) {
                        case 0:
                            return spanCount;
                        default:
                            return 1;
                    }
                }
            });
        rvMain.setLayoutManager(gridLayoutManager);

        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        return;
                    }
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loading = true;
                        getData();
                    }
                }
            }
        });
    }

    /**
     * Tab mode takes the path from the tab item; action mode maps the action to a fixed path, and
     * any other action, SearchCategory included, gets an empty path.
     */
    private String getActionPath(){
        if (tabItem!=null) {
            return tabItem.getAction();
        } else {
            switch (action){
                case Search:
                    // The search term is appended to the path, URL-encoded.
                    return "/hashtags/"+Uri.encode(data);
                case Saved:
                    return "/media/saved";
                case Favorite:
                    return "/media/favorite";
            }
            return "";
        }

    }
}
