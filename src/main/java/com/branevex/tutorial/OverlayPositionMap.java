package com.branevex.tutorial;

/**
 * The text layout CircleOverlayView uses for each TutorialPosition, indexed by its ordinal:
 * 1 right of and below a focus at the top left, 2 well left of and above a focus at the bottom
 * right, 3 near the top under the toolbar, 4 left of and above a button at the bottom right,
 * 5 in the upper part of the screen, 6 in the lower part, 7 a quarter down; 0 beside the focus.
 */
final class OverlayPositionMap {

    static final int[] caseIndex = new int[TutorialPosition.values().length];

    static {
        caseIndex[TutorialPosition.NAVIGATION_MENU.ordinal()] = 1;
        caseIndex[TutorialPosition.ADD_BUTTON.ordinal()] = 2;
        caseIndex[TutorialPosition.TOOLBAR_ITEM.ordinal()] = 3;
        caseIndex[TutorialPosition.SETTINGS_ICON.ordinal()] = 3;
        caseIndex[TutorialPosition.FAB.ordinal()] = 4;
        caseIndex[TutorialPosition.CATEGORY_SPEND.ordinal()] = 5;
        caseIndex[TutorialPosition.BELOW.ordinal()] = 6;
        caseIndex[TutorialPosition.BANK_BALANCE.ordinal()] = 6;
        caseIndex[TutorialPosition.BOTTOM.ordinal()] = 7;
        caseIndex[TutorialPosition.DEFAULT.ordinal()] = 0;
    }

    private OverlayPositionMap() {
    }
}
