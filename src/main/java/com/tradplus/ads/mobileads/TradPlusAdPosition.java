package com.tradplus.ads.mobileads;

/**
 * Holds the boxes of a native-ad layout, one Position per element ("icon", "title", "text",
 * "calltoaction", "coverImage").
 */
public class TradPlusAdPosition {

    public class Position {
        public String name;
        public double x;
        public double y;
        public double width;
        /**
         * Keep this spelling; callers set the field by this name.
         */
        public double heigth;
        public float textSize;
        public String color;
        public String bgColor;
        public boolean hasDown;
        public boolean hasLeft;
        public boolean hasRight;
        /**
         * index_x 2 counts x from the right edge and index_y 3 counts y from the bottom: x -200 on
         * a 720 screen gives left 520.
         */
        public int index_x;
        public int index_y;
    }
}
