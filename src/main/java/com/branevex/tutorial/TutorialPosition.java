package com.branevex.tutorial;

/**
 * Where a tutorial step's focus sits on the screen, which decides where CircleOverlayView puts
 * the step's text and its NEXT or FINISH label.
 */
public enum TutorialPosition {
    ADD_BUTTON,
    BANK_BALANCE,
    BELOW,
    BOTTOM,
    CATEGORY_SPEND,
    DEFAULT,
    FAB,
    NAVIGATION_MENU,
    SETTINGS_ICON,
    TOOLBAR_ITEM
}
