/*
 * Builds a native-ad view as a RelativeLayout whose children (icon, title, body, call-to-action
 * text and media) are placed by absolute margins taken from a map of named positions such as
 * "title", "text", "calltoaction", "icon" and "coverImage". Two getNeedFeedBackStr methods test
 * the map's geometry and return "calltoaction" when the call-to-action sits beside the title, and
 * getNeedFeedBackStr2 estimates how many title lines fit. getNeedFeedBackHash and
 * getNeedFeedBackHash2 measure strings with android.graphics.Paint and break the title, and for
 * the first one also the body, into display lines that flow around a chosen element.
 * setAdsPosition2 and setAdsPosition3 then turn those lines into one TextView each, while
 * setAdsPosition styles a single title view instead. Each setAdsPosition variant places views
 * through setAdViewPosition, which also records the cover image's vertical anchor in
 * coverImageIndex, so the order in which elements are placed changes where later ones land.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tradplus.ads.mobileads.TradPlusAdPosition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Direct children are placed with RelativeLayout margins that setAdViewPosition computes from the
 * ScreenWidth and ScreenHeight a caller passes, not from this view's own measured size. The
 * call-to-action may also be pinned to the bottom edge.
 */
public class FSAdViewLayout extends RelativeLayout {

    /**
     * setAdsPosition2 and setAdsPosition3 read this to create their per-line TextViews, and they
     * return without doing any layout when it reads null.
     */
    private WeakReference<Context> contextRef;
    /**
     * The public view fields are read when a setAdsPosition variant runs, so a replacement made
     * through a setter before that call is the view that gets placed or styled.
     */
    public TextView nativeAdTitle;
    public TextView nativeAdBody;
    /**
     * The setAdsPosition variants place and style only this TextView form of the call-to-action.
     * The Button below is stored for callers, and isAdCallToActionButton records that one was
     * supplied.
     */
    public TextView nativeAdCallToActionT;
    public Button nativeAdCallToActionB;
    public ImageView nativeAdIcon;
    public ImageView nativeAdLabel;
    public ImageView nativeAdImage;
    public ImageView nativeAdLogo;
    /**
     * A vertical stack that receives the title lines, and in setAdsPosition2 the body lines too.
     * It is nested inside titleContainer and is never added to this layout directly.
     */
    private LinearLayout titleLayout;
    /**
     * Positioned from the "title" entry by setAdViewPosition, then switched to wrap its content so
     * that it grows with titleLayout.
     */
    private RelativeLayout titleContainer;

    /**
     * Set from the cover image position's index_y when it is laid out; 0 until then.
     */
    public int coverImageIndex = 0;

    /**
     * Starts false and becomes true once setNativeAdCallToActionBtn is called. No method here sets
     * it back to false.
     */
    public boolean isAdCallToActionButton = false;

    /**
     * Delegates with null attributes, so no XML attributes are applied.
     */
    public FSAdViewLayout(Context context) {
        this(context, null);
    }

    /**
     * Delegates with defStyleAttr 0, so no default style attribute is looked up.
     */
    public FSAdViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so the child views exist before any setter or
     * setAdsPosition call can run.
     */
    public FSAdViewLayout(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contextRef = new WeakReference<>(context);
        // Creates the child views but adds none of them. They join the hierarchy only when a
        // setAdsPosition variant or a direct setAdViewPosition call places them.
        initViews(context);
    }

