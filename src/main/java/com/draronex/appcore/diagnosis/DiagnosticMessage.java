/*
 * Holds an envelope type (app id, numeric code, body string) plus many static nested data types: a
 * three-level promptDTO tree, grids, inputs, value lists, buttons, payment data, hex pages, graphs
 * and pooled ACT/Spec messages. Most nested types are public-field holders. Several write their
 * own JSON by hand with String.format or string concatenation instead of a library. Shared array
 * helpers such as DTCMessage.ButtonItem.toJsonArrayString and GridRow.toJsonArrayString are called
 * from other types' writers, so changing their output changes several messages at once. ACTMessage
 * and SpecMessage come from Netty Recycler pools: take one with newInstance, and call recycle when
 * done, which clears the fields and hands the object back.
 */
package com.draronex.appcore.diagnosis;

import com.alibaba.fastjson.annotation.JSONField;

import io.netty.util.Recycler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Envelope type whose three fields carry an application id, a numeric code and a body string.
 * Getters and setters give it bean-style access. Every other type here is a static nested class,
 * so none of them needs a DiagnosticMessage instance to be created.
 */
public class DiagnosticMessage implements Serializable {
    private String appId;
    private String body;
    private int code;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


    /**
     * Builds the envelope JSON by concatenation in the fixed order appId, code, body; the two
     * strings are wrapped in quotes and the int is written bare. For appId "a1", code 5 and body
     * "ok" the result is {"appId":"a1","code":5,"body":"ok"}; a null string field comes out as the
     * quoted text "null".
     */
    public String tojson(){
        return  "{" +

                "\"appId\":\"" + appId + '\"' +

                ",\"code\":" + code +

                ",\"body\":\"" + body + '\"' +

                '}';
    }


   /**
    * Innermost level of the tree rooted at promptDTO: a promptDTO holds linesDTO entries and each
    * linesDTO holds nodesDTO entries. The eight scalar fields are the same on all three levels, so
    * code that walks the tree can read every level through the same accessor names.
    */
   public  static class  nodesDTO implements Serializable{
        private String name;
        private String abbr;
        private int topotype;
        private int nodetype;
        private int status;
        private String string;
        private int checked;
        private int dtccount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAbbr() {
            return abbr;
        }

        public void setAbbr(String abbr) {
            this.abbr = abbr;
        }

        public int getTopotype() {
            return topotype;
        }

        public void setTopotype(int topotype) {
            this.topotype = topotype;
        }

        public int getNodetype() {
            return nodetype;
        }

        public void setNodetype(int nodetype) {
            this.nodetype = nodetype;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getString() {
            return string;
        }

        public void setString(String string) {
            this.string = string;
        }

        public int getChecked() {
            return checked;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }

        public int getDtccount() {
            return dtccount;
        }

        public void setDtccount(int dtccount) {
            this.dtccount = dtccount;
        }
    }

   /**
    * Middle level of the tree. Besides the shared scalar fields it owns a List of nodesDTO, and
    * setNodes stores the given list reference itself, so later changes to that list by the caller
    * show up here.
    */
   public  static class  linesDTO implements Serializable{
        private String name;
        private String abbr;
        private int topotype;
        private int nodetype;
        private int status;
        private String string;
        private int checked;
        private int dtccount;
        private List<nodesDTO> nodes;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAbbr() {
            return abbr;
        }

        public void setAbbr(String abbr) {
            this.abbr = abbr;
        }

        public int getTopotype() {
            return topotype;
        }

        public void setTopotype(int topotype) {
            this.topotype = topotype;
        }

        public int getNodetype() {
            return nodetype;
        }

        public void setNodetype(int nodetype) {
            this.nodetype = nodetype;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getString() {
            return string;
        }

        public void setString(String string) {
            this.string = string;
        }

        public int getChecked() {
            return checked;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }

        public int getDtccount() {
            return dtccount;
        }

        public void setDtccount(int dtccount) {
            this.dtccount = dtccount;
        }

        public List<nodesDTO> getNodes() {
            return nodes;
        }

        public void setNodes(List<nodesDTO> nodes) {
            this.nodes = nodes;
        }
    }

    /**
     * Top level of the tree: lines holds the middle level, and forks holds further promptDTO
     * objects, so the structure can nest to any depth. Both lists are declared as ArrayList, so
     * their setters accept only ArrayList instances, unlike linesDTO.setNodes which takes any
     * List.
     */
    public static class promptDTO implements Serializable{
        private String name;
        private String abbr;
        private int topotype;
        private int nodetype;
        private int status;
        private String string;
        private int checked;
        private int dtccount;
        private ArrayList<linesDTO> lines;
        private ArrayList<promptDTO> forks;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAbbr() {
            return abbr;
        }

        public void setAbbr(String abbr) {
            this.abbr = abbr;
        }

        public int getTopotype() {
            return topotype;
        }

        public void setTopotype(int topotype) {
            this.topotype = topotype;
        }

        public int getNodetype() {
            return nodetype;
        }

        public void setNodetype(int nodetype) {
            this.nodetype = nodetype;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getString() {
            return string;
        }

        public void setString(String string) {
            this.string = string;
        }

        public int getChecked() {
            return checked;
        }

        public void setChecked(int checked) {
            this.checked = checked;
        }

        public int getDtccount() {
            return dtccount;
        }

        public void setDtccount(int dtccount) {
            this.dtccount = dtccount;
        }

        public ArrayList<linesDTO> getLines() {
            return lines;
        }

        public void setLines(ArrayList<linesDTO> lines) {
            this.lines = lines;
        }

        public ArrayList<promptDTO> getForks() {
            return forks;
        }

        public void setForks(ArrayList<promptDTO> forks) {
            this.forks = forks;
        }
    }


