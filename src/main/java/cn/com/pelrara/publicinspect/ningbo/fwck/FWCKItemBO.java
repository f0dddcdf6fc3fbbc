/*
 * Holds one service-window row as returned by FWCKDAO. District, address and phone are filled for
 * business windows; no, lawLimit and promiseLimit are filled for accepted items; name is filled
 * for both. The fields without a private modifier are read directly by FWCKItemAdapter, while
 * FWCKDAO fills them through the setters.
 */
package cn.com.pelrara.publicinspect.ningbo.fwck;

public class FWCKItemBO {
    String district;
    String name;
    String address;
    String phone;
    String no;
    String lawLimit;
    String promiseLimit;
    /**
     * Only the first item of a DAO result has this set, to the server-reported total; it stays 0
     * on every other item.
     */
    private int totalCount;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getLawLimit() {
        return lawLimit;
    }

    public void setLawLimit(String lawLimit) {
        this.lawLimit = lawLimit;
    }

    public String getPromiseLimit() {
        return promiseLimit;
    }

    public void setPromiseLimit(String promiseLimit) {
        this.promiseLimit = promiseLimit;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
