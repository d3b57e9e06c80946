/*
 * Three texts for a popup: Gson fills them from the backend, and they are passed between screens
 * as a Parcel. The button fields are mapped to their JSON keys by @SerializedName, while the title
 * uses its field name.
 */
package com.norvirex.norvirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The texts of the payment popup, as the backend gives them with the plans. */
public class ProPopUps implements Parcelable {
    private String title;
    @SerializedName("positive_button")
    private String positiveButton;
    @SerializedName("negative_button")
    private String negativeButton;

    /**
     * Reads title, positive and negative in the same order writeToParcel writes them.
     */
    protected ProPopUps(Parcel in) {
        title = in.readString();
        positiveButton = in.readString();
        negativeButton = in.readString();
    }

    public static final Creator<ProPopUps> CREATOR = new Creator<ProPopUps>() {
        @Override
        public ProPopUps createFromParcel(Parcel in) {
            return new ProPopUps(in);
        }

        @Override
        public ProPopUps[] newArray(int size) {
            return new ProPopUps[size];
        }
    };

    public String getTitle() { return title; }
    public String getPositiveButton() { return positiveButton; }
    public String getNegativeButton() { return negativeButton; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the Parcel constructor.
        dest.writeString(title);
        dest.writeString(positiveButton);
        dest.writeString(negativeButton);
    }
}
