package nortador.bo;

import java.util.ArrayList;

public class ImageReportBO {

//    Document url: string
//    Root record: Object(Array)
//    Date: string
//    Dr: string
//    Photo: Array of string

    String url;
    /**
     * Holds ImageRecordBO entries. Both fields are package-private, so code in this package can
     * bypass the setters.
     */
    ArrayList<ImageRecordBO> record;
    public String getUrl() {
        return url;
    }

    public ArrayList<ImageRecordBO> getRecord() {
        return record;
    }
    public  void setUrl(String url){
        this.url=url;
    }
    public void setRecord(ArrayList<ImageRecordBO> record){
        this.record=record;
    }


}
