/*
 * Expiring box of reader lines. Each line read after its time-to-live has passed goes to the
 * consumer set here, which recycles it through ImpressionUtils.
 */
package com.bytedance.read.ad;

import com.bytedance.read.reader.model.Line;
import com.bytedance.read.util.ImpressionUtils;

import io.reactivex.Single;

import java.util.List;

public class LineDataBox extends AutoExpiredDataBox<Line> {

    public LineDataBox(long itemTtlMs, Single<List<Line>> dataSource) {
        super(itemTtlMs, dataSource);
        // Set in the constructor, so it is in place before any read.
        setConsumer(new io.reactivex.functions.Consumer<Line>() {
            @Override
            public void accept(Line line) throws Exception {
                recycleLine(line);
            }

            private void recycleLine(Line line) {
                ImpressionUtils.recycle(line);
            }
        });
    }
}
