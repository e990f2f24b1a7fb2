/*
 * Holds one media item, built either from a compact JSON string whose short keys map onto fields
 * or through setters, and turns it back into JSON with getJsonObject, which toString also uses.
 * The String constructor reads only the keys present, so an absent key leaves its field at the
 * default: null for object fields, false for the flags, 0 for visitCount and an empty string for
 * createDateTime. The four type flags are not read from the input: the constructor sets one of
 * them from the tn value, or none when tn is absent. Text from toString can be passed back to the
 * String constructor to restore the fields that constructor reads.
 */
package com.galdatro.ejiga.domain;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, and every field is a String, Integer, int or boolean.
 */
public class Media   implements Serializable {


    /**
     * Leaves every object field null; isFavorite is not assigned here and stays false by the
     * boolean default, like the six flags set explicitly.
     */
    public Media()
    {
        this.isVideo =false;
        this.isSlide=false;
        this.isImage =false;
        this.isText =false;
        this.isSaved =false;
        this.isSitePost=false;
    }
    /**
     * Parses mediaString as one JSON object and copies each recognized key into its field. Unknown
     * keys are ignored. Malformed text, or a numeric key whose value getInt cannot read as a
     * number, throws JSONException and no object is produced.
     */
    public Media(String mediaString) throws JSONException, ParseException {
        // The flags are reset before parsing so that the tn branch below leaves at most one type
        // flag true.
        this.isVideo =false;
        this.isSlide=false;
        this.isImage =false;
        this.isText =false;
        this.isSaved =false;
        this.isSitePost=false;

        JSONObject mediaObject=new JSONObject(mediaString);

        if(mediaObject.has("i"))
            this.id = mediaObject.getInt("i");

        if(mediaObject.has("t"))
            this.title = mediaObject.getString("t");


        if(mediaObject.has("vp"))
            this.videoPath = mediaObject.getString("vp");

        if(mediaObject.has("ip"))
            this.imagePath = mediaObject.getString("ip");

        if(mediaObject.has("siu"))
            this.senderImageURL = mediaObject.getString("siu");

        if(mediaObject.has("sim"))
            this.siteImageURL = mediaObject.getString("sim");

        if(mediaObject.has("u"))
            this.username = mediaObject.getString("u");

        if(mediaObject.has("f"))
            this.fullName = mediaObject.getString("f");

        if(mediaObject.has("spd"))
            this.stylePublishDateTime = mediaObject.getString("spd");

        if(mediaObject.has("vc"))
            this.visitCount = mediaObject.getInt("vc");


        // ia and if arrive as integers and any nonzero value counts as true, so 0 gives false
        // while 1 or 2 both give true.
        if(mediaObject.has("ia"))
            this.isSaved = mediaObject.getInt("ia")!=0;

        if(mediaObject.has("if"))
            this.isFavorite = mediaObject.getInt("if")!=0;


        if(mediaObject.has("s"))
            this.shortcode = mediaObject.getString("s");


        if(mediaObject.has("m"))
            this.mediaId = mediaObject.getString("m");

        if(mediaObject.has("im"))
            this.imageName = mediaObject.getString("im");

        if(mediaObject.has("v"))
            this.videoName = mediaObject.getString("v");

        if(mediaObject.has("e"))
            this.edgeSidecarToChildren = mediaObject.getString("e");

        if(mediaObject.has("w"))
            this.width = mediaObject.getInt("w");

        if(mediaObject.has("h"))
            this.height = mediaObject.getInt("h");

        if(mediaObject.has("su"))
            this.senderUserId = mediaObject.getInt("su");

        if(mediaObject.has("c"))
            this.caption = mediaObject.getString("c");

        if(mediaObject.has("mc"))
            this.mediaCode = mediaObject.getString("mc");

        // tn chooses the type flag: GraphImage sets isImage, Text sets isText, GraphSidecar sets
        // isSlide, and any other string, such as Video or an empty string, sets isVideo. Without
        // tn, all four flags stay false.
        if(mediaObject.has("tn")) {
            this.typename = mediaObject.getString("tn");
            // equals is case-sensitive, so graphimage falls through to the last branch and sets
            // isVideo.
            if (typename.equals("GraphImage"))
                this.isImage = true;
            else if (typename.equals("Text"))
                this.isText = true;
            else if (typename.equals("GraphSidecar"))
                this.isSlide = true;
            else
                this.isVideo = true;
        }

        if(mediaObject.has("d"))
            this.duration = mediaObject.getInt("d");


        if(mediaObject.has("ms"))
            this.mediaSource = mediaObject.getString("ms");


        if(mediaObject.has("cd"))
            this.createDateTime = mediaObject.getString("cd");


        if(mediaObject.has("sui"))
            this.searchUserImageName = mediaObject.getString("sui");

        // Same rule as ia: any nonzero ie marks the item as a site post, and 0 clears it.
        if(mediaObject.has("ie"))
            this.isSitePost = mediaObject.getInt("ie")!=0;

        if(mediaObject.has("sn"))
            this.siteName = mediaObject.getString("sn");

        if(mediaObject.has("se"))
            this.siteEnglishName = mediaObject.getString("se");

    }


    private Integer id;

    private String title;

    /**
     * Defaults to an empty string rather than null, so getJsonObject writes cd even when the value
     * was never set, while the other unset String fields are left out.
     */
    private String createDateTime = "";

