/*
 * Parses a JSON array string into a list of BabyBean, one per element, in array order; an input of
 * [] gives an empty list.
 */
package com.solvarix.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBabyListResponseBean {

    private List<BabyBean> list=new ArrayList<>();

    public List<BabyBean> getList() {
        return list;
    }

    public void setList(List<BabyBean> list) {
        this.list = list;
    }

    public GetBabyListResponseBean(String json_str) {
        try{
            JSONArray jsonArray = new JSONArray(json_str);
            for(int i= 0; i< jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BabyBean baby_bean=new BabyBean(jsonObject);
                list.add(baby_bean);
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any failure, such as malformed JSON, a non-object element or a BabyBean
            // JSONException, drops the entries already parsed and leaves getList() returning null,
            // so callers must check for null.
            list=null;
        }
    }//constructor

}
