/*
 * Holds a diagnosis report (title, vin, mileage, model and vehicle names, diagPath, serialNum,
 * per-module ECU info, trouble codes and data streams, plus freeze-frame groups) in public
 * Serializable fields, and writes it out as JSON by hand. Each class's toJson builds one object
 * with keys in a fixed order. It writes each nested array by calling the element's own toJson and
 * putting commas between elements. Strings go through the shared escape helper. The nested
 * DtcCdsAllBean is a reduced view: covertTo copies the title, module names and trouble codes from
 * a full bean and attaches to each trouble code the frozen data stream whose freeze-frame code
 * matches it.
 */
package com.draronex.appcore.diagnosis;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * The top-level report. Its freezonData is not linked to moduleData by position. The only link is
 * the trouble-code string, which covertTo uses to pair them.
 */
public class DtcDatastreamAllBean implements Serializable {

    public String title;
    public String vin;
    public String mileage;
    public String modelName;
    public String vehicleName;
    public String diagPath;
    public String serialNum;
    /**
     * Each module carries its own ECU info, trouble codes and live data stream, and each is
     * serialized as a nested object by ModuleData.toJson.
     */
    public ModuleData[] moduleData;
    /**
     * Freeze-frame groups are stored beside the modules, not inside them, and are serialized after
     * moduleData in the same object.
     */
    public FreezonData[] freezonData;