    private String videoPath;

    private String imagePath;

    private String senderImageURL;

    private String siteImageURL;

    private String username;

    private String fullName;

    private String stylePublishDateTime;

    /**
     * A primitive int, so it is never null and vc is always written, as 0 when the input had no vc
     * key.
     */
    private int visitCount;

    private boolean isFavorite;

    private boolean isVideo;

    private String shortcode;

    private String mediaId;
    private String imageName;
    private String videoName;
    private String edgeSidecarToChildren;
    private Integer width;
    private Integer height;
    private Integer senderUserId;
    private String caption;
    private String mediaCode;
    private String typename;
    private boolean isSlide;
    private Integer duration;
    private String mediaSource;

    private String searchUserImageName;
    private boolean isSitePost ;
    private String siteName;
    private String siteEnglishName;
    private boolean isImage ;
    private boolean isText;
    private boolean isSaved ;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSenderImageURL() {
        return senderImageURL;
    }

    public String getStylePublishDateTime() {
        return stylePublishDateTime;
    }

    public void setStylePublishDateTime(String stylePublishDateTime) {
        this.stylePublishDateTime = stylePublishDateTime;
    }

    public void setSenderImageURL(String senderImageURL) {
        this.senderImageURL = senderImageURL;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getEdgeSidecarToChildren() {
        return edgeSidecarToChildren;
    }

    public void setEdgeSidecarToChildren(String edgeSidecarToChildren) {
        this.edgeSidecarToChildren = edgeSidecarToChildren;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(Integer senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getVisitCount() {
        return visitCount;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException. A call with an int
     * argument picks the int overload above instead.
     */
    public void setVisitCount(Integer count) {
        this.visitCount = count;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSearchUserImageName() {
        return searchUserImageName;
    }

    public void setSearchUserImageName(String searchUserImageName) {
        this.searchUserImageName = searchUserImageName;
    }

    public boolean isSlide() {
        return isSlide;
    }

    public void setSlide(boolean slide) {
        isSlide = slide;
    }


    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    /**
     * Set only through setSiteId: the String constructor does not read it and getJsonObject does
     * not write it, so a toString round trip drops it.
     */
    private Integer siteId;


    public boolean isSitePost() {
        return isSitePost;
    }

    public void setSitePost(boolean sitePost) {
        isSitePost = sitePost;
    }


    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteEnglishName() {
        return siteEnglishName;
    }

    public void setSiteEnglishName(String siteEnglishName) {
        this.siteEnglishName = siteEnglishName;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    public boolean isText() {
        return isText;
    }

    public void setText(boolean text) {
        isText = text;
    }

    public String getSiteImageURL() {
        return siteImageURL;
    }

    public void setSiteImageURL(String siteImageURL) {
        this.siteImageURL = siteImageURL;
    }

    public String getMediaCode() {
        return mediaCode;
    }

    public void setMediaCode(String mediaCode) {
        this.mediaCode = mediaCode;
    }

    /**
     * Returns the JSON text from getJsonObject, or null if building it throws JSONException, so
     * callers that parse or concatenate the result must handle null.
     */
    @Override
    public String toString() {
        try {
            return getJsonObject().toString();
        } catch (JSONException e) {
           return null;
        }
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Builds a new JSON object with short keys on each call. Under org.json, putting a null value
     * removes the key, so fields that are null are left out of the result. The flags the
     * constructor reads with getInt are written as 1 or 0.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject mediaObject=new JSONObject();

        mediaObject.put("i", id);

        mediaObject.put("t",title );

        mediaObject.put("vp",videoPath );


        mediaObject.put("ip",imagePath );


        mediaObject.put("siu",senderImageURL );


        // Written as a JSON boolean, unlike the 0 or 1 flags. The String constructor does not read
        // is; it rebuilds the type flags from tn.
        mediaObject.put("is",isSlide );


        mediaObject.put("ia",isSaved ? 1 : 0);


        mediaObject.put("if",isFavorite ? 1 : 0);


        mediaObject.put("s",shortcode );

        mediaObject.put("m",mediaId );

        mediaObject.put("im",imageName );

        mediaObject.put("v",videoName );

        mediaObject.put("e",edgeSidecarToChildren );

        mediaObject.put("w",width );

        mediaObject.put("h",height );

        mediaObject.put("su",senderUserId );

        mediaObject.put("c",caption );

        mediaObject.put("tn",typename );

        // vc is always present because visitCount is a primitive int.
        mediaObject.put("vc",visitCount );

        // Like is, iv is a JSON boolean that the String constructor does not read back; isVideo is
        // restored from tn.
        mediaObject.put("iv",isVideo );

        mediaObject.put("d",duration );

        mediaObject.put("ms",mediaSource );

        // Written as an empty string when no date was set, because of the field default.
        mediaObject.put("cd",createDateTime );

        mediaObject.put("u",username );

        mediaObject.put("f",fullName );

        mediaObject.put("sui",searchUserImageName );

        mediaObject.put("sim",siteImageURL );

        mediaObject.put("spd",stylePublishDateTime );

        mediaObject.put("mc",mediaCode );

        // Encoded as 1 or 0 so the getInt read of ie in the String constructor accepts it.
        mediaObject.put("ie",isSitePost ? 1 : 0);

        mediaObject.put("sn",siteName );

        mediaObject.put("se",siteEnglishName );

        return mediaObject;

    }
}
