// Stand-in for the AMap search SDK's Tip: a place that fits the text typed (Inputtips), handed
// back between screens as a Parcelable.
package com.amap.api.services.help;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class Tip implements Parcelable {
	private final String poiID;
	private final LatLonPoint point;
	private final String name;
	private final String address;

	Tip(String poiID, LatLonPoint point, String name, String address) {
		this.poiID = poiID;
		this.point = point;
		this.name = name;
		this.address = address;
	}

	public String getPoiID() {
		return poiID;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(poiID);
		out.writeParcelable(point, flags);
		out.writeString(name);
		out.writeString(address);
	}

	public static final Creator<Tip> CREATOR = new Creator<Tip>() {
		@Override
		public Tip createFromParcel(Parcel in) {
			return new Tip(in.readString(), in.<LatLonPoint>readParcelable(LatLonPoint.class.getClassLoader()),
					in.readString(), in.readString());
		}

		@Override
		public Tip[] newArray(int size) {
			return new Tip[size];
		}
	};
}
