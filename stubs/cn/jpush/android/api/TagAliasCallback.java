// Stand-in for the JPush push SDK (cn.jpush.android.api.TagAliasCallback), which is not served
// on Maven Central. Only what the app calls.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of JPushInterface.setAliasAndTags: code 0 means the alias and tags were set.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
