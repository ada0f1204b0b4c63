/**
 * Each id equals its own suffix and is used as an index into GameCanvas.images. The fields are
 * static but not final, so they are not compile-time constants: they cannot be switch case labels,
 * and any code may reassign them.
 */
public class ImageIds {
    public static int imageId0  = 0;
    public static int imageId1  = 1;
    public static int imageId2  = 2;
    public static int imageId3  = 3;
    public static int imageId4  = 4;
    public static int imageId5  = 5;
    public static int imageId6  = 6;
    public static int imageId7  = 7;
    public static int imageId8  = 8;
    public static int imageId14 = 14;
    public static int imageId15 = 15;
    public static int imageId19 = 19;
    public static int imageId22 = 22;
    public static int imageId23 = 23;
    public static int imageId24 = 24;
    public static int imageId25 = 25;
    public static int imageId26 = 26;
    public static int imageId27 = 27;
    public static int imageId28 = 28;
    public static int imageId29 = 29;
    public static int imageId30 = 30;
    public static int imageId31 = 31;
    public static int imageId32 = 32;
    public static int imageId33 = 33;
    public static int imageId34 = 34;
    public static int imageId35 = 35;
    public static int imageId36 = 36;
    public static int imageId37 = 37;
    public static int imageId38 = 38;
    public static int imageId39 = 39;
    public static int imageId40 = 40;
    public static int imageId41 = 41;
    public static int imageId42 = 42;
    public static int imageId43 = 43;
    public static int imageId44 = 44;
    public static int imageId45 = 45;
    public static int imageId46 = 46;
    public static int imageId47 = 47;
    public static int imageId48 = 48;
    public static int imageId49 = 49;
    public static int imageId50 = 50;
    public static int imageId51 = 51;
    public static int imageId52 = 52;
    public static int imageId53 = 53;
    public static int imageId54 = 54;
    public static int imageId55 = 55;
    public static int imageId56 = 56;
    public static int imageId57 = 57;
    public static int imageId59 = 59;
    public static int imageId60 = 60;
    public static int imageId61 = 61;
    public static int imageId62 = 62;
    public static int imageId63 = 63;
    public static int imageId64 = 64;
    public static int imageId65 = 65;
    public static int imageId66 = 66;
    public static int imageId67 = 67;
    public static int imageId68 = 68;
    public static int imageId69 = 69;
    public static int imageId70 = 70;
    public static int imageId71 = 71;
    public static int imageId73 = 73;
    public static int imageId78 = 78;
    public static int imageId79 = 79;
    public static int imageId81 = 81;
    public static int imageId82 = 82;
    public static int pauseTextId = 83;
    // The three help bodies, shown by the main menu's help topics and the in-game help pages.
    public static int firstTopicText = imageId6;
    public static int secondTopicText = imageId7;
    public static int thirdTopicText = imageId8;
    // The width in pixels at which the text helpers wrap a line.
    public static int textWrapWidth = 200;
}