    /**
     * 拓扑图数据
     */
    public static class TopologicalDiagramBean implements Serializable {
        /**
         * Root of the promptDTO tree carried by this bean. The buttons and items lists reuse
         * ButtonItem and ACTItem, so those types' JSON helpers can serialize them.
         */
        public promptDTO promptDTO;
        public List<DTCMessage.ButtonItem> buttons;
        public List<ACTMessage.ACTItem> items;
        public String title;
        public int winLeftIndex;
        public int winRightIndex;
        public boolean showMode;

    }

    /**
     * 控制IDM
     */
    public static class CtrlIDMMessage implements Serializable {
        public long idm;
        public String packName;
    }

    /**
     * 控制PIN
     */
    public static class CtrlPinMessage implements Serializable {
        public boolean showBtn;
    }

    /**
     * 控制其它
     */
    public static class CtrlMessage<T> {
        /**
         * Plain int chosen by the sender; nothing in this class ties a msgType value to the type
         * argument T of data, so the reader must know which T each code goes with.
         */
        public int msgType;
        public T data;

    }


    /**
     * 货架
     */
    public static class ShelfMessage extends GridMessage implements Serializable {
        /**
         * Serialized through ButtonItem.toJsonArrayString, so a null array becomes JSON null and
         * an empty one becomes [].
         */
        public DTCMessage.ButtonItem[] buttons;
        public int focus;

        /**
         * Overrides the grid writer to add buttons and focus after title and rows. Example: title
         * "S", rows null, an empty buttons array and focus 2 give
         * {"title":"S","rows":null,"buttons":[],"focus":2}; focus uses %s, so it prints as a bare
         * number.
         */
        @Override
        public String toJsonString() {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"rows\":%s,\"buttons\":%s,\"focus\":%s}",
                    title, GridRow.toJsonArrayString(rows),
                    DTCMessage.ButtonItem.toJsonArrayString(buttons),
                    focus);
        }
    }

    /**
     * 表格
     */
    public static class GridMessage implements Serializable {
        public String title;
        public GridRow[] rows;

        /**
         * Writes title in quotes and rows through GridRow.toJsonArrayString. ShelfMessage
         * overrides this method with its own format string, so a key added here does not appear in
         * shelf output.
         */
        public String toJsonString() {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"rows\":%s}", title, GridRow.toJsonArrayString(rows));
        }

        public static class GridRow implements Serializable {
            public String[] cols;

            /**
             * Picks one of three shapes for cols: null gives the literal null, an empty array
             * gives [], and otherwise each column is quoted and followed by a comma. Example: cols
             * {"a","b"} builds ["a","b", and after trimming becomes {"cols":["a","b"]}.
             */
            public String toJsonString() {
                String colsArray;
                if (cols == null) {
                    colsArray = "null";
                } else if (cols.length == 0) {
                    colsArray = "[]";
                } else {
                    colsArray = "[";
                    for (String col : cols) {
                        colsArray += "\"" + col + "\",";
                    }
                    // Drops the comma the loop appends after the last column; the length check
                    // keeps a bare "[" from being cut.
                    if (colsArray.length() > 1) {
                        colsArray = colsArray.substring(0, colsArray.length() - 1);
                    }
                    colsArray += "]";
                }
                return String.format(Locale.ENGLISH, "{\"cols\":%s}", colsArray);
            }

            /**
             * Shared by GridMessage and ShelfMessage. Null gives null and empty gives [];
             * otherwise each row's JSON is joined with commas. Every element must be non-null,
             * because data.toJsonString() on a null entry throws NullPointerException.
             */
            public static String toJsonArrayString(GridRow[] datas) {
                if (datas == null) {
                    return "null";
                }
                if (datas.length == 0) {
                    return "[]";
                }
                String result = "[";
                for (GridRow data : datas) {
                    result += data.toJsonString() + ",";
                }
                // Strips the trailing comma left after the last row; with at least one row
                // appended the string is always longer than one character here.
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }
                result += "]";
                return result;
            }
        }
    }

    /**
     * Adas
     */
    public static class AdasMessage implements Serializable {
        public String title;
        public String contentTitle;
        public String contentText;
        /**
         * Reuses ButtonItem, so the button shape matches the one written by
         * ButtonItem.toJsonString elsewhere in this document.
         */
        public DTCMessage.ButtonItem buttons[];
        public PictureInfo images[];

        public static class PictureInfo {
            public String url; // 外部提供：url 或 url:参数
            public String tips; // 外部提供:提示
        }
    }

    /**
     * SInput
     */
    public static class SInputMessage extends InputMessage implements Serializable {
        /**
         * Inherits title, prompt and the input fields from InputMessage and adds a content text
         * and an image URL, so any code that handles InputMessage also accepts this type.
         */
        public String contentText;
        public String imgUrl;
    }

    /**
     * 报告信息
     */
    public static class ReportMessage implements Serializable {
        /**
         * Plain holder. Mileage is a String with a separate unit field, so this class does no
         * numeric parsing or unit conversion.
         */
        public String vin;
        public String vehicleName;
        public String vehicleNumber;
        public String vehicleYear;
        public String mileage;
        public String unit;
        public int errorCode;
        public String errorText;
        public String reportName;
    }

    /**
     * 结束信息
     */
    public static class EndMessage implements Serializable {
        public static class SimplePackage {
            public String packageName; // 外部提供:包名
            public String showName; // 外部提供: 显示名称
        }

        public int errorCode; // 外部提供:错误码
        public String errorText; // 外部提供:错误描述
        public int reportId; // 外部提供:报告ID
        /**
         * Pre-initialised so callers can set data.packageName and data.showName right away; it is
         * null only if someone assigns null to it.
         */
        public SimplePackage data = new SimplePackage(); // 外部提供:包信息
    }

    /**
     * vin相关信息
     */
    public static class VinDetailMessage implements Serializable {
        public String title;
        public int flag; // 外部提供:0:表示未获取到VIN，1:表示扩展识别VIN，2:表示demo识别VIN
        public String text; // 外部提供:描述flag的字面量
        public String vin;
        public String scanPath;

