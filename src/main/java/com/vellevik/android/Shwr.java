/*
 * Scores a handwritten character against a stroke template read from an asset file. The
 * constructor loads the template lines once. A caller then runs newWrite to start a sample, feeds
 * touch points through add with a stroke index and timestamp, and finally calls recognize with the
 * expected character. recognize densifies the template strokes, resamples each drawn stroke to the
 * template's point count, and returns per-stroke timing, discrete Fréchet distance and mean
 * offsets as a JSON string. The write list and m_lastidx are the state shared by these calls, and
 * add needs newWrite to have run first.
 */
package com.vellevik.android;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shwr
{

    int SHWR_DF_WIDTH = 1000;
    int SHWR_DF_HEIGHT = 1000;
    /**
     * Divisor used by getStep: a template segment gets roughly one interpolated point per this
     * many units of its length.
     */
    int SHWR_DF_DIST = 50;
    private String [] doc;

    /**
     * One stroke, as an ordered list of points; the two timestamps are set and read only for drawn
     * strokes.
     */
    class Stroke
    {
        public ArrayList<Point> points;
        public long startTime;
        public long lastTime;
        public Stroke()
        {
                points = new ArrayList<Point>();
        }
    }

    /**
     * Stroke index of the most recent add call; newWrite sets it to -1 so that the first point
     * always opens a stroke.
     */
    private int m_lastidx = -1;
    /**
     * Drawn strokes in arrival order; this is null until newWrite runs, so add throws if it is
     * called first.
     */
    private ArrayList<Stroke> write;

    public Shwr(AssetManager assetManager)
    {
        try
        {
            InputStream is=assetManager.open("handwriting-zh_CN.txt");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String handwritingData = new String(buffer, "utf-8");
            // Each line holds a character, then space-separated strokes, and each stroke is a
            // ';'-separated list of "x,y" points, as recognize parses it.
            doc = handwritingData.split("\r\n");
        }
        catch (Exception ex)
        {
            // On failure doc stays null; recognize then throws inside its try once strokes exist,
            // and returns an empty JSON object.
            ex.printStackTrace();
        }
    }

    public void newWrite()
    {
        write =  new ArrayList<Stroke>();
        m_lastidx = -1;
    }

    public void add(
            int stroke,
            int x,
            int y,
            long time
    )
    {
        // Negative stroke indices are dropped without touching any state.
        if (stroke < 0)
            return;
        // A new stroke starts whenever the index differs from the previous call, not only when it
        // grows, so indices 0,1,0 give three strokes.
        if (stroke != m_lastidx)
        {
            Stroke s = new Stroke();
            s.startTime = time;
            s.lastTime = time;
            s.points.add(new Point(x, y));
            write.add(s);
            m_lastidx = stroke;
        }
        else
        {
            Stroke s = write.get(write.size()-1);
            s.lastTime = time;
            s.points.add(new Point(x, y));
        }
    }

    public String recognize(
            String character
    )
    {
        JSONObject _res=new JSONObject();
        try
        {
            // Error 1 means nothing was drawn since newWrite.
            if ((write == null)||(write.size() == 0))
            {
                _res.put("error", 1);
                return _res.toString();
            }

            ArrayList<Stroke> golden = new ArrayList<Stroke>();
            for(int i=0;i < doc.length;++i)
            {
                // Only the first UTF-16 char of each line is compared, so character must be a
                // single char to match; the break below makes the first matching line win.
                if (character.equals(doc[i].substring(0,1)))
                {
                    // Token 0 is the character itself; each later token is one stroke.
                    String[] glp = doc[i].split(" ");
                    for(int j=1;j < glp.length;++j)
                    {
                        Stroke gls = new Stroke();
                        gls.points = new ArrayList<Point>();
                        String stroke = glp[j];
                        String[] strokepoints = stroke.split(";");
                        for(int p=0;p < strokepoints.length-1;++p)
                        {
                            //Стартовая и стоповая точки отрезка штриха
                            String[] coords1 = strokepoints[p].split(",");
                            String[] coords2 = strokepoints[p+1].split(",");
                            Point start = new Point(Integer.valueOf(coords1[0]), Integer.valueOf(coords1[1]));
                            Point stop = new Point(Integer.valueOf(coords2[0]), Integer.valueOf(coords2[1]));
                            // Each segment's start is the previous segment's stop, so it is added
                            // only for the first segment, which avoids duplicate points.
                            if (p==0)
                                gls.points.add(start);
                            //Расстояние между точками
                            int steps = getStep(start, stop);
                            // steps is floor(length/50), so only segments of 150 units or more
                            // gain interior points; for (0,0)->(200,0), steps is 4 and s=1,2 add
                            // (66,0) and (133,0) by integer division before (200,0).
                            if (steps > 2)
                            {
                                for(int s=1;s < steps-1;++s)
                                {
                                    //Промежуточные точки на отрезке
                                    Point spoint = new Point(start.x + (stop.x-start.x)*s/(steps-1), start.y + (stop.y-start.y)*s/(steps-1));
                                    gls.points.add(spoint);
                                }
                            }
                            gls.points.add(stop);
                        }
                        golden.add(gls);
                    }
                    break;
                }
            }

            // Also hit when no template line matched, since golden is then empty while write is
            // not.
            if (golden.size() != write.size())
            {
                _res.put("error", 2);
                _res.put("strokes", golden.size());
                _res.put("write", write.size());
                return _res.toString();
            }

            JSONArray _strokes = new JSONArray();
            _res.put("error", 0);
            // Spans from the first drawn point to the last, including the pauses between strokes.
            _res.put("time", write.get(write.size()-1).lastTime-write.get(0).startTime);
            _res.put("strokes", _strokes);

            int length = 0;
            ArrayList<Point> resultpoints = new ArrayList<Point>();
            ArrayList<Point> goldenpoints = new ArrayList<Point>();

            for (int s=0;s < golden.size();++s)
            {
                JSONObject _stroke = new JSONObject();
                _stroke.put("id", s);
                _stroke.put("time", write.get(s).lastTime-write.get(s).startTime);
                _strokes.put(_stroke);

                ArrayList<Point> input = write.get(s).points;
                ArrayList<Point> point_gl = golden.get(s).points;
                // Counts template points after interpolation; their sum is reported as the
                // top-level length.
                _stroke.put("length", point_gl.size());
                length += point_gl.size();

                ArrayList<Point> point_gls = new ArrayList<Point>();
                if (point_gl.size() > input.size())
                {
                    // Drawn point i goes to slot floor(i*kof): with 7 template and 3 drawn points,
                    // kof is 3.5, so points 0 and 1 land in slots 0 and 3 and the last point in
                    // slot 6, leaving slots 1, 2, 4 and 5 to be filled below.
                    float kof = 1.f*point_gl.size()/(input.size()-1);
                    // Slots start as (-1,-1) markers, and a slot counts as empty while x+y equals
                    // -2. The first drawn point always takes slot 0, also in a one-point stroke.
                    for(int i=0;i < point_gl.size()-1;++i) point_gls.add(new Point(-1, -1));
                    // Since i*kof stays below size-1 for every i the loop visits, the last slot is
                    // never overwritten, so every hole later finds a filled slot after it.
                    point_gls.add(input.get(input.size()-1));
                    point_gls.set(0, input.get(0));
                    //трнасверсация
                    for(int i=0;i < input.size()-1;++i)
                    {
                        int idx = (int) (i*kof);
                        point_gls.get(idx).x = input.get(i).x;
                        point_gls.get(idx).y = input.get(i).y;
                    }
                    //заполнение дыр
                    for (int i=1;i < point_gls.size();++i)
                        if (point_gls.get(i).x+point_gls.get(i).y == -2)
                        {
                            // A hole takes the midpoint of the slot before it (already filled,
                            // since i ascends) and the next filled slot; with A at slot 0 and B at
                            // slot 3, slot 1 becomes (A+B)/2 and slot 2 the midpoint of that and
                            // B.
                            int io=i+1;
                            while (io < point_gls.size())
                            {
                                if (point_gls.get(io).x+point_gls.get(io).y != -2)
                                {
                                    point_gls.get(i).x = (point_gls.get(i-1).x+point_gls.get(io).x) / 2;
                                    point_gls.get(i).y = (point_gls.get(i-1).y+point_gls.get(io).y) / 2;
                                    break;
                                }
                                ++io;
                            }
                        }
                }
                else
                    if (point_gl.size() < input.size())
                    {
                        // Keeps the first and last drawn points and picks the template size minus
                        // 2 between them at cumulative floor offsets: with 10 drawn and 4 template
                        // points, kof is 2.5 and the picks are indices 2 and 5, giving 0, 2, 5, 9.
                        float kof = (1.f*input.size())/point_gl.size();
                        point_gls.add(input.get(0));
                        float sum = 0;
                        for(int i=0;i < point_gl.size()-2;++i)
                        {
                            sum += kof;
                            int base = (int) sum;
                            point_gls.add(input.get(base));
                        }
                        point_gls.add(input.get(input.size()-1));
                    }
                else
                    point_gls = input;

                resultpoints.addAll(input);
                goldenpoints.addAll(point_gl);

                _stroke.put("frechet", Math.round(getFrechet(point_gl, point_gls)));

                // d averages the Euclidean distance per point, while xd and yd average signed
                // offsets taken as drawn minus template, so a positive xDistance means the drawing
                // lies at larger x on average.
                double d = 0, xd = 0, yd = 0;
                for (int i=0;i < point_gl.size();++i)
                {
                    d += getDistance(point_gls.get(i), point_gl.get(i));
                    xd += point_gls.get(i).x-point_gl.get(i).x;
                    yd += point_gls.get(i).y-point_gl.get(i).y;
                }
                _stroke.put("distance", Math.round(d/point_gl.size()));
                _stroke.put("xDistance", Math.round(xd/point_gl.size()));
                _stroke.put("yDistance", Math.round(yd/point_gl.size()));
            }

            _res.put("length", length);
        }
        catch (Exception ex)
        {
            // The object built so far is returned as it stands, so a caller may receive error 0
            // with fewer stroke entries than expected.
            Log.e("error", ex.toString());
        }
        return _res.toString();
    }

    double getFrechet(ArrayList<Point> P, ArrayList<Point> Q)
    {
        // The memo table is square on P's size, so Q needs at least as many points; -1 marks an
        // unset cell, which works because distances are never negative.
        double[][] a = new double[P.size()][P.size()];
        for(int i=0;i < P.size();++i)
            for(int j=0;j < P.size();++j)
                a[i][j] = -1;
        return frechet(P, Q, a, P.size()-1, P.size()-1);
    }

    /**
     * Discrete Fréchet recurrence, starting from the last pair: cell (i,j) is the larger of this
     * pair's distance and the smallest of its three predecessor cells, and each cell is memoized
     * in a.
     */
    double frechet(ArrayList<Point> P, ArrayList<Point> Q, double[][] a, int i, int j)
    {
        if (a[i][j] > -1)
            return a[i][j];
        else if ((i==0)&&(j==0))
            a[i][j] = getDistance(P.get(0), Q.get(0));
        else if ((i>0)&&(j==0))
            a[i][j] = Math.max(frechet(P, Q, a, i-1,0), getDistance(P.get(i), Q.get(0)));
        else if ((i==0)&&(j>0))
            a[i][j] = Math.max(frechet(P, Q, a, 0,j-1), getDistance(P.get(0), Q.get(j)));
        else if ((i>0)&&(j>0))
            a[i][j] = Math.max(Math.min(Math.min(frechet(P, Q, a, i-1,j), frechet(P, Q, a, i-1,j-1)),
                    frechet(P, Q, a, i,j-1)),getDistance(P.get(i), Q.get(j)));
        else
            a[i][j] = 2000;
        return a[i][j];
    }

    double getDistance(Point m, Point n)
    {
        return Math.sqrt(Math.pow(m.x-n.x, 2) + Math.pow(m.y-n.y, 2));
    }

    int getStep(Point m, Point n)
    {
        // Truncates, so a length of 120 gives 2 and anything under 50 gives 0.
        return (int)(getDistance(m, n)/SHWR_DF_DIST);
    }

}
