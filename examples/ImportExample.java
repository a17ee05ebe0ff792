/*
 * Turns the two command-line arguments into one ExcelUtils.torvaRex call. The first names the
 * spreadsheet, whose file name is passed along too. The second names the template, whose stream
 * the try block closes once the import returns.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.sf.json.JSONObject;

import torvarex.util.ExcelUtils;
import torvarex.util.excel.Result;
import torvarex.util.excel.TorvaRex;

/**
 * Imports an Excel file as a template describes, accepting every row, and prints the counts.
 * Usage: ImportExample file.xls|file.xlsx template.xml
 */
public class ImportExample {
    public static void main(String[] args) throws Exception {
        File upload = new File(args[0]);
        TorvaRex acceptAll = new TorvaRex() {
            public String validateBeforeDB(JSONObject obj) {
                return SUCCESS;
            }

            public String validateAfterDB(Object obj) {
                return SUCCESS;
            }
        };
        Result result;
        try (InputStream template = new FileInputStream(args[1])) {
            // The file name is passed separately because the import judges the file type by it, so
            // a wrong extension is rejected even when the content is a valid workbook.
            result = ExcelUtils.torvaRex(upload, upload.getName(), template, acceptAll);
        }
        System.out.println("inserted: " + result.getInsCount());
        System.out.println("updated: " + result.getUpdCount());
        System.out.println("rejected: " + result.getErrCount());
        // getErrMsg is null when no row failed, which is why this check comes first.
        if (result.getErrMsg() != null) {
            for (String msg : result.getErrMsg()) {
                System.out.println(msg);
            }
        }
    }
}
