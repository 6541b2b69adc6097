/*
 * Shared constants for the game: four daily check hours with matching push texts, result and
 * request codes, enums for check slot, login and in-app purchase type, and a simple dialog message
 * holder.
 */
package com.sybeza.projectg;

public class TOFUtils {

    /**
     * CheckTimes and CheckTimeSubstances are parallel arrays, e.g. index 1 pairs hour 12 with the
     * second text.
     */
    public static int[] CheckTimes = new int[]{8, 12, 18, 22};
    public static String[] CheckTimeSubstances = new String[]{
            "08시~10시 열쇠다 열쇠! 지금 바로 접속!",
            "12시~14시 열쇠다 열쇠! 지금 바로 접속!",
            "18시~20시 열쇠다 열쇠! 지금 바로 접속!",
            "22시~24시 열쇠다 열쇠! 지금 바로 접속!",
    };
    public static String PushTitle = "환상소녀";

    public static final int HANDLE_ACTIVITY_RESULT_NULL = -1;
    public static final int HANDLE_ACTIVITY_RESULT_OK = 1;
    public static final int HANDLE_ACTIVITY_RESULT_FAIL = 0;

    /**
     * The two request codes are distinct, so onActivityResult can tell the requests apart.
     */
    public static final int GIAP_REQEST_CODE = 15130;
    public static final int NIAP_REQUEST_CODE = 15131;

    public enum kCheckTimeType {
        kCheckTimeType_First,
        kCheckTimeType_Second,
        kCheckTimeType_Third,
        kCheckTimeType_Fourth,
    }

    public enum kLoginType {
        kLoginType_None,
        kLoginType_Naver,
        kLoginType_Google,
        kLoginType_Facebook,
    }

    public enum kIapType {
        kIapType_None,
        kIapType_Google,
        kIapType_OneStore,
        kIapType_NaverStore,
    }

    public static class TOFDialogMessage {
        public String titile;
        public String message;
        public String yesnoti;
        public String nonoti;
        /**
         * The two-button choice is held as an int, not a boolean.
         */
        public int istwobutton;

        public TOFDialogMessage(String titile, String message, String yesnoti, String nonoti, int istwobutton) {
            this.titile = titile;
            this.message = message;
            this.yesnoti = yesnoti;
            this.nonoti = nonoti;
            this.istwobutton = istwobutton;
        }
    }
}
