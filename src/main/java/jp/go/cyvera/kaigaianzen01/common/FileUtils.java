/*
 * Static helpers that move the app's data files around inside its private files directory.
 * copyHsXmlFiles copies per-id XML files from data/xml_data/hs into regist or gps under numbered
 * itemDetail names, and it uses listHsFileNames to learn which source files exist. clearGpsFiles,
 * cleanRegistFiles and cleanCnEdits then delete what those folders no longer need, and
 * cleanCnEdits first hands each tmp_ file to XslTempCleaner. The other helpers copy a bundled
 * image out of assets, write a string to an .xml file and delete a single path. No state is kept
 * between calls.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ファイル操作関数群
 */
public class FileUtils {
    /**
     * 国名コードマップ画像をassetsからコピー
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @throws IOException ファイル操作エラー
     */
    public static void copyAssetImage(Context ctx) throws IOException {
        AssetManager as = ctx.getAssets();
        InputStream input;
        input = as.open("country_code_map.png");

        // MODE_PRIVATE writes into the app's files directory and replaces any earlier file of the
        // same name.
        FileOutputStream output = ctx.openFileOutput("country_code_map.png", Context.MODE_PRIVATE);

        byte buf[] = new byte[1024];
        int len;
        // read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes writes
        // nothing.
        while ((len = input.read(buf)) >= 0) {
            output.write(buf, 0, len);
        }
        output.close();
        input.close();
    }

    /**
     * ファイル削除
     *
     * @param fileName ファイル名
     */
    public static void deleteFile(String fileName) {
        File deleteFile = new File(fileName);
        deleteFile.delete();
    }

