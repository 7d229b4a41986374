/*
 * Mutable, all-string record of one registration, as returned inside each ReminderBO's Record
 * list. Gson fills it by field name with default naming, so each field name, including its
 * capitals, must match the JSON key. It is Serializable so that the activity can pass a whole
 * record to DoctorNumberActivity as an Intent extra.
 */
package nortador.bo;

import java.io.Serializable;

public class RecordBO implements Serializable {

    /**
     * Fixed so that the serialized form stays readable after the class changes; altering it makes
     * Java deserialization of earlier data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -250087507027302625L;

    private String RList;//掛號單號
    private String CHinno;//醫院英文簡稱
    private String RName;//醫院名稱
    /**
     * Sec and RName are joined as "Sec: RName" to form the row label in the list.
     */
    private String Sec;//科別
    /**
     * Shown unchanged as the count column of each list row.
     */
    private String TTime;//護士看診現在號碼
    private String RNurse;//護理站代碼
    private String VID;//護士提供的看診代碼
    private String RDate;//護士提供的門診日期，即掛號日期
    private String ROpen;//護士有否開診，Y代表是，其他代表否
    private String rmid;//Record的id
    /**
     * Kept as a string; no format is parsed or checked here.
     */
    private String timestamp;
    private String TNext;
    private String TNMemo;
    private String TMemo;
    private String Notice;


    public String getTMemo() {
        return TMemo;
    }

    public String getNotice() {
        return Notice;
    }

    public void setNotice(String notice) {
        Notice = notice;
    }

    public void setTMemo(String TMemo) {
        this.TMemo = TMemo;
    }

    public String getTNext() {
        return TNext;
    }

    public void setTNext(String TNext) {
        this.TNext = TNext;
    }

    public String getTNMemo() {
        return TNMemo;
    }

    public void setTNMemo(String TNMemo) {
        this.TNMemo = TNMemo;
    }

    public String getRNurse() {
        return RNurse;
    }

    public void setRNurse(String RNurse) {
        this.RNurse = RNurse;
    }

    public String getRmid() {
        return rmid;
    }

    public String getCHinno() {
        return CHinno;
    }

    public String getRDate() {
        return RDate;
    }

    public String getVID() {
        return VID;
    }

    public String getSec() {
        return Sec;
    }

    public String getRName() {
        return RName;
    }

    public String getTTime() {
        return TTime;
    }

    public String getRList() {
        return RList;
    }

    public String getROpen() {
        return ROpen;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setRmid(String rmid) {
        this.rmid = rmid;
    }

    public void setCHinno(String CHinno) {
        this.CHinno = CHinno;
    }

    public void setRDate(String RDate) {
        this.RDate = RDate;
    }

    public void setVID(String VID) {
        this.VID = VID;
    }

    public void setSec(String Sec) {
        this.Sec = Sec;
    }

    public void setRName(String RName) {
        this.RName = RName;
    }

    public void setTTime(String TTime) {
        this.TTime = TTime;
    }

    public void setRList(String RList) {
        this.RList = RList;
    }

    public void setROpen(String ROpen) {
        this.ROpen = ROpen;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
