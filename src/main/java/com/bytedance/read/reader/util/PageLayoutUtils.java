/*
 * Breaks a flat list of lines into pages by measured height, then places each page's lines inside
 * the frame. splitPages builds the page data, and layoutLines reads it to set each line's left,
 * top and width.
 */
package com.bytedance.read.reader.util;

import android.graphics.Rect;

import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.SinglePageData;

import java.util.LinkedList;
import java.util.List;

public class PageLayoutUtils {

    // Positions the lines of every page, starting at the top of the frame.
    public static void layoutLines(Rect frame, List<SinglePageData> pageDataList) {
        for (SinglePageData pageData : pageDataList) {
            List<Line> lineList = pageData.getLineList();
            // Each page restarts at the frame top. A line's top is y after its top margin, and y
            // then moves past the line's height and bottom margin.
            float y = frame.top;
            for (Line line : lineList) {
                y += line.getMarginTop();
                line.setLeftTop(frame.left, y, frame.width());
                y += line.getMeasuredHeight() + line.getMarginBottom();
            }
        }
    }

    // Splits the lines into pages that fit the frame height.
    public static List<SinglePageData> splitPages(List<Line> lines, Rect frame, String bookId) {
        List<SinglePageData> pageDataList = new LinkedList<>();

        float measuredHeight = 0;
        float pageHeight = frame.height();
        List<Line> currentPageLines = new LinkedList<>();
        int index = -1;
        for (Line line : lines) {
            measuredHeight += line.totalHeight();
            // A line that fills the page exactly stays on it; only going past the height starts a
            // new page. Example: with height 100 and lines of 40, 40 and 30, the third brings the
            // total to 110, so page 0 gets the first two at height 80 and page 1 starts at 30.
            if (measuredHeight > pageHeight) {
                SinglePageData currentPageData = new SinglePageData(++index, bookId, currentPageLines);
                currentPageData.setMeasuredHeight(measuredHeight - line.totalHeight());
                pageDataList.add(currentPageData);

                measuredHeight = 0 + line.totalHeight();
                currentPageLines = new LinkedList<>();
                currentPageLines.add(line);
            } else {
                currentPageLines.add(line);
            }
        }
        // Closes the last partial page; an empty input list gives no pages.
        if (!currentPageLines.isEmpty()) {
            SinglePageData pageData = new SinglePageData(++index, bookId, currentPageLines);
            pageData.setMeasuredHeight(measuredHeight);
            pageDataList.add(pageData);
        }
        return pageDataList;
    }
}
