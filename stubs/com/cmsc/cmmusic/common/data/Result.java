// Stand-in for China Mobile music's operation result (com.cmsc.cmmusic.common.data): a result code
// and its message.
package com.cmsc.cmmusic.common.data;

public class Result {
    private final String resCode;
    private final String resMsg;

    public Result(String resCode, String resMsg) {
        this.resCode = resCode;
        this.resMsg = resMsg;
    }

    public String getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }
}
