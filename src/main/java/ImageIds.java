/**
 * Ids of the texts in the string table, read through GameCanvas.getText. The fields are
 * static but not final, so they are not compile-time constants: they cannot be switch case labels,
 * and any code may reassign them.
 */
public class ImageIds {
    public static int firstPieceText = 0;
    public static int secondPieceText = 1;
    public static int thirdPieceText = 2;
    public static int fourthPieceText = 3;
    public static int fifthPieceText = 4;
    public static int sixthPieceText = 5;
    // The three help bodies, shown by the main menu's help topics and the in-game help pages.
    public static int firstTopicText = 6;
    public static int secondTopicText = 7;
    public static int thirdTopicText = 8;
    public static int anyKeyText = 14;
    public static int aboutText = 15;
    public static int firstTopicTitle = 19;
    public static int noticeText = 22;
    public static int firstLevelText = 23;
    public static int secondLevelText = 24;
    public static int thirdLevelText = 25;
    public static int fourthLevelText = 26;
    public static int fifthLevelText = 27;
    public static int textId28 = 28;
    public static int textId29 = 29;
    public static int textId30 = 30;
    public static int consolationText = 31;
    public static int newPieceText = 32;
    public static int notEnoughPointsText = 33;
    public static int lockedPieceText = 34;
    public static int soundText = 35;
    public static int textId36 = 36;
    public static int resetText = 37;
    public static int resetDoneText = 38;
    public static int resetQuestionText = 39;
    public static int textId40 = 40;
    public static int textId41 = 41;
    public static int textId42 = 42;
    public static int textId43 = 43;
    public static int recentResultsText = 44;
    public static int textId45 = 45;
    public static int starCountText = 46;
    public static int leaveRoundQuestionText = 47;
    public static int textId48 = 48;
    public static int soundQuestionText = 49;
    public static int noText = 50;
    public static int yesText = 51;
    public static int firstPauseItemText = 52;
    public static int secondPauseItemText = 53;
    public static int thirdPauseItemText = 54;
    public static int fourthPauseItemText = 55;
    public static int fifthPauseItemText = 56;
    public static int textId57 = 57;
    public static int quitQuestionText = 59;
    public static int textId60 = 60;
    public static int watchNumbersHint = 61;
    public static int keyNumbersHint = 62;
    public static int watchPositionsHint = 63;
    public static int keyPositionsHint = 64;
    public static int countRingsHint = 65;
    public static int countFingersHint = 66;
    public static int countBarsHint = 67;
    public static int countSquaresHint = 68;
    public static int countStripesHint = 69;
    public static int countPeaksHint = 70;
    public static int keyCountHint = 71;
    public static int textId73 = 73;
    public static int textId78 = 78;
    public static int textId79 = 79;
    public static int textId81 = 81;
    public static int comingSoonText = 82;
    public static int pauseTextId = 83;
    // The width in pixels at which the text helpers wrap a line.
    public static int textWrapWidth = 200;
}
