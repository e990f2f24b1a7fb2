/*
 * Holds one account record and maps it to and from a JSON object with the short keys i, n, m, p
 * and ma. getList turns a JSON array of such objects into a list. All five fields start null and
 * stay null when their key is absent from the parsed text.
 */
package com.galdatro.ejiga.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable{

    private Integer id;
    private String name;
    private String mob;
    private String passw;
    private String mail;

    public User(){}

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMob() {
        return mob;
    }

    public String getPassw() {
        return passw;
    }

    public String getMail() {
        return mail;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setPassw(String passw) {
        this.passw = passw;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * Malformed text, or a non-numeric value under i, throws JSONException.
     */
    public User(String userString) throws JSONException {
        JSONObject userObject=new JSONObject(userString);

        if(userObject.has("i"))
            id = userObject.getInt("i");

        if(userObject.has("n"))
            name = userObject.getString("n");

        if(userObject.has("m"))
            mob = userObject.getString("m");

        if(userObject.has("p"))
            passw = userObject.getString("p");

        if(userObject.has("ma"))
            mail = userObject.getString("ma");
    }
    /**
     * Writes all five fields, including passw under p, and leaves out those that are null. If a
     * put fails, the exception's text is returned instead of JSON.
     */
    @Override
    public String toString() {
        JSONObject userObject=new JSONObject();
        try {
            userObject.put("i", id);
            userObject.put("n", name);
            userObject.put("m", mob);
            userObject.put("p", passw);
            userObject.put("ma", mail);

        } catch (JSONException e) {
            return e.toString();
        }
        return userObject.toString();
    }

    /**
     * Same scheme as the search-result list: elements are parsed in order through the String
     * constructor, an empty array gives an empty list, and one bad element fails the whole call.
     */
    public static ArrayList<User> getList(String users) throws JSONException {

        ArrayList<User>  userList=new ArrayList<User>();
        JSONArray jsonArray= new JSONArray(users);
        for(int i=0;i<jsonArray.length();i++)
        {
            userList.add(new User(jsonArray.getString(i)));
        }

        return userList;
    }
}
