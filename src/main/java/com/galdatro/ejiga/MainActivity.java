/*
 * Hosts the main screen. Six CheckBoxes act as a bottom tab bar, and each choice swaps a fragment
 * into frame_main through loadAction. loadAction records the chosen Action and the current
 * fragment and highlights the matching tab through selTab. Some fragments also get an IDorfak2
 * callback that sends their navigation requests back into loadAction. selTab animates the text
 * size of the old and new tab and remembers the selection in cbSel. A MaterialSearchView covers
 * the screen when open, and onBackPressed uses selectedAction and the fragment type to decide
 * where back goes.
 */
package com.galdatro.ejiga;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import br.com.mauker.materialsearchview.MaterialSearchView;

import com.galdatro.DorfakActivity;
import com.galdatro.DorfakFragment;
import com.galdatro.domain.IDorfak2;
import com.galdatro.ejiga.config.AppSetting;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.domain.Action;
import com.galdatro.ejiga.domain.TabItemMenu;
import com.galdatro.ejiga.fragment.CategoryFragment;
import com.galdatro.ejiga.fragment.FeedFragment;
import com.galdatro.ejiga.fragment.PostListFragment;
import com.galdatro.ejiga.fragment.ProfileFragment;
import com.galdatro.ui.DorfakToast;
import com.galdatro.utils.UIHelper;
import com.galdatro.utils.Utils;
import com.pushpole.sdk.PushPole;

public class MainActivity extends DorfakActivity implements View.OnClickListener {
    /**
     * Intent extra holding the text that onCreate turns into a TabItemMenu.
     */
    public static final String EX_TABITEM = "EX_TABITEM";
    /**
     * cbSel is the tab whose grow animation finished last, not simply the tab clicked last.
     */
    private CheckBox cbHome, cbProfile, cbSaved, cbFavorite, cbSearch, cbCategory, cbSel;

    private TabItemMenu tabItemMenu = null;

