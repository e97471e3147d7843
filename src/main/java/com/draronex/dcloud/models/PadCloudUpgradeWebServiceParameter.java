package com.draronex.dcloud.models;

import com.alibaba.fastjson.JSON;

/**
 * 在线升级服务接口，参数实体。
 */
public class PadCloudUpgradeWebServiceParameter extends BaseParameter {

    /**
     * 账号登录后的票据。
     */
    public String Ticket;
    /**
     * 文化信息。例：zh-cn、en-us。
     */
    public String CultureInfo;
    /**
     * 更新地址。
     */
    public String Server;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * 更改特殊字符。
     *
     * @param input 输入字符串
     * @return 返回新的字符串
     */
    public static String ChangeSpecialCharacters(String input)
    {
        // Input must be non-null. Example: "a+b" becomes "a[ADD]b". Restore undoes this only when
        // the input had no literal "[ADD]" of its own.
        return input.replace("+", "[ADD]");
    }

    /**
     * 还原特殊类型。
     *
     * @param input 输入字符串
     * @return 返回新的字符串
     */
    public static String RestoreSpecialCharacters(String input)
    {
        // Turns every "[ADD]" back into "+", including any that were present before
        // ChangeSpecialCharacters.
        return input.replace("[ADD]", "+");
    }
}
