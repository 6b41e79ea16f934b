// Stand-in for the help-chat SDK's net.garrimex.common.UserProfile: the id of the user the support is for
// (set by GarriMexSupport.updateUserInfo).
package net.garrimex.common;

public class UserProfile {
    public static String USER_ID = "";
}
