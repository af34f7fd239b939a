/*
 * Turns a longitude and latitude into a list of integer codes read from the pixel colors of a map
 * image stored in app-private files. getCodesForLatLon projects the point to pixel coordinates.
 * getTileCodes then reads the single pixel under the point, plus every distinct color in a
 * rectangle around it whose width grows with latitude. decodeTile does each read by decoding only
 * the needed region of the file rather than the whole image. A region scan that reaches a cell in
 * the excluded table returns an empty list instead of codes.
 */
package jp.go.cyvera.kaigaianzen01;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

    /**
     * Set from a string resource on every decodeTile call, so it holds a value only after the
     * first read.
     */
    public static String mapFileName;

    /**
     * Maps a pixel row (y) to a pixel column (x); a read that covers such a cell discards its
     * codes. Because it is keyed by row, each row can hold one excluded column.
     */
    private static final Map<Integer, Integer> excludedCells;

    /**
     * Projection constants: x = lon × 50 + 9000 and y = −lat × 50 + yOffset, both truncated toward
     * zero.
     */
    private static final BigDecimal yOffset = new BigDecimal(4181.37092590332D);
    private static final BigDecimal xOffset = new BigDecimal(9000);
    private static final BigDecimal scale = new BigDecimal(50);


    public MapPositionResolver(Context context) {
        this.context = context;
    }



    static
    {
        Map<Integer, Integer> cells = new HashMap<>();
        cells.put(2319, 15593);
        cells.put(2894, 15174);
        cells.put(2006, 16306);
        cells.put(1991, 16337);
        cells.put(1975, 16292);
        cells.put(1975, 16392);

        excludedCells = Collections.unmodifiableMap(cells);

    }


    private static final Properties properties = new Properties();

    /**
     * Decodes the (2·width+1) by (2·height+1) pixel region around (x, y), with the top clamped to
     * 0 and a negative left wrapped by 18000. It writes the adjusted left and top into out[0] and
     * out[1], so callers can map bitmap pixels back to map coordinates. Returns null on an I/O
     * error; with width and height 0 it reads the single pixel at (x, y).
     */
    private Bitmap decodeTile(int width, int height, int x, int y, int[] out)
    {
        MapPositionResolver.mapFileName = this.context.getString(R.string.country_code_map);
        int left = x - width;
        int fullWidth = 2 * width;
        // A negative y starts the region at row 0, and the check below also clamps a y within
        // height of the top edge, e.g. y = 30 with height 44 gives top = 0.
        int top = y >= 0 ? y - height : 0;
        int fullHeight = 2 * height;

        if (top <= 0)
        {
            top = 0;
        }

        if (left < 0)
        {
            // Wraps a region that runs off the left edge, e.g. x = 20 with width 44 gives left =
            // −24 + 18000 = 17976.
            left += 18000;
        }

        InputStream boundsStream = null;
        InputStream regionStream = null;
        try
        {
            boundsStream = this.context.openFileInput(MapPositionResolver.mapFileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass consumes boundsStream, so the region decoder needs a second
            // stream.
            BitmapFactory.decodeStream(boundsStream, null, options);

            regionStream = this.context.openFileInput(MapPositionResolver.mapFileName);
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(regionStream, true);

            Rect rect = new Rect(left, top, left + fullWidth + 1, top + fullHeight + 1);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decoder.decodeRegion(rect, options);
            decoder.recycle();
            // Written only after a successful decode; on an I/O error out keeps its previous
            // values.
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
            if (regionStream != null)
                try {
                    regionStream.close();
                } catch (IOException e) {
                }
            if (boundsStream != null)
                try {
                    boundsStream.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Reads the one pixel at (x, y) and appends its code; tileLength is not used. If (x, y) is
     * itself an excluded cell, the appended code is dropped and a new empty list is returned.
     */
    private List<Integer> addTileCodes(List<Integer> codeList, int x, int y,
                                       int tileLength)
    {
        int[] pixelOrigin = new int[2];

        Bitmap pixel = decodeTile(0, 0, x, y, pixelOrigin);

        if (pixel == null)
            return codeList;

        // getPixel returns packed ARGB as a signed int; for a fully opaque pixel, adding 2^24
        // leaves the 24-bit RGB value, e.g. 0xFF102030 becomes 0x102030.
        codeList.add(pixel.getPixel(0, 0) + 16777216);

        if ((excludedCells.get(y) != null) && (excludedCells.get(y) == x))
        {
            return new ArrayList<>();
        }

        return codeList;
    }

    /**
     * Scans the region of half-width tileLength and half-height 44 around (x, y) row by row,
     * appending each code not already in codeList. The result is distinct codes in first-seen
     * order. The loops stop one short of the last row and column.
     */
    private List<Integer> collectRegionCodes(List<Integer> codeList, int x, int y, int tileLength)
    {
        int[] tileOrigin = new int[2];

        // Half-width follows the latitude-based tileLength, and half-height is fixed at 44.
        Bitmap tile = decodeTile(tileLength, 44, x, y, tileOrigin);

        if (tile == null)
            return codeList;

        int tileWidth = tile.getWidth();
        int tileHeight = tile.getHeight();
        int excludedX = -99;

        for (int tileY = 0; tileY < tileHeight - 1; tileY++)
        {
            // tileOrigin turns bitmap row tileY back into a map row so the excluded table can be
            // looked up.
            if (excludedCells.get(tileOrigin[1] + tileY) != null)
                excludedX = excludedCells.get(tileOrigin[1] + tileY);

            for (int tileX = 0; tileX < tileWidth - 1; tileX++)
            {
                if (excludedX == tileOrigin[0] + tileX)
                {
                    // Reaching an excluded cell abandons the scan and discards every code gathered
                    // so far, including the centre pixel's.
                    return new ArrayList<>();
                }

                int code = tile.getPixel(tileX, tileY) + 16777216;

                if (!codeList.contains(code)) {
                    codeList.add(code);
                }
            }
        }

        return codeList;
    }

    /**
     * Centre pixel first, then the surrounding region, both appended to one list.
     */
    private List<Integer> getTileCodes(int x, int y, int tileLength) {
        return collectRegionCodes(addTileCodes(new ArrayList<>(), x, y, tileLength), x, y, tileLength);
    }

    public List<Integer> getCodesForLatLon(double lon, double lat) {
        // The half-width in pixels grows as cos(lat) shrinks: 44.915764 at the equator casts to
        // 44, and about 89.8 at latitude 60 casts to 89.
        double tileLength = 44.915764D / Math.cos(Math.toRadians(lat));
        // new BigDecimal(double) keeps the exact binary value, so a product just under an integer
        // truncates one lower. Example: lon 139.5 gives 6975 + 9000 = 15975; lat 35.5 gives −1775
        // + 4181.37… = 2406.37…, truncated to 2406.
        int x = new BigDecimal(lon).multiply(scale)
                .add(xOffset).setScale(0, RoundingMode.DOWN).intValue();
        int y = new BigDecimal(-lat).multiply(scale)
                .add(yOffset).setScale(0, RoundingMode.DOWN).intValue();
        AppLog.log("lon=[" + lon + "] → x=[" + x + "]");
        AppLog.log("lat=[" + lat + "] → y=[" + y + "]");
        return getTileCodes(x, y, (int)tileLength);
    }
}