    //Let's declare the variables of our MaterialSearchView
    private MaterialSearchView searchView;
    private View cSearchView;
    /**
     * Last submitted query, put back into the search box each time the box reopens.
     */
    private CharSequence searchText = "";
    private DorfakFragment fragment;
    private Action selectedAction = Action.Feed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushPole.initialize(this, false);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any failure, including a missing extra, is only logged and leaves tabItemMenu null,
            // so the plain feed loads.
            try {
                tabItemMenu = new TabItemMenu(extras.getString(EX_TABITEM));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cbSearch = findViewById(R.id.cbSearch);
        cbFavorite = findViewById(R.id.cbFavorite);
        cbSaved = findViewById(R.id.cbSaved);
        cbProfile = findViewById(R.id.cbProfile);
        cbHome = findViewById(R.id.cbHome);
        cbCategory = findViewById(R.id.cbCategory);

        cbSearch.setTypeface(UIHelper.getFace(this));
        cbFavorite.setTypeface(UIHelper.getFace(this));
        cbSaved.setTypeface(UIHelper.getFace(this));
        cbProfile.setTypeface(UIHelper.getFace(this));
        cbHome.setTypeface(UIHelper.getFace(this));
        cbCategory.setTypeface(UIHelper.getFace(this));

        cbSearch.setOnClickListener(this);
        cbFavorite.setOnClickListener(this);
        cbSaved.setOnClickListener(this);
        cbProfile.setOnClickListener(this);
        cbHome.setOnClickListener(this);
        cbCategory.setOnClickListener(this);


        searchView = findViewById(R.id.search_view);
        cSearchView = findViewById(R.id.c_search_view);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored so that onSearchViewOpened can refill the box with it.
                searchText = query;
                searchView.closeSearch();
                loadAction(Action.Search, query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });


        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A picked suggestion is handled exactly like a typed submit.
                String query = searchView.getSuggestionAtPosition(position);
                searchText = query;
                searchView.closeSearch();
                loadAction(Action.Search, query);
            }
        });

        searchView.setSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewOpened() {
                // cSearchView is shown only while the search view is open.
                cSearchView.setVisibility(View.VISIBLE);
                searchView.setQuery(searchText, false);
            }

            @Override
            public void onSearchViewClosed() {
                cSearchView.setVisibility(View.GONE);
            }
        });

        // With a tab item, its text is passed as the Feed argument, which makes loadAction open a
        // PostListFragment instead of the feed.
        if (tabItemMenu == null)
            loadAction(Action.Feed, null);
        else
            loadAction(Action.Feed, tabItemMenu.toString());

        selTab(cbHome);

    }

    private void loadAction(Action action, Object arg) {
        this.selectedAction = action;

        FrameLayout fl = findViewById(R.id.frame_main);
        // Placeholder that remains the shown fragment for any Action without a case below.
        this.fragment = new DorfakFragment();

        switch (action) {
            case Feed:
                this.selTab(this.cbHome);
                // A tab item opens its own list; without one the feed is shown.
                this.fragment = arg == null ? new FeedFragment() : PostListFragment.newInstance(arg.toString());

                break;
            case SearchCategory:
                this.selTab(this.cbSearch);
                // arg.toString() throws on null, so callers of SearchCategory must pass data.
                this.fragment = FeedFragment.newInstance(Action.SearchCategory, arg.toString());

                break;

            case Category:
                this.selTab(this.cbCategory);
                this.fragment = new CategoryFragment();
                this.fragment.setiDorfak2(new IDorfak2() {
                    @Override
                    public void call(Object action, Object data) {
                        // The fragment names the target Action by its exact enum name, and any
                        // other text makes valueOf throw IllegalArgumentException. Example:
                        // call("Search", "x") loads search results for x through the Search case.
                        loadAction(Action.valueOf(action.toString()), data);
                    }
                });

                break;
            case Search:
                this.selTab(this.cbSearch);
                this.fragment = PostListFragment.newInstance(Action.Search, arg.toString());
                this.fragment.setiDorfak2(new IDorfak2() {
                    @Override
                    public void call(Object action, Object data) {
                        loadAction(Action.valueOf(action.toString()), data);
                    }
                });
                break;

            case Favorite:
                this.selTab(this.cbFavorite);
                // When the user is not logged in, the tab is still highlighted and a toast is
                // shown. Returning here skips the animation and the transaction, so the frame
                // keeps its previous fragment.
                if (!Persistence.isLogin(this)) {
                    DorfakToast.show(getApplicationContext(), R.string.firstLogin);
                    return;
                }
                // The Favorite and Saved lists take an empty argument; the action alone chooses
                // the list.
                this.fragment = PostListFragment.newInstance(Action.Favorite, "");
                this.fragment.setiDorfak2(new IDorfak2() {
                    @Override
                    public void call(Object action, Object data) {
                        loadAction(Action.valueOf(action.toString()), data);
                    }
                });
                break;
            case Saved:
                this.selTab(this.cbSaved);
                if (!Persistence.isLogin(this)) {
                    DorfakToast.show(getApplicationContext(), R.string.firstLogin);
                    return;
                }

                this.fragment = PostListFragment.newInstance(Action.Saved, "");
                this.fragment.setiDorfak2(new IDorfak2() {
                    @Override
                    public void call(Object action, Object data) {
                        loadAction(Action.valueOf(action.toString()), data);
                    }
                });
                break;
            case Profile:
                this.selTab(this.cbProfile);
                this.fragment = new ProfileFragment();
                break;

        }
        // The container animates on every switch, before the new fragment is attached.
        fl.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.move_up_anim));
        this.selectedAction = action;

        // commitAllowingStateLoss lets the switch run even after the activity has saved its state.
        // The cost is that this change can be lost if that saved state is restored.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cbHome:
                loadAction(Action.Feed, null);
                break;
            case R.id.cbProfile:
                loadAction(Action.Profile, null);
                break;
            case R.id.cbSaved:
                loadAction(Action.Saved, null);
                break;
            case R.id.cbFavorite:
                loadAction(Action.Favorite, null);
                break;

            case R.id.cbCategory:
                loadAction(Action.Category, null);
                break;

            case R.id.cbSearch:
                // Search only opens the overlay and marks its tab; results load on submit, not
                // here.
                searchView.openSearch();

                this.selTab((CheckBox) view);
                break;
        }
    }

    private void selTab(CheckBox cRipple) {
        // 11 is the resting text size; the selected tab grows to 12.
        float fsize = 11;
        // All tabs are reset first, including the previous selection, so at most one ends up
        // checked. A null argument leaves none checked.
        this.cbSearch.setChecked(false);
        this.cbFavorite.setChecked(false);
        this.cbSaved.setChecked(false);
        this.cbProfile.setChecked(false);
        this.cbHome.setChecked(false);
        this.cbCategory.setChecked(false);

        this.cbSearch.setTextColor(ContextCompat.getColor(this, R.color.gray_30));
        this.cbFavorite.setTextColor(ContextCompat.getColor(this, R.color.gray_30));
        this.cbSaved.setTextColor(ContextCompat.getColor(this, R.color.gray_30));
        this.cbProfile.setTextColor(ContextCompat.getColor(this, R.color.gray_30));
        this.cbHome.setTextColor(ContextCompat.getColor(this, R.color.gray_30));
        this.cbCategory.setTextColor(ContextCompat.getColor(this, R.color.gray_30));

        this.cbSearch.setTextSize(fsize);
        this.cbFavorite.setTextSize(fsize);
        this.cbSaved.setTextSize(fsize);
        this.cbProfile.setTextSize(fsize);
        this.cbHome.setTextSize(fsize);
        this.cbCategory.setTextSize(fsize);

        if (cRipple != null) {
            cRipple.setChecked(true);

            cRipple.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // The animation runs only when the tab changes. Re-selecting the current tab skips it,
            // so that tab keeps the size 11 set above. Example: with Home selected, tapping
            // Profile makes Profile grow from 11 to 12 and Home shrink from 12 to 11, both over
            // 250 ms.
            if (cbSel == null || cbSel != cRipple) {
                fsize = 12;
                ValueAnimator fontAnim = ValueAnimator.ofFloat(11, fsize);
                fontAnim.setDuration(250);
                final CheckBox fCSel = cRipple;
                fontAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float animatedValue = (float) animation.getAnimatedValue();
                        fCSel.setTextSize(animatedValue);

                    }

                });
                fontAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // cbSel changes only when the grow ends, so a second tap within 250 ms
                        // still compares against the older tab.
                        cbSel = fCSel;
                    }

                    public void onAnimationCancel(Animator animator) {

                    }

                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                fontAnim.start();
                // On the first selection there is no previous tab, so only the grow runs.
                if (cbSel != null) {
                    final CheckBox fCUnsel = cbSel;
                    ValueAnimator fontAnimUn = ValueAnimator.ofFloat(fsize, 11);
                    fontAnimUn.setDuration(250);
                    ValueAnimator.AnimatorUpdateListener animatorUn = new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedValue = (float) animation.getAnimatedValue();
                            // The tab selected before, captured when the shrink starts.
                            fCUnsel.setTextSize(animatedValue);
                        }
                    };
                    fontAnimUn.addUpdateListener(animatorUn);
                    fontAnimUn.start();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closing search always highlights Home, whatever fragment is showing underneath.
        if (searchView.isOpen()) {
            searchView.closeSearch();
            selTab(cbHome);
        } else if ((this.fragment != null && this.fragment instanceof PostListFragment) || this.selectedAction == Action.Profile) {
            loadAction(Action.Feed, null);
        } else {
            // In this branch the default back handling is not called, so this method never
            // finishes the activity itself. Utils.scoreConfirm receives the configured market
            // type.
            Utils.scoreConfirm(this, AppSetting.MARKET_TYPE);
        }
    }

    public void openActivity(Activity activity) {
        // Starts MainActivity from the given activity with no extras, so it opens on the plain
        // feed.
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    public void openActivity(Activity activity, String data) {
        Intent intent = new Intent(activity, MainActivity.class);
        // onCreate reads this extra and builds a TabItemMenu from it.
        intent.putExtra(EX_TABITEM, data);
        activity.startActivity(intent);
    }
}
