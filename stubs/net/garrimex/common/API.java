// Stand-in for the help-chat SDK's net.garrimex.common.API: the support server, https://<domain>
// (set by GarriMexSupport.init).
package net.garrimex.common;

public class API {
    public static String HOST_URL = "";
}
