package com.meltavan.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置资源管理器
 * <p>
 * 从类路径加载 config.properties，只加载一次。
 * <p>
 */
public class ResourcesManager {

    /**
     * Shared by all callers and filled only in the static block below.
     */
    private static final Properties props = new Properties();

    static {
        // Loaded once at class load; every later read comes from memory.
        try (InputStream in = ResourcesManager.class.getClassLoader().getResourceAsStream("config.properties")) {
            props.load(in);
        } catch (IOException e) {
            // A read failure leaves the properties empty, so every getProp returns null.
            e.printStackTrace();
        }
    }

    /**
     * 返回配置项的值
     *
     * @param key 配置项名称
     * @return 配置项的值，不存在时为 null
     */
    public static String getProp(String key) {
        return props.getProperty(key);
    }

}
