/*
 * Builds a baby record from one org.json object, copying each recognised key into a String field
 * through its setter. Fields start as empty strings, so a key the JSON lacks yields "" from its
 * getter rather than null. GetBabyListResponseBean creates one of these per array element.
 */
package com.solvarix.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyBean implements Serializable {

    private String name="";
    private String gender="";
    private String birthday="";
    private String baby_pno="";
    private String twid = "";
    private String edc="";

    /**
     * Each key is read only after has() confirms it, so a missing key never throws. A
     * JSONException raised by getString is not caught here and propagates to the caller, where
     * GetBabyListResponseBean turns it into a null list.
     */
    public BabyBean(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("name")) {
            setName(jsonObject.getString("name"));
        }
        if (jsonObject.has("gender")) {
            setGender(jsonObject.getString("gender"));
        }
        if (jsonObject.has("birthday")) {
            setBirthday(jsonObject.getString("birthday"));
        }
        // JSON key patientNo fills baby_pno and id fills twid; the other four keys match their
        // field names.
        if (jsonObject.has("patientNo")) {
            setBaby_pno(jsonObject.getString("patientNo"));
        }
        if (jsonObject.has("id")) {
            setTwid(jsonObject.getString("id"));
        }
        if (jsonObject.has("edc")) {
            setEdc(jsonObject.getString("edc"));
        }
    }//constructor

    public String getTwid() {
        return twid;
    }

    public void setTwid(String twid) {
        this.twid = twid;
    }

    public String getEdc() {
        return edc;
    }

    public void setEdc(String edc) {
        this.edc = edc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBaby_pno() {
        return baby_pno;
    }

    public void setBaby_pno(String baby_pno) {
        this.baby_pno = baby_pno;
    }

    @Override
    public String toString() {
        return "BabyBean{" +
                "name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", baby_pno='" + baby_pno + '\'' +
                ", twid='" + twid + '\'' +
                ", edc='" + edc + '\'' +
                '}';
    }
}
