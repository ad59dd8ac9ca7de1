/*
 * Maps each group icon to a stored integer code and two drawables: a plain one and a white variant
 * for dark backgrounds. fromCode turns a stored code back into a constant, and ordinalOf turns it
 * into a declaration index. Declaration order differs from code order, because FLOWER through
 * EARTH (codes 34–37) are declared before EXPLORE (code 19). Any code with no case in fromCode
 * falls back to HOME, including 0, 90 and 91. So ALARM_RED and PRIORITY_LOW can never come back
 * from a code.
 */
package ch.rawi.todolist.adapter.group;

import ch.rawi.todolist.R;

public enum GroupIcon {

    HOME(1, R.drawable.ic_group_home, R.drawable.ic_group_home_white),
    WORKPLACE(2, R.drawable.ic_group_workplace, R.drawable.ic_group_workplace_white),
    SCHOOL(3, R.drawable.ic_group_school, R.drawable.ic_group_school_white),
    SHOPPING(4, R.drawable.ic_group_shopping, R.drawable.ic_group_shopping_white),
    FITNESS(5, R.drawable.ic_group_fitness, R.drawable.ic_group_fitness_white),
    EAT(6, R.drawable.ic_group_eat, R.drawable.ic_group_eat_white),
    BUILD(7, R.drawable.ic_group_build, R.drawable.ic_group_build_white),
    LIGHT_BULB(8, R.drawable.ic_group_light_bulb, R.drawable.ic_group_light_bulb_white),
    CASH(9, R.drawable.ic_group_cash, R.drawable.ic_group_cash_white),
    MAIL(10, R.drawable.ic_group_mail, R.drawable.ic_group_mail_white),
    CALL(11, R.drawable.ic_group_call, R.drawable.ic_group_call_white),
    EVENT(12, R.drawable.ic_group_event, R.drawable.ic_group_event_white),
    ALARM(13, R.drawable.ic_group_alarm, R.drawable.ic_group_alarm_white),
    CAKE(14, R.drawable.ic_group_cake, R.drawable.ic_group_cake_white),
    LOVE(15, R.drawable.ic_group_love, R.drawable.ic_group_love_white),
    WC(16, R.drawable.ic_group_wc, R.drawable.ic_group_wc_white),
    BABY(17, R.drawable.ic_group_baby, R.drawable.ic_group_baby_white),
    PETS(18, R.drawable.ic_group_pets, R.drawable.ic_group_pets_white),
    /**
     * Codes 34–37 sit between PETS and EXPLORE, so their ordinals are 18–21 and EXPLORE's is 22.
     * ordinalOf depends on this declaration order, not on the code values, so moving a constant
     * changes the index callers get.
     */
    FLOWER(34, R.drawable.ic_group_flower, R.drawable.ic_group_flower_white),
    TREE(35, R.drawable.ic_group_tree, R.drawable.ic_group_tree_white),
    SAFE(36, R.drawable.ic_group_safe, R.drawable.ic_group_safe_white),
    EARTH(37, R.drawable.ic_group_earth, R.drawable.ic_group_earth_white),
    EXPLORE(19, R.drawable.ic_group_explore, R.drawable.ic_group_explore_white),
    BIKE(20, R.drawable.ic_group_bike, R.drawable.ic_group_bike_white),
    CAR(21, R.drawable.ic_group_car, R.drawable.ic_group_car_white),
    TRAIN(22, R.drawable.ic_group_train, R.drawable.ic_group_train_white),
    BOAT(23, R.drawable.ic_group_boat, R.drawable.ic_group_boat_white),
    FLIGHT(24, R.drawable.ic_group_flight, R.drawable.ic_group_flight_white),
    FIRE(25, R.drawable.ic_group_fire, R.drawable.ic_group_fire_white),
    PRIORITY_HIGH(26, R.drawable.ic_group_priority_high, R.drawable.ic_group_priority_high_white),
    SMILEY_SAD(27, R.drawable.ic_group_smiley_sad, R.drawable.ic_group_smiley_sad_white),
    SMILEY_HAPPY(28, R.drawable.ic_group_smiley_happy, R.drawable.ic_group_smiley_happy_white),
    DESKTOP(29, R.drawable.ic_group_desktop, R.drawable.ic_group_desktop_white),
    LAPTOP(30, R.drawable.ic_group_laptop, R.drawable.ic_group_laptop_white),
    PHONE(31, R.drawable.ic_group_phone, R.drawable.ic_group_phone_white),
    CAMERA(32, R.drawable.ic_group_camera, R.drawable.ic_group_camera_white),
    MUSIC(33, R.drawable.ic_group_music, R.drawable.ic_group_music_white),
    /**
     * ALARM_RED uses the same red drawable for both variants. Neither it nor PRIORITY_LOW has a
     * case in fromCode.
     */
    ALARM_RED(90, R.drawable.ic_alarm_red, R.drawable.ic_alarm_red),
    PRIORITY_LOW(91, R.drawable.ic_group_priority_low, R.drawable.ic_group_priority_low_white);

    /**
     * Persisted identifier; unlike ordinal, it stays the same if constants are reordered.
     */
    private final int code;
    private final int iconRes;
    private final int iconResAlt;

    GroupIcon(int code, int iconRes, int iconResAlt) {
        this.code = code;
        this.iconRes = iconRes;
        this.iconResAlt = iconResAlt;
    }

    /**
     * Every code needs its own case here. A constant without a case, such as ALARM_RED (90),
     * decodes as HOME.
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
     * Index into values() for a stored code. For example, 34 gives FLOWER and ordinal 18, 19 gives
     * EXPLORE and ordinal 22, and an unknown 99 gives HOME and ordinal 0.
     */
    public static int ordinalOf(int code) {
        return fromCode(code).ordinal();
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * White variant shown on dark backgrounds; for ALARM_RED it equals getIconRes.
     */
    public int getIconResAlt() {
        return iconResAlt;
    }

    public int getCode() {
        return code;
    }
}
