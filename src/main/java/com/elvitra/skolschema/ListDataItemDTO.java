/*
 * Holds one selectable list entry, such as a class, teacher, room or group, and can be passed
 * through a Parcel. Moshi's @Json maps the JSON key "class" onto _class. writeToParcel and the
 * Parcel constructor must use the same order, and booleans are stored as single bytes.
 */
package com.elvitra.skolschema;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

class ListDataItemDTO implements Parcelable {
    String fullName;
    String signature;
    String id;
    String name;
    String displayName;
    String firstName;
    String lastName;
    boolean isClass;
    String personGuid;
    String groupGuid;
    String groupName;

    /**
     * class is a Java keyword, so the JSON key is bound to _class by annotation.
     */
    @Json(name = "class")
    String _class;
    String timetableViewerId;
    boolean integrity;
    String guid;
    String unitShortName;
    boolean external;
    String eid;

    public ListDataItemDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 17 values in a fixed order that the Parcel constructor reads back one for one. A
        // new field must be added at the same position in both methods, or every later value is
        // read into the wrong field.
        dest.writeString(this.signature);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this._class);
        dest.writeString(this.timetableViewerId);
        // Booleans go out as 1 or 0 bytes; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.integrity ? 1 : 0));
        dest.writeByte((byte) (this.isClass ? 1 : 0));
        dest.writeString(this.guid);
        dest.writeString(this.unitShortName);
        dest.writeByte((byte) (this.external ? 1 : 0));
        dest.writeString(this.eid);
        dest.writeString(this.personGuid);
        dest.writeString(this.groupName);
        dest.writeString(this.groupGuid);
    }

    protected ListDataItemDTO(Parcel in) {
        this.signature = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.displayName = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this._class = in.readString();
        this.timetableViewerId = in.readString();
        this.integrity = in.readByte() != 0;
        this.isClass = in.readByte() != 0;
        this.guid = in.readString();
        this.unitShortName = in.readString();
        this.external = in.readByte() != 0;
        this.eid = in.readString();
        // These last three follow the write order (personGuid, groupName, groupGuid), which
        // differs from their declaration order.
        this.personGuid = in.readString();
        this.groupName = in.readString();
        this.groupGuid = in.readString();
    }

    public static final Parcelable.Creator<ListDataItemDTO> CREATOR = new Parcelable.Creator<ListDataItemDTO>() {
        @Override
        public ListDataItemDTO createFromParcel(Parcel source) {
            return new ListDataItemDTO(source);
        }

        @Override
        public ListDataItemDTO[] newArray(int size) {
            return new ListDataItemDTO[size];
        }
    };
}