        /**
         * Appends keys in the fixed order title, text, flag, vin, scanPath. Every value except
         * flag is wrapped in quotes. Returning the builder lets callers append more before
         * converting to a String.
         */
        public StringBuilder toJsonStringBuilder() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            //title
            sb.append("\"title\":");
            sb.append("\"");
            // StringBuilder.append of a null String appends the four characters null, so a missing
            // title is written as "null" in quotes, not as JSON null.
            sb.append(title);
            sb.append("\"");
            sb.append(",");
            //text
            sb.append("\"text\":");
            sb.append("\"");
            sb.append(text);
            sb.append("\"");
            sb.append(",");
            //flag
            sb.append("\"flag\":");
            // Written bare because flag is an int. Example: flag 1 with vin "V1" yields
            // ...,"flag":1,"vin":"V1",... in the output.
            sb.append(flag);
            sb.append(",");
            //vin
            sb.append("\"vin\":");
            sb.append("\"");
            sb.append(vin);
            sb.append("\"");
            sb.append(",");
            //scanPath
            sb.append("\"scanPath\":");
            sb.append("\"");
            sb.append(scanPath);
            sb.append("\"");
            sb.append("}");
            return sb;
        }

        /**
         * Same text as toJsonStringBuilder, materialised once per call; nothing is cached, so
         * field changes show up in the next call.
         */
        public String toJsonString() {
            return toJsonStringBuilder().toString();
        }

