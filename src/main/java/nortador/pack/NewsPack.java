/*
 * Carries a map of String keys to NewsBO values; the field has package access as well as its
 * accessors.
 */
package nortador.pack;

import nortador.bo.NewsBO;

import java.util.Map;

public class NewsPack extends BasePack{

    Map<String,NewsBO> newBOs;



    public Map<String, NewsBO> getNewBOs() {
        return newBOs;
    }

    public void setNewBOs(Map<String, NewsBO> newBOs) {
        this.newBOs = newBOs;
    }
}
