/*
 * Holds one parking lot's position, name, address, id, distance in metres, total and free spaces,
 * and whether the user has collected it, and carries it between screens as a Parcelable. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them. Equality and
 * hashing depend only on poiID.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.Objects;

public class ParkingPoiBO implements Parcelable {

    /**
     * lat and lng position the map marker and the map bounds, while latLonPoint serves as the
     * search center and the route end point; their setters are independent of each other.
     */
    private double lat;
    private double lng;
    private String title;//停车场名称
    private String address;//地址名称
    private int poiID;
    private LatLonPoint latLonPoint;
    private int distance;//距离,单位m
    private int totalCount;//总车位
    private int surplusCount;//剩余车位
    private boolean hasCollect = false;//是否有收藏

    public ParkingPoiBO() {
    }

    /**
     * Reads in the same order as writeToParcel. A new field must be added at the same position in
     * both, or every later field reads shifted values. The boolean travels as one byte, where
     * nonzero means true.
     */
    protected ParkingPoiBO(Parcel in) {
        this.lat=in.readDouble();
        this.lng=in.readDouble();
        this.title=in.readString();
        this.address=in.readString();
        this.latLonPoint=in.readParcelable(LatLonPoint.class.getClassLoader());
        this.distance=in.readInt();
        this.totalCount=in.readInt();
        this.surplusCount=in.readInt();
        this.hasCollect=in.readByte() != 0;
        this.poiID=in.readInt();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSurplusCount() {
        return surplusCount;
    }

    public void setSurplusCount(int surplusCount) {
        this.surplusCount = surplusCount;
    }

    public boolean isHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(boolean hasCollect) {
        this.hasCollect = hasCollect;
    }

    public void setPoiID(int poiID) {
        this.poiID = poiID;
    }

    public int getPoiID() {
        return poiID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParkingPoiBO that = (ParkingPoiBO) o;
        return poiID == that.poiID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(poiID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeParcelable(latLonPoint, flags);
        dest.writeInt(distance);
        dest.writeInt(totalCount);
        dest.writeInt(surplusCount);
        dest.writeByte((byte) (hasCollect ? 1 : 0));
        dest.writeInt(poiID);
    }
    /**
     * Android looks up this static field to rebuild instances through the parcel constructor and
     * to allocate typed arrays.
     */
    public static final Creator<ParkingPoiBO> CREATOR = new Creator<ParkingPoiBO>(){

        @Override
        public ParkingPoiBO createFromParcel(Parcel source){
            return new ParkingPoiBO(source);
        }

        @Override
        public ParkingPoiBO[] newArray(int size){
            return new ParkingPoiBO[size];
        }
    };
}
