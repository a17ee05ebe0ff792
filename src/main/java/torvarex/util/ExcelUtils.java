/*
 * Turns Excel cells into strings and routes uploaded workbooks to an ExcelImport. getCellValue
 * renders each cell type as text, using the column's "format" check value for dates. The torvaRex
 * overloads differ only in how their inputs arrive: a template stream is parsed into an
 * ExcelAbstract by XMLUtil, and the import bean may be fetched from the Spring context. In every
 * overload the final work is done by ExcelImport.torvaRex with the caller's TorvaRex handler.
 */
package torvarex.util;

import torvarex.util.excel.TorvaRex;
import torvarex.util.excel.ExcelAbstract;
import torvarex.util.excel.ExcelColumn;
import torvarex.util.excel.ExcelImport;
import torvarex.util.excel.Result;
import torvarex.util.excel.XMLUtil;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;

public class ExcelUtils {

    private static final Logger LOG = Logger.getLogger(ExcelUtils.class);

    /**
     * Default pattern for date cells whose column gives no format; one instance is shared by all
     * callers.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * At most two fraction digits and no trailing zeros: 12.0 gives "12", and 0.125 gives "0.12"
     * under DecimalFormat's default half-even rounding.
     */
    private static DecimalFormat df = new DecimalFormat("#.##");

    private ExcelUtils() {
    }

    /**
     * 获得单元格的值(String形式)
     *
     * @param cell
     * @return 可以是String, number的值, 但都转为String 空cell或是不支持的类型返回 ""
     */
    public static String getCellValue(Cell cell, ExcelColumn column) {
        // Null, blank, error and unlisted cell types all end with this empty string.
        String value = "";

        if (cell == null)
            return value;
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_STRING: // 字符串
                value = cell.getStringCellValue();
                break;

            case Cell.CELL_TYPE_NUMERIC:// 数字和日期
                if (DateUtil.isCellDateFormatted(cell)) {
                    // 日期格式 有format时按format转换, 否则转换为yyyy-MM-dd格式
                    String pat = column.getCheckValue("format");
                    if (pat != null && !"".equals(pat)) {
                        // A new SimpleDateFormat is made on each call, so the custom pattern needs
                        // no locking.
                        SimpleDateFormat sdf = new SimpleDateFormat(pat);
                        value = sdf.format(cell.getDateCellValue());
                    } else {
                        // The shared static SimpleDateFormat is not thread-safe, so concurrent
                        // imports take turns on it.
                        synchronized (sdf) {
                            value = sdf.format(cell.getDateCellValue());
                        }
                    }
                } else {
                    // 用DecimalFormat将double转为String, 最多保留两位小数
                    synchronized (df) {
                        value = df.format(cell.getNumericCellValue());
                    }
                }
                break;

            case Cell.CELL_TYPE_BLANK:

                break;

            case Cell.CELL_TYPE_BOOLEAN:// boolean类型
                value = String.valueOf(cell.getBooleanCellValue());
                break;
            case Cell.CELL_TYPE_ERROR:

                break;

            // Formula cells, among others, land here and yield "" rather than their computed
            // result.
            default:
                LOG.info("未知Cell类型");
                break;
        }
        return value;
    }


    /**
     * 按已解析的Excel模板对象将上传的Excel导入数据库
     *
     * @param upload
     * @param filename
     * @param excelAbstract
     * @param excel
     * @param handler
     * @return
     */
    public static Result torvaRex(File upload, String filename, ExcelAbstract excelAbstract, ExcelImport excel, TorvaRex handler) {
        // Only delegates, because the template has already been parsed.
        return excel.torvaRex(upload, filename, excelAbstract, handler);

    }

    /**
     * 从Spring容器获取excelImport, 按模板流导入Excel
     *
     * @param upload
     * @param filename
     * @param excelAbstractStream
     * @param handler
     * @return
     */
    public static Result torvaRex(File upload, String filename, InputStream excelAbstractStream, TorvaRex handler) {
        // Looks up the bean on each call; the first use of SpringContextUtils loads the Spring
        // context from applicationContext.xml.
        ExcelImport excel = (ExcelImport) SpringContextUtils.getBean("excelImport");
        return torvaRex(upload, filename, excelAbstractStream, excel, handler);
    }

    public static Result torvaRex(File upload, String filename, InputStream excelAbstractStream, ExcelImport excel, TorvaRex handler) {
        // The template XML is parsed again on every call.
        ExcelAbstract excelAbstract = XMLUtil.xml2Model(excelAbstractStream);
        return excel.torvaRex(upload, filename, excelAbstract, handler);
    }

    /**
     * 以输入流形式的上传文件导入Excel
     *
     * @param uploadStream
     * @param filename
     * @param excelAbstractStream
     * @param excel
     * @param handler
     * @return
     */
    public static Result torvaRex(InputStream uploadStream, String filename, InputStream excelAbstractStream, ExcelImport excel, TorvaRex handler) {
        ExcelAbstract excelAbstract = XMLUtil.xml2Model(excelAbstractStream);
        // Hands the upload on as a stream, to ExcelImport's stream overload.
        return excel.torvaRex(uploadStream, filename, excelAbstract, handler);
    }

}
