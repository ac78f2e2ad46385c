package app.landing;

import org.json.JSONArray;

/**
 * Plain holder. The counts are set separately and are never checked against the array lengths.
 */
public class PayloadHolder {
    public int dataCount;
    public JSONArray dataArray;
    public int extraCount;
    public JSONArray extraArray;

    public int getDataCount() {
        return dataCount;
    }

    public JSONArray getDataArray() {
        return dataArray;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public JSONArray getExtraArray() {
        return extraArray;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public void setDataArray(JSONArray dataArray) {
        this.dataArray = dataArray;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public void setExtraArray(JSONArray extraArray) {
        this.extraArray = extraArray;
    }
}
