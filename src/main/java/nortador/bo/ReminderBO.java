/*
 * One hospital code with its registration records; the activity turns each instance into a list
 * group. Gson matches the capitalised names CHinno and Record to the JSON keys.
 */
package nortador.bo;

import java.util.ArrayList;

public class ReminderBO {

    private String CHinno;
    private ArrayList<RecordBO> Record;

    public String getCHinno() {
        return CHinno;
    }

    public ArrayList<RecordBO> getRecord() {
        return Record;
    }

    public void setCHinno(String CHinno) {
        this.CHinno = CHinno;
    }

    public void setRecord(ArrayList<RecordBO> Record) {
        this.Record = Record;
    }
}
