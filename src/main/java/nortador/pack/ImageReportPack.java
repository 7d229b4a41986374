/*
 * Holds one ImageReportBO in the field aps, with a plain getter and setter.
 */
package nortador.pack;

import nortador.bo.ImageReportBO;

public class ImageReportPack extends BasePack{

    private ImageReportBO aps;

    public ImageReportBO getAps() {
        return aps;
    }

    public void setAps(ImageReportBO aps) {
        this.aps = aps;
    }
}
