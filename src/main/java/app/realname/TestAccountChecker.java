/*
 * Checks a name and ID number against a fixed table of two sandbox test accounts.
 */
package app.realname;

import java.util.HashMap;
import java.util.Map;

// 沙盒模式 (RealNameVerifySandbox) 的测试账号
public class TestAccountChecker {
    private static final Map<String, String> TEST_ACCOUNTS = new HashMap<>();

    static {
        TEST_ACCOUNTS.put("张三", "510623199905064019"); // 成年测试账号
        TEST_ACCOUNTS.put("李四", "510623201205064011"); // 未成年测试账号
    }

    public static boolean check(String name, String idNumber) {
        // A null ID, or a name not in the table, gives false; otherwise the ID must match exactly.
        return idNumber != null && idNumber.equals(TEST_ACCOUNTS.get(name));
    }
}
