/*
 * Pins down FSAdViewLayout's native-ad layout on a 720 by 1280 screen at scale 1. The tests cover
 * which box the title flows around, how many lines title and body get and where they break, and
 * how views are placed by the three layouts: setAdsPosition with a title line limit,
 * setAdsPosition2 stacking title and body lines, and setAdsPosition3 stacking title lines and
 * placing the body at its own box. Boxes come from box and map, and most tests start from flowMap.
 * Results are read from the layout's children and their RelativeLayout params, with stackedLines
 * collecting the stacked text.
 */
package com.tradplus.ads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tradplus.ads.mobileads.TradPlusAdPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text is 20 units high (26 with its leading), a glyph of "a" about 11 wide: the boxes and strings
 * leave room of a fifth or more on either side of each limit that the line breaking compares.
 */
@RunWith(RobolectricTestRunner.class)
public class FSAdViewLayoutTest {

    /**
     * Every placement is measured against this screen size. Boxes that count from the right or
     * bottom edge, and the cover image, take their positions from it.
     */
    private static final int SCREEN_WIDTH = 720;
    private static final int SCREEN_HEIGHT = 1280;
    /**
     * Thirty glyphs of about 11 each are some 330 wide: more than the 200-wide title box holds,
     * but within two lines.
     */
    private static final String TITLE_TWO_LINES = "a".repeat(30);

    /**
     * Placements add children to the layout, so tests that need a second placement on a clean
     * state build another layout.
     */
    private final FSAdViewLayout layout = new FSAdViewLayout(RuntimeEnvironment.getApplication());

    /**
     * Index 1 on both axes with hasRight true keeps x, y, width and height as given. Text size 20
     * matches the metrics in the class comment.
     */
    private static TradPlusAdPosition.Position box(String name, double x, double y, double width, double height) {
        TradPlusAdPosition.Position position = new TradPlusAdPosition().new Position();
        position.name = name;
        position.x = x;
        position.y = y;
        position.width = width;
        position.heigth = height;
        position.textSize = 20;
        position.color = "#222222";
        position.index_x = 1;
        position.index_y = 1;
        position.hasRight = true;
        return position;
    }

    /**
     * Boxes are keyed by name, the key the layout looks them up by, so a later box with the same
     * name replaces an earlier one.
     */
    private static Map<String, TradPlusAdPosition.Position> map(TradPlusAdPosition.Position... boxes) {
        Map<String, TradPlusAdPosition.Position> map = new HashMap<String, TradPlusAdPosition.Position>();
        for (TradPlusAdPosition.Position position : boxes) {
            map.put(position.name, position);
        }
        return map;
    }

    /** Title above the text at the same left edge, call-to-action to their right, ending within two title lines. */
    private static Map<String, TradPlusAdPosition.Position> flowMap() {
        return map(box("title", 20, 0, 200, 30), box("text", 20, 40, 200, 60), box("calltoaction", 240, 0, 160, 40));
    }