    /**
     * The views are created with default sizes and no parent. Colors, text sizes and margins are
     * applied later from the position map.
     */
    private void initViews(Context context) {
        nativeAdTitle = new TextView(context);
        nativeAdBody = new TextView(context);
        nativeAdCallToActionT = new TextView(context);
        nativeAdCallToActionB = new Button(context);
        // titleLayout stacks its children top to bottom. This is what lets the per-line TextViews
        // added later read as one paragraph.
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleContainer = new RelativeLayout(context);
        nativeAdIcon = new ImageView(context);
        nativeAdImage = new ImageView(context);
        // FIT_XY stretches the media to whatever width and height it is given, without keeping its
        // aspect ratio.
        nativeAdImage.setScaleType(ImageView.ScaleType.FIT_XY);
        nativeAdLogo = new ImageView(context);
        nativeAdLabel = new ImageView(context);
        // The default body view is capped at two lines ending in an ellipsis. setAdsPosition and
        // setAdsPosition3 later change its color, size and gravity but not this cap. A view passed
        // to setNativeAdBody does not receive the cap.
        nativeAdBody.setMaxLines(2);
        nativeAdBody.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Returns "calltoaction" when "calltoaction", "title" and "text" all exist and the
     * call-to-action starts to the right of both text blocks and overlaps them vertically. The
     * body must also begin within 1.5 title heights of the title's top, and both blocks must share
     * exactly the same left x. Otherwise the result is null, and any exception, such as a null
     * map, gives null too.
     */
    public String getNeedFeedBackStr(Map<String, TradPlusAdPosition.Position> positionMap) {
        try {
            if (positionMap.get("calltoaction") != null && positionMap.get("title") != null && positionMap.get("text") != null) {

                double callToAction_x = positionMap.get("calltoaction").x;
                double callToAction_y = positionMap.get("calltoaction").y;
                double callToAction_width = positionMap.get("calltoaction").width;
                double callToAction_height = positionMap.get("calltoaction").heigth;

                double title_x = positionMap.get("title").x;
                double title_y = positionMap.get("title").y;
                double title_width = positionMap.get("title").width;
                double title_height = positionMap.get("title").heigth;

                double text_x = positionMap.get("text").x;
                double text_y = positionMap.get("text").y;
                double text_width = positionMap.get("text").width;
                double text_height = positionMap.get("text").heigth;

                // Example: title at x 20, y 10, heigth 40; text at x 20, y 60, heigth 30;
                // call-to-action at x 300, y 20, heigth 50. 300 is past both 20s, the bottom 70 is
                // below the title top 10, the top 20 is above the body bottom 90, and 60 is under
                // 10 + 40 * 1.5 = 70, so the result is "calltoaction". Moving the body to x 24
                // breaks the exact equality and the result becomes null.
                if (callToAction_x > title_x && callToAction_x > text_x && callToAction_height + callToAction_y > title_y &&
                        callToAction_y < text_y + text_height && text_y < title_y + title_height * 1.5 && text_x == title_x) {
                    return "calltoaction";
                }
            }
        } catch (Exception e) {
            // A failure returns the same null as a layout that does not match, so callers cannot
            // tell the two apart.
            return null;
        }
        return null;
    }

    /**
     * Estimates how many title lines text needs at the given scale, and caps that by how many
     * lines fit above the body when a "text" entry exists. Font height and string width come from
     * a Paint set to the title's textSize and are multiplied by scale before being compared with
     * map units. It returns 0 when there is no "title" entry or when anything throws.
     */
    public int getNeedFeedBackStr2(Map<String, TradPlusAdPosition.Position> positionMap, String text, float scale) {
        int width = 0;
        int require_line_count = 1;
        int require_line_count2 = 1;
        Paint textPaint = null;
        int fontHeight = 0;
        try {
            // The body entry is used only for its distance below the title. Without it, the second
            // branch applies and there is no vertical cap.
            if (positionMap.get("title") != null && positionMap.get("text") != null) {
                double title_x = positionMap.get("title").x;
                double title_y = positionMap.get("title").y;
                double title_width = positionMap.get("title").width;
                double title_height = positionMap.get("title").heigth;

                double text_x = positionMap.get("text").x;
                double text_y = positionMap.get("text").y;
                double text_width = positionMap.get("text").width;
                double text_height = positionMap.get("text").heigth;

                textPaint = new Paint();
                float textsize = positionMap.get("title").textSize;
                textPaint.setTextSize(textsize);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Line height is the font metrics' bottom minus top, the full line box including
                // extra space above and below, scaled and then truncated to int.
                fontHeight = (int) ((fm.bottom - fm.top) * scale);
                Rect rect = new Rect();
                // Measuring the first character needs at least one character. An empty text throws
                // here, and the method returns 0.
                textPaint.getTextBounds(text, 0, 1, rect);

                // getTextWidth rounds each character's advance up, so this estimate can exceed the
                // drawn width by up to one unit per character.
                int textWidth = getTextWidth(textPaint, text);

                width = (int) (textWidth * scale);

                // Lines needed: a scaled width of 500 against a title_width of 200 gives 2.5,
                // truncated to 2, plus 1, which is 3. An exact multiple still adds a line, so 400
                // also gives 3.
                require_line_count2 = (int) (width / title_width) + 1;

                // Lines that fit between the title top and the body top: a 60-unit gap with
                // fontHeight 25 gives 2.4, truncated to 2. A gap shorter than one line gives 0,
                // which the next line raises to 1.
                require_line_count = (int) ((text_y - title_y) / fontHeight);
                require_line_count = require_line_count == 0 ? 1 : require_line_count;
                // Returns the smaller of the room and the need. With the numbers above, that is
                // the smaller of 2 and 3, which is 2.
                if (require_line_count < require_line_count2) {
                    return require_line_count;
                }
                return require_line_count2;
            } else if (positionMap.get("title") != null) {
                double title_x = positionMap.get("title").x;
                double title_y = positionMap.get("title").y;
                double title_width = positionMap.get("title").width;
                double title_height = positionMap.get("title").heigth;

                textPaint = new Paint();
                float textsize = positionMap.get("title").textSize;
                textPaint.setTextSize(textsize);
                Rect rect = new Rect();
                textPaint.getTextBounds(text, 0, 1, rect);

                int textWidth = getTextWidth(textPaint, text);

                width = (int) (textWidth * scale);

                require_line_count2 = (int) (width / title_width) + 1;

                return require_line_count2;
            }
        } catch (Exception e) {}
        // Reached when there is no "title" entry or when an exception was swallowed, for example a
        // null map or an empty text.
        return 0;
    }

    /**
     * A looser test than getNeedFeedBackStr that needs no body entry. It returns "calltoaction"
     * when the call-to-action starts to the right of the title's x and its bottom edge falls
     * strictly between the title's top and three title heights below that top. Otherwise, or on
     * any exception, it returns null.
     */
    public String getNeedFeedBackStr3(Map<String, TradPlusAdPosition.Position> positionMap) {
        try {
            if (positionMap.get("calltoaction") != null && positionMap.get("title") != null) {

                double callToAction_x = positionMap.get("calltoaction").x;
                double callToAction_y = positionMap.get("calltoaction").y;
                double callToAction_width = positionMap.get("calltoaction").width;
                double callToAction_height = positionMap.get("calltoaction").heigth;

                double title_x = positionMap.get("title").x;
                double title_y = positionMap.get("title").y;
                double title_width = positionMap.get("title").width;
                double title_height = positionMap.get("title").heigth;

                // Example: a title at y 10 with heigth 40 gives a window from 10 to 130. A
                // call-to-action at y 80 with heigth 40 ends at 120, inside the window; with
                // heigth 60 it ends at 140 and fails.
                if (callToAction_x > title_x && callToAction_y + callToAction_height > title_y && callToAction_y + callToAction_height < title_y + title_height * 3) {
                    return "calltoaction";
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Breaks titleStr, and then text, into display lines that flow around the element named by
     * flowStr. The result maps "title" and "text" to their lines. The title gets at most three
     * lines; when a fourth would be needed, the third is cut and ends in "...". The text is broken
     * only when the title took fewer than three lines. Any exception, such as a missing "title",
     * "text" or flowStr entry, or an empty titleStr or text, makes the method return null.
     */
    public HashMap<String, ArrayList<String>> getNeedFeedBackHash(Map<String, TradPlusAdPosition.Position> positionMap, String flowStr, String titleStr, String text, float scale) {
        // Every failure, from a missing map entry to a substring index out of range, ends in the
        // catch at the bottom, so the caller gets null and never a half-filled map.
        try {
            // Where the flowStr element sits against the title lines:
            // 1 below the first line, 2 ending within two lines, 3 otherwise
            int title_position = 0;
            // Number of title lines produced, from 1 to 3. It stays 0 if a cutting loop ends
            // without finding a cut, and it selects which body rules apply below.
            int titleLine_count = 0;
            int textWidth = 0;
            // Receives "title" and, when the title took fewer than three lines, also "text". Each
            // value lists display lines from top to bottom.
            HashMap<String, ArrayList<String>> hashMap = new HashMap<>();

            // flowStr names the element the title flows around; the "text" entry is always read
            // separately as the body's own box.
            double flow_x = positionMap.get(flowStr).x;
            double flow_y = positionMap.get(flowStr).y;
            double flow_width = positionMap.get(flowStr).width;
            double flow_height = positionMap.get(flowStr).heigth;

            double title_x = positionMap.get("title").x;
            double title_y = positionMap.get("title").y;
            double title_width = positionMap.get("title").width;
            double title_height = positionMap.get("title").heigth;

            // The body's own box. text_self_width is its plain line width, and text_self_x is
            // where a body line starts when its limit extends toward the flow element's right
            // edge.
            double text_self_x = positionMap.get("text").x;
            double text_self_y = positionMap.get("text").y;
            double text_self_width = positionMap.get("text").width;
            double text_self_height = positionMap.get("text").heigth;

            int fontHeight = 0;
            // Title metrics use the title's textSize. fontHeight is the scaled line height that
            // decides title_position and also appears in several body rules.
            Paint textPaint = new Paint();
            float textsize = positionMap.get("title").textSize;
            textPaint.setTextSize(textsize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            fontHeight = (int) ((fm.bottom - fm.top) * scale);
            Rect rect = new Rect();
            textPaint.getTextBounds(titleStr, 0, 1, rect);

            // The drawn width, as the cuts below sum it: getTextWidth's rounding up would pick more
            // lines than those cuts find.
            textWidth = (int) textPaint.getRunAdvance(titleStr, 0, titleStr.length(), 0, titleStr.length(), false, titleStr.length());

            // Paint widths are in the title's textSize units, and multiplying by scale puts them
            // in the map's units. Truncating to int can leave textWidth slightly below the scaled
            // sum that the loops compare.
            textWidth = (int)(textWidth * scale);

            // The flow element starts below the first title line. That first line can then reach
            // from title_x to the right edge of the flow element, and each further line gets
            // title_width.
            if (flow_y > (title_y + fontHeight)) {
                title_position = 1;
                // The line widths used are flow_x + flow_width - title_x for the first line and
                // title_width for each later one. For example, title_x 20 with a body from 100 to
                // 300 gives a first line of 280 units.
                if(textWidth < (flow_x + flow_width- title_x )){
                    ArrayList<String> list = new ArrayList<>();
                    list.add(titleStr);
                    hashMap.put("title", list);
                    titleLine_count = 1;
                }else if(textWidth < (flow_x + flow_width - title_x + title_width)){
                    ArrayList<String> list = new ArrayList<>();
                    // getTextWidths fills one unscaled advance per char. The loop adds them and
                    // scales the running total at each comparison, so the cuts themselves are not
                    // rounded.
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    float textWidthSum = 0;
                    // Each line is cut at the first character whose running scaled width passes
                    // the line's limit. That character opens the next line.
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if ((textWidthSum*scale) > (flow_x + flow_width - title_x)) {
                            list.add(new String(titleStr.substring(0, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            titleLine_count = 2;
                            // break stops at the first cut. Without it, every later character
                            // would also pass the limit and add more lines.
                            break;
                        }
                    }
                }else if(textWidth < (flow_x + flow_width - title_x + 2 * title_width)){
                    ArrayList<String> list = new ArrayList<>();
                    // count is how many cuts are done, so each cut branch fires once and in order.
                    // begin is the index where the current line starts.
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (flow_x + flow_width - title_x)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (flow_x + flow_width - title_x + title_width)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            // The third line takes the rest of the string without its own width
                            // check. The range test above already keeps the total under the
                            // three-line limit.
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            titleLine_count = 3;
                            break;
                        }
                    }
                }else {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (flow_x + flow_width - title_x)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (flow_x + flow_width - title_x + title_width)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 2 && (textWidthSum*scale) > (flow_x + flow_width -title_x + title_width * 2)) {
                            // The third line ends three characters before the overflowing one,
                            // followed by "...". If j - 3 falls before begin, substring throws,
                            // and the whole method returns null.
                            list.add(new String(titleStr.substring(begin, j-3)) + "...");
                            hashMap.put("title", list);
                            titleLine_count = 3;
                            break;
                        }
                    }
                }
            } else if (flow_y + flow_height < (title_y + 2 * fontHeight)) {
                title_position = 2;
                if(textWidth < (title_width)){
                    ArrayList<String> list = new ArrayList<>();
                    list.add(titleStr);
                    hashMap.put("title", list);
                    titleLine_count = 1;
                }else if(textWidth <  title_width * 2){
                    ArrayList<String> list = new ArrayList<>();
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if ((textWidthSum*scale) > (title_width)) {
                            list.add(new String(titleStr.substring(0, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            titleLine_count = 2;
                            break;
                        }
                    }
                }else if(textWidth < (flow_x + flow_width - title_x + 2 * title_width)){
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (title_width)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (title_width * 2)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            titleLine_count = 3;
                            break;
                        }
                    }
                }else {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (title_width)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (title_width * 2)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 2 && (textWidthSum*scale) > (flow_x + flow_width - title_x + 2 * title_width)) {
                            list.add(new String(titleStr.substring(begin, j-3)) + "...");
                            hashMap.put("title", list);
                            titleLine_count = 3;
                            break;
                        }
                    }
                }
            } else {
                title_position = 3;
                // With title_width 200: under 200 gives one line, under 400 two, under 600 three,
                // and anything longer gives three lines with the last cut at 600 and "..." added.
                if(textWidth < title_width){
                    ArrayList<String> list = new ArrayList<>();
                    list.add(titleStr);
                    hashMap.put("title", list);
                    titleLine_count = 1;
                }else if(textWidth < title_width * 2){
                    ArrayList<String> list = new ArrayList<>();
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if ((textWidthSum*scale) > (title_width)) {
                            list.add(new String(titleStr.substring(0, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            titleLine_count = 2;
                            break;
                        }
                    }
                } else if (textWidth < title_width * 3) {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (title_width)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (title_width * 2)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            titleLine_count = 3;
                            break;
                        }
                    }
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (title_width)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (title_width * 2)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 2 && (textWidthSum*scale) > (title_width * 3)) {
                            list.add(new String(titleStr.substring(begin, j-3)) + "...");
                            hashMap.put("title", list);
                            titleLine_count = 3;
                            break;
                        }
                    }
                }
            }

            // Body lines are computed only when the title used fewer than three lines, so
            // otherwise the map holds just "title". A titleLine_count of 0 also enters here but
            // matches none of the per-count branches below, so no "text" entry is added.
            if (titleLine_count < 3) {

                Paint paint = new Paint();
                // The body uses its own textSize, so fontHeight_ can differ from the title's
                // fontHeight. Both are in scaled units.
                paint.setTextSize(positionMap.get("text").textSize);

                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float fontHeight_ = fontMetrics.bottom - fontMetrics.top;

                Rect rect_ = new Rect();
                paint.getTextBounds(text, 0, 1, rect_);

                int textWidth_ = (int) paint.getRunAdvance(text, 0, text.length(), 0, text.length(), false, text.length());

                textWidth_ = (int)(textWidth_ * scale);
                // fontHeight_ is truncated to a whole number after scaling, as fontHeight is,
                // before it is mixed with fontHeight in the sums below.
                fontHeight_ = (int)(fontHeight_ * scale);

                // The body line limits depend on both where the flow element sits (title_position)
                // and how many title lines were used. Where the body can reach past its own box,
                // the extra width is flow_x + flow_width - text_self_x.
                if (title_position == 1) {
                    // One title line, with the flow element starting below it. A flow element
                    // taller than two body lines leaves up to three body lines at text_self_width.
                    // Otherwise the third line's limit also gains flow_x + flow_width -
                    // text_self_x.
                    if (titleLine_count == 1) {
                        // With fontHeight_ 24, a flow_height of 50 exceeds 48 and takes the plain
                        // widths. A flow_height of 40 does not, and falls to the widened case.
                        if (flow_height > (2 * fontHeight_)) {
                            // With text_self_width 250: under 250 gives one line, under 500 two,
                            // under 750 three, and anything longer gives three lines with "..." at
                            // the 750 cut.
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else if (textWidth_ < 2 * text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else if (textWidth_ < 3 * text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j)));
                                        count = count+1;
                                        begin = j;
                                    } else if (count == 2 && (textWidthSum*scale) > (3 * text_self_width)){
                                        list.add(new String(text.substring(begin, j - 3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else if (textWidth_ < 2 * text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else if (textWidth_ < 2 * text_self_width + flow_x + flow_width - text_self_x) {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j)));
                                        count = count+1;
                                        begin = j;
                                    } else if (count == 2 && (textWidthSum*scale) > (2 * text_self_width + flow_x + flow_width - text_self_x)){
                                        list.add(new String(text.substring(begin, j - 3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (titleLine_count == 2) {
                        // Compares flow_height with one title line plus one body line, mixing the
                        // two font heights. When the element is taller than that, both body lines
                        // keep text_self_width.
                        if (flow_height > (fontHeight + fontHeight_)) {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else if (textWidth_ < 2 * text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        // If the second cut falls within three characters of the
                                        // first, j - 3 is before begin, substring throws, and the
                                        // method returns null.
                                        list.add(new String(text.substring(begin, j - 3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else if (textWidth_ < text_self_width + flow_x + flow_width - text_self_x) {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;

                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    } else if (count == 1 && (textWidthSum*scale) > (text_self_width + flow_x + flow_width - text_self_x)){
                                        list.add(new String(text.substring(begin, j - 3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (titleLine_count == 3) {
                        if (flow_height > (2 * fontHeight)) {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j-3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (textWidth_ < flow_x + flow_width - text_self_x){
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (flow_x + flow_width - title_x)) {
                                        list.add(new String(text.substring(0, j-3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (title_position == 2) {
                    // One title line: the first body line keeps text_self_width, and each later
                    // one adds flow_x + flow_width - text_self_x. With 250 and 280, the cumulative
                    // limits are 250, 530 and 810, with "..." at 810.
                    if (titleLine_count == 1) {
                        if (textWidth_ < text_self_width) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(text);
                            hashMap.put("text", list);
                        } else if (textWidth_ < text_self_width + flow_x + flow_width - text_self_x) {
                            ArrayList<String> list = new ArrayList<>();
                            float[] widths = new float[(text).length()];
                            paint.getTextWidths(text,widths);
                            float textWidthSum = 0;
                            for (int j = 0; j < text.length(); j++) {
                                textWidthSum = textWidthSum + widths[j];
                                if ((textWidthSum*scale) > (text_self_width)) {
                                    list.add(new String(text.substring(0, j)));
                                    list.add(new String(text.substring(j, text.length())));
                                    hashMap.put("text", list);
                                    break;
                                }
                            }
                        } else if (textWidth_ < text_self_width + (flow_x + flow_width - text_self_x) * 2) {
                            ArrayList<String> list = new ArrayList<>();
                            int count = 0;
                            float[] widths = new float[(text).length()];
                            paint.getTextWidths(text,widths);
                            int begin = 0;
                            float textWidthSum = 0;
                            for (int j = 0; j < text.length(); j++) {
                                textWidthSum = textWidthSum + widths[j];
                                if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                    list.add(new String(text.substring(0, j)));
                                    count = count+1;
                                    begin = j;
                                }else if (count == 1 && (textWidthSum*scale) > (text_self_width + flow_x + flow_width - text_self_x)) {
                                    list.add(new String(text.substring(begin, j)));
                                    list.add(new String(text.substring(j, text.length())));
                                    hashMap.put("text", list);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            int count = 0;
                            float[] widths = new float[(text).length()];
                            paint.getTextWidths(text,widths);
                            int begin = 0;
                            float textWidthSum = 0;
                            for (int j = 0; j < text.length(); j++) {
                                textWidthSum = textWidthSum + widths[j];
                                if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                    list.add(new String(text.substring(0, j)));
                                    count = count+1;
                                    begin = j;
                                }else if (count == 1 && (textWidthSum*scale) > (text_self_width + flow_x + flow_width - text_self_x)) {
                                    list.add(new String(text.substring(begin, j)));
                                    count = count+1;
                                    begin = j;
                                } else if (count == 2 && (textWidthSum*scale) > (text_self_width + (flow_x + flow_width - text_self_x) * 2)){
                                    list.add(new String(text.substring(begin, j - 3)) + "...");
                                    hashMap.put("text", list);
                                    break;
                                }
                            }
                        }
                    } else if (titleLine_count == 2) {
                        if (textWidth_ < flow_x + flow_width - text_self_x) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(text);
                            hashMap.put("text", list);
                        } else if (textWidth_ < (flow_x + flow_width - text_self_x) * 2) {
                            ArrayList<String> list = new ArrayList<>();
                            float[] widths = new float[(text).length()];
                            paint.getTextWidths(text,widths);
                            float textWidthSum = 0;
                            for (int j = 0; j < text.length(); j++) {
                                textWidthSum = textWidthSum + widths[j];
                                if ((textWidthSum*scale) > (flow_x + flow_width - text_self_x)) {
                                    list.add(new String(text.substring(0, j)));
                                    list.add(new String(text.substring(j, text.length())));
                                    hashMap.put("text", list);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            int count = 0;
                            float[] widths = new float[(text).length()];
                            paint.getTextWidths(text,widths);
                            int begin = 0;
                            float textWidthSum = 0;
                            for (int j = 0; j < text.length(); j++) {
                                textWidthSum = textWidthSum + widths[j];
                                if(count == 0 && (textWidthSum*scale) > (flow_x + flow_width - text_self_x)){
                                    list.add(new String(text.substring(0, j)));
                                    count = count+1;
                                    begin = j;
                                }else if (count == 1 && (textWidthSum*scale) > ((flow_x + flow_width - text_self_x) * 2)) {
                                    list.add(new String(text.substring(begin, j - 3)) + "...");
                                    hashMap.put("text", list);
                                    break;
                                }
                            }
                        }
                    } else if (titleLine_count == 3) {
                        if (textWidth_ < flow_x + flow_width - text_self_x) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(text);
                            hashMap.put("text", list);
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            float[] widths = new float[(text).length()];
                            paint.getTextWidths(text,widths);
                            float textWidthSum = 0;
                            for (int j = 0; j < text.length(); j++) {
                                textWidthSum = textWidthSum + widths[j];
                                if ((textWidthSum*scale) > (flow_x + flow_width - title_x)) {
                                    list.add(new String(text.substring(0, j-3)) + "...");
                                    hashMap.put("text", list);
                                    break;
                                }
                            }
                        }
                    }
                } else if (title_position == 3) {
                    if (titleLine_count == 1) {
                        // This checks whether the flow element ends before one title line plus two
                        // body lines. If it does, the third body line may extend across the body
                        // element's width.
                        if (flow_y + flow_height < title_y + fontHeight + 2 * fontHeight_) {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else if (textWidth_ < 2 * text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else if (textWidth_ < 2 * text_self_width + flow_x + flow_width - text_self_x) {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j)));
                                        count = count+1;
                                        begin = j;
                                    } else if (count == 2 && (textWidthSum*scale) > (2 * text_self_width + flow_x + flow_width - text_self_x)){
                                        list.add(new String(text.substring(begin, j - 3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else if (textWidth_ < 2 * text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else if (textWidth_ < 3 * text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j)));
                                        count = count+1;
                                        begin = j;
                                    } else if (count == 2 && (textWidthSum*scale) > (3 * text_self_width)){
                                        list.add(new String(text.substring(begin, j - 3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (titleLine_count == 2) {
                        if (flow_y + flow_height < title_y + 2 * fontHeight + fontHeight_) {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else if (textWidth_ < text_self_width + flow_x + flow_width - text_self_x) {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (text_self_width + flow_x + flow_width - text_self_x)) {
                                        list.add(new String(text.substring(begin, j - 3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else if (textWidth_ < 2 * text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j)));
                                        list.add(new String(text.substring(j, text.length())));
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                int count = 0;
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                int begin = 0;
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if(count == 0 && (textWidthSum*scale) > (text_self_width)){
                                        list.add(new String(text.substring(0, j)));
                                        count = count+1;
                                        begin = j;
                                    }else if (count == 1 && (textWidthSum*scale) > (2 * text_self_width)) {
                                        list.add(new String(text.substring(begin, j - 3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (titleLine_count == 3) {
                        // The body ends within three title lines, so its single line may use the
                        // width up to the flow element's right edge.
                        if (flow_y + flow_height < title_y + 3 * fontHeight) {
                            if (textWidth_ < flow_x + flow_width - text_self_x) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (flow_x + flow_width - text_self_x)) {
                                        list.add(new String(text.substring(0, j-3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (textWidth_ < text_self_width) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(text);
                                hashMap.put("text", list);
                            } else {
                                ArrayList<String> list = new ArrayList<>();
                                float[] widths = new float[(text).length()];
                                paint.getTextWidths(text,widths);
                                float textWidthSum = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    textWidthSum = textWidthSum + widths[j];
                                    if ((textWidthSum*scale) > (text_self_width)) {
                                        list.add(new String(text.substring(0, j-3)) + "...");
                                        hashMap.put("text", list);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Returns the map as built. A key whose cutting loop found no cut is absent rather
            // than causing a failure.
            return hashMap;

        } catch (Exception e) {}
        // Reached only through the catch above, so null always means an exception happened.
        return null;
    }

    /**
     * Breaks only the title, with the same three position cases and width limits as
     * getNeedFeedBackHash, without tracking line counts or breaking the body. It returns null on
     * any exception, including a missing "title" or flowStr entry or an empty titleStr.
     */
    public HashMap<String, ArrayList<String>> getNeedFeedBackHash2(Map<String, TradPlusAdPosition.Position> positionMap, String flowStr, String titleStr, float scale) {
        try {
            HashMap<String, ArrayList<String>> hashMap = new HashMap<>();

            // flowStr picks the element the title flows around. Unlike getNeedFeedBackHash, no
            // "text" entry is read, so a map without one still works.
            double flow_x = positionMap.get(flowStr).x;
            double flow_y = positionMap.get(flowStr).y;
            double flow_width = positionMap.get(flowStr).width;
            double flow_height = positionMap.get(flowStr).heigth;

            double title_x = positionMap.get("title").x;
            double title_y = positionMap.get("title").y;
            double title_width = positionMap.get("title").width;
            double title_height = positionMap.get("title").heigth;

            Paint textPaint = new Paint();
            textPaint.setTextSize(positionMap.get("title").textSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            int fontHeight = (int) ((fm.bottom - fm.top) * scale);
            Rect rect = new Rect();
            textPaint.getTextBounds(titleStr, 0, 1, rect);

            int textWidth = (int) textPaint.getRunAdvance(titleStr, 0, titleStr.length(), 0, titleStr.length(), false, titleStr.length());

            textWidth = (int)(textWidth * scale);

            // The same three cases as getNeedFeedBackHash, tested against the scaled title
            // fontHeight: the flow element starts below the first line, ends within two lines, or
            // neither.
            if (flow_y > (title_y + fontHeight)) {
                if (textWidth < (flow_x + flow_width - title_x)) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(titleStr);
                    hashMap.put("title", list);
                } else if (textWidth < (flow_x + flow_width - title_x + title_width)) {
                    ArrayList<String> list = new ArrayList<>();
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if ((textWidthSum*scale) > (flow_x + flow_width - title_x)) {
                            list.add(new String(titleStr.substring(0, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            break;
                        }
                    }
                } else if (textWidth < (title_width * 2 + flow_x + flow_width - title_x)) {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (flow_x + flow_width - title_x)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (flow_x + flow_width - title_x + title_width)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            break;
                        }
                    }
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (flow_x + flow_width - title_x)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (flow_x + flow_width - title_x + title_width)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 2 && (textWidthSum*scale) > (title_width * 2 + flow_x + flow_width - title_x)) {
                            list.add(new String(titleStr.substring(begin, j-3)) + "...");
                            hashMap.put("title", list);
                            break;
                        }
                    }
                }
            } else if (flow_y + flow_height < (title_y + 2 * fontHeight)) {
                if (textWidth < title_width) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(titleStr);
                    hashMap.put("title", list);
                } else if (textWidth < title_width * 2) {
                    ArrayList<String> list = new ArrayList<>();
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if ((textWidthSum*scale) > (title_width)) {
                            list.add(new String(titleStr.substring(0, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            break;
                        }
                    }
                } else if (textWidth < (title_width * 2 + flow_x + flow_width - title_x)) {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (title_width)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (title_width * 2)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            break;
                        }
                    }
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (title_width)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (title_width * 2)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 2 && (textWidthSum*scale) > (title_width * 2 + flow_x + flow_width - title_x)) {
                            list.add(new String(titleStr.substring(begin, j-3)) + "...");
                            hashMap.put("title", list);
                            break;
                        }
                    }
                }
            } else {
                if (textWidth < title_width) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(titleStr);
                    hashMap.put("title", list);
                } else if (textWidth < title_width * 2) {
                    ArrayList<String> list = new ArrayList<>();
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if ((textWidthSum*scale) > (title_width)) {
                            list.add(new String(titleStr.substring(0, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            break;
                        }
                    }
                } else if (textWidth < title_width * 3) {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (title_width)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (title_width * 2)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            list.add(new String(titleStr.substring(j, titleStr.length())));
                            hashMap.put("title", list);
                            break;
                        }
                    }
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    int count = 0;
                    float[] widths = new float[(titleStr).length()];
                    textPaint.getTextWidths(titleStr,widths);
                    int begin = 0;
                    float textWidthSum = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        textWidthSum = textWidthSum + widths[j];
                        if(count == 0 && (textWidthSum*scale) > (title_width)){
                            list.add(new String(titleStr.substring(0, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 1 && (textWidthSum*scale) > (title_width * 2)) {
                            list.add(new String(titleStr.substring(begin, j)));
                            count = count+1;
                            begin = j;
                        }else if (count == 2 && (textWidthSum*scale) > (title_width * 3)) {
                            list.add(new String(titleStr.substring(begin, j-3)) + "...");
                            hashMap.put("title", list);
                            break;
                        }
                    }
                }
            }

            // Holds only "title", or nothing if the chosen cutting loop found no cut.
            return hashMap;

        } catch (Exception e) {}
        return null;
    }

    /**
     * Lays out the single-view form: the title, body and call-to-action each get one view styled
     * from the map, and line_count limits the title's lines. Missing "calltoaction" and "text"
     * entries are placed with a freshly constructed Position. A missing "icon" or "title" is not
     * placed.
     */
    public void setAdsPosition(Map<String, TradPlusAdPosition.Position> positionMap, int width, int height, int line_count) {

        // A null map returns before anything is made visible or added.
        if (positionMap == null) return;
        // The media view is made visible but is not added by this method, so it shows only where
        // it was placed some other way.
        nativeAdImage.setVisibility(View.VISIBLE);
        // Serves as the outer instance for creating the fallback Position objects with
        // tradPlusAdPosition.new Position().
        TradPlusAdPosition tradPlusAdPosition = new TradPlusAdPosition();
        if (positionMap.get("icon") != null) {
            setAdViewPosition(nativeAdIcon, positionMap.get("icon"), width, height);
        }
        // The call-to-action is added even without a map entry, using a freshly constructed
        // Position for its geometry.
        setAdViewPosition(nativeAdCallToActionT, positionMap.get("calltoaction") == null ? tradPlusAdPosition.new Position() : positionMap.get("calltoaction"), width, height);
        // A null "title" entry makes setAdViewPosition return early, and the title blocks below
        // are skipped.
        setAdViewPosition(titleContainer, positionMap.get("title"), width, height);
        if (positionMap.get("title") != null) {
            // title_params is the container's own params object, so setting WRAP_CONTENT resizes
            // titleContainer to fit its content. This discards the width and height from the map
            // but keeps the margins.
            RelativeLayout.LayoutParams title_params = (LayoutParams) titleContainer.getLayoutParams();
            title_params.width = LayoutParams.WRAP_CONTENT;
            title_params.height = LayoutParams.WRAP_CONTENT;
            // nativeAdTitle shares this params object for a while. addView with lp further down
            // replaces it with LinearLayout params.
            nativeAdTitle.setLayoutParams(title_params);
            // titleLayout and titleContainer now have parents. Calling any setAdsPosition variant
            // again on this instance throws at the first view that is added a second time, and
            // this method does not catch it.
            titleContainer.addView(titleLayout);
        }
        // The body is added even without a "text" entry. In that case it keeps the default style
        // from initViews.
        setAdViewPosition(nativeAdBody, positionMap.get("text") == null ? tradPlusAdPosition.new Position() : positionMap.get("text"), width, height);

        if (positionMap.get("title") != null) {
            // Color.parseColor throws on a string it cannot parse, and here that exception leaves
            // the method.
            nativeAdTitle.setTextColor(Color.parseColor(positionMap.get("title").color));
            nativeAdTitle.setTextSize(positionMap.get("title").textSize);
            nativeAdTitle.setGravity(Gravity.LEFT);

            // A line_count from 1 to 3 is used as is, and anything above 3 is capped at 3, so 5
            // gives 3. A value of 0 or less sets no line limit.
            if (line_count > 0 && line_count <= 3) {
                nativeAdTitle.setMaxLines(line_count);
                nativeAdTitle.setEllipsize(TextUtils.TruncateAt.END);
            } else if (line_count > 3) {
                nativeAdTitle.setMaxLines(3);
                nativeAdTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
            // Wrap-content LinearLayout params replace the shared RelativeLayout params set above.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleLayout.addView(nativeAdTitle, lp);
        }
        if (positionMap.get("text") != null) {
            nativeAdBody.setTextColor(Color.parseColor(positionMap.get("text").color));
            nativeAdBody.setTextSize(positionMap.get("text").textSize);
            nativeAdBody.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (positionMap.get("calltoaction") != null) {
            nativeAdCallToActionT.setTextColor(Color.parseColor(positionMap.get("calltoaction").color));
            nativeAdCallToActionT.setTextSize(positionMap.get("calltoaction").textSize);
            nativeAdCallToActionT.setGravity(Gravity.CENTER);

            // The call-to-action is pinned to the layout's bottom only when the map has no
            // "coverImage" entry and its hasDown, hasLeft and hasRight are all false.
            if (positionMap.get("coverImage") == null && positionMap.get("calltoaction").hasDown == false && positionMap.get("calltoaction").hasLeft == false && positionMap.get("calltoaction").hasRight == false) {
                // These are the params that setAdViewPosition assigned, so the bottom rule is
                // added alongside its left and top margins.
                RelativeLayout.LayoutParams params = (LayoutParams) nativeAdCallToActionT.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // A third of heigth, truncated: 90 gives a bottom margin of 30, and 100 gives 33.
                int bottomPadding = (int) (positionMap.get("calltoaction").heigth / 3);
                params.bottomMargin = bottomPadding;
                nativeAdCallToActionT.setLayoutParams(params);
            }
        }
    }


    /**
     * Lays out pre-broken lines as getNeedFeedBackHash returns them. Each title line and up to two
     * body lines become their own TextView stacked in titleLayout, so nativeAdBody is not placed
     * here. Any exception, such as a null hashMap, a missing "title" list or a bad color, ends the
     * method quietly and leaves a partial layout.
     */
    public void setAdsPosition2(Map<String, TradPlusAdPosition.Position> positionMap, int width, int height, HashMap<String, ArrayList<String>> hashMap, float scale) {

        if (positionMap == null) return;
        try {
            // The weak reference may have been cleared; then nothing is laid out.
            Context context = contextRef.get();
            if (context == null) return;
            nativeAdImage.setVisibility(View.VISIBLE);
            if (positionMap.get("icon") != null) {
                setAdViewPosition(nativeAdIcon, positionMap.get("icon"), width, height);
            }
            // Unlike setAdsPosition, a missing "calltoaction" entry leaves that view unplaced, and
            // the styling block below is skipped.
            setAdViewPosition(nativeAdCallToActionT, positionMap.get("calltoaction"), width, height);
            setAdViewPosition(titleContainer, positionMap.get("title"), width, height);
            if (positionMap.get("title") != null) {
                RelativeLayout.LayoutParams title_params = (LayoutParams) titleContainer.getLayoutParams();
                title_params.width = LayoutParams.WRAP_CONTENT;
                title_params.height = LayoutParams.WRAP_CONTENT;
                nativeAdTitle.setLayoutParams(title_params);
                titleContainer.addView(titleLayout);
            }

            if (positionMap.get("title") != null) {
                // A present "title" entry with no "title" list in hashMap throws
                // NullPointerException, which the catch below absorbs.
                ArrayList<String> list = hashMap.get("title");
                for (int i = 0; i < list.size(); i++){
                    TextView title = new TextView(context);
                    title.setTextColor(Color.parseColor(positionMap.get("title").color));
                    title.setTextSize(positionMap.get("title").textSize);
                    title.setGravity(Gravity.LEFT);
                    title.setText(list.get(i));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Each title line after the first gets a top margin of 2 * scale, for example
                    // 6 units at scale 3.
                    if (i > 0) {
                        lp.setMargins(0, (int)(2 * scale), 0, 0);
                    }
                    titleLayout.addView(title, lp);
                }
            }
            if (positionMap.get("text") != null) {
                ArrayList<String> list = hashMap.get("text");
                // A missing body list, as when the title took three lines, simply skips the body.
                if (list != null) {
                    for (int i = 0; i < list.size(); i++){
                        TextView text = new TextView(context);
                        text.setTextColor(Color.parseColor(positionMap.get("text").color));
                        text.setTextSize(positionMap.get("text").textSize);
                        text.setGravity(Gravity.LEFT);
                        text.setText(list.get(i));
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        // All body lines get the 2 * scale top margin, including the first, which
                        // separates it from the last title line.
                        lp2.setMargins(0, (int)(2 * scale), 0, 0);
                        titleLayout.addView(text, lp2);
                        text.setEllipsize(TextUtils.TruncateAt.END);
                        // Each body line is kept to one line and ends in an ellipsis if it is
                        // still too wide when drawn.
                        text.setMaxLines(1);
                        // The loop stops after the second body line. If more lines were supplied,
                        // the second gets "..." appended, so a list of three shows lines one and
                        // two, the second ending in "...".
                        if (i > 0) {
                            if (list.size() > (i+1)) {
                                text.setText(list.get(i) + "...");
                            }
                            break;
                        }
                    }
                }
            }
            // Styling and bottom pinning match setAdsPosition.
            if (positionMap.get("calltoaction") != null) {
                nativeAdCallToActionT.setTextColor(Color.parseColor(positionMap.get("calltoaction").color));
                nativeAdCallToActionT.setTextSize(positionMap.get("calltoaction").textSize);
                nativeAdCallToActionT.setGravity(Gravity.CENTER);

                if (positionMap.get("coverImage") == null && positionMap.get("calltoaction").hasDown == false && positionMap.get("calltoaction").hasLeft == false && positionMap.get("calltoaction").hasRight == false) {
                    RelativeLayout.LayoutParams params = (LayoutParams) nativeAdCallToActionT.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    int bottomPadding = (int) (positionMap.get("calltoaction").heigth / 3);
                    params.bottomMargin = bottomPadding;
                    nativeAdCallToActionT.setLayoutParams(params);
                }
            }
        } catch (Exception e){
            return;
        }
    }

    /**
     * Title lines come from hashMap, in the shape getNeedFeedBackHash2 returns, while the body
     * stays the single nativeAdBody placed from the "text" entry. Exceptions end the method
     * quietly and leave whatever was added so far.
     */
    public void setAdsPosition3(Map<String, TradPlusAdPosition.Position> positionMap, int width, int height, HashMap<String, ArrayList<String>> hashMap, int line_count, float scale) {

        if (positionMap == null) return;
        try {
            Context context = contextRef.get();
            if (context == null) return;
            nativeAdImage.setVisibility(View.VISIBLE);
            TradPlusAdPosition tradPlusAdPosition = new TradPlusAdPosition();
            if (positionMap.get("icon") != null) {
                setAdViewPosition(nativeAdIcon, positionMap.get("icon"), width, height);
            }
            setAdViewPosition(nativeAdCallToActionT, positionMap.get("calltoaction"), width, height);
            setAdViewPosition(titleContainer, positionMap.get("title"), width, height);
            if (positionMap.get("title") != null) {
                RelativeLayout.LayoutParams title_params = (LayoutParams) titleContainer.getLayoutParams();
                title_params.width = LayoutParams.WRAP_CONTENT;
                title_params.height = LayoutParams.WRAP_CONTENT;
                nativeAdTitle.setLayoutParams(title_params);
                titleContainer.addView(titleLayout);
            }
            // The body view is added even without a "text" entry, using a freshly constructed
            // Position for its geometry.
            setAdViewPosition(nativeAdBody, positionMap.get("text") == null ? tradPlusAdPosition.new Position() : positionMap.get("text"), width, height);

            if (positionMap.get("title") != null) {
                ArrayList<String> list = hashMap.get("title");
                // One TextView per title line, each after the first with the 2 * scale gap above
                // it.
                for (int i = 0; i < list.size(); i++){
                    TextView title = new TextView(context);
                    title.setTextColor(Color.parseColor(positionMap.get("title").color));
                    title.setTextSize(positionMap.get("title").textSize);
                    title.setGravity(Gravity.LEFT);
                    title.setText(list.get(i));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (i > 0) {
                        lp.setMargins(0, (int)(2 * scale), 0, 0);
                    }
                    titleLayout.addView(title, lp);
                }
            }
            // Body styling matches setAdsPosition. On the default body view, the two-line cap from
            // initViews still applies.
            if (positionMap.get("text") != null) {
                nativeAdBody.setTextColor(Color.parseColor(positionMap.get("text").color));
                nativeAdBody.setTextSize(positionMap.get("text").textSize);
                nativeAdBody.setGravity(Gravity.CENTER_VERTICAL);
            }
            if (positionMap.get("calltoaction") != null) {
                nativeAdCallToActionT.setTextColor(Color.parseColor(positionMap.get("calltoaction").color));
                nativeAdCallToActionT.setTextSize(positionMap.get("calltoaction").textSize);
                nativeAdCallToActionT.setGravity(Gravity.CENTER);

                if (positionMap.get("coverImage") == null && positionMap.get("calltoaction").hasDown == false && positionMap.get("calltoaction").hasLeft == false && positionMap.get("calltoaction").hasRight == false) {
                    RelativeLayout.LayoutParams params = (LayoutParams) nativeAdCallToActionT.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    int bottomPadding = (int) (positionMap.get("calltoaction").heigth / 3);
                    params.bottomMargin = bottomPadding;
                    nativeAdCallToActionT.setLayoutParams(params);
                }
            }
        } catch (Exception e){
            return;
        }
    }

    /**
     * The setters only replace the field. They neither add the new view nor remove the old one, so
     * a replacement takes part in layout only if it is set before a setAdsPosition call.
     */
    public void setNativeAdBody(TextView nativeAdBody) {
        this.nativeAdBody = nativeAdBody;
    }

    /**
     * Besides storing the button, this sets isAdCallToActionButton. It does not change which
     * call-to-action view the setAdsPosition variants place.
     */
    public void setNativeAdCallToActionBtn(Button nativeAdCallToActionB) {
        this.nativeAdCallToActionB = nativeAdCallToActionB;
        isAdCallToActionButton = true;
    }

    public void setNativeAdCallToActionText(TextView nativeAdCallToActionT) {
        this.nativeAdCallToActionT = nativeAdCallToActionT;
    }

    public void setNativeAdIcon(ImageView nativeAdIcon) {
        this.nativeAdIcon = nativeAdIcon;
    }

    public void setNativeAdLabel(ImageView nativeAdLabel) {
        this.nativeAdLabel = nativeAdLabel;
    }

    public void setNativeAdLogo(ImageView nativeAdLogo) {
        this.nativeAdLogo = nativeAdLogo;
    }

    /**
     * Replaces the view that the setAdsPosition variants make visible.
     */
    public void setNativeAdMedia(ImageView nativeAdImage) {
        this.nativeAdImage = nativeAdImage;
    }

    public void setNativeAdTitle(TextView nativeAdTitle) {
        this.nativeAdTitle = nativeAdTitle;
    }

    /**
     * Sums each character's advance rounded up, so the result is never below the unrounded total.
     * For advances 10.2 and 7.5, it gives 11 + 8 = 19. A null or empty string gives 0.
     */
    public int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Places a view as a child of this layout, from a position whose offsets count from different
     * edges. When index_x is 1, x is a left margin. Otherwise x is added to ScreenWidth, so it
     * counts back from the right edge: ScreenWidth 720 and x -200 give leftMargin 520. A width
     * added to ScreenWidth works the same way, so width -40 gives 680. A null position, a missing
     * entry, places nothing. Every other call adds the view to this layout, so a view that already
     * has a parent can't be passed.
     */
    public void setAdViewPosition(View view, TradPlusAdPosition.Position position, int ScreenWidth, int ScreenHeight) {
        if (position == null) return;
        int width = 0;
        int height = 0;
        int leftMargin = 0;
        int topMargin = 0;
        // Horizontal cases: with index_x 1, hasRight true makes width absolute, and false adds it
        // to ScreenWidth. With any other index_x and hasRight false, x is added to ScreenWidth and
        // width is absolute. With hasRight true, x is a plain left margin and width is added to
        // ScreenWidth.
        if (position.index_x == 1) {
            if (position.hasRight == true) {
                leftMargin = (int) position.x;
                width = (int) position.width;
            } else {
                leftMargin = (int) position.x;
                // Example: ScreenWidth 720, x 16 and width -32 give leftMargin 16 and width 688,
                // which leaves 16 units free on each side.
                width = ScreenWidth + (int) position.width;
            }
        } else {
            if (position.hasRight == false) {
                leftMargin = ScreenWidth + (int) position.x;
                width = (int) position.width;
            } else {
                leftMargin = (int) position.x;
                width = ScreenWidth + (int) position.width;
            }
        }
        // Vertical cases: a position whose name equals "coverImage" in any letter case is offset
        // by half of ScreenHeight in every branch and records 1, 2 or 3 in coverImageIndex, with 3
        // for any index_y other than 1 or 2. Other elements use y as is for index_y 1, and y plus
        // ScreenHeight for values other than 1 and 2.
        if (position.index_y == 1) {
            if ("coverImage".equalsIgnoreCase(position.name)) {
                // Example: ScreenHeight 400 and y -50 give topMargin 150.
                topMargin = (int) position.y + ScreenHeight / 2;
                height = (int) position.heigth;
                coverImageIndex = 1;
            } else {
                topMargin = (int) position.y;
                height = (int) position.heigth;
            }

        } else if (position.index_y == 2) {
            if ("coverImage".equalsIgnoreCase(position.name)) {
                topMargin = (int) position.y + ScreenHeight / 2;
                height = (int) position.heigth;
                coverImageIndex = 2;
            } else {
                // For index_y 2, y is used as is unless a cover image with index_y 1 was placed
                // earlier on this instance, in which case ScreenHeight is added. Placing the cover
                // image after these elements does not move them, and coverImageIndex is never
                // reset.
                if (coverImageIndex != 1) {
                    topMargin = (int) position.y;
                } else {
                    topMargin = (int) position.y + ScreenHeight;
                }

                height = (int) position.heigth;
            }
        } else {
            if ("coverImage".equalsIgnoreCase(position.name)) {
                topMargin = (int) position.y + ScreenHeight / 2;
                height = (int) position.heigth;
                coverImageIndex = 3;
            } else {
                // Example: ScreenHeight 400 and y -120 give topMargin 280.
                topMargin = (int) position.y + ScreenHeight;
                height = (int) position.heigth;
            }
        }
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);
        // A null bgColor leaves the background untouched. An unparsable one makes Color.parseColor
        // throw to the caller.
        if(position.bgColor != null){
            view.setBackgroundColor(Color.parseColor(position.bgColor));
        }
        this.addView(view, layoutParams);
    }
}