        /**
         * Returns exactly toJsonString(), so both names can be used interchangeably.
         */
        public String getBodyStr() {
            return toJsonString();
        }
    }

    /**
     * Pdf
     */
    public static class PdfMessage implements Serializable {
        public String pdfReaderUrl; // 外部提供Url 或者加参数
    }

    /**
     * 图片
     */
    public static class PictureMessage implements Serializable {
        public String path; // 外部提供:可以是本地路径(或者相对路径)或者 网络路径(http)
        public String title; // 外部提供:可以没有
        public String prompt; // 外部提供:描述(标题) 可以没有
    }

    /**
     * Prog
     */
    public static class ProgMessage implements Serializable {
        public static class ProgItem implements Serializable {
            public int id; // 外部提供:索引ID
            public String explain; // 外部提供:解释
            public String value; // 外部提供:值
            public String buttonText; // 外部提供:按钮名称
            public byte flag;
        }

        public String title; // 外部提供:标题
        public ProgItem[] items;
    }

    /**
     * ZooM
     */
    public static class ZooMessage implements Serializable {
        /**
         * Distinct int codes 1 to 6 for msgType. msgType is a plain int and nothing in this class
         * checks that it holds one of them.
         */
        public static final int MSG_TYPE_DOWNLOAD = 1;
        public static final int MSG_TYPE_UPLOAD = 2;
        public static final int MSG_TYPE_CLOUD_SERVICE_STATE = 3; // 服务状态
        public static final int MSG_TYPE_PAY_INFO_QUESTION = 4; // 是否缴费(先问一遍)
        public static final int MSG_TYPE_PAY_MECHANISM = 5; // 支付机制
        public static final int MSG_TYPE_PAY_STATE = 6; // 支付状态

        public static class CloudServiceState implements Serializable {
            public int code; // 外部提供:0:表示服务正常
            public String serviceName;
            public String codText; // 外部提供:解释
            public int subCode;
            public String subCodeText;
        }

        public static class UpDownloadState implements Serializable {
            public String fileName;
            public int stateCode; // 外部提供:上传或者下载状态
            public String stateText; // 外部提供:解释
        }

        public static class PayInformation implements Serializable {
            public String title; // 外部提供:标题
            public String goodName; // 外部提供:商品名称
            public double amount; // 外部提供:数量
            public double price; // 外部提供:单价
        }

        public static class PayMechanism implements Serializable {
            public static class Mechanism implements Serializable {
                /**
                 * String values for payType; payType is a plain String, so other values are not
                 * rejected here.
                 */
                public static final String MECHANISM_CARD = "CARD";
                public static final String MECHANISM_WEIXIN = "WEIXIN";

                public String payType;// 客户端已知:支付方式
                public String qrcode; // 外部提供:二维码
                public String qrcodeImage;
            }

            public Mechanism[] mechanisms;
            public String goodName; // 外部提供:商品名称
            public double amount; // 外部提供:数量
            public double price; // 外部提供:单价
        }

        public CloudServiceState cloudServiceState;
        public UpDownloadState upDownloadState;
        public PayInformation payInformation;
        public PayMechanism payMechanism;
        public String tradeState; // 外部提供的支付状态
        /**
         * Excluded from fastjson in both directions, so it is never written to or read from JSON
         * and exists only in memory.
         */
        @JSONField(serialize = false, deserialize = false)
        public int zooType;
        /**
         * Unlike zooType and subType, this field has no JSONField exclusion, so fastjson writes
         * and reads it.
         */
        public int msgType; // 消息类型

        @JSONField(serialize = false, deserialize = false)
        public int subType;
        /**
         * Int codes for subType, which is itself excluded from fastjson, so these values never
         * travel through fastjson JSON.
         */
        public static final int SUBTYPE_PAY = 1;
        public static final int SUBTYPE_QUEST = 2;
    }

    /**
     * 隐藏功能
     */
    public static class HiddenFuncMessage implements Serializable {
        public static class DataSource implements Serializable {
            public String hexContent; // 外部提供:hexdata内容
            public int selectIndex; // 外部提供:默认选中的Index
            public int selectCount; // 外部提供:需要选中的数量
        }

        public static class FunctionData implements Serializable {
            public String prompt; // 外部提供:值
            public String hexContent;
        }

        public String title; // 外部提供:标题
        public String prompt; // 外部提供:提示
        public DataSource dataSource;
        public FunctionData functionData;
        public DTCMessage.ButtonItem[] buttons;
        public InputMessage.InputField[] fields;

        /**
         * Raw bytes kept out of fastjson serialization and deserialization; only the hex strings
         * in dataSource and functionData would reach JSON that way.
         */
        @JSONField(serialize = false, deserialize = false)
        public byte[] binData;
    }

    /**
     * Hex
     */
    public static class HexMessage implements Serializable {
        public static class AnyPageParameter implements Serializable {
            public int from;
            public int to;
            /**
             * Items covering the from..to range; the class itself does not check that data's
             * length matches the range.
             */
            public HexInput data[];
        }

        public static class HexInput implements Serializable {
            public int index;
            public int value;

            /**
             * Both fields are ints printed with %d. Example: index 3 and value 255 give
             * {"index":3,"value":255}.
             */
            public String toJsonString() {
                return String.format(Locale.ENGLISH, "{\"index\":%d,\"value\":%d}", index, value);
            }
        }

        public String title; // 外部提供:标题
        public String sourceFile; // 外部提供:描述
        public String hexData; // 外部提供:hexdata内容
        /**
         * Boxed Integer rather than int, so the three page fields can be null.
         */
        public Integer pageCount; // 外部提供:页码
        public Integer pageIndex; // 外部提供:页码Index
        public Integer pageSize; // 外部提供:每页容量

        /**
         * Excluded from fastjson, so the binary buffer is not sent through that route;
         * toJsonString below does not include it either.
         */
        @JSONField(serialize = false, deserialize = false)
        public byte[] data;

        /**
         * The three string fields are quoted and the three Integer fields use %d. Formatter prints
         * a null argument as null, so an unset pageCount yields "pageCount":null; for pageCount 4,
         * pageIndex 0 and pageSize 256 the tail reads "pageCount":4,"pageIndex":0,"pageSize":256}.
         */
        public String toJsonString() {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"sourceFile\":\"%s\",\"hexData\":\"%s\",\"pageCount\":%d,\"pageIndex\":%d,\"pageSize\":%d}",
                    title, sourceFile, hexData, pageCount, pageIndex, pageSize
            );
        }
    }


    /**
     * 文件列表
     */
    public static class FileMessage implements Serializable {
        public static class FileItem implements Serializable {
            public boolean isFolder;
            public String name;
        }

        public String title; // 外部提供:标题
        public String folderPath; // 外部提供:文件路径
        public boolean canMultiSelected; // 外部提供:是否可多选
        public boolean canInput; // 外部提供:是否可以输入
        public boolean notifyWhenSelectFile; // 主要作为回调信息用(选择文件或者文件夹返回事件)
        public boolean selectAll; // 默认选择所有
        public String defaultValue; // 默认选择哪几个，用，分开
        public String[] mustSelectedFiles; // 必须选择的文件（都是全名）
        public String prompt;
        /**
         * Entries of the listed folder; isFolder tells directories from plain files.
         */
        public FileItem[] items;
    }

    /**
     * PlayMessage
     */
    public static class PlayMessage implements Serializable {
        public static class Column implements Serializable {
            /**
             * Per-column layout; the Alignment enum is declared below.
             */
            public Alignment alignment;
            public float widthScale;
        }

        public static class Row implements Serializable {
            public String cols[];
        }

        public enum Alignment {LEFT, CENTER, RIGHT}

        public String title; // 外部提供:标题
        /**
         * Column definitions; nothing here checks that each Row's cols length matches this array's
         * length.
         */
        public Column[] columns;
        public Row[] rows;
        public boolean notifyWhenSelectRow; // 主要作为回调信息用(选择行返回事件)
        /**
         * Row index to select at start; nothing in this class checks it against rows.length.
         */
        public int selectedIndex; // 默认选中的行
    }

    /**
     * InputMessage
     */
    public static class InputMessage implements Serializable {
        /**
         * Kind of each InputField; LIST and CHECKBOX are the kinds that defaultValue and
         * selectedValue are described for in the field comments below.
         */
        public enum FieldType {TEXT, HEX, NUMERIC, NUMERICANDCHARACTER, LIST, CHECKBOX}

        public static class InputField implements Serializable {
            public String fieldText;
            public boolean isRequired;
            public FieldType fieldType;
            public boolean enabled;
            public String[] defaultValue; // 在ListView里表示默认数据(用,分开), 在CheckBox里表示选数据的位图，超过的默认选中
            public String selectedValue; // 存放获取到的选择的数据, 格式和defaultValue 一样, 使用者可以初始化提供数据
        }

        public String title; // 外部提供:标题
        public String prompt; // 外部提供:描述
        public InputField[] fields;
    }

    /**
     * 列表信息
     */
    public static class ListMessage implements Serializable {
        public String title; // 外部提供:标题
        public String[] items; // 外部提供:列表数据
        /**
         * Upper bound on selections; nothing in this class checks it against the items array.
         */
        public int maxSelectedNum; // 外部提供: 最大选择数量
    }

    /**
     * MessageMessage
     */
    public static class MessageMessage implements Serializable {
        public String title;
        public String text;
        public int flag;
        public int index; // 外部提供:上层程序可以不处理
        /**
         * Fixed key order title, text, flag, index; the strings are quoted and the ints use %d.
         * Example: title "T", text "done", flag 0, index 2 give
         * {"title":"T","text":"done","flag":0,"index":2}.
         */
        public String toJsonString() {
            return String.format(Locale.ENGLISH, "{\"title\":\"%s\",\"text\":\"%s\",\"flag\":%d,\"index\":%d}",
                    title, text, flag, index
            );
        }

        /**
         * Returns exactly toJsonString(), mirroring VinDetailMessage.getBodyStr.
         */
        public String getBodyStr() {
            return toJsonString();
        }
    }

    /**
     * SmartMessage
     */
    public static class SmartMessage implements Serializable {
        public static class SmartItem implements Serializable {
            public String name; // 外部提供:标题
            public String status;
            public int btnState;
            public String result;
            public int current;
            public int total;
            public String flag;
            public String button;
        }
        public String title;
        /**
         * Set on its own and never derived from items.length in this class, so the two can differ.
         */
        public int count;
        public SmartItem items[];

        public int bottomBtnState;
        public String bottomBtnText;
    }

    /**
     * 动力图形
     */
    public static class PowerGraphMessage implements Serializable {
        /**
         * Byte codes 0 to 3 for AirCylinder.state; state is a plain byte, so any other value
         * passes through unchecked.
         */
        public static final byte CYLINDER_STAT_NONE = 0; // 不显示
        public static final byte CYLINDER_STAT_DISABLE = 1; // 默认状态
        public static final byte CYLINDER_STAT_NORMAL = 2; // 正常状态
        public static final byte CYLINDER_STAT_PRESSED = 3; // 被选中状态

        public static class EngineRoteSpeed implements Serializable {
            public String name; // 外部提供:标题
            public String unit; // 外部提供:单位(可以无)
            public int value; // 外部提供:当前值
            public float percent; // 百分比

            /**
             * percent is a float printed with %s, so Float.toString applies: 0.5f prints as 0.5.
             * Example: name "RPM", percent 0.5, value 800, unit "r/min" give
             * {"name":"RPM","percent":0.5,"value":800,"unit":"r/min"}.
             */
            public String toJsonString() {
                return String.format(Locale.ENGLISH, "{\"name\":\"%s\",\"percent\":%s,\"value\":%s,\"unit\":\"%s\"}",
                        name, percent, value, unit);
            }

            /**
             * Same null, empty and comma-trimming rules as the other array helpers; each element
             * must be non-null.
             */
            public static String toJsonArrayString(EngineRoteSpeed[] datas) {
                if (datas == null) {
                    return "null";
                }
                if (datas.length == 0) {
                    return "[]";
                }
                String result = "[";
                for (EngineRoteSpeed data : datas) {
                    result += data.toJsonString() + ",";
                }
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }
                result += "]";
                return result;
            }
        }

        public static class AirCylinder implements Serializable {
            public int id; // 外部提供:序号
            public String name; // 外部提供:名称
            public int value; // 外部提供:数据
            public byte state; // 外部提供:状态

            /**
             * The state byte passes through %s as its decimal value. Example: id 1, state 2, name
             * "C1", value 40 give {"id":1,"state":2,"name":"C1","value":40}.
             */
            public String toJsonString() {
                return String.format(Locale.ENGLISH, "{\"id\":%s,\"state\":%s,\"name\":\"%s\",\"value\":%s}",
                        id, state, name, value);
            }

            /**
             * Writes one row of cylinders; the List overload below calls it once per history
             * entry.
             */
            public static String toJsonArrayString(AirCylinder[] datas) {
                if (datas == null) {
                    return "null";
                }
                if (datas.length == 0) {
                    return "[]";
                }
                String result = "[";
                for (AirCylinder data : datas) {
                    result += data.toJsonString() + ",";
                }
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }
                result += "]";
                return result;
            }

            /**
             * Builds an array of arrays by calling the single-array overload per entry. A null
             * inner array becomes null and an empty one becomes []; for a list of one two-cylinder
             * array and one empty array the result is [[{...},{...}],[]].
             */
            public static String toJsonArrayString(List<AirCylinder[]> datas) {
                if (datas == null) {
                    return "null";
                }
                if (datas.size() == 0) {
                    return "[]";
                }
                String result = "[";
                for (AirCylinder[] data : datas) {
                    result += toJsonArrayString(data) + ",";
                }
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }
                result += "]";
                return result;
            }
        }

        /**
         * Writes eight keys in a fixed order, using the int-array, cylinder and button helpers.
         * engineRoteSpeed is dereferenced directly, so it must be non-null or this throws
         * NullPointerException. historyLines goes through the List overload, so it becomes a
         * nested array.
         */
        public String toJsonString() {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"speedLines\":%s,\"engineRoteSpeed\":%s,\"yLines\":%s,\"airCylinders\":%s,\"historyLines\":%s,\"buttons\":%s,\"helpContent\":\"%s\"}",
                    title,
                    intArrayToJsonString(speedLines),
                    engineRoteSpeed.toJsonString(),
                    intArrayToJsonString(yLines),
                    AirCylinder.toJsonArrayString(airCylinders),
                    AirCylinder.toJsonArrayString(historyLines),
                    DTCMessage.ButtonItem.toJsonArrayString(buttons),
                    helpContent
            );
        }

        public String title; // 外部提供:标题
        public EngineRoteSpeed engineRoteSpeed; // 发动机转速
        public AirCylinder[] airCylinders; // 气缸数据
        public int[] yLines;
        public int[] speedLines;
        public List<AirCylinder[]> historyLines; // 历史记录线
        /**
         * Joins ints with commas; null gives null and empty gives []. Example: {10, 20} builds
         * [10,20, and the trim yields [10,20].
         */
        private static String intArrayToJsonString(int[] datas) {
            if (datas == null) {
                return "null";
            }
            if (datas.length == 0) {
                return "[]";
            }
            String result = "[";
            for (int data : datas) {
                result += data + ",";
            }
            if (result.length() > 1) {
                result = result.substring(0, result.length() - 1);
            }
            result += "]";
            return result;
        }
        public DTCMessage.ButtonItem buttons[]; // 按钮
        public String helpContent;

    }

    /**
     * DTCMessage
     */
    public static class DTCMessage implements Serializable {

        public static class ButtonItem implements Serializable {
            public int key; // 外部提供:按键Key
            public int mask;
            public String text; // 外部提供:标题
            public boolean enabled; // 外部提供:是否可用

            /**
             * key and mask are turned into Strings before %s, and enabled prints as true or false.
             * Example: key 3, text "OK", mask 0, enabled true give
             * {"key":3,"text":"OK","mask":0,"enabled":true}.
             */
            public String toJsonString() {
                return String.format(Locale.ENGLISH, "{\"key\":%s,\"text\":\"%s\",\"mask\":%s,\"enabled\":%s}",
                        ""+key, text, ""+mask, enabled
                );
            }

            /**
             * Shared by ShelfMessage, PowerGraphMessage, ACTMessage and SpecMessage, so a change
             * to its output changes all of them. Null gives null, empty gives [], and null
             * elements throw.
             */
            public static String toJsonArrayString(ButtonItem[] datas) {
                if (datas == null) {
                    return "null";
                }
                if (datas.length == 0) {
                    return "[]";
                }
                String result = "[";
                for (ButtonItem data : datas) {
                    result += data.toJsonString() + ",";
                }
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }
                result += "]";
                return result;
            }
        }

        public static class DTCItem implements Serializable {
            public String text; // 外部提供:标题
            public String name; // 外部提供:名称
            public String help;
            public String state; // 外部提供:状态
            public int btnMask; // 外部提供:按键(单键有效，多键直接 |) 需要使用者自己定义
        }

        public String title;
        public DTCItem[] items;
        /**
         * Four fixed button slots, separate from the per-item btnMask values in items.
         */
        public ButtonItem user1;
        public ButtonItem user2;
        public ButtonItem erase;
        public ButtonItem freeze;
    }

    /**
     * TListMessage
     */
    public static class TListMessage implements Serializable {
        public static class Item implements Serializable {
            public int status;
            public String text;
            public String help;

            /**
             * Null text or help becomes an empty quoted string, so this item never writes the word
             * null. Example: status 1, text "A", help null give {"status":1,"text":"A","help":""}.
             */
            public String toJsonString() {
                return String.format(Locale.ENGLISH, "{\"status\":%d,\"text\":\"%s\",\"help\":\"%s\"}",
                        status, text==null?"":text,help==null?"":help
                );
            }
        }

        public Item items[];
        public String title;
        /**
         * Writes title in place of null as "" and keeps that change on the object. With items
         * null, the output has only the title key and no items key at all.
         */
        public String toJsonString() {
            if (title==null) {
                title = "";
            }
            if (items==null) {
                return "{\"title\":\"" + title + "\"}";
            }
            StringBuilder str = new StringBuilder();
            str.append("{\"title\":\"" + title + "\"");
            str.append(",\"items\":[");
            // 生成所有的
            int index = 0;
            // Null entries are skipped; index counts the items actually written so the comma goes
            // before every item but the first. Example: {null, a, b} writes a with no comma, then
            // ",b".
            for (int i = 0; i < items.length; i ++) {
                if (items[i] == null) {
                    continue;
                }
                if (index >= 1) {
                    String tmp = "," + items[i].toJsonString();
                    str.append(tmp);
                } else {
                    str.append(items[i].toJsonString());
                }
                index ++;
            }
            str.append("]}");
            return str.toString();
        }
    }

    /**
     * VTValueMessage
     */
    public static class VTValueMessage implements Serializable {
        public static class Item {
            public int id;
            public String text;
            public String value;

            /**
             * Null text or value becomes "" and id is written bare. Example: id 7, text "V1",
             * value null give {"id":7,"text":"V1","value":""}.
             */
            public String toJsonString() {
                return "{\"id\":" + id+ ",\"text\":\""
                        + (text==null?"":text)
                        + "\",\"value\":\""
                        + (value==null?"":value)
                        + "\"}";
            }
        }

        public static class GroupItem {
            public String min;
            public String max;
            public String title;
            public Item[] items;

            /**
             * Replaces null min, max and title with "" on the object itself, so the change lasts
             * after the call. A null items array yields an empty items array, not a missing key.
             */
            public String toJsonString() {
                if (min==null) {
                    min = "";
                }
                if (max==null) {
                    max = "";
                }
                if (title==null) {
                    title = "";
                }
                StringBuilder str = new StringBuilder();
                str.append("{\"min\":\"" + min + "\",\"max\":\"" + max + "\",\"title\":\"" + title + "\"");
                str.append(",\"items\":[");
                int index = 0;
                // The null check on items sits in the loop condition, so a missing array simply
                // runs zero times. Null entries are skipped with the same first-item comma rule as
                // TListMessage.
                for (int i = 0; items != null && i < items.length; i ++) {
                    if (items[i] == null) {
                        continue;
                    }
                    if (index >= 1) {
                        String tmp = "," + items[i].toJsonString();
                        str.append(tmp);
                    } else {
                        str.append(items[i].toJsonString());
                    }
                    index ++;
                }
                str.append("]}");
                return str.toString();
            }
        }

        public GroupItem voltage;
        public GroupItem temperature;
        public String title;
        public boolean all = false;

        /**
         * Title is normalised to "" in place. all is written as a bare boolean, and a missing
         * voltage or temperature group becomes an empty object {} so both keys are always present.
         */
        public String toJsonString() {
            if (title==null) {
                title = "";
            }
            StringBuilder str = new StringBuilder();
            str.append("{\"title\":\""+title+"\"");
            str.append(",\"all\":"+all);
            if (voltage!=null) {
                str.append(",\"voltage\":" + voltage.toJsonString());
            } else {
                str.append(",\"voltage\":" + "{}");
            }
            if (temperature!=null) {
                str.append(",\"temperature\":" + temperature.toJsonString());
            } else {
                str.append(",\"temperature\":" + "{}");
            }
            str.append('}');
            return str.toString();
        }
    }

    public static class CDSMessage implements Serializable {
        public static class CDSItem implements Serializable {
            public String id; // 必须项，用 唯一 确定是那项: 多个串口等发上来的数据，不一定是按照顺序的
            public String name;
            public String value;
            public String min;
            public String max;
            public String realMin;
            public String realMax;
            public String unit;
            public String help;
            public String ref;
            public String refMin;
            public String refMax;
            public String refValue;
            public String custom;
            public String text;

            /**
             * Serializes the window of count items starting at startIndex. A start at or past the
             * end gives [], and realCount clamps to the items left: length 10, start 8, count 5
             * gives realCount 2, so items 8 and 9. startIndex must not be negative, because
             * datas[i] would then throw ArrayIndexOutOfBoundsException.
             */
            public static String toJsonArrayString(CDSItem[] datas, int startIndex, int count) {
                if (datas == null) {
                    return "null";
                }
                if (datas.length == 0) {
                    return "[]";
                }
                if (datas.length <= startIndex) {
                    return "[]";
                }
                int realCount = Math.min(count, datas.length - startIndex);
                String result = "[";
                for (int i = startIndex; i < startIndex + realCount; ++i) {
                    result += datas[i].toJsonString() + ",";
                }
                // When count is zero or negative the loop writes nothing and result is just "[";
                // the length check keeps that from being cut, so the output is [].
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }
                result += "]";
                return result;
            }

            /**
             * Full-array form; it delegates with startIndex 0 and count equal to the length, so
             * every element is written.
             */
            public static String toJsonArrayString(CDSItem[] datas) {
                if (datas == null) {
                    return "null";
                }
                if (datas.length == 0) {
                    return "[]";
                }
                return toJsonArrayString(datas, 0, datas.length);
            }

            /**
             * Writes eight of the item's fields, each quoted, with null replaced by "". Example:
             * id "1", name "Speed", value "30", unit "km/h", the rest null give
             * {"id":"1","name":"Speed","value":"30","unit":"km/h","help":"","ref":"","min":"","max":""}.
             */
            public String toJsonString() {
                return String.format(Locale.ENGLISH,
                        "{\"id\":\"%s\",\"name\":\"%s\",\"value\":\"%s\",\"unit\":\"%s\",\"help\":\"%s\",\"ref\":\"%s\",\"min\":\"%s\",\"max\":\"%s\"}",
                        id == null ? "" : id,
                        name == null ? "" : name,
                        value == null ? "" : value,
                        unit == null ? "" : unit,
                        help == null ? "" : help,
                        ref == null ? "" : ref,
                        min == null ? "" : min,
                        max == null ? "" : max
                );
            }
        }

        public String title; // 标题
        public CDSItem[] items;
        public boolean hasHelpBtn; // 显示帮助按钮
        public boolean hasUserBtn1;
        public boolean hasUserBtn2;
        public boolean hasReference;
        public boolean hasReferenceReal;
        public boolean showRefBtn = false;
        public boolean showMode; // false->单列表； true->双列表
        public String userBtn1Text;
        public String userBtn2Text;
        public int winLeftIndex;
        public int winRightIndex;

        /**
         * Writes the same twelve keys as toJsonString(), but items covers only the inclusive
         * window winLeftIndex..winRightIndex. Count is right minus left plus one: left 2 and right
         * 5 give count 4, so items 2 to 5. The window is then clamped by the item helper.
         */
        public String toJsonString(boolean isFiltered) {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"hasHelpBtn\":%s,\"hasUserBtn1\":%s,\"hasUserBtn2\":%s,\"hasReference\":%s,\"showRefBtn\":%s,\"showMode\":%s,\"userBtn1Text\":\"%s\",\"userBtn2Text\":\"%s\",\"winLeftIndex\":%s,\"winRightIndex\":%s,\"items\":%s}",
                    title,
                    hasHelpBtn,
                    hasUserBtn1,
                    hasUserBtn2,
                    hasReference,
                    showRefBtn,
                    showMode,
                    userBtn1Text,
                    userBtn2Text,
                    winLeftIndex,
                    winRightIndex,
                    CDSItem.toJsonArrayString(items, winLeftIndex, winRightIndex - winLeftIndex + 1)
            );
        }

        /**
         * Same keys as the windowed form, but every item is written; the two window indexes are
         * still output as plain numbers and do not limit items.
         */
        public String toJsonString() {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"hasHelpBtn\":%s,\"hasUserBtn1\":%s,\"hasUserBtn2\":%s,\"hasReference\":%s,\"showRefBtn\":%s,\"showMode\":%s,\"userBtn1Text\":\"%s\",\"userBtn2Text\":\"%s\",\"winLeftIndex\":%s,\"winRightIndex\":%s,\"items\":%s}",
                    title,
                    hasHelpBtn,
                    hasUserBtn1,
                    hasUserBtn2,
                    hasReference,
                    showRefBtn,
                    showMode,
                    userBtn1Text,
                    userBtn2Text,
                    winLeftIndex,
                    winRightIndex,
                    CDSItem.toJsonArrayString(items)
            );
        }
    }

    public static class VersionMessage implements Serializable {
        public static class VersionItem implements Serializable {
            public String name;
            public String value;
        }

        public String title; // 必须有
        public VersionItem items[];
        public boolean canSelectItem;
        public DTCMessage.ButtonItem buttons[];
    }

    public static class ACTMessage implements Serializable {
        /**
         * Netty Recycler pool for this class. newObject runs only when the pool has no free
         * instance, and it stores the handle so recycle can return the object to this same pool.
         */
        private static final Recycler<ACTMessage> RECYCLER = new Recycler<ACTMessage>() {
            @Override
            protected ACTMessage newObject(Handle<ACTMessage> handle) {
                ACTMessage message = new ACTMessage();
                message.recyclerHandle = handle;
                return message;
            }
        };

        public static class ACTItem implements Serializable {
            public int id;
            public String name;
            public String value;
            public String unit;

            @Override
            public String toString() {
                // Joins name, value and unit with commas; id is not part of it. Example: name
                // "RPM", value "800", unit null give RPM,800,null.
                return String.format(Locale.ENGLISH, "%s,%s,%s", name, value, unit);
            }

            /**
             * Compares the toString text, so two items with different ids but equal name, value
             * and unit count as equal; null returns false.
             */
            public boolean isEquals(ACTItem other) {
                if (other == null) {
                    return false;
                }
                return toString().equals(other.toString());
            }

            /**
             * id is written bare, the other three are quoted. Example: id 2, name "T", value "90",
             * unit "C" give {"id":2,"name":"T","value":"90","unit":"C"}.
             */
            public String toJsonString() {
                return String.format(Locale.ENGLISH, "{\"id\":%s,\"name\":\"%s\",\"value\":\"%s\",\"unit\":\"%s\"}",
                        id, name, value, unit);
            }

            public static String toJsonArrayString(ACTItem[] datas) {
                if (datas == null) {
                    return "null";
                }
                if (datas.length == 0) {
                    return "[]";
                }
                String result = "[";
                for (ACTItem data : datas) {
                    result += data.toJsonString() + ",";
                }
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }
                result += "]";
                return result;
            }
        }

        public String title; // 必须项
        public int winLeftIndex = 0;// 必须项
        public int winRightIndex = 0;
        public ACTItem items[];
        public DTCMessage.ButtonItem buttons[];
        public int showMode; // 0->单列表显示（默认）; 1->双列表显示；2->刷新所有列表项；3->IMMO上显示显示在标题；

        public String toJsonString() {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"winLeftIndex\":%s,\"winRightIndex\":%s,\"items\":%s,\"buttons\":%s,\"showMode\":%s}",
                    title,
                    winLeftIndex,
                    winRightIndex,
                    ACTItem.toJsonArrayString(items),
                    DTCMessage.ButtonItem.toJsonArrayString(buttons),
                    showMode
            );
        }

        /**
         * Same layout as toJsonString(), but the buttons value is built from ready-made strings
         * instead of ButtonItem objects.
         */
        public String toJsonString(String[] buttonLabels) {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"winLeftIndex\":%s,\"winRightIndex\":%s,\"items\":%s,\"buttons\":%s,\"showMode\":%s}",
                    title,
                    winLeftIndex,
                    winRightIndex,
                    ACTItem.toJsonArrayString(items),
                    fromButtonCache(buttonLabels),
                    showMode
            );
        }

        /**
         * Each entry is inserted without quotes, so for the output to parse each one must already
         * be a JSON value, such as a ButtonItem.toJsonString() result. Null gives null and empty
         * gives [].
         */
        private String fromButtonCache(String[] buttonCache) {
            if (buttonCache == null) {
                return "null";
            }
            if (buttonCache.length == 0) {
                return "[]";
            }
            String result = "[";
            for (String item : buttonCache) {
                result += item + ",";
            }
            if (result.length() > 1) {
                result = result.substring(0, result.length() - 1);
            }
            result += "]";
            return result;
        }

        /**
         * Returns a free pooled instance or a new one made by newObject. Recycled instances come
         * back with the fields reset by recycle.
         */
        public static ACTMessage newInstance() {
            return RECYCLER.get();
        }

        /**
         * Set only by the pool's newObject and kept out of fastjson. An ACTMessage built with new
         * keeps it null, so recycle then only clears fields.
         */
        @JSONField(serialize = false, deserialize = false)
        private Recycler.Handle<ACTMessage> recyclerHandle;

        /**
         * Resets every field before handing the object back, so the next newInstance caller starts
         * clean. After this call the caller must not keep using the object, because a later
         * newInstance may hand it out again.
         */
        public void recycle() {
            title = null;
            winLeftIndex = 0;
            winRightIndex = 0;
            items = null;
            buttons = null;
            showMode = 0;
            if (recyclerHandle != null) {
                recyclerHandle.recycle(this);
            }
        }
    }

    /**
     * Spec
     */
    public static class SpecMessage extends ACTMessage implements Serializable {
        /**
         * Separate pool for SpecMessage; its newObject fills the subclass's own handle field, so
         * the inherited ACTMessage handle stays null on these instances.
         */
        private static final Recycler<SpecMessage> RECYCLER = new Recycler<SpecMessage>() {
            @Override
            protected SpecMessage newObject(Handle<SpecMessage> handle) {
                SpecMessage message = new SpecMessage();
                message.recyclerHandle = handle;
                return message;
            }
        };

        /**
         * Static method that hides ACTMessage.newInstance; calling it on this class returns a
         * SpecMessage from the SpecMessage pool.
         */
        public static SpecMessage newInstance() {
            return RECYCLER.get();
        }

        /**
         * Replaces the showMode key with a quoted prompt key; topologicalDiagramBean is not
         * written. The inherited toJsonString(String[]) still writes showMode, not prompt.
         */
        @Override
        public String toJsonString() {
            return String.format(Locale.ENGLISH,
                    "{\"title\":\"%s\",\"winLeftIndex\":%s,\"winRightIndex\":%s,\"items\":%s,\"buttons\":%s,\"prompt\":\"%s\"}",
                    title,
                    winLeftIndex,
                    winRightIndex,
                    ACTItem.toJsonArrayString(items),
                    DTCMessage.ButtonItem.toJsonArrayString(buttons),
                    prompt
            );
        }

        /**
         * Handle for the SpecMessage pool, declared with the subclass type. Because it is private,
         * it hides rather than shares the parent's field of the same name.
         */
        @JSONField(serialize = false, deserialize = false)
        private Recycler.Handle<SpecMessage> recyclerHandle;
        public String prompt;
        public TopologicalDiagramBean topologicalDiagramBean;

        /**
         * Clears the inherited fields plus prompt and topologicalDiagramBean, then returns the
         * object through the SpecMessage handle. It does not call super.recycle, so fields added
         * to ACTMessage later must be reset here as well.
         */
        @Override
        public void recycle() {
            title = null;
            winLeftIndex = 0;
            winRightIndex = 0;
            items = null;
            buttons = null;
            showMode = 0;
            prompt = null;
            topologicalDiagramBean = null;
            if (recyclerHandle != null) {
                recyclerHandle.recycle(this);
            }
        }

    }

}
