/*
 * Holds one school's record, built either from a guid and domain or from a numeric id with week,
 * prefix, period and language flags, and it can be written to and restored from an Android Parcel.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together. setFrom copies every field from another instance.
 */
package com.elvitra.skolschema;

import android.os.Parcel;
import android.os.Parcelable;

public class School implements Parcelable {
	public String name;
	public ScheduleType scheduleType;
	public String rExt;
	public String guid;
	public String domain;
	public int id;
	public boolean noWeek;
	public boolean l;
	public boolean htVtPeriods;
	public String lang;
	public int code;
	public int code2;

	/**
	 * Sets id to 0, which writeToParcel later treats as the guid-based schedule type.
	 */
	public School(String name, String guid, String domain) {
		this.name = name;
		scheduleType = ScheduleType.SKOLA24;
		this.guid = guid;
		this.domain = domain;
		id = 0;
	}

	/**
	 * Prefers code2 when it is non-zero: code 5 with code2 0 gives 5, and code2 7 gives 7.
	 */
	public int getCode() {
		return code2 != 0 ? code2 : code;
	}

	public School(String name, int id, boolean noWeek, boolean lPrefixed, boolean htVtPeriods, String lang) {
		this.name = name;
		scheduleType = ScheduleType.NOVASOFTWARE;
		this.id = id;
		this.noWeek = noWeek;
		this.l = lPrefixed;
		this.htVtPeriods = htVtPeriods;
		// A non-empty lang gets a leading slash, so "en" is stored as "/en"; an empty one stays
		// empty.
		if (lang.length() > 0)
			this.lang = "/" + lang;
		else
			this.lang = "";
		code = 0;
	}

	public School(String name, int id) {
		this(name, id, false);
	}

	public School(String name, int id, boolean noWeek) {
		this(name, id, noWeek, false);
	}

	public School(String name, int id, boolean noWeek, boolean lPrefixed) {
		this(name, id, noWeek, lPrefixed, false);
	}

	public School(String name, int id, boolean noWeek, boolean lPrefixed, boolean htVtPeriods) {
		this(name, id, noWeek, lPrefixed, htVtPeriods, "");
	}

	public void setFrom(School s) {
		name = s.name;
		scheduleType = s.scheduleType;
		rExt = s.rExt;
		guid = s.guid;
		domain = s.domain;
		id = s.id;
		noWeek = s.noWeek;
		l = s.l;
		htVtPeriods = s.htVtPeriods;
		lang = s.lang;
		code = s.code;
		code2 = s.code2;
	}

	protected School(Parcel in) {
		name = in.readString();
		// Indexes values() by the written ordinal, so reordering the ScheduleType constants
		// changes what older parcels restore to.
		scheduleType = ScheduleType.values()[in.readInt()];
		rExt = in.readString();
		guid = in.readString();
		domain = in.readString();
		id = in.readInt();
		noWeek = in.readByte() != 0;
		l = in.readByte() != 0;
		htVtPeriods = in.readByte() != 0;
		code = in.readInt();
		lang = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The written schedule type follows id, not the constructor that was used: any positive id
		// gives the id-based type, and 0 or less gives the guid-based one. This also changes the
		// field on this object.
		if (id > 0)
			scheduleType = ScheduleType.NOVASOFTWARE;
		else
			scheduleType = ScheduleType.SKOLA24;
		dest.writeString(name);
		dest.writeInt(scheduleType.ordinal());
		dest.writeString(rExt);
		dest.writeString(guid);
		dest.writeString(domain);
		dest.writeInt(id);
		dest.writeByte((byte) (noWeek ? 1 : 0));
		dest.writeByte((byte) (l ? 1 : 0));
		dest.writeByte((byte) (htVtPeriods ? 1 : 0));
		// Only the effective code is written, and code2 is not. A restored School has
		// code = getCode() and code2 0.
		dest.writeInt(getCode());
		dest.writeString(lang);
	}

	public static final Creator<School> CREATOR = new Creator<School>() {
		@Override
		public School createFromParcel(Parcel in) {
			return new School(in);
		}

		@Override
		public School[] newArray(int size) {
			return new School[size];
		}
	};
}
