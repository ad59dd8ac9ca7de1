package ch.rawi.todolist.adapter.group;

/**
 * The code is the stored value and is independent of declaration order. FLOWER to EARTH (codes 34
 * to 37) sit between PETS and EXPLORE, so code and ordinal differ.
 */
public enum GroupIcon {

    HOME(1, 2131230896, 2131230897),
    WORKPLACE(2, 2131230930, 2131230931),
    SCHOOL(3, 2131230916, 2131230917),
    SHOPPING(4, 2131230918, 2131230919),
    FITNESS(5, 2131230890, 2131230891),
    EAT(6, 2131230882, 2131230883),
    BUILD(7, 2131230866, 2131230867),
    LIGHT_BULB(8, 2131230900, 2131230901),
    CASH(9, 2131230876, 2131230877),
    MAIL(10, 2131230904, 2131230905),
    CALL(11, 2131230870, 2131230871),
    EVENT(12, 2131230884, 2131230885),
    ALARM(13, 2131230858, 2131230859),
    CAKE(14, 2131230868, 2131230869),
    LOVE(15, 2131230902, 2131230903),
    WC(16, 2131230928, 2131230929),
    BABY(17, 2131230860, 2131230861),
    PETS(18, 2131230908, 2131230909),
    FLOWER(34, 2131230894, 2131230895),
    TREE(35, 2131230926, 2131230927),
    SAFE(36, 2131230914, 2131230915),
    EARTH(37, 2131230880, 2131230881),
    EXPLORE(19, 2131230886, 2131230887),
    BIKE(20, 2131230862, 2131230863),
    CAR(21, 2131230874, 2131230875),
    TRAIN(22, 2131230924, 2131230925),
    BOAT(23, 2131230864, 2131230865),
    FLIGHT(24, 2131230892, 2131230893),
    FIRE(25, 2131230888, 2131230889),
    PRIORITY_HIGH(26, 2131230912, 2131230913),
    SMILEY_SAD(27, 2131230922, 2131230923),
    SMILEY_HAPPY(28, 2131230920, 2131230921),
    DESKTOP(29, 2131230878, 2131230879),
    LAPTOP(30, 2131230898, 2131230899),
    PHONE(31, 2131230910, 2131230911),
    CAMERA(32, 2131230872, 2131230873),
    MUSIC(33, 2131230906, 2131230907),
    /**
     * ALARM_RED and PRIORITY_LOW carry codes that fromCode does not map, so they come back as
     * HOME.
     */
    ALARM_RED(90, 2131230846, 2131230846),
    PRIORITY_LOW(91, 2131230943, 2131230944);

    private final int code;
    private final int iconRes;
    private final int iconResAlt;

    GroupIcon(int code, int iconRes, int iconResAlt) {
        this.code = code;
        this.iconRes = iconRes;
        this.iconResAlt = iconResAlt;
    }

    /**
     * Maps a stored code back to its icon. Any unlisted code falls back to HOME instead of
     * throwing.
     */
    public static GroupIcon fromCode(int code) {
        switch (code) {
            case 1: return HOME;
            case 2: return WORKPLACE;
            case 3: return SCHOOL;
            case 4: return SHOPPING;
            case 5: return FITNESS;
            case 6: return EAT;
            case 7: return BUILD;
            case 8: return LIGHT_BULB;
            case 9: return CASH;
            case 10: return MAIL;
            case 11: return CALL;
            case 12: return EVENT;
            case 13: return ALARM;
            case 14: return CAKE;
            case 15: return LOVE;
            case 16: return WC;
            case 17: return BABY;
            case 18: return PETS;
            case 19: return EXPLORE;
            case 20: return BIKE;
            case 21: return CAR;
            case 22: return TRAIN;
            case 23: return BOAT;
            case 24: return FLIGHT;
            case 25: return FIRE;
            case 26: return PRIORITY_HIGH;
            case 27: return SMILEY_SAD;
            case 28: return SMILEY_HAPPY;
            case 29: return DESKTOP;
            case 30: return LAPTOP;
            case 31: return PHONE;
            case 32: return CAMERA;
            case 33: return MUSIC;
            case 34: return FLOWER;
            case 35: return TREE;
            case 36: return SAFE;
            case 37: return EARTH;
            default: // 0 & 90 & 91
                return HOME;
        }
    }

    /**
     * Position in values() order, not the code. Code 34 gives FLOWER at ordinal 18, and code 19
     * gives EXPLORE at ordinal 22. An unknown code gives 0.
     */
    public static int ordinalOf(int code) {
        return fromCode(code).ordinal();
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconResAlt() {
        return iconResAlt;
    }

    public int getCode() {
        return code;
    }
}
