/*
 * A public name/value pair, passed in lists to TokenUtil.genAccessToken.
 */
package com.solvarix.model;

public class AccessTokenParam {

    public String name,value;

    public AccessTokenParam(String _name, String _value){
        this.name=_name;
        this.value=_value;
    }


}
