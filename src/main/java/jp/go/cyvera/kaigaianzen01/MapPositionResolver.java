package jp.go.cyvera.kaigaianzen01;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.go.cyvera.kaigaianzen01.common.AppLog;

public class MapPositionResolver
{
    private Context context;

    public static String mapFileName;

    private static final Map<Integer, Integer> tileIndexMap;

    /**
     * Together with xOffset and scale, this maps degrees to pixels at 50 per degree, so longitude
     * -180..180 spans x 0..18000.
     */
    private static final BigDecimal yOffset = new BigDecimal(4181.37092590332D);
    private static final BigDecimal xOffset = new BigDecimal(9000);
    private static final BigDecimal scale = new BigDecimal(50);


    public MapPositionResolver(Context context) {
        this.context = context;
    }



    /**
     * Keys are y rows and values are x columns; a lookup that touches one of these cells yields an
     * empty list.
     */
    static
    {
        Map<Integer, Integer> tileIndices = new HashMap<>();
        tileIndices.put(2319, 15593);
        tileIndices.put(2894, 15174);
        tileIndices.put(2006, 16306);
        tileIndices.put(1991, 16337);
        tileIndices.put(1975, 16292);
        tileIndices.put(1975, 16392);

        tileIndexMap = Collections.unmodifiableMap(tileIndices);

    }


    private static final Properties properties = new Properties();

    /**
     * Decodes a (2*width+1) by (2*height+1) region centred on (x, y) and stores its left and top
     * in out, so that bitmap pixels map back to map coordinates. Returns null if the file can't be
     * read.
     */
    private Bitmap decodeTile(int width, int height, int x, int y, int[] out)
    {
        MapPositionResolver.mapFileName = this.context.getString(R.string.country_code_map);
        int left = x - width;
        int fullWidth = 2 * width;
        // Top is clamped to 0, and a negative y also starts at 0.
        int top = y >= 0 ? y - height : 0;
        int fullHeight = 2 * height;

        if (top <= 0)
        {
            top = 0;
        }

        if (left < 0)
        {
            // Longitude wraps, so a region starting left of 0 moves to the far side: left -10
            // becomes 17990.
            left += 18000;
        }

        this.context.getResources();

        InputStream stream1 = null;
        InputStream stream2 = null;
        try
        {
            stream1 = this.context.openFileInput(MapPositionResolver.mapFileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass consumes stream1, so the region decoder needs a second stream.
            BitmapFactory.decodeStream(stream1, null, options);

            stream2 = this.context.openFileInput(MapPositionResolver.mapFileName);
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream2, true);

            Rect rect = new Rect(left, top, left + fullWidth + 1, top + fullHeight + 1);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decoder.decodeRegion(rect, options);
            decoder.recycle();
            out[0] = left;
            out[1] = top;

            return bitmap;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (stream2 != null)
                try {
                    stream2.close();
                } catch (IOException e) {
                }
            if (stream1 != null)
                try {
                    stream1.close();
                } catch (IOException e) {
                }
        }
    }

    private List<Integer> addTileCodes(List<Integer> codeList, int x, int y,
                                       int tile_length)
    {
        int[] tile0 = new int[2];

        Bitmap bmap0 = decodeTile(0, 0, x, y, tile0);

        if (bmap0 == null)
            return codeList;

        // getPixel returns ARGB, so adding 2^24 to an opaque pixel leaves its RGB value:
        // 0xFF000001 becomes 1.
        codeList.add(Integer.valueOf(bmap0.getPixel(0, 0) + 16777216));

        // If (x, y) is itself a listed cell, an empty list is returned instead.
        if ((tileIndexMap.get(Integer.valueOf(y)) != null) && (((Integer)tileIndexMap.get(Integer.valueOf(y))).intValue() == x))
        {
            return new ArrayList();
        }

        return codeList;
    }

    private List<Integer> collectRegionCodes(List<Integer> codeList, int x, int y, int tile_length)
    {
        int[] tile_offsets = new  int[2];

        // Half-width follows the latitude-based tile_length, and half-height is fixed at 44.
        Bitmap tile_bmap = decodeTile(tile_length, 44, x, y, tile_offsets);

        if (tile_bmap == null)
            return codeList;

        int tile_width = tile_bmap.getWidth();
        int tile_height = tile_bmap.getHeight();
        // Holds -99, which matches no column, until a listed row is scanned; later rows keep the
        // last listed value.
        int code_for_y = -99;

        // The last row and column of the decoded region are not scanned.
        for (int tile_y = 0; tile_y < tile_height - 1; tile_y++)
        {
            if (tileIndexMap.get(Integer.valueOf(tile_offsets[1] + tile_y)) != null)
                code_for_y = ((Integer)tileIndexMap.get(Integer.valueOf(tile_offsets[1] + tile_y))).intValue();

            for (int tile_x = 0; tile_x < tile_width - 1; tile_x++)
            {
                if (code_for_y == tile_offsets[0] + tile_x)
                {
                    return new ArrayList();
                }

                int code = tile_bmap.getPixel(tile_x, tile_y) + 16777216;

                if (!codeList.contains(Integer.valueOf(code))) {
                    codeList.add(Integer.valueOf(code));
                }
            }
        }

        return codeList;
    }

    private List<Integer> getTileCodes(int x, int y, int tile_length) {
        List<Integer> code_list = new ArrayList();
        List<Integer> code_list2 = addTileCodes(code_list, x, y, tile_length);
        return collectRegionCodes(code_list2, x, y, tile_length);
    }

    public List<Integer> getCodesForLatLon(double lon, double lat) {
        // Widens with latitude, from 44.9 at the equator to about 89.8 at 60 degrees; the int cast
        // gives 44 and 89.
        double zoom_lv = 44.915764D / Math.cos(Math.toRadians(lat));
        int integ_x = new BigDecimal(lon).multiply(scale)
                .add(xOffset).setScale(0, 1).intValue();
        int integ_y = new BigDecimal(-lat).multiply(scale)
                .add(yOffset).setScale(0, 1).intValue();
        AppLog.log("lon=[" + lon + "] → x=[" + integ_x + "]");
        AppLog.log("lat=[" + lat + "] → y=[" + integ_y + "]");
        return getTileCodes(integ_x, integ_y, (int)zoom_lv);
    }
}
