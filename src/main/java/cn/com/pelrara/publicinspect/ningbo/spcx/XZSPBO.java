/*
 * Serializable bean for one record of string fields plus a record count. Setters store whatever
 * they are given, and each string getter turns null, the literal text "null" and "" into "", so
 * readers never get null or "null". The accessors use underscore names such as getProject_id over
 * camelCase fields, so JavaBeans-style property lookup sees names like project_id rather than the
 * field names.
 */
package cn.com.pelrara.publicinspect.ningbo.spcx;

import java.io.Serializable;

/**
 * Every string field is read only through its normalizing getter. A raw value such as "null" stays
 * stored in the field and is hidden only on read.
 */
public class XZSPBO implements Serializable {

    private String projectId;          //事项ID
    private String dataVersion;        //版本
    private String serviceName;        //服务类型
    private String projectName;        //事项名称
    private String infoType;           //信息类型
    private String applyName;          //申报对象名称
    private String applyCardType;      //申报对象证件类型
    private String contactMan;         //联系人
    private String contactManCardType; //联系人证件类型

    /**
     * Like the fields above, this holds the raw value given to its setter, and its getter applies
     * the same empty-string rule.
     */
    private String contactManCardNumber;
    //联系人证件号码
    private String telephone;         //联系方式
    private String address;          //办理地点
    private String deptName;         //办理机构
    private String applyFrom;        //申请渠道
    private String approveType;      //审批类别
    private String areaCode;         //区域代码
    private String dataState;        //数据状态
    private String transActUser;     //办件人员
    private String transActTime;     //办件时间
    private String transActResult;   //办件结果
    private String transActDescribe; //办件描述
    private String remark;           //备注

    // 获取记录数量
    private Integer totalCount;

    /**
     * Unlike the string getters, this returns the stored Integer unchanged, so it is null until
     * setTotalCount is called.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }



    public String getProject_id() {
        // The ternary is the pattern every string getter repeats. For example, "null" gives "", ""
        // gives "", null gives "", and "A1" gives "A1". Note that " " is not blank-checked and
        // comes back as " ".
        return projectId != null && !"null".equals(projectId) && !"".equals(projectId) ? projectId : "";
    }

    /**
     * No validation or trimming happens here. A null or "null" is accepted and only masked later
     * by the getter.
     */
    public void setProject_id(String project_id) {
        this.projectId = project_id;
    }

    public String getData_version() {
        return dataVersion != null && !"null".equals(dataVersion) && !"".equals(dataVersion) ? dataVersion : "";
    }

    public void setData_version(String data_version) {
        this.dataVersion = data_version;
    }

    public String getService_name() {
        return serviceName != null && !"null".equals(serviceName) && !"".equals(serviceName) ? serviceName : "";
    }

    public void setService_name(String service_name) {
        this.serviceName = service_name;
    }

    public String getProject_name() {
        return projectName != null && !"null".equals(projectName) && !"".equals(projectName) ? projectName : "";
    }

    public void setProject_name(String project_name) {
        this.projectName = project_name;
    }

    public String getInfo_type() {
        return infoType != null && !"null".equals(infoType) && !"".equals(infoType) ? infoType : "";
    }

    public void setInfo_type(String info_type) {
        this.infoType = info_type;
    }

    public String getApply_name() {
        return applyName != null && !"null".equals(applyName) && !"".equals(applyName) ? applyName : "";
    }

    public void setApply_name(String apply_name) {
        this.applyName = apply_name;
    }

    public String getApply_card_type() {
        return applyCardType != null && !"null".equals(applyCardType) && !"".equals(applyCardType) ? applyCardType : "";
    }

    public void setApply_card_type(String apply_card_type) {
        this.applyCardType = apply_card_type;
    }

    public String getContact_man() {
        return contactMan != null && !"null".equals(contactMan) && !"".equals(contactMan) ? contactMan : "";
    }

    public void setContact_man(String contact_man) {
        this.contactMan = contact_man;
    }

    public String getContact_man_card_type() {
        return contactManCardType != null && !"null".equals(contactManCardType) && !"".equals(contactManCardType) ? contactManCardType : "";
    }

    public void setContact_man_card_type(String contact_man_card_type) {
        this.contactManCardType = contact_man_card_type;
    }

    public String getContact_man_card_number() {
        // The same rule applies here: an absent or literal "null" value reads back as "", so
        // callers cannot tell a missing value from an empty one.
        return contactManCardNumber != null && !"null".equals(contactManCardNumber) && !"".equals(contactManCardNumber) ? contactManCardNumber : "";
    }

    public void setContact_man_card_number(String contact_man_card_number) {
        this.contactManCardNumber = contact_man_card_number;
    }

    /**
     * The getter and setter names match the field name here, but the null, "null" and empty
     * handling is the same as for the underscore-named accessors.
     */
    public String getTelephone() {
        return telephone != null && !"null".equals(telephone) && !"".equals(telephone) ? telephone : "";
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address != null && !"null".equals(address) && !"".equals(address) ? address : "";
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDept_name() {
        return deptName != null && !"null".equals(deptName) && !"".equals(deptName) ? deptName : "";
    }

    public void setDept_name(String dept_name) {
        this.deptName = dept_name;
    }

    public String getApply_from() {
        return applyFrom != null && !"null".equals(applyFrom) && !"".equals(applyFrom) ? applyFrom : "";
    }

    public void setApply_from(String apply_from) {
        this.applyFrom = apply_from;
    }

    public String getApprove_type() {
        return approveType != null && !"null".equals(approveType) && !"".equals(approveType) ? approveType : "";
    }

    public void setApprove_type(String approve_type) {
        this.approveType = approve_type;
    }

    public String getArea_code() {
        return areaCode != null && !"null".equals(areaCode) && !"".equals(areaCode) ? areaCode : "";
    }

    public void setArea_code(String area_code) {
        this.areaCode = area_code;
    }

    public String getData_state() {
        return dataState != null && !"null".equals(dataState) && !"".equals(dataState) ? dataState : "";
    }

    public void setData_state(String data_state) {
        this.dataState = data_state;
    }

    public String getTrans_act_user() {
        return transActUser != null && !"null".equals(transActUser) && !"".equals(transActUser) ? transActUser : "";
    }

    public void setTrans_act_user(String trans_act_user) {
        this.transActUser = trans_act_user;
    }

    public String getTrans_act_time() {
        return transActTime != null && !"null".equals(transActTime) && !"".equals(transActTime) ? transActTime : "";
    }

    public void setTrans_act_time(String trans_act_time) {
        this.transActTime = trans_act_time;
    }

    public String getTrans_act_result() {
        return transActResult != null && !"null".equals(transActResult) && !"".equals(transActResult) ? transActResult : "";
    }

    public void setTrans_act_result(String trans_act_result) {
        this.transActResult = trans_act_result;
    }

    public String getTrans_act_describe() {
        return transActDescribe != null && !"null".equals(transActDescribe) && !"".equals(transActDescribe) ? transActDescribe : "";
    }

    /**
     * The parameter is stored as given. Its spelling differs from the field's, but it sets
     * transActDescribe.
     */
    public void setTrans_act_describe(String trans_act_descripe) {
        this.transActDescribe = trans_act_descripe;
    }

    public String getRemark() {
        // remark follows the same normalization, so an unset remark reads as "".
        return remark != null && !"null".equals(remark) && !"".equals(remark) ? remark : "";
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }




}
