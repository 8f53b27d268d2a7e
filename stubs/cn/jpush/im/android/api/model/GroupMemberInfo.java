/* Stand-in for the JMessage SDK's GroupMemberInfo model (the SDK is not served here): the members that the project reads. */
package cn.jpush.im.android.api.model;

public abstract class GroupMemberInfo {
    public enum Type {
        group_member(0), group_owner(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract long getJoinGroupTime();

    public abstract String getDisplayName();
}
