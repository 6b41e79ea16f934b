// Stand-in for the help-chat SDK's net.garrimex.common.Const: the app id (set by GarriMexSupport.init)
// and the names of the SDK's FAQ and operation cache files.
package net.garrimex.common;

public class Const {
    public static final String FAQ_FILE = "garrimex_faq.json";
    public static final String OP_FILE = "garrimex_operate.json";
    public static String APP_ID = "";
}
