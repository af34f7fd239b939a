/*
 * Turns the fixed-width notice string from a push into a SafetyNotice, and that notice into two
 * strings: an XML record with Id, Name, category, pubDate, title and link elements, and a
 * plain-text summary. The notice type picks the category label and the page name used in the link.
 * Type 9 also splits its code at the first "<br>" into a name and a body.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.go.cyvera.kaigaianzen01.R;

import org.xmlpull.v1.XmlSerializer;

public class NotifyXmlBuilder {

    /**
     *Parse safetyNotice from notice data
     */
    public static SafetyNotice parseSafetyNotice(String data) {

        // Fixed-width layout: char 0 is the type, 1–80 the bitmap, 81–90 a yyMMddHHmm time, 91–96
        // the notice's id, and the rest the code. Input shorter than 97 chars throws.
        SafetyNotice safetyNotice = new SafetyNotice();
        safetyNotice.setType(data.substring(0, 1));
        safetyNotice.setBitmap(data.substring(1, 81));
        safetyNotice.setTime(data.substring(81, 91));
        safetyNotice.setId(data.substring(91, 97));
        safetyNotice.setCode(data.substring(97, data.length()));
        return safetyNotice;
    }

    /**
     * Build data notify to xml format
     */
    public static String[] buildNotifyXml(Context context, SafetyNotice notice, String generalId) throws ParseException {
        XmlSerializer xmlSerializer = Xml.newSerializer();

        StringWriter writer = new StringWriter();
        String[] xmlResult = new String[2];

        try {

            xmlSerializer.setOutput(writer);

            xmlSerializer.startDocument("UTF-8", true);

            xmlSerializer.startTag("", "data");

            xmlSerializer.startTag("", "Id");
            xmlSerializer.text(generalId);
            xmlSerializer.endTag("", "Id");

            // These defaults apply to every type not listed below, for example 1 or 2.
            String fileName = "pchazardspecificinfo_20";
            int resId = R.string.lbl_category_risk_info;
            switch( Integer.parseInt( notice.getType() ) ){
                case (0) : {
                    resId = R.string.lbl_category_infection;
                    break;
                }
                case (3) : {
                    resId = R.string.lbl_category_spot;
                    fileName = "pcspotinfo_20";
                    break;
                }
                case (5) : {
                    resId = R.string.lbl_category_wide_area;
                    fileName = "pcwideareaspecificinfo_20";
                    break;
                }
                case (9): {
                    resId = R.string.lbl_category_ryouji_mail;
                    fileName = "od/ryojiMailDetail.html?keyCd=";
                    break;
                }
            }

            // For type 9 the code must contain "<br>", since indexOf returns -1 otherwise and
            // substring throws; other types leave Name empty.
            if(Integer.parseInt(notice.getType()) == 9) {
                xmlSerializer.startTag("", "Name");
                int nameEnd = notice.getCode().indexOf("<br>");
                xmlSerializer.text(notice.getCode().substring(0, nameEnd));
            } else {
                xmlSerializer.startTag("", "Name");
            }
            xmlSerializer.endTag("", "Name");

            xmlSerializer.startTag("", "category");
            xmlSerializer.text(context.getString(resId));
            xmlSerializer.endTag("", "category");

            // Other types link to the page name plus the six-character id and ".html". Type 9
            // drops a single leading zero from the id, so "012345" gives "12345", and adds no
            // ".html".
            String url = "https://www.travel-safety.example/sp/info/" + fileName + notice.getId() + ".html";
            if (Integer.parseInt(notice.getType()) == 9) {
                if (notice.getId().substring(0, 6).startsWith("0")) {
                    url = "https://www.travel-safety.example/" + fileName + notice.getId().substring(1, 6);
                } else {
                    url = "https://www.travel-safety.example/" + fileName + notice.getId().substring(0, 6);
                }
            }

            xmlSerializer.startTag("", "pubDate");
            SimpleDateFormat noticeFormat = new SimpleDateFormat("yyyyMMddHHmm");
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            // Prefixing "20" turns the ten-digit yyMMddHHmm time into yyyyMMddHHmm. Both formats
            // use the default time zone, so the digits come back unchanged; the default lenient
            // parse rolls out-of-range fields over instead of failing.
            Date date = noticeFormat.parse("20" + notice.getTime());
            xmlSerializer.text(displayFormat.format(date));
            xmlSerializer.endTag("", "pubDate");

            xmlSerializer.startTag("", "title");
            String title;
            if(Integer.parseInt(notice.getType()) == 9) {
                int titleStart = notice.getCode().indexOf("<br>") + "<br>".length();
                title = notice.getCode().substring(titleStart);
                xmlSerializer.text(title);
            } else {
                xmlSerializer.text(notice.getCode());
            }
            xmlSerializer.endTag("", "title");

            xmlSerializer.endDocument();

            xmlSerializer.flush();

            xmlResult[0] = writer.toString();
            // The link is added after serializing, so its CDATA goes out unescaped. The serializer
            // escapes "<" in text, so "</data>" occurs only as the root end tag and the replace
            // touches just that one.
            xmlResult[0] = xmlResult[0].replace("</data>", "<link><![CDATA[" + url + "]]></link></data>");
            if (Integer.parseInt(notice.getType()) == 9) {
                int nameEnd = notice.getCode().indexOf("<br>");
                int bodyStart = notice.getCode().indexOf("<br>") + "<br>".length();
                // Type 9 summary: the name in brackets, a line break, the date, a line break, then
                // the body after "<br>".
                xmlResult[1] = "【" + notice.getCode().substring(0, nameEnd) + "】\n"
                        + displayFormat.format(date)
                        + "\n" +
                        notice.getCode().substring(bodyStart);
            } else {
                // Other types: the category label in brackets, the date directly after it, then
                // the code on the next line.
                xmlResult[1] = "【" + context.getString(resId) + "】" + displayFormat.format(date) + "\n" + notice.getCode();
            }

        } catch (IOException e) {
        }
        return xmlResult;

    }

}
