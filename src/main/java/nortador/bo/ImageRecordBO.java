/*
 * Plain mutable holder for one image record: a date string, a dr string and a list of photo
 * strings, each with a getter and setter and no checks.
 */
package nortador.bo;

import java.util.ArrayList;

public class ImageRecordBO {

    private String date;
    private String dr;
    private ArrayList<String> photo;


    public String  getDate() {
        return date;
    }

    public String getDr() {
        return dr;
    }

    public ArrayList<String>  getPhoto() {
        return photo;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDr(String dr) {
        this.dr = dr;
    }

    public void  setPhoto(ArrayList<String> photo) {
        this.photo = photo;
    }
}
