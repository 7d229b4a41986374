/*
 * Holds one account's details as plain fields with getters and setters. It is Serializable, so it
 * can travel in an Intent extra, as the payment screens do under the key "user". The activities
 * here build their web addresses from mfm_serial (sent as patientNo), twid and name. No setter
 * checks its input, so any string field may be null or empty.
 */
package nortador.pack;

import java.io.Serializable;

public class UserAccountPack extends BasePack implements Serializable {

    private int tmp;
    private int idx;
    private	String type;
    private String twid;
    private String name;
    private String birthday;
    private String phone;
    private String email;
    private String mfm_serial; // 病歷號
	private	String password;
	/**
	 * partner and doctor start at 0 explicitly, and the other int fields also start at 0 by Java
	 * default, so an account with nothing set reads 0 for every int.
	 */
	private int	partner = 0;
	private int doctor = 0;

    private int loginUserType;

	public String getPassword() {
		return password;
	}
    
    public void setPassword(String password) {
        this.password = password;
    }

	public void setTmp(int tmp) {
		this.tmp = tmp;
	}

	public int getPartner() {
		return partner;
	}

	public void setPartner(int partner) {
		this.partner = partner;
	}

	public int getDoctor() {
		return doctor;
	}
	public void setDoctor(int doctor) {
		this.doctor = doctor;
	}

	public int getTmp() {
        return tmp;
    }

    public int getIdx() {
        return idx;
    }

    public String getType() {
        return type;
    }

    public String getTwid() {
        return twid;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getMfm_serial() {
        return mfm_serial;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTwid(String twid) {
        this.twid = twid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMfm_serial(String mfm_serial) {
        this.mfm_serial = mfm_serial;
    }

    public int getLoginUserType() {
        return loginUserType;
    }

    public void setLoginUserType(int loginUserType) {
        this.loginUserType = loginUserType;
    }

    /**
     * Lists the thirteen fields declared here in declaration order, but none from BasePack; string
     * values are wrapped in single quotes, so a null string prints as 'null' with the quotes.
     */
    @Override
    public String toString() {
        return "UserAccountPack{" +
                "tmp=" + tmp +
                ", idx=" + idx +
                ", type='" + type + '\'' +
                ", twid='" + twid + '\'' +
                ", name='" + name + '\'' +
                ", birthday='" + birthday + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", mfm_serial='" + mfm_serial + '\'' +
                ", password='" + password + '\'' +
                ", partner=" + partner +
                ", doctor=" + doctor +
                ", loginUserType=" + loginUserType +
                '}';
    }
}