    /**
     * Every String field is written as a quoted, JSON-escaped string, with null written as "".
     * Every array is written as a JSON array, with null written as []. Keys appear in field
     * declaration order.
     */
    public String toJson() {
        // Array elements must be non-null, because each element's toJson is called directly and a
        // null element throws NullPointerException.
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"title\":\"").append(escape(title)).append("\"");
        json.append(",\"vin\":\"").append(escape(vin)).append("\"");
        json.append(",\"mileage\":\"").append(escape(mileage)).append("\"");
        json.append(",\"modelName\":\"").append(escape(modelName)).append("\"");
        json.append(",\"vehicleName\":\"").append(escape(vehicleName)).append("\"");
        json.append(",\"diagPath\":\"").append(escape(diagPath)).append("\"");
        json.append(",\"serialNum\":\"").append(escape(serialNum)).append("\"");
        json.append(",\"moduleData\":[");
        if (moduleData != null) {
            for (int i = 0; i < moduleData.length; i++) {
                json.append(moduleData[i].toJson());
                // A comma goes only between elements. For length 3 that means after indexes 0 and
                // 1 and none after 2, so the array never ends in a trailing comma.
                if (i < (moduleData.length - 1)) {
                    json.append(",");
                }
            }
        }
        json.append("]");
        json.append(",\"freezonData\":[");
        if (freezonData != null) {
            for (int i = 0; i < freezonData.length; i++) {
                json.append(freezonData[i].toJson());
                if (i < (freezonData.length - 1)) {
                    json.append(",");
                }
            }
        }
        json.append("]");
        json.append("}");
        return json.toString();
    }

    /**
     * Gets JSON escaping from fastjson by serializing the String to a quoted JSON string literal
     * and removing the first and last characters, which are the surrounding quotes. For example,
     * a"b becomes "a\"b" and then a\"b, which every caller wraps in its own quotes. An empty
     * string becomes "" and then the empty string.
     */
    private static String escape(String value) {
        if (value == null) return "";
        String quoted = JSON.toJSONString(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * One module. It is written as its name followed by three arrays, and a null array is written
     * as [] just like an empty one.
     */
    public static class ModuleData implements Serializable {
        public String name;
        public ECUInfo[] ecu;
        public TroubleCode[] troubleCode;
        public DataStream[] dataStream;

        public String toJson() {
            StringBuilder json = new StringBuilder();
            json.append("{");
            json.append("\"name\":\"").append(escape(name)).append("\"");
            json.append(",\"ecu\":[");
            if (ecu != null) {
                for (int i = 0; i < ecu.length; i++) {
                    json.append(ecu[i].toJson());
                    if (i < (ecu.length - 1)) {
                        json.append(",");
                    }
                }
            }
            json.append("]");
            json.append(",\"troubleCode\":[");
            if (troubleCode != null) {
                for (int i = 0; i < troubleCode.length; i++) {
                    json.append(troubleCode[i].toJson());
                    if (i < (troubleCode.length - 1)) {
                        json.append(",");
                    }
                }
            }
            json.append("]");
            json.append(",\"dataStream\":[");
            if (dataStream != null) {
                for (int i = 0; i < dataStream.length; i++) {
                    json.append(dataStream[i].toJson());
                    if (i < (dataStream.length - 1)) {
                        json.append(",");
                    }
                }
            }
            json.append("]");
            json.append("}");
            return json.toString();
        }
    }

    /**
     * A name/value pair. String concatenation is enough here because the object has a fixed number
     * of fields and no arrays.
     */
    public static class ECUInfo implements Serializable {
        public String name;
        public String value;

        public String toJson() {
            return "{\"name\":\"" +
                    escape(name) +
                    "\",\"value\":\"" +
                    escape(value) +
                    "\"}";
        }
    }

    /**
     * A trouble code with its text and state. covertTo matches the code string against
     * Freezon.code to find freeze-frame data for it.
     */
    public static class TroubleCode implements Serializable {
        public String code;
        public String text;
        public String state;

        public String toJson() {
            return "{\"code\":\"" +
                    escape(code) +
                    "\",\"text\":\"" +
                    escape(text) +
                    "\",\"state\":\"" +
                    escape(state) +
                    "\"}";
        }
    }

    /**
     * One data-stream reading with its unit and limits. Every value, max and min included, is kept
     * and written as a string, so numbers come out quoted.
     */
    public static class DataStream implements Serializable {
        public String name;
        public String text;
        public String unit;
        public String max;
        public String min;

        public String toJson() {
            return "{\"name\":\"" +
                    escape(name) +
                    "\",\"text\":\"" +
                    escape(text) +
                    "\",\"unit\":\"" +
                    escape(unit) +
                    "\",\"max\":\"" +
                    escape(max) +
                    "\",\"min\":\"" +
                    escape(min) +
                    "\"}";
        }
    }

    /**
     * A group of freeze frames plus a flag. The flag is written under the key noTrouble, not
     * isNoTrouble, so readers of the JSON must use that key.
     */
    public static class FreezonData implements Serializable {
        public boolean isNoTrouble;
        public Freezon[] freezon;

        public String toJson() {
            StringBuilder json = new StringBuilder();
            json.append("{");
            // This is the only value in the whole document written as a bare JSON boolean; every
            // other scalar is a quoted string.
            json.append("\"noTrouble\":").append(isNoTrouble ? "true" : "false");
            json.append(",\"freezon\":[");
            if (freezon != null) {
                for (int i = 0; i < freezon.length; i++) {
                    json.append(freezon[i].toJson());
                    if (i < (freezon.length - 1)) {
                        json.append(",");
                    }
                }
            }
            json.append("]");
            json.append("}");
            return json.toString();
        }
    }

    /**
     * One freeze frame. Its code is what covertTo compares with TroubleCode.code, and its
     * dataStream holds the frozen readings that get copied on a match.
     */
    public static class Freezon implements Serializable {
        public String code;
        public FrozenDataStream[] dataStream;

        public String toJson() {
            StringBuilder json = new StringBuilder();
            json.append("{");
            json.append("\"code\":\"").append(escape(code)).append("\"");
            json.append(",\"dataStream\":[");
            if (dataStream != null) {
                for (int i = 0; i < dataStream.length; i++) {
                    json.append(dataStream[i].toJson());
                    if (i < (dataStream.length - 1)) {
                        json.append(",");
                    }
                }
            }
            json.append("]");
            json.append("}");
            return json.toString();
        }
    }

    /**
     * A frozen reading. It has the same keys as FrozenDataStreamInner, which covertTo fills from
     * it field by field.
     */
    public static class FrozenDataStream implements Serializable {
        public String name;
        public String value;
        public String unit;

        public String toJson() {
            return "{\"name\":\"" +
                    escape(name) +
                    "\",\"value\":\"" +
                    escape(value) +
                    "\",\"unit\":\"" +
                    escape(unit) +
                    "\"}";
        }
    }

    /**
     * A reduced report with only the title and, per module, the name and trouble codes. ECU info,
     * live data streams and the noTrouble flag are dropped, and each trouble code carries its
     * frozen readings inline instead.
     */
    public static class DtcCdsAllBean implements Serializable {
        public String title;
        public ModuleDataInner[] moduleData;

        public String toJson() {
            StringBuilder json = new StringBuilder();
            json.append("{");
            json.append("\"title\":\"").append(escape(title)).append("\"");
            json.append(",\"moduleData\":[");
            if (moduleData != null) {
                for (int i = 0; i < moduleData.length; i++) {
                    json.append(moduleData[i].toJson());
                    if (i < (moduleData.length - 1)) {
                        json.append(",");
                    }
                }
            }
            json.append("]");
            json.append("}");
            return json.toString();
        }


        /**
         * Builds the reduced bean from a full one. A null src returns an empty bean whose toJson
         * gives {"title":"","moduleData":[]}. Null and empty source arrays both leave the target
         * array null, and that still serializes as [].
         */
        public static DtcCdsAllBean covertTo(DtcDatastreamAllBean src) {
            DtcCdsAllBean retBean = new DtcCdsAllBean();

            if (src == null) {
                return retBean;
            }
            retBean.title = src.title;

            // With no modules, retBean.moduleData stays null, so the result holds only the title.
            if (src.moduleData != null && src.moduleData.length > 0) {
                retBean.moduleData = new ModuleDataInner[src.moduleData.length];
                for (int i = 0; i < src.moduleData.length; i++) {
                    retBean.moduleData[i] = new ModuleDataInner();
                    retBean.moduleData[i].name = src.moduleData[i].name;
                    // A module without trouble codes is still kept, with only its name and a null
                    // troubleCode array.
                    if (src.moduleData[i].troubleCode != null && src.moduleData[i].troubleCode.length > 0) {
                        retBean.moduleData[i].troubleCode = new TroubleCodeInner[src.moduleData[i].troubleCode.length];
                        for (int j = 0; j < src.moduleData[i].troubleCode.length; j++) {
                            retBean.moduleData[i].troubleCode[j] = new TroubleCodeInner();
                            retBean.moduleData[i].troubleCode[j].code = src.moduleData[i].troubleCode[j].code;
                            retBean.moduleData[i].troubleCode[j].text = src.moduleData[i].troubleCode[j].text;
                            retBean.moduleData[i].troubleCode[j].state = src.moduleData[i].troubleCode[j].state;
                            // The freeze-frame search runs once per trouble code and scans every
                            // group and frame. Its cost grows with trouble codes times freeze
                            // frames.
                            if (src.freezonData != null && src.freezonData.length > 0) {
                                // the first freeze frame with this code and a non-empty data stream wins
                                boolean breakAll = false;
                                // Two exits stop the search. The inner break ends the m loop, and
                                // breakAll makes this loop's condition false before the next k.
                                // Example: groups k=0 and k=1 both contain the code with non-empty
                                // streams; the one in k=0 is copied and k=1 is never examined.
                                for (int k = 0; k < src.freezonData.length && !breakAll; k++) {
                                    if (src.freezonData[k].freezon != null && src.freezonData[k].freezon.length > 0) {
                                        for (int m = 0; m < src.freezonData[k].freezon.length; m++) {
                                            // TextUtils.equals returns true for two nulls, so a
                                            // trouble code with a null code matches a freeze frame
                                            // whose code is also null.
                                            if (TextUtils.equals(src.moduleData[i].troubleCode[j].code, src.freezonData[k].freezon[m].code)) {
                                                // A match whose dataStream is null or empty is
                                                // skipped without setting breakAll, so the search
                                                // goes on to later frames and groups.
                                                if (src.freezonData[k].freezon[m].dataStream != null && src.freezonData[k].freezon[m].dataStream.length > 0) {
                                                    // The target array is sized to the matched stream.
                                                    // If nothing matches, dataStream stays null and
                                                    // TroubleCodeInner.toJson writes [] for it.
                                                    retBean.moduleData[i].troubleCode[j].dataStream = new FrozenDataStreamInner[src.freezonData[k].freezon[m].dataStream.length];
                                                    for (int n = 0; n < src.freezonData[k].freezon[m].dataStream.length; n++) {
                                                        retBean.moduleData[i].troubleCode[j].dataStream[n] = new FrozenDataStreamInner();
                                                        retBean.moduleData[i].troubleCode[j].dataStream[n].name = src.freezonData[k].freezon[m].dataStream[n].name;
                                                        retBean.moduleData[i].troubleCode[j].dataStream[n].value = src.freezonData[k].freezon[m].dataStream[n].value;
                                                        retBean.moduleData[i].troubleCode[j].dataStream[n].unit = src.freezonData[k].freezon[m].dataStream[n].unit;
                                                    }
                                                    // Must be set before the break. The break alone
                                                    // exits only the m loop, and without the flag a
                                                    // later group could still be examined and could
                                                    // overwrite this trouble code's dataStream.
                                                    breakAll = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return retBean;
        }


        /**
         * A module reduced to its name and trouble codes. Its toJson follows the same null-to-[]
         * and comma rules as ModuleData.
         */
        public static class ModuleDataInner implements Serializable {
            public String name;
            public TroubleCodeInner[] troubleCode;

            public String toJson() {
                StringBuilder json = new StringBuilder();
                json.append("{");
                json.append("\"name\":\"").append(escape(name)).append("\"");
                json.append(",\"troubleCode\":[");
                if (troubleCode != null) {
                    for (int i = 0; i < troubleCode.length; i++) {
                        json.append(troubleCode[i].toJson());
                        if (i < (troubleCode.length - 1)) {
                            json.append(",");
                        }
                    }
                }
                json.append("]");
                json.append("}");
                return json.toString();
            }
        }

        /**
         * A trouble code carrying its matched frozen readings. Keys are written in the order code,
         * text, state, dataStream, and dataStream is left null by covertTo when no freeze frame
         * matched.
         */
        public static class TroubleCodeInner implements Serializable {
            public String code;
            public String text;
            public String state;
            public FrozenDataStreamInner[] dataStream;

            public String toJson() {
                StringBuilder json = new StringBuilder();
                json.append("{");
                json.append("\"code\":\"").append(escape(code)).append("\"");
                json.append(",\"text\":\"").append(escape(text)).append("\"");
                json.append(",\"state\":\"").append(escape(state)).append("\"");
                json.append(",\"dataStream\":[");
                if (dataStream != null) {
                    for (int i = 0; i < dataStream.length; i++) {
                        json.append(dataStream[i].toJson());
                        if (i < (dataStream.length - 1)) {
                            json.append(",");
                        }
                    }
                }
                json.append("]");
                json.append("}");
                return json.toString();
            }
        }

        /**
         * Receives the name, value and unit of one FrozenDataStream entry from covertTo and writes
         * them under the same three keys.
         */
        public static class FrozenDataStreamInner implements Serializable {
            public String name;
            public String value;
            public String unit;

            public String toJson() {
                return "{\"name\":\"" +
                        escape(name) +
                        "\",\"value\":\"" +
                        escape(value) +
                        "\",\"unit\":\"" +
                        escape(unit) +
                        "\"}";
            }
        }
    }
}
