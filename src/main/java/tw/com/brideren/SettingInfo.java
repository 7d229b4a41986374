package tw.com.brideren;

/**
 * One row of a settings list: its icon, name and sub name.
 */
public class SettingInfo {
    private int id;
    private String name;
    private String subname;

    public SettingInfo(int id, String name, String subname) {
        this.id = id;
        this.name = name;
        this.subname = subname;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }
}
