// Stand-in for the JiGuang SDK's config item, which no registry serves: a file, a key, a default and a value.
package cn.jiguang.config;

public class ConfigItem<T> {
    public final String file;
    public final String key;
    public final T defaultValue;
    public T value;

    public ConfigItem(String file, String key, T defaultValue) {
        this.file = file;
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public ConfigItem<T> withValue(T value) {
        this.value = value;
        return this;
    }
}