    /**
     * Collects the text of every line TextView under each RelativeLayout child's first child
     * group, in order. An empty list means no stacked group was created.
     */
    private static List<String> stackedLines(FSAdViewLayout layout) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RelativeLayout) {
                ViewGroup titleLayout = (ViewGroup) ((ViewGroup) layout.getChildAt(i)).getChildAt(0);
                for (int j = 0; j < titleLayout.getChildCount(); j++) {
                    lines.add(((TextView) titleLayout.getChildAt(j)).getText().toString());
                }
            }
        }
        return lines;
    }

    private static RelativeLayout.LayoutParams params(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void titleFlowsAroundTheCallToActionOnlyWhenItSitsBesideTitleAndText() {
        Map<String, TradPlusAdPosition.Position> positions = flowMap();
        // Both deciders name the call-to-action when title and text share left edge 20 and it sits
        // to their right at x 240. Moving text to x 30 makes getNeedFeedBackStr return null. With
        // the call-to-action also moved down to y 100, below the text, getNeedFeedBackStr3 returns
        // null too.
        assertEquals("calltoaction", layout.getNeedFeedBackStr(positions));
        assertEquals("calltoaction", layout.getNeedFeedBackStr3(positions));

        positions.get("text").x = 30;
        assertNull(layout.getNeedFeedBackStr(positions));
        positions.get("calltoaction").y = 100;
        assertNull(layout.getNeedFeedBackStr3(positions));
    }

    @Test
    public void singleViewLayoutLimitsTheTitleToTheLinesItNeedsAndHasRoomFor() {
        Map<String, TradPlusAdPosition.Position> positions = flowMap();
        // With an icon present and the call-to-action's hasRight false, the text 40 below the
        // title leaves one line for the 30-glyph title. Moving the text to y 100 gives the two
        // lines that title needs, and a title with no other boxes also gets two.
        positions.put("icon", box("icon", 0, 0, 20, 20));
        positions.get("calltoaction").hasRight = false;
        assertEquals(1, layout.getNeedFeedBackStr2(positions, TITLE_TWO_LINES, 1f));
        positions.get("text").y = 100;
        assertEquals(2, layout.getNeedFeedBackStr2(positions, TITLE_TWO_LINES, 1f));
        assertEquals(2, layout.getNeedFeedBackStr2(map(box("title", 20, 0, 200, 30)), TITLE_TWO_LINES, 1f));

        // The last argument is the line limit. With 2, the title allows two lines, four views are
        // added, and the body sits at its box's y of 100. The call-to-action is aligned to the
        // parent bottom with a bottom margin of 13.
        layout.setAdsPosition(positions, SCREEN_WIDTH, SCREEN_HEIGHT, 2);
        assertEquals(2, layout.nativeAdTitle.getMaxLines());
        assertEquals(4, layout.getChildCount());
        assertEquals(100, params(layout.nativeAdBody).topMargin);
        RelativeLayout.LayoutParams callToAction = params(layout.nativeAdCallToActionT);
        assertEquals(RelativeLayout.TRUE, callToAction.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(13, callToAction.bottomMargin);

        FSAdViewLayout capped = new FSAdViewLayout(RuntimeEnvironment.getApplication());
        // A fresh layout with a limit of 5 still leaves the title at 3 lines, fewer than asked.
        capped.setAdsPosition(positions, SCREEN_WIDTH, SCREEN_HEIGHT, 5);
        assertEquals(3, capped.nativeAdTitle.getMaxLines());
    }

    @Test
    public void lineBrokenLayoutStacksTitleAndBodyLines() {
        Map<String, TradPlusAdPosition.Position> positions = flowMap();
        // The 30-glyph title splits into two pieces that rejoin to the original with nothing
        // added, and the short body stays one line. setAdsPosition2 then stacks the title lines
        // and the body lines in one group, in that order.
        HashMap<String, ArrayList<String>> lines = layout.getNeedFeedBackHash(positions, "calltoaction", TITLE_TWO_LINES, "Body text", 1f);

        assertEquals(2, lines.get("title").size());
        assertEquals(TITLE_TWO_LINES, String.join("", lines.get("title")));
        assertEquals(Collections.singletonList("Body text"), lines.get("text"));

        layout.setAdsPosition2(positions, SCREEN_WIDTH, SCREEN_HEIGHT, lines, 1f);
        List<String> expected = new ArrayList<String>(lines.get("title"));
        expected.add("Body text");
        assertEquals(expected, stackedLines(layout));
    }

    @Test
    public void titleBrokenLayoutStacksTitleLinesAndPlacesTheBodyAtItsBox() {
        Map<String, TradPlusAdPosition.Position> positions = flowMap();
        // getNeedFeedBackHash2 breaks only the title and returns a map with that one key.
        // setAdsPosition3 stacks those lines and adds the body view directly to the layout at its
        // box's left 20 and top 40.
        HashMap<String, ArrayList<String>> lines = layout.getNeedFeedBackHash2(positions, "calltoaction", TITLE_TWO_LINES, 1f);
        assertEquals(Collections.singleton("title"), lines.keySet());
        assertEquals(2, lines.get("title").size());

        layout.setAdsPosition3(positions, SCREEN_WIDTH, SCREEN_HEIGHT, lines, 2, 1f);
        assertEquals(lines.get("title"), stackedLines(layout));
        assertSame(layout, layout.nativeAdBody.getParent());
        assertEquals(20, params(layout.nativeAdBody).leftMargin);
        assertEquals(40, params(layout.nativeAdBody).topMargin);
    }

    @Test
    public void viewPlacementMeasuresAndSwapsInTheCallersViews() {
        TradPlusAdPosition.Position position = box("icon", 10, 30, 50, 60);
        position.bgColor = "#FF0000";
        View view = new View(RuntimeEnvironment.getApplication());
        layout.setAdViewPosition(view, position, SCREEN_WIDTH, SCREEN_HEIGHT);
        // A box anchored at index 1 maps straight to left, top, width and height, and its bgColor
        // becomes an opaque ColorDrawable background.
        assertEquals(Arrays.asList(10, 30, 50, 60), Arrays.asList(params(view).leftMargin, params(view).topMargin, params(view).width, params(view).height));
        assertEquals(0xFFFF0000, ((ColorDrawable) view.getBackground()).getColor());

        Paint paint = new Paint();
        paint.setTextSize(20);
        // getTextWidth adds a width per character, gives each glyph at least the width measureText
        // reports, and returns 0 for null.
        assertEquals(2 * layout.getTextWidth(paint, "a"), layout.getTextWidth(paint, "aa"));
        assertTrue(layout.getTextWidth(paint, "a") >= paint.measureText("a"));
        assertEquals(0, layout.getTextWidth(paint, null));

        Button button = new Button(RuntimeEnvironment.getApplication());
        // A Button passed as the call-to-action sets isAdCallToActionButton. A body TextView set
        // before placement is the view the layout adds, rather than one of its own.
        layout.setNativeAdCallToActionBtn(button);
        assertTrue(layout.isAdCallToActionButton);
        TextView body = new TextView(RuntimeEnvironment.getApplication());
        layout.setNativeAdBody(body);
        layout.setAdsPosition(flowMap(), SCREEN_WIDTH, SCREEN_HEIGHT, 2);
        assertSame(layout, body.getParent());
    }

    @Test
    public void titleBreaksByWhereTheFlowBoxSitsAndCutsAFourthLine() {
        // At about 11 per glyph, 22 glyphs come to some 240 wide and take one or two lines
        // depending on the box; 63 glyphs come to some 690 and need three or more.
        String oneOrTwoLines = "a".repeat(22);
        String threeOrMoreLines = "a".repeat(63);
        Map<String, TradPlusAdPosition.Position> belowFirstLine = flowMap();
        // With the call-to-action starting at y 40, below the first title line, the 22-glyph title
        // stays on one line. In beside, the call-to-action is 80 tall next to the title, and the
        // same title takes two lines.
        belowFirstLine.put("calltoaction", box("calltoaction", 100, 40, 200, 60));
        Map<String, TradPlusAdPosition.Position> withinTwoLines = flowMap();
        Map<String, TradPlusAdPosition.Position> beside = flowMap();
        beside.get("calltoaction").heigth = 80;

        assertEquals(Collections.singletonList(oneOrTwoLines),
                layout.getNeedFeedBackHash(belowFirstLine, "calltoaction", oneOrTwoLines, "Body", 1f).get("title"));
        assertEquals(2, layout.getNeedFeedBackHash(beside, "calltoaction", oneOrTwoLines, "Body", 1f).get("title").size());

        // In flowMap the 40-tall call-to-action ends within two title lines. The 63-glyph title
        // gets three lines that rejoin to the original, and the body gets no lines at all.
        HashMap<String, ArrayList<String>> third = layout.getNeedFeedBackHash(withinTwoLines, "calltoaction", threeOrMoreLines, "Body", 1f);
        assertEquals(3, third.get("title").size());
        assertEquals(threeOrMoreLines, String.join("", third.get("title")));
        assertNull(third.get("text"));

        // Beside the 80-tall call-to-action, the 63-glyph title is cut to three lines and the
        // third ends in "...". The joined length is below 63 plus the three dots, so glyphs were
        // dropped.
        ArrayList<String> cut = layout.getNeedFeedBackHash(beside, "calltoaction", threeOrMoreLines, "Body", 1f).get("title");
        assertEquals(3, cut.size());
        assertTrue(cut.get(2).endsWith("..."));
        assertTrue(String.join("", cut).length() < threeOrMoreLines.length() + 3);
    }

    @Test
    public void bodyUnderTheFlowBoxAfterTwoTitleLinesBreaksOnceAtItsBoxWidth() {
        String body = "a".repeat(30);
        Map<String, TradPlusAdPosition.Position> belowFirstLine = flowMap();
        // Here the call-to-action sits at y 40 and is 20 tall. The 45-glyph title takes two lines.
        // The 30-glyph body, about 330 wide, breaks once: its first line is the longest prefix
        // whose drawn width fits the 200-wide text box.
        belowFirstLine.put("calltoaction", box("calltoaction", 240, 40, 160, 20));
        HashMap<String, ArrayList<String>> lines = layout.getNeedFeedBackHash(belowFirstLine, "calltoaction", "a".repeat(45), body, 1f);
        assertEquals(2, lines.get("title").size());

        ArrayList<String> text = lines.get("text");
        assertEquals(2, text.size());
        assertEquals(body, String.join("", text));
        Paint paint = new Paint();
        paint.setTextSize(20);
        assertTrue(paint.measureText(text.get(0)) <= 200);
        assertTrue(paint.measureText(text.get(0) + text.get(1).charAt(0)) > 200);
    }

    /** Here the boxes sit on the limits: each is exactly as wide as its words drawn, rounded up. */
    @Test
    public void wordsThatFitTheirLineStayWholeThoughTheirRoundedGlyphsDoNot() {
        String words = "Order today and save ten percent on every bag";
        Paint paint = new Paint();
        paint.setTextSize(20);
        float drawn = paint.measureText(words);
        Map<String, TradPlusAdPosition.Position> positions = flowMap();
        // The text box is exactly the drawn width. The call-to-action runs from x 100 to x 20 +
        // drawn, so title and body are each given exactly their drawn width. The sum of rounded
        // glyphs is larger, yet both stay on one line.
        positions.get("text").width = drawn;
        positions.put("calltoaction", box("calltoaction", 100, 40, 20 + drawn - 100, 60));

        HashMap<String, ArrayList<String>> lines = layout.getNeedFeedBackHash(positions, "calltoaction", words, words, 1f);
        assertEquals(Collections.singletonList(words), lines.get("title"));
        assertEquals(Collections.singletonList(words), lines.get("text"));
        assertEquals(Collections.singletonList(words), layout.getNeedFeedBackHash2(positions, "calltoaction", words, 1f).get("title"));
    }

    @Test
    public void layoutsPlaceTheOtherViewsWhenTitleOrCallToActionIsMissing() {
        Map<String, TradPlusAdPosition.Position> noTitle = flowMap();
        noTitle.remove("title");
        // With no title box, setAdsPosition still places the body. With no call-to-action, both
        // line-taking layouts still stack the given lines; setAdsPosition3 stacks only the title
        // lines and adds the body directly.
        layout.setAdsPosition(noTitle, SCREEN_WIDTH, SCREEN_HEIGHT, 2);
        assertSame(layout, layout.nativeAdBody.getParent());

        Map<String, TradPlusAdPosition.Position> noCallToAction = flowMap();
        noCallToAction.remove("calltoaction");
        HashMap<String, ArrayList<String>> lines = new HashMap<String, ArrayList<String>>();
        lines.put("title", new ArrayList<String>(Collections.singletonList("Title")));
        lines.put("text", new ArrayList<String>(Collections.singletonList("Body")));
        FSAdViewLayout lineBroken = new FSAdViewLayout(RuntimeEnvironment.getApplication());
        lineBroken.setAdsPosition2(noCallToAction, SCREEN_WIDTH, SCREEN_HEIGHT, lines, 1f);
        assertEquals(Arrays.asList("Title", "Body"), stackedLines(lineBroken));
        FSAdViewLayout titleBroken = new FSAdViewLayout(RuntimeEnvironment.getApplication());
        titleBroken.setAdsPosition3(noCallToAction, SCREEN_WIDTH, SCREEN_HEIGHT, lines, 2, 1f);
        assertEquals(Collections.singletonList("Title"), stackedLines(titleBroken));
        assertSame(titleBroken, titleBroken.nativeAdBody.getParent());
    }

    @Test
    public void lineBrokenLayoutShowsTwoBodyLinesAndMarksTheRest() {
        HashMap<String, ArrayList<String>> lines = new HashMap<String, ArrayList<String>>();
        lines.put("title", new ArrayList<String>(Collections.singletonList("Title")));
        lines.put("text", new ArrayList<String>(Arrays.asList("one", "two", "three")));
        // Of the three body lines given, setAdsPosition2 shows two and appends "..." to the
        // second.
        layout.setAdsPosition2(flowMap(), SCREEN_WIDTH, SCREEN_HEIGHT, lines, 1f);
        assertEquals(Arrays.asList("Title", "one", "two..."), stackedLines(layout));
    }

    @Test
    public void boxesCountFromTheEdgeTheirIndexNames() {
        // Each expected value equals the screen size plus the negative number given: 720 - 40 =
        // 680 for the stretched width, 720 - 200 = 520 and 1280 - 100 = 1180 for the box with
        // index_x 2 and index_y 3, and 720 - 20 = 700 for the right-anchored stretched width.
        TradPlusAdPosition.Position stretched = box("title", 10, 0, -40, 30);
        stretched.hasRight = false;
        TradPlusAdPosition.Position fromRight = box("text", -200, -100, 100, 30);
        fromRight.index_x = 2;
        fromRight.hasRight = false;
        fromRight.index_y = 3;
        TradPlusAdPosition.Position stretchedRight = box("icon", 10, 0, -20, 30);
        stretchedRight.index_x = 2;
        View[] views = new View[3];
        TradPlusAdPosition.Position[] boxes = {stretched, fromRight, stretchedRight};
        for (int i = 0; i < 3; i++) {
            views[i] = new View(RuntimeEnvironment.getApplication());
            layout.setAdViewPosition(views[i], boxes[i], SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        assertEquals(Arrays.asList(10, 680), Arrays.asList(params(views[0]).leftMargin, params(views[0]).width));
        assertEquals(Arrays.asList(520, 100, 1180), Arrays.asList(params(views[1]).leftMargin, params(views[1]).width, params(views[1]).topMargin));
        assertEquals(Arrays.asList(10, 700), Arrays.asList(params(views[2]).leftMargin, params(views[2]).width));
    }

    @Test
    public void coverImageTakesTheMiddleAndShiftsLaterBottomBoxes() {
        // The layout remembers the cover image between calls, so the same index_y 2 box placed
        // after it lands at 1330 instead of 50, which is 1280 lower. The cover itself is placed
        // with top 680.
        TradPlusAdPosition.Position lower = box("text", 0, 50, 100, 30);
        lower.index_y = 2;
        View before = new View(RuntimeEnvironment.getApplication());
        layout.setAdViewPosition(before, lower, SCREEN_WIDTH, SCREEN_HEIGHT);
        View cover = new View(RuntimeEnvironment.getApplication());
        layout.setAdViewPosition(cover, box("coverImage", 0, 40, 720, 400), SCREEN_WIDTH, SCREEN_HEIGHT);
        View after = new View(RuntimeEnvironment.getApplication());
        layout.setAdViewPosition(after, lower, SCREEN_WIDTH, SCREEN_HEIGHT);

        assertEquals(50, params(before).topMargin);
        assertEquals(680, params(cover).topMargin);
        assertEquals(1330, params(after).topMargin);
    }

    @Test
    public void missingMapsGiveNoDecisionAndNoViews() {
        // An empty map gives null from the flow deciders and line breakers and 0 from the line
        // counter. A null map makes each placement add no views rather than throw.
        Map<String, TradPlusAdPosition.Position> empty = new HashMap<String, TradPlusAdPosition.Position>();
        assertNull(layout.getNeedFeedBackStr(empty));
        assertNull(layout.getNeedFeedBackStr3(empty));
        assertEquals(0, layout.getNeedFeedBackStr2(empty, "Title", 1f));
        assertNull(layout.getNeedFeedBackHash(empty, "calltoaction", "Title", "Body", 1f));
        assertNull(layout.getNeedFeedBackHash2(empty, "calltoaction", "Title", 1f));

        layout.setAdsPosition(null, SCREEN_WIDTH, SCREEN_HEIGHT, 2);
        layout.setAdsPosition2(null, SCREEN_WIDTH, SCREEN_HEIGHT, new HashMap<String, ArrayList<String>>(), 1f);
        layout.setAdsPosition3(null, SCREEN_WIDTH, SCREEN_HEIGHT, new HashMap<String, ArrayList<String>>(), 2, 1f);
        assertEquals(0, layout.getChildCount());
    }
}
