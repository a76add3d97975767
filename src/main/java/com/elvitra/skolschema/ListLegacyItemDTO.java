/*
 * Holds a list item with capitalised field names and can pass through a Parcel. Five values are
 * written and read in the same order.
 */
package com.elvitra.skolschema;

import android.os.Parcel;
import android.os.Parcelable;

class ListLegacyItemDTO implements Parcelable {
    String Signature;
    String Id;
    String Name;
    boolean Integrity;
    String Guid;

    public ListLegacyItemDTO(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Signature);
        dest.writeString(this.Id);
        dest.writeString(this.Name);
        // Integrity is stored as a 1 or 0 byte and read back as true when nonzero.
        dest.writeByte((byte) (this.Integrity ? 1 : 0));
        dest.writeString(this.Guid);
    }

    protected ListLegacyItemDTO(Parcel in) {
        this.Signature = in.readString();
        this.Id = in.readString();
        this.Name = in.readString();
        this.Integrity = in.readByte() != 0;
        this.Guid = in.readString();
    }

    public static final Parcelable.Creator<ListLegacyItemDTO> CREATOR = new Parcelable.Creator<ListLegacyItemDTO>() {
        @Override
        public ListLegacyItemDTO createFromParcel(Parcel source) {
            return new ListLegacyItemDTO(source);
        }

        @Override
        public ListLegacyItemDTO[] newArray(int size) {
            return new ListLegacyItemDTO[size];
        }
    };
}
