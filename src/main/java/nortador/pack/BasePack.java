package nortador.pack;

import java.io.Serializable;

/**
 * The result code and message that every reply of the clinic's servers carries ("success" or an
 * error code, with the text to show).
 */
public class BasePack implements Serializable {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
