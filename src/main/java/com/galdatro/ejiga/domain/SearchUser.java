/*
 * Holds one user search result, converts it to and from a compact JSON object with short keys, and
 * getList turns a JSON array into a list of such results. The String constructor reads only the
 * keys present; toString writes every field back under the same keys, so its output can be parsed
 * again. Strings other than instaUserId default to an empty string and the counts to 0, so sparse
 * JSON still yields non-null values for them. id and instaUserId stay null when their keys are
 * absent.
 */
package com.galdatro.ejiga.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUser  implements Serializable {
    private Integer id;
    private String instaUserId;
    private String username="";
    private String fullName="";
    private String biography="";
    private String imageName="";
    /**
     * The counts default to 0, so missing e, ef or c keys give 0, not null. Note that e holds
     * edgeFollowedByCount, while ef holds edgeFollowCount.
     */
    private Integer edgeFollowedByCount=0;
    private Integer edgeFollowCount=0;
    private Integer crawlCount=0;
    private String imageUrl="";

    public SearchUser(){}

    /**
     * Malformed text, or a non-numeric value under i, e, ef or c, throws JSONException.
     */
    public SearchUser(String searchUserString) throws JSONException {
        JSONObject searchUserObject=new JSONObject(searchUserString);

        if(searchUserObject.has("i"))
            this.id = searchUserObject.getInt("i");

        if(searchUserObject.has("iui"))
            this.instaUserId = searchUserObject.getString("iui");

        if(searchUserObject.has("u"))
            this.username = searchUserObject.getString("u");

        if(searchUserObject.has("f"))
            this.fullName = searchUserObject.getString("f");

        if(searchUserObject.has("b"))
            this.biography = searchUserObject.getString("b");

        if(searchUserObject.has("in"))
            this.imageName = searchUserObject.getString("in");

        if(searchUserObject.has("e"))
            this.edgeFollowedByCount = searchUserObject.getInt("e");

        if(searchUserObject.has("ef"))
            this.edgeFollowCount = searchUserObject.getInt("ef");

        if(searchUserObject.has("c"))
            this.crawlCount = searchUserObject.getInt("c");

        if(searchUserObject.has("iu"))
            this.imageUrl = searchUserObject.getString("iu");

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getInstaUserId() {
        return instaUserId;
    }

    public void setInstaUserId(String instaUserId) {
        this.instaUserId = instaUserId;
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

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }



    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public Integer getEdgeFollowedByCount() {
        return edgeFollowedByCount;
    }

    public void setEdgeFollowedByCount(Integer edgeFollowedByCount) {
        this.edgeFollowedByCount = edgeFollowedByCount;
    }

    public Integer getEdgeFollowCount() {
        return edgeFollowCount;
    }

    public void setEdgeFollowCount(Integer edgeFollowCount) {
        this.edgeFollowCount = edgeFollowCount;
    }

    public Integer getCrawlCount() {
        return crawlCount;
    }

    public void setCrawlCount(Integer crawlCount) {
        this.crawlCount = crawlCount;
    }


    /**
     * A null id or instaUserId is left out of the text. If a put fails, the exception's own text
     * is returned instead of JSON, so the result is not always parseable.
     */
    @Override
    public String toString() {
        JSONObject searchUserObject=new JSONObject();
        try {
            searchUserObject.put("i",id);
            searchUserObject.put("iui",instaUserId);
            searchUserObject.put("u",username);
            searchUserObject.put("f",fullName);
            searchUserObject.put("b",biography);
            searchUserObject.put("in",imageName);
            searchUserObject.put("e",edgeFollowedByCount);
            searchUserObject.put("ef",edgeFollowCount);
            searchUserObject.put("c",crawlCount);
            searchUserObject.put("iu",imageUrl);

        } catch (JSONException e) {
            return e.toString();
        }
        return searchUserObject.toString();
    }

    /**
     * Parses searchUsers as a JSON array and builds one SearchUser per element, in array order, by
     * reading the element as a string and passing it to the String constructor. An empty array
     * gives an empty list. Any element that fails to parse throws JSONException, and no partial
     * list is returned.
     */
    public static ArrayList<SearchUser> getList(String searchUsers) throws JSONException {
        ArrayList<SearchUser> searchUserList=new ArrayList<SearchUser>();
        JSONArray jsonArray= new JSONArray(searchUsers);
        for(int i=0;i<jsonArray.length();i++)
        {
            searchUserList.add(new SearchUser(jsonArray.getString(i)));
        }

        return searchUserList;
    }
}
