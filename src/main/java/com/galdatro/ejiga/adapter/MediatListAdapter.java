/*
 * Adapter for a RecyclerView feed that shows mixed rows (posts, banners, embedded web pages, and a
 * user or site profile header) from one inflated layout. Each row type shows some sections of that
 * layout and hides the rest. Callers fill the list with add() and clear it with reset(), and both
 * rebind every row. onBindViewHolder branches on each MediatHolder's data type, fills the matching
 * views and wires click handlers that open other screens or post save, favorite and report
 * requests to the media site. Those request callbacks update the holder in memory and refresh the
 * list so the bookmark and heart icons follow the server's answer.
 */
package com.galdatro.ejiga.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.domain.IDorfak1;
import com.galdatro.ejiga.OpenModalActivity;
import com.galdatro.ejiga.ProfileActivity;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.domain.SearchUser;
import com.galdatro.ejiga.domain.Site;
import com.galdatro.ejiga.domain.TabItemMenu;
import com.galdatro.ejiga.domain.holder.BannerHolder;
import com.galdatro.ejiga.domain.holder.MediatHolder;
import com.galdatro.ejiga.utils.AvatarHelper;
import com.galdatro.infrastructure.DorfakResponse;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.network.ImageLoaderHelper;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.DorfakToast;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.SquareRelativeLayout;
import com.galdatro.ui.TextView;
import com.galdatro.utils.Convertor;
import com.galdatro.utils.LogHelper;
import com.galdatro.utils.UIHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Has a single view type: onCreateViewHolder always inflates the same layout, and onBindViewHolder
 * decides which of its sections a row shows.
 */
