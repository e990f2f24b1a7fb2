/*
 * Shows a user's or site's profile as a grid that loads page by page from the server. getData
 * posts the token and page number to "/<username>" or "/site/<username>". The first page builds
 * the adapter with the media count and about text, puts a header holder at index 0 and sets the
 * grid. Later pages are appended when scrolling down reaches the end, and swipe-to-refresh goes
 * back to page 1. page, hasMore, loading and the loading view's visibility are shared between the
 * request callbacks and the scroll listener.
 */
package com.galdatro.ejiga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.domain.IDorfak1;
import com.galdatro.ejiga.adapter.MediatListAdapter;
import com.galdatro.ejiga.config.AppSetting;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.domain.holder.MediatHolder;
import com.galdatro.network.ImageLoaderHelper;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.utils.Convertor;
import com.galdatro.utils.LogHelper;
import com.galdatro.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends DorfakActivity {
    /**
     * Extra keys that openActivity writes and onCreate reads.
     */
    public static final String EX_USERNAME = "EX_USERNAME";
    public static final String EX_ISSITE = "EX_ISSITE";
    private ArrayList<MediatHolder> mediatHolders;
    private IDorfak1 iListenerCategory;
    private MediatListAdapter mediaListAdapter;

    private View emptyList, vLoading;
    private RecyclerView rvMain;
    private String username;
    /**
     * Set by the scroll listener just before it calls getData, and cleared in both response
     * callbacks, so a run of scroll events starts one load.
     */
    private boolean loading = false;
    /**
     * Scratch values recomputed on every scroll event.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Next page to request, starting at 1. It advances only after a response's list has been
     * added.
     */
    private int page = 1;
    /**
     * Once false, getData returns at once until reset sets it back to true.
     */
    private boolean hasMore = true;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Three columns unless the screen width in dp is under twice AppSetting.MinColumnWidth. For
     * example, 360 dp against a minimum of 200 gives 360 < 400, so 2 columns.
     */
    private int spanCount = 3;
    private ImageLoaderHelper imageLoaderHelper;
    private boolean isSite;

    public void setiListenerCategory(IDorfak1 iListenerCategory) {
        this.iListenerCategory = iListenerCategory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        username = getIntent().getStringExtra(EX_USERNAME);
        isSite = getIntent().getBooleanExtra(EX_ISSITE, false);
        emptyList = findViewById(R.id.emptyList);
        vLoading = findViewById(R.id.vLoading);
        rvMain = findViewById(R.id.rvMain);
        imageLoaderHelper = new ImageLoaderHelper(this, false, true);

        if (Convertor.pxToDp(this, UIHelper.getScreenWidth(this)) < AppSetting.MinColumnWidth * 2)
            spanCount = 2;

        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
            }
        });
        getData();

    }

    private void reset() {
        page = 1;
        hasMore = true;
        // No adapter exists until a first page has loaded.
        if (mediaListAdapter != null)
            mediaListAdapter.reset();
        getData();
    }

    private void getData() {
        // The visible loading view serves as the in-flight marker, so a call made while a request
        // is pending does nothing.
        if (vLoading.getVisibility() == View.VISIBLE)
            return;
        if (!hasMore)
            return;
        vLoading.setVisibility(View.VISIBLE);
        // Kept so the response can tell whether reset changed page while the request was out.
        final int requestPage = page;
        String url = "/" + username;
        if (isSite)
            url = "/site/" + username;
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                loading = false;
                // A reset during this load asked for page 1 again: the answer is dropped and page
                // 1 is fetched.
                if (requestPage != page) {
                    vLoading.setVisibility(View.GONE);
                    getData();
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Header holder; it gets a data type and payload only when the response has
                    // "u", and its type depends on isSite.
                    MediatHolder mediatHolder = new MediatHolder();
                    // Without "mc" or "b", the adapter gets 0 and an empty about text.
                    int mediaCount = 0;
                    if (jsonObj.has("mc")) {
                        mediaCount = jsonObj.getInt("mc");
                    }
                    String about = "";
                    if (jsonObj.has("b")) {
                        about = jsonObj.getString("b");

                    }
                    if (jsonObj.has("u")) {
                        if (isSite)
                            mediatHolder.setDataType(MediatHolder.DATA_TYPE_PROFILE_SITE);
                        else
                            mediatHolder.setDataType(MediatHolder.DATA_TYPE_PROFILE_USER);
                        mediatHolder.setData(jsonObj.getString("u"));
                    }
                    if (jsonObj.has("l")) {
                        // Each response's "l" list replaces the field as a whole.
                        mediatHolders = MediatHolder.getList(jsonObj.getString("l"));

                    }

                    // Page 1 gets a fresh adapter, and the header goes in front of the items
                    // before the grid is configured.
                    if (page == 1) {
                        mediaListAdapter = new MediatListAdapter(ProfileActivity.this, true, spanCount, mediaCount, about);
                        rvMain.setAdapter(mediaListAdapter);
                        mediatHolders.add(0, mediatHolder);
                        setRecicleView(mediatHolder);
                    }

                    if (page == 1 && mediatHolders.size() == 0)
                        emptyList.setVisibility(View.VISIBLE);
                    else {
                        emptyList.setVisibility(View.GONE);
                        // A list of size 1 or less ends paging. On page 1 that means the header
                        // alone, and on later pages a single item or none.
                        if (mediatHolders.size() <= 1)
                            hasMore = false;
                        mediaListAdapter.add(mediatHolders);
                        page++;
                    }

                } catch (Exception e) {
                    // A parse failure leaves page unchanged, so the next call asks for the same
                    // page again.
                    LogHelper.d("post list:" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Both success and parse failure end here, hiding the loader and stopping the
                // refresh spinner.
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
        Map<String, String> params = new HashMap<>();
        // The page number is sent as a decimal string, for example "2".
        params.put("token", Persistence.getToken(this));
        params.put("page", page + "");
        new RequestHelper("https://app.example").post(this, url, responseListener, params);
    }

    /**
     * Runs only for page 1 and lays the adapter out as a grid of spanCount columns.
     */
    private void setRecicleView(MediatHolder mediatHolder) {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        rvMain.setLayoutManager(gridLayoutManager);
        rvMain.setAdapter(mediaListAdapter);
        // For these header types, position 0 spans the full row and every other item takes one
        // cell. With 3 columns, the header fills row 0 and items 1 to 3 share the next row.
        if (mediatHolder.getDataType() == MediatHolder.DATA_TYPE_BANNER || mediatHolder.getDataType() == MediatHolder.DATA_TYPE_WEBVIEW
                || mediatHolder.getDataType() == MediatHolder.DATA_TYPE_PROFILE_SITE || mediatHolder.getDataType() == MediatHolder.DATA_TYPE_PROFILE_USER)
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (position == 0) ? spanCount : 1;
                }
            });
        rvMain.setLayoutManager(gridLayoutManager);

        // Each reload of page 1 comes here again, so the previous scroll listener goes first.
        rvMain.clearOnScrollListeners();
        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can load more. The end counts as reached when first
                // visible index plus child count reaches the item count; for example 6 + 4 >= 10.
                if (dy > 0)

                    if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loading = true;
                        getData();
                    }
            }
        });
    }


    /*
    open this activity from outside this class
   */
    public void openActivity(Activity activity, String username, boolean isSite) {

        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra(ProfileActivity.EX_USERNAME, username);
        intent.putExtra(ProfileActivity.EX_ISSITE, isSite);
        activity.startActivity(intent);

    }

}
