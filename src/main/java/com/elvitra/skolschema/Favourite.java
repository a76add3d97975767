/*
 * Bundles a county code, a school, signature settings, a list item and a display name into a
 * Parcelable. writeToParcel and the protected Parcel constructor must handle fields in the same
 * order. CREATOR rebuilds instances from a Parcel.
 */
package com.elvitra.skolschema;

import android.os.Parcel;
import android.os.Parcelable;

public class Favourite implements Parcelable {
    public String county;
    public School school;
    public int signatureMode;
    public String signatureAlias;
    public ListDataItemDTO listDataItemDTO;
    public String signature;
    public String name;

    /**
     * signature comes before signatureAlias in the parameter list, although the fields are written
     * in the other order; callers must follow the parameter order.
     */
    public Favourite(String countyId, School school, int signatureMode, String signature, String signatureAlias, ListDataItemDTO listDataItemDTO, String name){
        this.county = countyId;
        this.school = school;
        this.signatureMode = signatureMode;
        this.signatureAlias = signatureAlias;
        this.listDataItemDTO = listDataItemDTO;
        this.signature = signature;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: county, school, signatureMode,
        // signatureAlias, listDataItemDTO, signature, name. Any new field must go in the same
        // place in both.
        dest.writeString(this.county);
        dest.writeParcelable(this.school, flags);
        dest.writeInt(this.signatureMode);
        dest.writeString(this.signatureAlias);
        // The nested item is written with flags 0, while school gets the caller's flags.
        dest.writeParcelable(this.listDataItemDTO, 0);
        dest.writeString(this.signature);
        dest.writeString(this.name);
    }

    protected Favourite(Parcel in) {
        this.county = in.readString();
        // Nested parcelables are read with their own class loaders so their CREATOR fields can be
        // found.
        this.school = in.readParcelable(School.class.getClassLoader());
        this.signatureMode = in.readInt();
        this.signatureAlias = in.readString();
        this.listDataItemDTO = in.readParcelable(ListDataItemDTO.class.getClassLoader());
        this.signature = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Favourite> CREATOR = new Parcelable.Creator<Favourite>() {
        @Override
        public Favourite createFromParcel(Parcel source) {
            return new Favourite(source);
        }

        @Override
        public Favourite[] newArray(int size) {
            return new Favourite[size];
        }
    };
}