public class MediatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hosting activity, used as the context for strings, images and colors, for progress and
     * message display, and to start other screens.
     */
    private DorfakActivity activity;
    /**
     * Backing list, in display order. add() appends to it and reset() empties it, and positions in
     * onBindViewHolder index straight into it.
     */
    private ArrayList<MediatHolder> mediaHolders = new ArrayList<>();


    /**
     * Optional listener for taps on a post's category control; while it is null those taps do
     * nothing.
     */
    private IDorfak1 iListenerCategory;



    /**
     * One loader shared by all rows, used for previews, avatars, banners and the profile cover.
     */
    private ImageLoaderHelper imageLoaderHelper;
    /**
     * Read only by the banner branch, which sizes the banner from it.
     */
    private int screenWidth;
    private int width;
    /**
     * Boxed so it can stay null when the single-argument constructor is used.
     */
    private Integer spanCount;
    /**
     * When true, post rows show only a square cropped preview instead of the full card with
     * sender, avatar and wide preview.
     */
    private boolean isGrid = false;
    /**
     * Shown in the profile header rows; it comes from the constructor, not from the row's JSON.
     */
    private int postCount = 0;
    /**
     * Image address for the profile header cover; the default empty string applies unless the
     * five-argument constructor sets it.
     */
    private String cover = "";


    public void setiListenerCategory(IDorfak1 iListenerCategory) {
        this.iListenerCategory = iListenerCategory;
    }

    /**
     * List-mode constructor: isGrid stays false, spanCount stays null, postCount stays 0 and cover
     * stays empty.
     */
    public MediatListAdapter(DorfakActivity activity) {
        this.activity = activity;
        screenWidth = UIHelper.getScreenWidth(activity);



        imageLoaderHelper = new ImageLoaderHelper(activity, false, true);
    }

    /**
     * Sets grid mode and span count; postCount stays 0 and cover stays empty, so profile headers
     * built from this adapter show zero posts.
     */
    public MediatListAdapter(DorfakActivity activity,boolean isGrid,int spanCount) {
        this.activity = activity;
        screenWidth = UIHelper.getScreenWidth(activity);

        this.isGrid = isGrid;
        this.spanCount = spanCount;
        width = UIHelper.getScreenWidth(activity);


        imageLoaderHelper = new ImageLoaderHelper(activity, false, true);
    }
    /**
     * Profile-page constructor: also takes the post count and cover image that the profile header
     * rows display.
     */
    public MediatListAdapter(DorfakActivity activity,boolean isGrid,int spanCount,int postCount,String cover) {
        this.activity = activity;
        screenWidth = UIHelper.getScreenWidth(activity);

        this.isGrid = isGrid;
        this.spanCount = spanCount;
        this.postCount = postCount;
        this.cover = cover;
        width = UIHelper.getScreenWidth(activity);


        imageLoaderHelper = new ImageLoaderHelper(activity, false, true);
    }


    /**
     * Empties the list and redraws, for example before a fresh first page is loaded.
     */
    public void reset() {
        mediaHolders.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, then rebinds the whole list rather than only the
     * new range.
     */
    public void add(ArrayList<MediatHolder> datas) {
        mediaHolders.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.media_item, viewGroup, false);
        return new ViewHolderPost(itemView);
    }

    /**
     * Rows are recycled across data types, so each branch sets the visibility of the sections it
     * touches before filling them. The tail of the method adds bottom padding under the last row
     * only.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, final int position) {

        // The cast holds because onCreateViewHolder creates nothing but ViewHolderPost.
        final ViewHolderPost viewHolderPost = (ViewHolderPost) itemViewHolder;
        final MediatHolder mediatHolder = mediaHolders.get(position);
        // 2: post, 4: banner, 6: web content, 7: instagram user, 8: site
        if (mediatHolder.getDataType() == MediatHolder.DATA_TYPE_POST) {
            // Hide the banner, web and profile sections a recycled row may still show, and show
            // the post card.
            viewHolderPost.flWebView.setVisibility(View.GONE);
            viewHolderPost.imgBanner.setVisibility(View.GONE);
            viewHolderPost.llProfile.setVisibility(View.GONE);
            viewHolderPost.cvItem.setVisibility(View.VISIBLE);
            viewHolderPost.mediaParent.setVisibility(View.VISIBLE);

            // The checks run in this order and the first true one picks the type icon, so a post
            // flagged as both slide and video shows the slide icon.
            if (mediatHolder.isSlide()) {
                viewHolderPost.imgType.setImageResource(R.drawable.ic_animation_play_36dp);
            }
            else if (mediatHolder.isVideo()) {
                viewHolderPost.imgType.setImageResource(R.drawable.ic_video_36dp);
            }
            else if (mediatHolder.isText()) {
                viewHolderPost.imgType.setImageResource(R.drawable.ic_card_text_36dp);
            }
            else if (mediatHolder.isImage()) {
                viewHolderPost.imgType.setImageResource(R.drawable.ic_image_area_36dp);
            }


            // Site posts get a web icon; anything else is shown with the Instagram icon.
            if (mediatHolder.isSitePost()) {
                viewHolderPost.imgSource.setImageResource(R.drawable.ic_web_36dp);
            }else {
                viewHolderPost.imgSource.setImageResource(R.drawable.ic_instagram_36dp);
            }

            viewHolderPost.tvTitle.setText(mediatHolder.getTitle());

            // Grid mode hides the header, footer and wide preview, and shows one square,
            // center-cropped image.
            if (isGrid) {

                viewHolderPost.flItems.setVisibility(View.GONE);
                viewHolderPost.flItemsTop.setVisibility(View.GONE);
                viewHolderPost.imgPreview.setVisibility(View.GONE);


                viewHolderPost.rlSquare.setVisibility(View.VISIBLE);
                imageLoaderHelper.load(viewHolderPost.imgPreviewSqaur,null,mediatHolder.getImagePath(), ImageView.ScaleType.CENTER_CROP);

            }else {
                viewHolderPost.flItems.setVisibility(View.VISIBLE);
                viewHolderPost.flItemsTop.setVisibility(View.VISIBLE);
                viewHolderPost.imgPreview.setVisibility(View.VISIBLE);
                viewHolderPost.rlSquare.setVisibility(View.GONE);

                // Sender name, avatar text and avatar image come from the site fields for site
                // posts and from the user fields otherwise; the text avatar is set first so
                // something shows until the image loads.
                if (mediatHolder.isSitePost()) {

                    viewHolderPost.tvSenderName.setText(mediatHolder.getSiteName());
                    viewHolderPost.imgAvatar.setTextAndColorSeed(AvatarHelper.avatarText(mediatHolder.getSiteName()), mediatHolder.getSiteName());
                    imageLoaderHelper.load(viewHolderPost.imgAvatar, null, mediatHolder.getSiteImageURL());

                }else {
                    viewHolderPost.tvSenderName.setText(mediatHolder.getFullName());
                    viewHolderPost.imgAvatar.setTextAndColorSeed(AvatarHelper.avatarText(mediatHolder.getFullName()), mediatHolder.getFullName());
                    imageLoaderHelper.load(viewHolderPost.imgAvatar, null, mediatHolder.getSenderImageURL());

                }
                // Avatar and sender name both open the profile screen: with the site's English
                // name and true for a site post, or with the username and false otherwise.
                viewHolderPost.imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mediatHolder.isSitePost()) {

                            new ProfileActivity().openActivity(activity,mediatHolder.getSiteEnglishName(),true);
                        }else {

                            new ProfileActivity().openActivity(activity,mediatHolder.getUsername(),false);
                        }
                    }
                });
                viewHolderPost.tvSenderName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mediatHolder.isSitePost()) {
                            new ProfileActivity().openActivity(activity,mediatHolder.getSiteEnglishName(),true);
                        }else {

                            new ProfileActivity().openActivity(activity,mediatHolder.getUsername(),false);
                        }
                    }
                });

                // The wide preview is loaded only in list mode; grid mode loads the square one
                // above.
                imageLoaderHelper.load(viewHolderPost.imgPreview,null,mediatHolder.getImagePath(), ImageView.ScaleType.CENTER_CROP);

            }





            // The visit count is formatted by StringHelper and placed into the visit_x string
            // resource.
            viewHolderPost.tvVisitCount.setText(activity.getString(R.string.visit_x, StringHelper.formatNumber(mediatHolder.getVisitCount())));
            viewHolderPost.tvDate.setText(mediatHolder.getStylePublishDateTime());


            // Tapping the post body opens the post in the modal screen. The path segment differs
            // for site posts, and the media code is appended to build the address.
            viewHolderPost.mediaParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = "https://media-site.example/m/" + mediatHolder.getMediaCode();
                    if (mediatHolder.isSitePost()) {
                         url = "https://media-site.example/w/" + mediatHolder.getMediaCode();
                    }

                    new OpenModalActivity().openActivity(activity, url, mediatHolder.getTitle());
                }
            });
            // The more button opens the same address as tapping the post body.
            viewHolderPost.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://media-site.example/m/" + mediatHolder.getMediaCode();
                    if (mediatHolder.isSitePost()) {
                        url = "https://media-site.example/w/" + mediatHolder.getMediaCode();
                    }

                    new OpenModalActivity().openActivity(activity, url, mediatHolder.getTitle());
                }
            });

            // Icons follow the holder's saved and favorite flags, which the saved() and favorite()
            // callbacks update before refreshing the list.
            if (mediatHolder.isSaved()) {
                viewHolderPost.btnSave.setImageResource(R.drawable.ic_bookmark_outline_sel_36dp);
            }else {
                viewHolderPost.btnSave.setImageResource(R.drawable.ic_bookmark_outline_36dp);
            }
            if (mediatHolder.isFavorite()) {
                viewHolderPost.btnFavorite.setImageResource(R.drawable.heart_36dp);
            }else {
                viewHolderPost.btnFavorite.setImageResource(R.drawable.heart_outline_36dp);
            }

            // Each action button passes the row's holder to its handler below.
            viewHolderPost.btnSahre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(mediatHolder);
                }
            });
            viewHolderPost.btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(mediatHolder);
                }
            });
            viewHolderPost.btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saved(mediatHolder);
                }
            });
            viewHolderPost.btnFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favorite(mediatHolder);
                }
            });
            // Sends the listener a TabItemMenu, serialized with toString, whose action is
            // "/media/category"; no category id is attached.
            viewHolderPost.tvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (iListenerCategory != null) {
                        TabItemMenu tabItemMenu = new TabItemMenu();
                        tabItemMenu.setAction("/media/category");
                        iListenerCategory.call(tabItemMenu.toString());
                    }

                }
            });

        }else  if (mediatHolder.getDataType() == MediatHolder.DATA_TYPE_BANNER) {
            // The banner is 20 px narrower than the screen: with a screen width of 1080 this local
            // width is 1060. It hides this adapter's width field inside this branch.
            int width = screenWidth - 20;
            viewHolderPost.imgBanner.setVisibility(View.VISIBLE);
            viewHolderPost.flWebView.setVisibility(View.GONE);
            viewHolderPost.mediaParent.setVisibility(View.GONE);
            viewHolderPost.llProfile.setVisibility(View.GONE);
            // The banner's settings are JSON in the row's data. A JSONException is only printed,
            // and the steps after the failing call in this branch are skipped.
            try {
                final BannerHolder bannerHolder = new BannerHolder(mediatHolder.getData());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolderPost.imgBanner.getLayoutParams();
                // A height of 0 means none was given, so the height becomes a third of the screen
                // width: 1080 * 0.6667 / 2 = 360 px. Otherwise the given height is treated as dp
                // and converted to pixels.
                if (bannerHolder.getHeight() == 0) {
                    layoutParams.height = (int) ((screenWidth * 0.666666666666666666 / 2));
                }else {
                    layoutParams.height = Convertor.dpToPx(activity,bannerHolder.getHeight());
                }
                layoutParams.width = width;
                viewHolderPost.imgBanner.setLayoutParams(layoutParams);

                // The image is requested at width by width with CENTER_INSIDE; if that load fails,
                // the listener tries once more with CENTER_CROP.
                ImageLoaderHelper.IListener retryImageListener = getRetryImageListener(bannerHolder.getImageUrl(),width,width,viewHolderPost.imgBanner);
                imageLoaderHelper.load(viewHolderPost.imgBanner, null, null,bannerHolder.getImageUrl(), width, width, ImageView.ScaleType.CENTER_INSIDE,retryImageListener);

                viewHolderPost.imgBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A banner with a null or empty action is not clickable in effect: the tap
                        // returns at once.
                        if (bannerHolder.getAction() == null || bannerHolder.getAction().equals("")) {
                            return;
                        }
                        // own-site links open in the modal, others in an external viewer
                        if (bannerHolder.getAction().startsWith("https://media-site.example")) {
                            new OpenModalActivity().openActivity(activity,bannerHolder.getAction(),bannerHolder.getTitle());

                        }else {

                            // Other actions go to the system as a view intent, so whichever app
                            // handles that URI scheme opens it.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(bannerHolder.getAction()));
                            activity.startActivity(i);
                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (mediatHolder.getDataType() == MediatHolder.DATA_TYPE_WEBVIEW) {
            // The web row hides the banner and the post card and shows the WebView frame; its
            // height is set later by the page through the bridge's setHeight.
            viewHolderPost.imgBanner.setVisibility(View.GONE);
            viewHolderPost.cvItem.setVisibility(View.GONE);
            viewHolderPost.flWebView.setVisibility(View.VISIBLE);
            String webUrl = mediatHolder.getData();
            // The bridge is registered only for https addresses on the media site's host. For any
            // other address it is removed, because a recycled row may still carry it from an
            // earlier own-site page.
            if (isOwnSiteUrl(webUrl)) {
                viewHolderPost.wvBody.addJavascriptInterface(viewHolderPost.jsBridge, "ok");
            } else {
                viewHolderPost.wvBody.removeJavascriptInterface("ok");
            }
            // The bridge is added or removed before loading, so the page being loaded gets the
            // matching setting.
            viewHolderPost.wvBody.loadUrl(webUrl);
            viewHolderPost.llProfile.setVisibility(View.GONE);
        }else if (mediatHolder.getDataType() == MediatHolder.DATA_TYPE_PROFILE_USER) {
            // The user profile header hides the other sections and fills the shared header from a
            // SearchUser parsed from the row's JSON data.
            viewHolderPost.imgBanner.setVisibility(View.GONE);
            viewHolderPost.cvItem.setVisibility(View.GONE);
            viewHolderPost.flWebView.setVisibility(View.GONE);
            viewHolderPost.llProfile.setVisibility(View.VISIBLE);

            // The cover comes from the constructor, not from the row, so every profile header in
            // this adapter shows the same image.
            imageLoaderHelper.load(viewHolderPost.imgCover, null, cover, ImageView.ScaleType.CENTER_CROP);

            try {
                // A JSONException here is only printed; the header then keeps only the cover and
                // visibility changes made before the failing call.
                final SearchUser searchUser = new SearchUser(mediatHolder.getData());

                viewHolderPost.btnShow.setText(activity.getString(R.string.showpage));
                viewHolderPost.tvName.setText(searchUser.getFullName());
                viewHolderPost.imgProfile.setTextAndColorSeed(AvatarHelper.avatarText(searchUser.getFullName()), searchUser.getFullName());
                imageLoaderHelper.load(viewHolderPost.imgProfile, null, searchUser.getImageUrl());

                viewHolderPost.imgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Avatar and the show button both open the user's Instagram profile, built
                        // from the username, through a view intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://instagram.com/"+searchUser.getUsername()));

                        activity.startActivity(intent);

                    }
                });

                viewHolderPost.btnShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://instagram.com/"+searchUser.getUsername()));

                        activity.startActivity(intent);


                    }
                });

                // The user header shows the follow counts and bio block and hides the site-style
                // post count line.
                viewHolderPost.tvPostCount.setVisibility(View.GONE);
                viewHolderPost.llInsta.setVisibility(View.VISIBLE);
                viewHolderPost.tvBio.setVisibility(View.VISIBLE);
                viewHolderPost.tvEdgeFollowCount.setText(StringHelper.formatNumber(searchUser.getEdgeFollowCount()));
                viewHolderPost.tvEdgeFollowedByCount.setText(StringHelper.formatNumber(searchUser.getEdgeFollowedByCount()));
                // The media count shown is the constructor's postCount, not a value from the
                // parsed user.
                viewHolderPost.tvMediaCount.setText(StringHelper.formatNumber(postCount));
                viewHolderPost.tvBio.setText(searchUser.getBiography());


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else if (mediatHolder.getDataType() == MediatHolder.DATA_TYPE_PROFILE_SITE) {
            // The site profile header uses the same header section but fills it from a Site parsed
            // from the row's JSON data.
            viewHolderPost.imgBanner.setVisibility(View.GONE);
            viewHolderPost.cvItem.setVisibility(View.GONE);
            viewHolderPost.flWebView.setVisibility(View.GONE);
            viewHolderPost.llProfile.setVisibility(View.VISIBLE);

            // Like the user header, the cover comes from the constructor's cover field.
            imageLoaderHelper.load(viewHolderPost.imgCover, null, cover, ImageView.ScaleType.CENTER_CROP);

            try {
                final Site site = new Site(mediatHolder.getData());

                viewHolderPost.tvName.setText(site.getName());
                viewHolderPost.btnShow.setText(activity.getString(R.string.showSite));
                viewHolderPost.imgProfile.setTextAndColorSeed(AvatarHelper.avatarText(site.getName()), site.getName());
                imageLoaderHelper.load(viewHolderPost.imgProfile, null, site.getImageUrl());


                // The opposite of the user header: the post count line is shown, and the follow
                // counts and bio are hidden.
                viewHolderPost.tvPostCount.setVisibility(View.VISIBLE);
                viewHolderPost.llInsta.setVisibility(View.GONE);
                viewHolderPost.tvBio.setVisibility(View.GONE);

                // postCount is formatted and placed into the postCount_x string resource.
                viewHolderPost.tvPostCount.setText(activity.getString(R.string.postCount_x,StringHelper.formatNumber(postCount)));

                // Avatar and the show button both send the site's domain string as a view intent's
                // data.
                viewHolderPost.imgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(site.getDomain()));

                        activity.startActivity(intent);

                    }
                });

                viewHolderPost.btnShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(site.getDomain()));

                        activity.startActivity(intent);

                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }



        // Only the last row shows the bottom padding view. With 5 items, position 4 shows it and
        // positions 0 to 3 hide it. A recycled row that used to be last has it hidden again.
        if(position == mediaHolders.size() - 1 ){
            viewHolderPost.vPadding.setVisibility(View.VISIBLE);
        }else {
            viewHolderPost.vPadding.setVisibility(View.GONE);
        }


    }

    /**
     * Returns true only for the https scheme with a host equal to the media site's host, ignoring
     * case. An http address, a different host, a subdomain of the site or null all give false.
     */
    private boolean isOwnSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "media-site.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * The retry listener makes one more attempt: it reloads the same address into the same view at
     * w by h with CENTER_CROP and passes a null listener, so a second failure starts no further
     * retry. A successful load needs no action.
     */
    private ImageLoaderHelper.IListener getRetryImageListener(final String imageUrl, final int w, final int h, final ImageView imgPreview) {
        return new ImageLoaderHelper.IListener() {
            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {
                LogHelper.d("retry1 url image", imageUrl);

                imageLoaderHelper.load(imgPreview, null, null, imageUrl, w, h, ImageView.ScaleType.CENTER_CROP,null);

            }
        };
    }

    /**
     * Shares a text/plain link: the site_url or media_url string resource, depending on the post
     * source, followed by the media code. If no app can take the chooser, an error message is
     * shown.
     */
    private void share(final MediatHolder holder) {
        try {


            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            if (holder.isSitePost()) {
                share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.site_url) + holder.getMediaCode());
            }else {
                share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.media_url) + holder.getMediaCode());
            }

            try {
                // The chooser title is a fixed string rather than a resource.
                activity.startActivity(Intent.createChooser(share, "ارسال لینک "));
            } catch (ActivityNotFoundException ex) {
                activity.showErrorMessage(R.string.try_again);
            }

        } catch (Exception ex) {

        }
    }



    /**
     * Posts a report for the post's id with the stored token. Progress is shown before the request
     * and hidden in both callbacks.
     */
    private void report(final MediatHolder holder) {
        activity.showProgress();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A response that DorfakResponse can't parse falls into the catch below, which
                    // logs it and shows a generic error.
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {

                        activity.showMessage(R.string.save_report);


                    }else {
                        activity.showErrorMessage(dorfakResponse.getError());
                    }

                } catch (Exception ex) {
                    LogHelper.d("/report/add" + ex.toString());
                    activity.showErrorMessage(R.string.error_happend);

                }

                // hideProgress runs after the try and catch, so it runs whether the answer
                // succeeded, failed or threw.
                activity.hideProgress();

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.showErrorMessage(error);

                activity.hideProgress();
            }
        };

        // The id is sent as its string form and the token is read from Persistence when the
        // request is built.
        Map<String, String> params = new HashMap<>();
        params.put("id", holder.getId() + "");
        params.put("token", Persistence.getToken(activity));
        // The report button takes no text, so the description goes empty.
        params.put("report-description", "");

        RequestHelper requestHelper = new RequestHelper("https://media-site.example");
        requestHelper.post(activity, "/report/add", listener, params);
    }


    /**
     * Asks the server to toggle or set the saved state for this post. On success the response data
     * is read as an integer, and 1 marks the post saved.
     */
    private void saved(final MediatHolder media) {
        activity.showProgress();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {

                        // Any other number sets saved to false. Data that is not a number throws
                        // NumberFormatException, which the catch turns into the generic error
                        // message, and the flag stays unchanged.
                        media.setSaved(Integer.parseInt(dorfakResponse.getData()) == 1);
                        // The whole list is rebound so this row's bookmark icon picks up the new
                        // flag.
                        notifyDataSetChanged();


                    } else {
                        activity.showErrorMessage(dorfakResponse.getError());
                    }

                } catch (Exception ex) {
                    LogHelper.d("/saved/add" + ex.toString());
                    activity.showErrorMessage(R.string.error_happend);

                }

                activity.hideProgress();

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.showErrorMessage(error);

                activity.hideProgress();
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("id", media.getId() + "");
        params.put("token", Persistence.getToken(activity));

        RequestHelper requestHelper = new RequestHelper("https://media-site.example");
        requestHelper.post(activity, "/saved/add", listener, params);
    }

    /**
     * Same flow as saved(), but against the favorite endpoint and the holder's favorite flag.
     */
    private void favorite(final MediatHolder media) {
        activity.showProgress();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {

                        // Data of "1" marks the post as a favorite and any other integer clears
                        // it. Non-numeric data reaches the catch and shows the generic error.
                        media.setFavorite(Integer.parseInt(dorfakResponse.getData()) == 1);
                        notifyDataSetChanged();

                    }else {
                        activity.showErrorMessage(dorfakResponse.getError());
                    }

                } catch (Exception ex) {
                    LogHelper.d("/favorite/add" + ex.toString());
                    activity.showErrorMessage(R.string.error_happend);

                }

                activity.hideProgress();

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.showErrorMessage(error);

                activity.hideProgress();
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("id", media.getId() + "");
        params.put("token", Persistence.getToken(activity));

        RequestHelper requestHelper = new RequestHelper("https://media-site.example");
        requestHelper.post(activity, "/favorite/add", listener, params);
    }


    @Override
    public int getItemCount() {
        return mediaHolders.size();
    }

    /**
     * Holds the views of the single row layout for all data types, plus a JavaScript bridge object
     * created once per holder and reused when the row is rebound.
     */
    private class ViewHolderPost extends RecyclerView.ViewHolder {
        private TextView tvMediaCount;
        private TextView tvEdgeFollowCount;
        private TextView tvEdgeFollowedByCount;
        private TextView tvName;
        private TextView tvUsername;
        private RippleView btnShow;
        private TextView tvPostCount;
        private LinearLayout llInsta;
        private AvatarImageView imgProfile;
        private ImageView imgCover;
        TextView tvVisitCount;
        RippleImageView btnSahre;
        TextView tvDate;
        RippleImageView btnSave;
        RippleImageView btnFavorite;
        RippleImageView btnReport;
        RippleView btnMore;
        ImageView imgPreview;
        ImageView imgType;
        ImageView imgSource;
        ImageView imgBanner;
        LinearLayout mediaParent;
        LinearLayout llProfile;
        View vPadding;
        WebView wvBody;
        /**
         * Typed as Object because the WebView finds its methods by reflection through the
         * JavascriptInterface annotation; it is registered under the name "ok" in
         * onBindViewHolder.
         */
        Object jsBridge;
        FrameLayout flWebView;
        CardView cvItem;
        RippleView tvCategory;
        AvatarImageView imgAvatar;
        FrameLayout flItems;
        FrameLayout flItemsTop;
        SquareRelativeLayout rlSquare;
        ImageView imgPreviewSqaur;
        TextView tvSenderName;
        TextView tvTitle;
        private TextView tvBio;

        /**
         * Looks up every view once, sets the ripple colors, enables JavaScript and DOM storage on
         * the WebView, and builds the bridge. It runs only when the RecyclerView creates a new
         * holder, not on each bind.
         */
        ViewHolderPost(View v) {
            super(v);

            tvMediaCount = v.findViewById(R.id.tvMediaCount);
           tvEdgeFollowCount = v.findViewById(R.id.tvEdgeFollowCount);
           tvEdgeFollowedByCount = v.findViewById(R.id.tvEdgeFollowedByCount);
            tvName = v.findViewById(R.id.tvName);
            tvUsername = v.findViewById(R.id.tvUsername);
           btnShow = v.findViewById(R.id.btnShow);
            tvPostCount = v.findViewById(R.id.tvPostCount);
            llInsta = v.findViewById(R.id.llInsta);
            tvBio = v.findViewById(R.id.tvBio);
            imgProfile = v.findViewById(R.id.imgProfile);
            imgCover = v.findViewById(R.id.imgCover);
            tvVisitCount = v.findViewById(R.id.tvVisitCount);
            btnSahre = v.findViewById(R.id.btnSahre);
            tvDate = v.findViewById(R.id.tvDate);
            btnSave = v.findViewById(R.id.btnSave);
            btnFavorite = v.findViewById(R.id.btnFavorite);
            btnReport = v.findViewById(R.id.btnReport);
            btnMore = v.findViewById(R.id.btnMore);
            imgPreview = v.findViewById(R.id.imgPreview);
            imgType = v.findViewById(R.id.imgType);
            imgSource = v.findViewById(R.id.imgSource);
            imgBanner = v.findViewById(R.id.imgBanner);
            mediaParent = v.findViewById(R.id.mediaParent);
            llProfile = v.findViewById(R.id.llProfile);
            vPadding = v.findViewById(R.id.vPadding);
            tvCategory = v.findViewById(R.id.tvCategory);
            flWebView = v.findViewById(R.id.flWebView);
            cvItem = v.findViewById(R.id.cvItem);
            wvBody = v.findViewById(R.id.wvBody);
            imgAvatar = v.findViewById(R.id.imgAvatar);
            flItems = v.findViewById(R.id.flItems);
            flItemsTop = v.findViewById(R.id.flItemsTop);
            rlSquare = v.findViewById(R.id.rlSquare);
            imgPreviewSqaur = v.findViewById(R.id.imgPreviewSqaur);
            tvSenderName = v.findViewById(R.id.tvSenderName);
            tvTitle = v.findViewById(R.id.tvTitle);

            // The four action buttons share the same gray ripple color.
            btnSahre.setRippleColor(ContextCompat.getColor(activity,R.color.gray_5));
            btnSave.setRippleColor(ContextCompat.getColor(activity,R.color.gray_5));
            btnFavorite.setRippleColor(ContextCompat.getColor(activity,R.color.gray_5));
            btnReport.setRippleColor(ContextCompat.getColor(activity,R.color.gray_5));

            // JavaScript must be on for the page to call the bridge; DOM storage lets the page
            // keep local storage data.
            wvBody.getSettings().setJavaScriptEnabled(true);
            wvBody.getSettings().setDomStorageEnabled(true);
            // The bridge's methods use the adapter's activity, so a page can close it or open
            // screens on top of it.
            jsBridge = new Object() {
                @JavascriptInterface
                public void finish() {
                    activity.finish();
                }
                @JavascriptInterface
                public void openModal(final String data,final String title) {
                    // The words "login" and "register" show a prompt toast and finish the
                    // activity. Any other value is appended as a path to the site's base address
                    // and opened in the modal screen with the given title.
                    if (data.equals("login")) {
                        DorfakToast.show(activity, R.string.firstLogin);
                        finish();

                    } else if (data.equals("register")) {
                        DorfakToast.show(activity, R.string.firstRegister);
                        finish();
                    }else {
                        new OpenModalActivity().openActivity(activity ,"https://media-site.example" + data,title);
                    }

                }
                // Lets the page report its content height in dp so the frame fits it. For example,
                // "300" becomes dpToPx(activity, 300) pixels. A value that is not an integer makes
                // parseInt throw inside the posted runnable.
                @JavascriptInterface
                public void setHeight(final String height) {

                    // Bridge methods are called off the main thread, so the layout change is
                    // posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flWebView.getLayoutParams();
                            layoutParams.height = Convertor.dpToPx(activity,Integer.parseInt(height));

                            flWebView.setLayoutParams(layoutParams);
                        }
                    });


                }

            };



        }
    }
}
