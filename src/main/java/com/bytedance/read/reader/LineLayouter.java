/*
 * Turns a chapter's HTML body into measured text lines for drawing. buildLines takes the p
 * elements of the first article element, then cleans and indents each paragraph. layoutParagraphs
 * lays out the extra titles and the chapter title at title size and the paragraphs at paragraph
 * size, each through splitTextLines. splitTextLines cuts a string into lines that fit the given
 * width. Sizes and spacing come from ReaderSettings, and one TextPaint field is reused, with its
 * size reset on each split.
 */
package com.bytedance.read.reader;

import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bytedance.read.reader.model.Line;
import com.bytedance.read.reader.model.LineText;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LineLayouter {

    /**
     * Shared across calls; splitTextLines sets the text size before each measurement, so each
     * result depends only on that call's size.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 构造可供绘制的Line数据
     *
     * @param bound         正文显示区域
     * @param chapterTitle  章节标题
     * @param content       正文内容
     * @param extraTitleArr 额外标题数组
     * @return 文本行集
     */
    public List<Line> buildLines(Rect bound, String chapterTitle,
                                 String content, @NonNull List<String> extraTitleArr) {
        Elements paragraphs = Jsoup.parse(content).select("article").first().select("p");
        List<String> tipsParagraphs = new ArrayList<>(paragraphs.size() + 1);
        // The title at index 0 is not laid out as a paragraph: layoutParagraphs starts its
        // paragraph loop at 1 and lays the title out separately.
        tipsParagraphs.add(chapterTitle);
        for (Element node : paragraphs) {
            if (node.hasText()) {
                // Removes the two-character sequence backslash-n, trims, and drops every
                // full-width space before adding an indent of two full-width spaces. Paragraphs
                // left empty are skipped.
                String text = node.text().replace(
                        "\\n", "").trim().replaceAll("　", "");
                if (!TextUtils.isEmpty(text)) {
                    text = "\u3000\u3000" + text;
                    tipsParagraphs.add(text);
                }
            }
        }
        return layoutParagraphs(chapterTitle, bound.width(), tipsParagraphs, extraTitleArr);
    }

    /**
     * 把传过来的段落按不同的字号拆分成行对象
     *
     * @param chapterTitle  正文标题
     * @param canvasWidth   绘制画布宽度
     * @param paragraphs    段落集合
     * @param extraTitleArr 额外的标题
     * @return 行数据列表
     */
    private List<Line> layoutParagraphs(String chapterTitle, float canvasWidth, List<String> paragraphs, List<String> extraTitleArr) {
        float titleSize = ReaderSettings.getInstance().getTitleSize();
        float textSize = ReaderSettings.getInstance().getParaSize();
        List<Line> lineList = new ArrayList<>();
        // 按不同的字号拆分成行对象
        for (String extraTitle : extraTitleArr) {
            splitTextLines(titleSize, canvasWidth, extraTitle, lineList);
        }
        splitTextLines(titleSize, canvasWidth, chapterTitle, lineList);

        // splitTextLines always adds at least one line, so a last line exists here. It gets an
        // extra tiny gap after the title block, and each paragraph's last line gets the same gap
        // below.
        Line lastLine = lineList.get(lineList.size() - 1);
        lastLine.setMarginBottom(lastLine.getMarginBottom() + ReaderSettings.getInstance().getSizeTinyPx());
        for (int i = 1; i < paragraphs.size(); i++) {
            splitTextLines(textSize, canvasWidth, paragraphs.get(i), lineList);
            lastLine = lineList.get(lineList.size() - 1);
            lastLine.setMarginBottom(lastLine.getMarginBottom() + ReaderSettings.getInstance().getSizeTinyPx());
        }

        return lineList;
    }

    /**
     * 在段落样式下，给行设置不同详细内容的段落字体属性并构建出来保存到行容器
     *
     * @param textSize   字号
     * @param canvasWidth 画布宽度
     * @param paragraph  段落
     * @param lines      行数据
     */
    private void splitTextLines(float textSize, float canvasWidth, String paragraph, List<Line> lines) {
        textPaint.setTextSize(textSize);
        float descent = textPaint.descent();
        float ascent = textPaint.ascent();
        // breakText counts how many leading characters fit in canvasWidth. A 50-character
        // paragraph where 18 fit becomes lines of 18, 18 and 14 through the recursion. A count of
        // 0 keeps the whole remainder on one line.
        int breakCharCount = textPaint.breakText(paragraph, true, canvasWidth, null);
        if (breakCharCount > 0 && breakCharCount < paragraph.length()) {
            // 段落内容过长,字符数超出了一行,则截出当前行,剩余内容继续拆分
            LineText lineText = new LineText();
            lineText.setText(paragraph.substring(0, breakCharCount));
            lineText.setTextSize(textSize);
            lineText.setDescent(descent);
            lineText.setAscent(ascent);
            // Each line's vertical margin is half of the extra line space for its size.
            lineText.setVerticalMargin(ReaderSettings.getInstance().getExtraLineSpace(textSize) / 2.0f);
            lines.add(lineText);
            splitTextLines(textSize, canvasWidth, paragraph.substring(breakCharCount, paragraph.length()), lines);
        } else {
            // 段落内容没有超出,构建出正常的段落
            LineText lineText = new LineText();
            lineText.setText(paragraph);
            lineText.setTextSize(textSize);
            lineText.setDescent(descent);
            lineText.setAscent(ascent);
            lineText.setVerticalMargin(ReaderSettings.getInstance().getExtraLineSpace(textSize) / 2.0f);
            lines.add(lineText);
        }
    }
}
