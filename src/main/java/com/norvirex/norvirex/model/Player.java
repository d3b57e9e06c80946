/*
 * A player read from JSON and passed between screens in a Parcel, optionally carrying batting and
 * bowling info. writeToParcel and the Parcel constructor handle the fields in the same order: id,
 * name, photo, follow flag, then the two info objects as Serializable. The two methods must
 * therefore change together. getContentValue covers only id, name and photo; the follow flag and
 * both info objects stay out of the player row.
 */
package com.norvirex.norvirex.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvirex.norvirex.database.contract.PlayerTable;

import org.json.JSONObject;

/** A player: a row of the player table, and the backend's player JSON (same keys). */
public class Player implements Parcelable {
    private int pkPlayerId;
    private String name;
    private String photo;
    private int isFollow;
    /**
     * Null until set; each is filled by its setter, never by the JSON constructor.
     */
    private PlayerBattingInfo battingInfo;
    private PlayerBowlingInfo bowlingInfo;

    public Player(JSONObject json) {
        pkPlayerId = json.optInt(PlayerTable.PK_PLAYER_ID);
        name = json.optString(PlayerTable.PLAYER_NAME);
        photo = json.optString(PlayerTable.PHOTO);
        // Read with a literal key rather than a PlayerTable constant; it falls back to 0 when
        // absent.
        isFollow = json.optInt("is_follow");
    }

    /**
     * The read order must match writeToParcel exactly; a null info object written with
     * writeSerializable reads back as null.
     */
    protected Player(Parcel in) {
        pkPlayerId = in.readInt();
        name = in.readString();
        photo = in.readString();
        isFollow = in.readInt();
        battingInfo = (PlayerBattingInfo) in.readSerializable();
        bowlingInfo = (PlayerBowlingInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkPlayerId);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeInt(isFollow);
        // Both info classes implement Serializable, which is why they can go into the parcel this
        // way.
        dest.writeSerializable(battingInfo);
        dest.writeSerializable(bowlingInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    /**
     * Holds only the columns of the player table; the follow flag and the two info objects are not
     * stored here.
     */
    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put(PlayerTable.PK_PLAYER_ID, pkPlayerId);
        values.put(PlayerTable.PLAYER_NAME, name);
        values.put(PlayerTable.PHOTO, photo);
        return values;
    }

    public int getPkPlayerId() { return pkPlayerId; }
    public String getName() { return name; }
    public String getPhoto() { return photo; }
    public int getIsFollow() { return isFollow; }
    public void setIsFollow(int isFollow) { this.isFollow = isFollow; }
    public PlayerBattingInfo getBattingInfo() { return battingInfo; }
    public void setBattingInfo(PlayerBattingInfo battingInfo) { this.battingInfo = battingInfo; }
    public PlayerBowlingInfo getBowlingInfo() { return bowlingInfo; }
    public void setBowlingInfo(PlayerBowlingInfo bowlingInfo) { this.bowlingInfo = bowlingInfo; }
}