    /**
     * XMLファイル作成
     *
     * @param dirPath 保存ディレクトリのパス
     * @param fileName ファイル名
     * @param writeStr 内容
     */
    public static void writeXml(String dirPath, String fileName, String writeStr) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // mkdir creates only the last path component, so the parent of dirPath has to
                // exist already.
                dir.mkdir();
            }

            // The file is named fileName plus ".xml", and any existing content is overwritten.
            // Write errors are printed, not thrown, so the caller is not told of a failure.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(dirPath + "/" + fileName + ".xml")));
            out.write(writeStr);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  旅レジ・現在地情報のxmlファイルをhsから複製
     *
     * @param codeList 国名コードリスト形式インフォメーション更新時間
     * @param ctx 処理呼び出し元のコンテキスト
     * @param dataType 旅レジ・現在地データ種別
     * @throws IOException ファイル操作エラー
     */
    public static void copyHsXmlFiles(ArrayList<String> codeList, Context ctx, String dataType) throws IOException {
        FileChannel srcChannel = null, dstChannel = null;

        File hs  = new File(ctx.getFilesDir() + "/data/xml_data/hs/");
        File regist  = new File(ctx.getFilesDir() + "/data/xml_data/regist/");
        File gps = new File(ctx.getFilesDir() + "/data/xml_data/gps/");

        // 存在ファイル名取得
        String[] exists = listHsFileNames(ctx).toArray(new String[0]);

        // Holds the name being copied so the catch below can log which file was missing.
        String fileN = null;

        try {
            for (int i = 0; i < codeList.size(); i++) {
                fileN = "hs_" + codeList.get(i) + ".xml";

                // Ids with no file in hs are skipped but still use up their index i. The output
                // number follows the position in codeList, not the count of copies.
                if (Arrays.asList(exists).contains(fileN)) {
                    FileInputStream fis = new FileInputStream(hs + "/" + fileN);
                    srcChannel = fis.getChannel();

                    // The number is 1-based and padded to at least two digits: i=0 gives "01",
                    // i=11 gives "12" and i=99 gives "100".
                    int digitCount = String.valueOf(i + 1).length();
                    String fileNumber;

                    if (digitCount == 1) {
                        fileNumber = "0" + String.valueOf(i + 1);
                    } else {
                        fileNumber = String.valueOf(i + 1);
                    }

                    String destFileN = "itemDetail" + fileNumber + ".xml";

                    // dataType picks the destination folder, regist or gps, where the numbered
                    // copy is written.
                    switch (dataType) {
                    case "regist":
                        FileOutputStream registOutput = new FileOutputStream(regist + "/" + destFileN);
                        dstChannel = registOutput.getChannel();

                        break;
                    case "gps":
                        FileOutputStream gpsOutput = new FileOutputStream(gps + "/" + destFileN);
                        dstChannel = gpsOutput.getChannel();

                        break;
                    default:
                        // コピー処理の指定なし
                        break;
                    }

                    // transferTo copies the source from offset 0 through its full size into the
                    // destination channel.
                    srcChannel.transferTo( 0, srcChannel.size(), dstChannel);
                    // Closing a channel closes its stream too.
                    srcChannel.close();
                    dstChannel.close();
                }
            }
        } catch (FileNotFoundException e) {
            // The catch is outside the loop, so a missing file stops the copying and later ids in
            // codeList are not copied. Other IOExceptions propagate to the caller.
            AppLog.log("FileNotFoundException :" + fileN);
        }
    }

    /**
     * 現在地情報ファイルの消去
     *
     * @param ctx 処理呼び出し元のコンテキスト
     */
    public static void clearGpsFiles(Context ctx) {
        File gps = new File(ctx.getFilesDir() + "/data/xml_data/gps");
        File[] files = gps.listFiles();

        // 全データを消去
        for (int i = 0; i < files.length; i++) {
            // A File from listFiles prints as its full path, so each entry is deleted by that
            // path.
            String fileName = files[i].toString();
            AppLog.log("del_" + fileName);
            File deleteFile = new File(fileName);
            deleteFile.delete();
        }
    }

    /**
     * 旅レジ情報の抽出範囲以外のファイルの消去
     *
     * @param ctx 処理呼び出し元のコンテキスト
     */
    public static void cleanRegistFiles(Context ctx) {
        AppConfig config = new AppConfig();

        File regist = new File(ctx.getFilesDir() + "/data/xml_data/regist");
        File[] files = regist.listFiles();

        // 旅レジリスト用データを残してあとを消す
        for (int i = 0; i < files.length; i++) {
            // Keeps the part after "/files". For example,
            // .../files/data/xml_data/regist/itemDetail01.xml gives
            // /data/xml_data/regist/itemDetail01.xml, which is then compared with the two
            // configured paths.
            String fileName = files[i].toString().split("/files")[1];

            String firstKept = config.getItemDetailXmlPath();
            String secondKept = config.getItemDetailXslPath();

            // Every file is deleted except the two configured paths.
            if (!fileName.equals(firstKept) && !fileName.equals(secondKept)) {
                File deleteFile = new File(ctx.getFilesDir() + "/" + fileName);
                AppLog.log(files[i].toString() + "_del");
                deleteFile.delete();
            }
        }
    }

    /**
     * cnディレクトリの一時xslファイルを処理して消去
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @throws IOException ファイル操作エラー
     */
    public static void cleanCnEdits(Context ctx) throws IOException {
        XslTempCleaner xslTempCleaner = new XslTempCleaner();
        // tmp_ で始まるxslファイルを処理して消去
        File filesDir = ctx.getFilesDir();

        File cnPath = new File(filesDir.getAbsolutePath() + "/data/xml_data/cn");
        File[] files = cnPath.listFiles();

        for (int i = 0; i < files.length; i++) {
            // fileNameArray[1] is the bare name after /cn/. It is used for the tmp_ test and to
            // rebuild the full path.
            String[] fileNameArray = files[i].toString().split("/cn/");
            String fileName = ctx.getFilesDir() + "/data/xml_data/cn/" + fileNameArray[1];

            // contact.xsl is excluded before the tmp_ prefix test is made.
            if (!fileName.equals(ctx.getFilesDir() + "/data/xml_data/cn/contact.xsl")) {
                if (fileNameArray[1].startsWith("tmp_")) {
                    AppLog.log(files[i].toString() + "_cnEdit");
                    // Processing comes first and deletion second, so XslTempCleaner reads each
                    // tmp_ file before it is removed.
                    xslTempCleaner.process(fileName);

                    File deleteFile = new File(fileName);
                    deleteFile.delete();
                }
            }
        }
    }

    /**
     * hsファイル名をリストアップ.
     *
     * @param ctx アクティビティコンテクスト
     * @return hsファイル名一覧
     */
    public static ArrayList<String> listHsFileNames(Context ctx) {
        ArrayList<String> hsList = new ArrayList<>();
        File filesDir = ctx.getFilesDir();
        File hsPath = new File(filesDir.getAbsolutePath() + "/data/xml_data/hs");
        File[] files = hsPath.listFiles();

        for (int i = 0; i < files.length; i++) {
            // Keeps only the name after the hs folder, of the form hs_ + id + .xml. This is the
            // same form copyHsXmlFiles builds and looks for.
            String fileName = files[i].toString().split("/data/xml_data/hs/")[1];
            hsList.add(fileName);
        }

        return hsList;
    }
}
