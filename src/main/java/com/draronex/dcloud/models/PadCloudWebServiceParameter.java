package com.draronex.dcloud.models;

/**
 * PadCloud系列服务接口，参数实体。
 */
public class PadCloudWebServiceParameter extends BaseParameter {

    public String CultureInfo;
    public String SessionID;

    /**
     * 更改特殊字符。
     *
     * @param input 输入字符串
     * @return 返回新的字符串
     */
    public static String ChangeSpecialCharacters(String input) {
        // Input must be non-null. Example: "a+b" becomes "a[ADD]b".
        return input.replace("+", "[ADD]");
    }

    /**
     * 还原特殊类型。
     *
     * @param input 输入字符串
     * @return 返回新的字符串
     */
    public static String RestoreSpecialCharacters(String input) {
        // Reverses ChangeSpecialCharacters. A literal "[ADD]" in the original would also become
        // "+".
        return input.replace("[ADD]", "+");
    }
}
