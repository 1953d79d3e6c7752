/*
 * A friend entry for a selectable list, built from Graph JSON by make and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must agree on order: a
 * three-string array of name, uid and avatar, then a one-element boolean array for selected, then
 * the position int.
 */
package com.solvavex.solitaire.social.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectableFriend implements Parcelable {

    private String name;
    private String avatar_uri;
    private String uid;
    private boolean selected;
    private int position;


    public SelectableFriend(){}

    /**
     * The arrays are sized to match what writeToParcel wrote, 3 strings and 1 boolean; a length
     * mismatch makes the Parcel read fail.
     */
    public SelectableFriend(Parcel in){

        String[] data = new String[3];

        in.readStringArray(data);
        setName(data[0]);
        setUid(data[1]);
        setAvatar_uri(data[2]);

        boolean[] bData = new boolean[1];

        in.readBooleanArray(bData);

        setSelected(bData[0]);

        setPosition(in.readInt());
    }


    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getAvatar_uri() {
        return avatar_uri;
    }


    /**
     * Setters other than setPosition return this, so make can chain them.
     */
    public SelectableFriend setName(String name) {
        this.name = name;
        return this;
    }

    public SelectableFriend setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public SelectableFriend setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public SelectableFriend setAvatar_uri(String avatar_uri) {
        this.avatar_uri = avatar_uri;
        return this;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeStringArray(new String[] { this.getName(), this.getUid(), this.getAvatar_uri() });
        dest.writeBooleanArray( new boolean[] { this.isSelected() } );
        dest.writeInt(this.getPosition());
    }

    public static final Parcelable.Creator<SelectableFriend> CREATOR
            = new Parcelable.Creator<SelectableFriend>() {
        public SelectableFriend createFromParcel(Parcel in) {
            return new SelectableFriend(in);
        }

        public SelectableFriend[] newArray(int size) {
            return new SelectableFriend[size];
        }
    };

    /**
     * getString throws JSONException on any missing key, so an entry missing its name, id or
     * picture fails the whole call. Position is left at 0.
     */
    public static SelectableFriend make(JSONObject object) throws JSONException{

        String name;
        String avatar_uri;
        String uid;

        name = object.getString("name");

        // A uid key marks the FQL row shape; anything else is read as a me/friends entry with a
        // nested picture.data.url.
        if(object.has("uid")){
            // fql
            avatar_uri = object.getString("pic_square");
            uid = object.getString("uid");
        }else{
            // me/friends
            avatar_uri = object.getJSONObject("picture").getJSONObject("data").getString("url");
            uid = object.getString("id");
        }

        return new SelectableFriend()
                .setName(name)
                .setSelected(false)
                .setAvatar_uri(avatar_uri)
                .setUid(uid);
    }
}
