/*
 * Checks the JSON string from Shwr's recognize for three cases: a close match, a one-point stroke,
 * and the error cases. Each test writes points with add(stroke, x, y, time) onto a fresh Shwr.
 */
package com.vellevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The handwriting check against the app's templates in assets/handwriting-zh_CN.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class ShwrTest {
    private Shwr shwr;

    @Before
    public void setUp() {
        // A new Shwr over the app's assets, with newWrite called before any add, so no test sees
        // another test's points.
        shwr = new Shwr(RuntimeEnvironment.getApplication().getAssets());
        shwr.newWrite();
    }

    @Test
    public void aCharacterWrittenCloseToItsTemplateScoresWell() throws Exception {
        // 十: a horizontal stroke, then a vertical one, each a little off the template.
        for (int i = 0; i <= 8; i++) {
            // Nine points per stroke, x from 110 to 910 in steps of 100, with times 10 apart.
            shwr.add(0, 110 + i * 100, 460, 1000 + i * 10);
        }
        for (int i = 0; i <= 8; i++) {
            shwr.add(1, 490, 110 + i * 100, 2000 + i * 10);
        }

        JSONObject result = new JSONObject(shwr.recognize("十"));

        assertEquals(0, result.getInt("error"));
        // 1080 is the last timestamp, 2080, less the first, 1000, so the time spans both strokes
        // and the gap between them.
        assertEquals(1080, result.getLong("time"));
        assertEquals(2, result.getJSONArray("strokes").length());
        assertEquals(32, result.getInt("length"));
        JSONObject first = result.getJSONArray("strokes").getJSONObject(0);
        assertTrue(first.getLong("distance") < 30);
        // Expects the stroke written at a constant y of 460 to lie 10 off its template in y.
        assertEquals(10, first.getLong("yDistance"));
    }

    @Test
    public void aOnePointStrokeIsStretchedOverTheWholeTemplate() throws Exception {
        // 一 runs from (100,500) to (900,500); a dot at its middle lies on it at every slot's height.
        shwr.add(0, 500, 500, 0);

        JSONObject stroke = new JSONObject(shwr.recognize("一")).getJSONArray("strokes").getJSONObject(0);

        assertEquals(0, stroke.getLong("xDistance"));
        assertEquals(0, stroke.getLong("yDistance"));
    }

    @Test
    public void nothingWrittenOrAWrongStrokeCountIsAnError() throws Exception {
        assertEquals(1, new JSONObject(shwr.recognize("一")).getInt("error"));

        // Both points go on stroke 0, so one stroke is written where 二 has two. That gives error
        // 2, with strokes counting the template's strokes and write counting the written ones.
        shwr.add(0, 100, 500, 0);
        shwr.add(0, 900, 500, 10);
        JSONObject twoStrokes = new JSONObject(shwr.recognize("二"));
        assertEquals(2, twoStrokes.getInt("error"));
        assertEquals(2, twoStrokes.getInt("strokes"));
        assertEquals(1, twoStrokes.getInt("write"));
        assertEquals(0, new JSONObject(shwr.recognize("龍")).getInt("strokes"));
    }
}
